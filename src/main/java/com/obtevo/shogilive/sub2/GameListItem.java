package com.obtevo.shogilive.sub2;

/**
 * One row of a game list with five columns. A title starting with "-" marks a separator; kind 3
 * and up is a menu row.
 */
public final class GameListItem {
	public final String title;
	public final String name;
	public final String status;
	public final int kind;
	public final String info;

	public GameListItem(String title, String name, String status, int kind, String info) {
		this.title = title;
		this.name = name;
		this.status = status;
		this.kind = kind;
		this.info = info;
	}
}
