/*
 * Stand-in for library code that R8 merged into GameListDownloader (a frame header reader and a
 * handler set-up), which cannot be had here. Only the members GameListDownloader calls.
 */
package platform;

import android.content.Context;

public final class AppContextHolder {
    public final Context context;

    public AppContextHolder(Context context) {
        this.context = context;
    }
}
