package internals;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * Stand-in for the private state of AppCompat's ActionMenuView that R8-merged library code in
 * CallbackAdapter reads under obfuscated names (the real class keeps it private): M is the menu
 * builder callback, R the item click listener. Only these members.
 */
public class ActionMenuViewFields {
    public MenuBuilder.Callback M;
    public rb.c_2 R;
}
