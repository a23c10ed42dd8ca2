package internals;

import android.content.Context;

import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * Stand-in for the private state of Material's CollapsingToolbarLayout that R8-merged library code
 * in CallbackAdapter reads under an obfuscated name (the real class keeps it private): Q is the
 * last window insets.
 */
public class CollapsingToolbarLayoutFields extends CollapsingToolbarLayout {
    public WindowInsetsCompat Q;

    public CollapsingToolbarLayoutFields(Context context) {
        super(context);
    }
}
