package common;

/**
 * Stand-in for outside library code merged into MiscUtils (the library is not served by any
 * registry): a start/end range. Only the called members.
 */
public final class Range {
    public final int start;
    public final int end;

    public Range(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
