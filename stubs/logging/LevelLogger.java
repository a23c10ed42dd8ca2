package logging;

import android.content.Context;

/**
 * Stand-in for outside library code merged into androidx.work.q_2 (the library is not served by
 * any registry): the two version lookups q_2 implements. Only the implemented members.
 */
public interface LevelLogger {
    int h(Context context, String name, boolean flag);

    int o(Context context, String name);
}
