package androidx.recyclerview.widget;

/**
 * The app's win/loss pair (GameList.parseWinLose): a wins, b losses. a = -1 marks a score that
 * could not be read.
 */
public final class h0_2 {
    public int a;
    public int b;
}
