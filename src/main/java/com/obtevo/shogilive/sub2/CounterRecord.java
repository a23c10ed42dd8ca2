/*
 * Mutable holder of four short fields, bottom, left, right and top, with no behavior.
 */
package com.obtevo.shogilive.sub2;

public final class CounterRecord {
   public short bottom;
   public short left;
   public short right;
   public short top;
}
