/*
 * One-method callback interface: callers invoke onComplete with no arguments and get no result.
 */
package com.obtevo.shogilive.sub2;

public interface ActionCallback {
	void onComplete();
}
