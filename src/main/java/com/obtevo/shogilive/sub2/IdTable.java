/*
 * Exposes eight constant integer IDs as a static array that is read by position.
 */
package com.obtevo.shogilive.sub2;

public abstract class IdTable {

    // リソースIDの一覧
    public static final int[] ids = {
    	2130969161,
    	2130969162,
    	2130969163,
    	2130969164,
    	2130969165,
    	2130969166,
    	2130969167,
    	2130969168,
	};
}
