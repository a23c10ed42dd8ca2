/*
 * An interface that declares no methods.
 */
package com.obtevo.shogilive.sub2;

public interface Listener {
}
