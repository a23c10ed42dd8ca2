package a7;

import android.view.ViewGroup;
import android.view.View;

/**
 * Stand-in for AndroidX Transition's ghost view interface (package-private in the library), under
 * the obfuscated name WrappedTarget implements: setVisibility, and g to reserve the end of a view
 * transition.
 */
public interface b_2 {
    void setVisibility(int visibility);

    void g(ViewGroup group, View child);
}
