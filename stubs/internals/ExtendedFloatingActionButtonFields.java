package internals;

import android.content.Context;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

/**
 * Stand-in for the private state of Material's ExtendedFloatingActionButton that R8-merged
 * library code in WrappedTarget and MediaHolder reads under obfuscated names (the real class keeps
 * it private): Q/R are the extended start/end paddings, B the icon size, a0 the original height
 * (0: wrap), m() the collapsed size.
 */
public class ExtendedFloatingActionButtonFields extends ExtendedFloatingActionButton {
    public int Q;
    public int R;
    public int B;
    public int a0;

    public ExtendedFloatingActionButtonFields(Context context) {
        super(context);
    }

    public int m() {
        return getMeasuredHeight();
    }
}
