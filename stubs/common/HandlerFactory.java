/*
 * Stand-in for library code that R8 merged into GameListDownloader (a frame header reader and a
 * handler set-up), which cannot be had here. Only the members GameListDownloader calls.
 */
package common;

import android.os.Handler;
import android.os.Looper;

public interface HandlerFactory {
    Handler create(Looper looper, Handler.Callback callback);
}
