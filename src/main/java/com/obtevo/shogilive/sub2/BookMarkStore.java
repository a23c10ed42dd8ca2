/*
 * Keeps 100 bookmark ints in one static array, which every new instance zeroes again.
 */
package com.obtevo.shogilive.sub2;

import android.util.Log;

public class BookMarkStore {
	
	public static final int[] bookMarks = new int[100];
	
	public BookMarkStore() {
		Log.d("LiveLog","## BookMark2 BookMark2() ##");
		for(int i=0;i<100;i++)
			bookMarks[i] = 0;
	}


}
