package internals;

import android.graphics.Rect;

/**
 * Stand-in for the private state of AndroidX CardView that R8-merged library code in MediaHolder
 * uses under obfuscated names (the real class keeps it private): u the shadow bounds, t the content
 * padding; e sets the padding that makes room for the shadow (kept in padding here).
 */
public class CardViewFields {
    public final Rect u = new Rect();
    public final Rect t = new Rect();
    public final Rect padding = new Rect();

    public static void e(CardViewFields card, int left, int top, int right, int bottom) {
        card.padding.set(left, top, right, bottom);
    }
}
