package l2;

import android.view.ViewGroup;

/**
 * Stand-in for Material's ExtendedFloatingActionButton size interface (private in the library),
 * under the obfuscated name WrappedTarget implements: width, height, b/l the end/start paddings,
 * i the layout params.
 */
public interface a_2 {
    int getWidth();

    int getHeight();

    int b();

    int l();

    ViewGroup.LayoutParams i();
}
