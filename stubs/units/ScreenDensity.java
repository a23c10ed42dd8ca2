package units;

/**
 * Stand-in for outside library code merged into MiscUtils (the library is not served by any
 * registry): screen density and font scale. Only the called members.
 */
public final class ScreenDensity {
    public final float density;
    public final float fontScale;

    public ScreenDensity(float density, float fontScale) {
        this.density = density;
        this.fontScale = fontScale;
    }

    public float getFontScale() {
        return fontScale;
    }

    /** dp to px */
    public float toPx(float dp) {
        return dp * density;
    }

    /** a packed sp text size to dp */
    public float toDp(long textSize) {
        return TextSizes.getValue(textSize) * fontScale;
    }
}
