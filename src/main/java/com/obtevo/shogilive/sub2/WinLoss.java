package com.obtevo.shogilive.sub2;

/**
 * The app's win/loss pair (GameList.parseWinLose). wins = -1 marks a score that could not be read.
 */
public final class WinLoss {
    public int wins;
    public int losses;
}
