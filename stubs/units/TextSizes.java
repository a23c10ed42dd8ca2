package units;

/**
 * Stand-in for outside library code merged into MiscUtils (the library is not served by any
 * registry): a text size packed in a long, unit type in the high word, value (float bits) in the
 * low word. Only the called members.
 */
public final class TextSizes {
    private TextSizes() {
    }

    public static long getUnitType(long textSize) {
        return textSize & 0xFF00000000L;
    }

    public static float getValue(long textSize) {
        return Float.intBitsToFloat((int) (textSize & 0xFFFFFFFFL));
    }
}
