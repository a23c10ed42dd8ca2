/*
 * Mutable record of a name plus short code, count and flags, all starting at zero.
 */
package com.obtevo.shogilive.sub2;

public final class GameRecord {
   public String name;
   public short code = 0;
   public short count = 0;
   public short flags = 0;
}
