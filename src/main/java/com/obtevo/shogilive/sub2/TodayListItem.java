package com.obtevo.shogilive.sub2;

/**
 * One row of the today list (GamesAdapter mode 0). A day starting with "-" marks a separator;
 * kind 3 and up is a menu row.
 */
public final class TodayListItem {
	public final int kind;
	public final String day;
	public final String name;
	public final String status;

	public TodayListItem(int kind, String day, String name, String status) {
		this.kind = kind;
		this.day = day;
		this.name = name;
		this.status = status;
	}
}
