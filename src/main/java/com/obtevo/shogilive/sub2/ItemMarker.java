/*
 * Declares an empty interface with no methods or constants.
 */
package com.obtevo.shogilive.sub2;

public interface ItemMarker {
}
