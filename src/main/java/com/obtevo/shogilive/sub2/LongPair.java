/*
 * Holds a start time and an end time as two longs, set directly, set to zero, or for mode 2 set to
 * a shared large negative value.
 */
package com.obtevo.shogilive.sub2;

public final class LongPair {
	public long startTime;
	public long endTime;

	// mode 2 は未設定値で初期化、それ以外は 0
	public LongPair(int mode) {
		switch (mode) {
			case 2:
				startTime = -9223372036854775807L;
				endTime = -9223372036854775807L;
				return;
			default:
				startTime = (long)0;
				endTime = (long)0;
				return;
		}
	}

	public LongPair(long start, long end) {
		startTime = start;
		endTime = end;
	}

	/**
	 * Leaves both fields at 0, the Java default.
	 */
	public LongPair() {
	}
}
