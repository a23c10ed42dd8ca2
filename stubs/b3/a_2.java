package b3;

import android.text.Editable;

/**
 * Stand-in for emoji2's EmojiEditableFactory (package-private in emoji2-views-helper), under the
 * obfuscated name CallbackAdapter uses: a is the lock, b the shared factory, c the platform
 * DynamicLayout$ChangeWatcher class when found.
 */
public final class a_2 extends Editable.Factory {
    public static final Object a = new Object();
    public static volatile a_2 b;
    public static Class c;
}
