package o2;

import android.net.Uri;
import android.os.Bundle;

import androidx.core.view.ContentInfoCompat;

/**
 * Stand-in for AndroidX core's ContentInfoCompat builder interface (private in the library), under
 * the obfuscated name WrappedTarget implements: setExtras, c the link uri, d the flags, build.
 */
public interface c_2 {
    void setExtras(Bundle extras);

    void c(Uri uri);

    void d(int flags);

    ContentInfoCompat build();
}
