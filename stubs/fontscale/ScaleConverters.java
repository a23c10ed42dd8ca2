package fontscale;

/**
 * Stand-in for outside library code merged into MiscUtils (the library is not served by any
 * registry). No converter tables are known here, so every scale answers null and the caller
 * scales linearly. Only the called members.
 */
public final class ScaleConverters {
    private ScaleConverters() {
    }

    public static ScaleConverter forScale(float fontScale) {
        return null;
    }
}
