package layout;

import android.view.ViewGroup;

/**
 * Stand-in for Material's ExtendedFloatingActionButton size interface (private in the library)
 * that MediaHolder implements: width, height, leading/trailing padding, layout params.
 */
public interface Layoutable {
    int getWidth();

    int getHeight();

    int getLeadingPadding();

    int getTrailingPadding();

    ViewGroup.LayoutParams getLayoutParams();
}
