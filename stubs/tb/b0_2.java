package tb;

/**
 * Stand-in for Picasso's obfuscated StatsSnapshot (built only by KifuStats' unused toStats()):
 * the fourteen values handed to its constructor, kept as they are.
 */
public final class b0_2 {
    public final int maxSize;
    public final int size;
    public final long[] values;
    public final int a;
    public final int b;
    public final int c;
    public final long timeStamp;

    public b0_2(int maxSize, int size, long v0, long v1, long v2, long v3, long v4, long v5,
                long v6, long v7, int a, int b, int c, long timeStamp) {
        this.maxSize = maxSize;
        this.size = size;
        this.values = new long[] {v0, v1, v2, v3, v4, v5, v6, v7};
        this.a = a;
        this.b = b;
        this.c = c;
        this.timeStamp = timeStamp;
    }
}
