package k6;

import android.database.Cursor;
import android.net.Uri;

/**
 * Stand-in for AndroidX core's font provider query wrapper (package-private in the library),
 * under the obfuscated name WrappedTarget implements: e queries the provider, close releases it.
 */
public interface u_2 {
    Cursor e(Uri uri, String[] projection, String[] selectionArgs);

    void close();
}
