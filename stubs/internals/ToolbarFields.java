package internals;

import android.content.Context;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the private state of AppCompat's Toolbar that R8-merged library code in
 * CallbackAdapter reads under obfuscated names (the real Toolbar keeps it private): a0 is the menu
 * host with its providers b, i0 the menu builder callback, c0 the item click listener.
 */
public class ToolbarFields extends Toolbar {
    public final MenuHost a0 = new MenuHost();
    public MenuBuilder.Callback i0;
    public Toolbar.OnMenuItemClickListener c0;

    public ToolbarFields(Context context) {
        super(context);
    }

    public static final class MenuHost {
        public final CopyOnWriteArrayList<MenuProvider> b = new CopyOnWriteArrayList<>();
    }
}
