package com.obtevo.shogilive.sub2;

public final class LabeledItem {
	public final int id;
	public final String name;
	public final String value;
	public final String extra;

	public LabeledItem(int id, String name, String value, String extra) {
		this.name = name;
		this.value = value;
		this.id = id;
		this.extra = extra;
	}
}
