package internals;

import android.content.Context;

import com.google.android.material.navigationrail.NavigationRailView;

/**
 * Stand-in for the private state of Material's NavigationRailView that R8-merged library code in
 * WrappedTarget reads under obfuscated names (the real class keeps it private): x/y/z say whether
 * the top/bottom/start system window insets pad the rail (null: follow fitsSystemWindows).
 */
public class NavigationRailViewFields extends NavigationRailView {
    public Boolean x;
    public Boolean y;
    public Boolean z;

    public NavigationRailViewFields(Context context) {
        super(context);
    }
}
