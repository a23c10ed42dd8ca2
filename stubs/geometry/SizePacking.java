package geometry;

/**
 * Stand-in for outside library code merged into MiscUtils (the library is not served by any
 * registry): two floats packed into one long. Only the called members.
 */
public final class SizePacking {
    private SizePacking() {
    }

    public static long pack(float width, float height) {
        return ((long) Float.floatToRawIntBits(width) << 32) | (Float.floatToRawIntBits(height) & 0xFFFFFFFFL);
    }
}
