package callbacks;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for outside library code (the Vimeo config extractor's result listener, merged by R8
 * with other listeners under a kind number; not served by any registry). Only the called members:
 * a failure is logged, as the extractor's listeners in the app do.
 */
public final class ActivityCallback {
    public final Activity activity;
    public final int kind;

    public ActivityCallback(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    public void onFailure(Throwable throwable) {
        Log.d("K", "*** onFailure " + throwable);
    }
}
