package com.obtevo.shogilive.sub2;

/**
 * One row of a simple game list (GameListAdapter2 outside mode 0): the day text, the read state
 * that picks the colours, and the players.
 */
public final class GameRowItem {
	public final String dayText;
	public final int state;
	public final String name;

	public GameRowItem(String dayText, int state, String name) {
		this.dayText = dayText;
		this.state = state;
		this.name = name;
	}
}
