package internals;

import android.content.Context;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.WindowInsetsCompat;

/**
 * Stand-in for the private state of CoordinatorLayout that R8-merged library code in
 * CallbackAdapter reads under obfuscated names (the real class keeps it private): E is the last
 * window insets, F whether the status bar background is drawn.
 */
public class CoordinatorLayoutFields extends CoordinatorLayout {
    public WindowInsetsCompat E;
    public boolean F;

    public CoordinatorLayoutFields(Context context) {
        super(context);
    }
}
