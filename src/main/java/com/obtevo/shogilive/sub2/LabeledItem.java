/*
 * Immutable holder of an int read mark and three strings, all set once by the constructor.
 */
package com.obtevo.shogilive.sub2;

public final class LabeledItem {
	public final int readMark;
	public final String name;
	public final String value;
	public final String extra;

	public LabeledItem(int readMark, String name, String value, String extra) {
		this.name = name;
		this.value = value;
		this.readMark = readMark;
		this.extra = extra;
	}
}
