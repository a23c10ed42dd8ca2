package p2;

import android.view.View;

/**
 * Stand-in for an obfuscated AndroidX accessibility command that CallbackAdapter implements (R8
 * changed its signature, so the public AccessibilityViewCommand does not fit): c performs it on
 * the view.
 */
public interface r_2 {
    boolean c(View view);
}
