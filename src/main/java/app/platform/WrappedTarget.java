/*
 * Adapts one object held in target to several unrelated callback and helper interfaces; each
 * instance method casts target to the type it needs, so only the methods matching how the instance
 * was built can work, and the rest throw ClassCastException. The constructors pick the target: any
 * given object, a ContentInfo.Builder from clip data, a private preferences store that is cleared
 * after an app restore, or one of several objects chosen by an int code. Methods come in groups
 * that share a target type: the content builder calls, the node array walkers, the button size
 * getters and the loader callbacks.
 */
package app.platform;

import android.content.ClipData;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContentInfo;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.media3.exoplayer.upstream.Loader;
import androidx.media3.exoplayer.util.SntpClient;

import com.google.android.material.datepicker.h0_2;
import com.google.android.material.internal.ViewUtils;
import com.obtevo.shogilive.sub2.ActivityRunnable;
import com.obtevo.shogilive.sub2.VimeoActivity;

import internals.ExtendedFloatingActionButtonFields;
import internals.NavigationRailViewFields;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;

import k6.u_2;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.BufferedSource;

import o3.r_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import r.l_2;

import app.measurement.service.s1_2;
import app.measurement.service.z2_2;

public class WrappedTarget implements a7.b_2, Loader.Callback<Loader.Loadable>, u_2, l2.a_2, javax.inject.Provider, o2.c_2, ViewUtils.OnApplyWindowInsetsListener, z2_2 {
    public Object target;
    public static boolean addGhostMethodLookedUp;
    public static Method addGhostMethod;
    /**
     * ghostViewLookedUp guards ghostViewClass so the by-name lookup in loadGhostViewClass runs at
     * most once.
     */
    public static Class ghostViewClass;
    public static boolean ghostViewLookedUp;
    public static boolean removeGhostMethodLookedUp;
    public static Method removeGhostMethod;

    @Override
    public void setVisibility(int visibility) {
        View view = (View) this.target;
        view.setVisibility(visibility);
    }

    public static String buildKey(String packageName, String accountName) {
        // Example: buildKey("pkg", "acct") returns "pkg|T|acct|*".
        return packageName + "|T|" + accountName + "|*";
    }

    @Override
    public void a(String origin, Bundle bundle) {
        s1_2 measurement = (s1_2) this.target;
        // TextUtils.isEmpty treats null as empty, so both null and "" pass this check.
        if (!TextUtils.isEmpty(origin)) {
            throw new IllegalStateException("Unexpected call on client side");
        }
        // The bundle goes to z under the fixed names "auto" and "_err", with both flags true and
        // the current wall-clock time in milliseconds.
        measurement.z("auto", "_err", bundle, true, true, System.currentTimeMillis());
    }

    /**
     * Synchronized on this, the same lock the Context constructor takes while reading the map.
     * commit writes before returning, and its boolean result is ignored.
     */
    public synchronized void clearPreferences() {
        SharedPreferences sharedPreferences = (SharedPreferences) this.target;
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.clear();
        edit.commit();
    }

    @Override
    public void setExtras(Bundle bundle) {
        Object obj = this.target;
        // The builder methods expect the ContentInfo.Builder made by the ClipData constructor;
        // every call changes that one builder, so a later build sees all of them.
        ContentInfo.Builder builder = (ContentInfo.Builder) obj;
        builder.setExtras(bundle);
    }

    @Override
    public void c(Uri uri) {
        Object obj = this.target;
        ContentInfo.Builder builder = (ContentInfo.Builder) obj;
        builder.setLinkUri(uri);
    }

    @Override
    public ContentInfoCompat build() {
        // build may follow any mix of setExtras, c and d; the platform ContentInfo is wrapped in
        // its compat form before it is returned.
        ContentInfo build = ((ContentInfo.Builder) this.target).build();
        return ContentInfoCompat.toContentInfoCompat(build);
    }

    @Override
    public void d(int flags) {
        Object obj = this.target;
        ContentInfo.Builder builder = (ContentInfo.Builder) obj;
        builder.setFlags(flags);
    }

    public void setSelectedItem(int position, boolean isSmoothScroll) {
        Object obj = this.target;
        androidx.appcompat.app.y0_2 delegate = (androidx.appcompat.app.y0_2) obj;
        // position reaches delegate.c only when isSmoothScroll is true; with false the call has no
        // effect.
        if (isSmoothScroll) {
            delegate.c(position);
        }
    }

    public WrappedTarget(Object obj) {
        this.target = obj;
    }

    @Override
    public void close() {
        try {
            // A null target does nothing. An AutoCloseable client is closed, otherwise release is
            // called, and any Throwable, checked or not, is rethrown unchanged.
            ContentProviderClient contentProviderClient2 = (ContentProviderClient) this.target;
            if (contentProviderClient2 != null) {
                if (contentProviderClient2 instanceof AutoCloseable) {
                    ((AutoCloseable) contentProviderClient2).close();
                    return;
                }
                if (contentProviderClient2 instanceof ExecutorService) {
                    h0_2.x((ExecutorService) contentProviderClient2);
                    return;
                }
                contentProviderClient2.release();
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public boolean dispatchAll(l_2 event, w0.b_2 batch, ra.b_2 info, boolean consumed) {
        Object obj = this.target;
        v.d_2 nodes = (v.d_2) obj;
        int size = nodes.t;
        // With a size of 0 no node is asked and false is returned; the check also keeps the
        // do-while from reading index 0 of an empty array.
        if (size > 0) {
            Object[] items = nodes.r;
            int i = 0;
            boolean dispatched = false;
            do {
                // every node receives the event, even after one has handled it
                if (((s0.d_2) items[i]).m(event, batch, info, consumed)) {
                    dispatched = true;
                }
            } while (++i < size);
            // true when at least one node's m returned true.
            return dispatched;
        }
        return false;
    }

    @Override
    public Cursor e(Uri uri, String[] projection, String[] selectionArgs) {
        ContentProviderClient contentProviderClient = (ContentProviderClient) this.target;
        // A null client and a RemoteException both give null, so callers must handle null; a
        // returned cursor is the caller's to close.
        if (contentProviderClient == null) {
            return null;
        }
        try {
            // The selection is fixed to "query = ?", and selectionArgs supplies the value for its
            // single placeholder.
            return contentProviderClient.query(uri, projection, "query = ?", selectionArgs, null, null);
        } catch (RemoteException e) {
            Log.w("FontsProvider", "Unable to query the content provider", e);
            return null;
        }
    }

    public void removeInactive(ra.b_2 info) {
        Object obj = this.target;
        v.d_2 nodes = (v.d_2) obj;
        // Walks from the last index down, so removing entry i never shifts an entry not yet
        // checked. Entries whose z.a is 0 are removed.
        for (int i = nodes.t - 1; -1 < i; i--) {
            if (((s0.d_2) nodes.r[i]).z.a == 0) {
                nodes.n(i);
            }
        }
    }

    @Override
    public int getHeight() {
        Object obj = this.target;
        ExtendedFloatingActionButtonFields extendedFloatingActionButton = (ExtendedFloatingActionButtonFields) obj;
        return extendedFloatingActionButton.getMeasuredHeight();
    }

    @Override
    public int b() {
        Object obj = this.target;
        // b and l return R and Q, the same two terms that getWidth adds back.
        return ((ExtendedFloatingActionButtonFields) obj).R;
    }

    @Override
    public int getWidth() {
        Object obj = this.target;
        ExtendedFloatingActionButtonFields extendedFloatingActionButton = (ExtendedFloatingActionButtonFields) obj;
        // Example: measured width 200, m() 56, B 24, Q 16, R 16 gives 200 - (32 / 2) * 2 + 16 + 16
        // = 200. The halving is integer division, so an odd difference such as 33 takes off only
        // 32.
        return extendedFloatingActionButton.getMeasuredWidth() - ((extendedFloatingActionButton.m() - extendedFloatingActionButton.B) / 2) * 2 + extendedFloatingActionButton.Q + extendedFloatingActionButton.R;
    }

    @Override
    public void onLoadCompleted(Loader.Loadable call, long current, long total) {
        v3.d_2 loader = (v3.d_2) this.target;
        // When SntpClient reports it is not initialized, s.w receives an IOException wrapping a
        // ConcurrentModificationException and a is not called.
        boolean enabled = SntpClient.isInitialized();
        if (!enabled) {
            loader.s.w(new IOException(new ConcurrentModificationException()));
        } else {
            loader.a();
        }
    }

    /**
     * Cancel and start events are ignored; only completion and errors reach the loader.
     */
    @Override
    public void onLoadCanceled(Loader.Loadable call, long current, long total, boolean transferType) {
    }

    public void onLoadStarted(Loader.Loadable call, long current, long total, int outgoing) {
    }

    @Override
    public Loader.LoadErrorAction onLoadError(Loader.Loadable call, long current, long total, IOException exception, int transferType) {
        ((v3.d_2) this.target).s.w(exception);
        // Every failure is forwarded to the loader, and the same DONT_RETRY is returned for all of
        // them.
        return Loader.DONT_RETRY;
    }

    @Override
    public void g(ViewGroup group, View child) {
    }

    @Override
    public Object get() {
        javax.inject.Provider provider = (javax.inject.Provider) this.target;
        // The wrapped provider must yield a Context; the result is that context's package name.
        Context context = (Context) provider.get();
        String packageName = context.getPackageName();
        // A null name throws NullPointerException instead of being returned.
        if (packageName != null) {
            return packageName;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat windowInsets, ViewUtils.RelativePadding initialState) {
        Insets insets = windowInsets.getInsets(7);
        Object obj = this.target;
        NavigationRailViewFields navigationRailView = (NavigationRailViewFields) obj;
        // Each edge has its own Boolean override, x, y and z; a null override falls back to
        // getFitsSystemWindows.
        Boolean applyTopInset = navigationRailView.x;
        boolean z = applyTopInset != null ? applyTopInset : navigationRailView.getFitsSystemWindows();
        if (z) {
            // initialState is changed in place. With 8 already there and a top inset of 24, top
            // becomes 32.
            initialState.top += insets.top;
        }
        Boolean applyBottomInset = navigationRailView.y;
        boolean z2 = applyBottomInset != null ? applyBottomInset : navigationRailView.getFitsSystemWindows();
        if (z2) {
            initialState.bottom += insets.bottom;
        }
        Boolean applyStartInset = navigationRailView.z;
        boolean z3 = applyStartInset != null ? applyStartInset : navigationRailView.getFitsSystemWindows();
        if (z3) {
            // The start edge takes insets.right instead of insets.left when the layout is right-to-left.
            initialState.start += ViewUtils.isLayoutRtl(v) ? insets.right : insets.left;
        }
        // end gets no inset and is applied as received. windowInsets itself is returned as
        // received; only this view's padding changes.
        v.setPaddingRelative(initialState.start, initialState.top, initialState.end, initialState.bottom);
        return windowInsets;
    }

    public void cancelExpired() {
        Object obj = this.target;
        v.d_2 nodes = (v.d_2) obj;
        int i = 0;
        // t is read again on every pass because removals shrink it. When node.y.l is true, v runs
        // and the node stays; otherwise w runs and the node is removed.
        while (i < nodes.t) {
            s0.d_2 node = (s0.d_2) nodes.r[i];
            if (node.y.l) {
                i++;
                node.v();
            } else {
                // removal shifts the next node into index i
                node.w();
                nodes.n(i);
            }
        }
    }

    public String serializeToJson(Object source) {
        StringWriter stringWriter = new StringWriter();
        try {
            ib.d_2 config = (ib.d_2) this.target;
            // A new encoder is built on each call from config's a to d, writing into the local
            // StringWriter.
            ib.e_2 encoder = new ib.e_2(stringWriter, config.a, config.b, config.c, config.d);
            encoder.g(source);
            encoder.i();
            encoder.b.flush();
        } catch (IOException e) {
            // the output written so far is returned
        }
        // The text is read only after g, i and the flush of b have run.
        return stringWriter.toString();
    }

    @Override
    public int l() {
        Object obj = this.target;
        return ((ExtendedFloatingActionButtonFields) obj).Q;
    }

    public WrappedTarget(Context context) {
        // These private preferences become the target that clearPreferences empties.
        this.target = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        // The marker file lives in the no-backup directory, which Android leaves out of backups,
        // so after a restore the marker is missing even when the restored preferences are present.
        File folder = ContextCompat.getNoBackupFilesDir(context);
        File file = new File(folder, "com.google.android.gms.appid-no-backup");
        if (!file.exists()) {
            try {
                // createNewFile returns false when the file already exists by then, and in that
                // case nothing is cleared.
                if (file.createNewFile()) {
                    boolean empty;
                    synchronized (this) {
                        empty = ((SharedPreferences) this.target).getAll().isEmpty();
                    }
                    // Non-empty preferences next to a freshly created marker mean the data came
                    // from a restore, so they are cleared. On a first install the map is empty and
                    // is left alone.
                    if (!empty) {
                        Log.i("FirebaseMessaging", "App restored, clearing state");
                        clearPreferences();
                        return;
                    }
                }
            } catch (IOException e) {
                IOException iOException = e;
                // A failure to create the marker is only logged, and only when DEBUG logging is
                // enabled for the tag; the preferences stay untouched.
                if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                    String valueOf = String.valueOf(iOException.getMessage());
                    String concat = valueOf.length() != 0 ? "Error creating file in no backup dir: ".concat(valueOf) : new String("Error creating file in no backup dir: ");
                    Log.d("FirebaseMessaging", concat);
                }
            }
        }
    }

    public WrappedTarget(int type) {
        // Codes 11, 13 and 22 pick a specific target; any other value, 0 included, gets an empty
        // LinkedHashMap. Code 22 gives the node array that dispatchAll, removeInactive and
        // cancelExpired walk, starting with 16 slots.
        switch (type) {
            case 11:
                this.target = new androidx.appcompat.app.y0_2();
                break;
            case 13:
                this.target = new r_2(10);
                break;
            case 22:
                this.target = new v.d_2(new s0.d_2[16]);
                break;
            default:
                this.target = new LinkedHashMap<>();
                break;
        }
    }

    public WrappedTarget(ClipData clip, int source) {
        this.target = new ContentInfo.Builder(clip, source);
    }

    public void onVideoResponse(Response response) throws IOException {
        Object obj = this.target;
        rb.c_2 callback = (rb.c_2) obj;
        int i = response.code();
        // Only codes 200 to 299 are parsed: 204 goes down this path, while 301 falls through to
        // the error mapping at the end.
        if (i >= 200 && i < 300) {
            ResponseBody body = response.body();
            BufferedSource source = body.source();
            String json;
            try {
                MediaType contentType = body.contentType();
                // Util.UTF_8 is used when the content type is missing, names no charset or names an
                // unknown one.
                Charset charset = Util.UTF_8;
                if (contentType != null) {
                    try {
                        Charset str = contentType.charset();
                        if (str != null) {
                            charset = str;
                        }
                    } catch (IllegalArgumentException e) {
                        // unknown charset, the default one is used
                    }
                }
                // bomAwareCharset lets a byte order mark at the start of the body override the
                // chosen charset.
                json = source.readString(Util.bomAwareCharset(source, charset));
            } finally {
                // The source is closed even when reading throws; a read failure still leaves this
                // method as an IOException.
                Util.closeQuietly(source);
            }
            HashMap<String, String> streamsByQuality = new HashMap<>();
            HashMap<String, String> thumbnails = new HashMap<>();
            try {
                // The get calls throw JSONException when a key is missing, so duration, title,
                // owner, thumbs and the progressive list are required, while the owner fields read
                // with opt may be absent.
                JSONObject jSONObject2 = new JSONObject(json);
                JSONObject jSONObject3 = jSONObject2.getJSONObject("video");
                jSONObject3.getLong("duration");
                jSONObject3.getString("title");
                JSONObject jSONObject4 = jSONObject3.getJSONObject("owner");
                jSONObject4.optString("account_type");
                jSONObject4.optString("name");
                jSONObject4.optString("img");
                jSONObject4.optString("img_2x");
                jSONObject4.optString("url");
                jSONObject4.optLong("id");
                JSONObject jSONObject5 = jSONObject3.getJSONObject("thumbs");
                Iterator<String> keys = jSONObject5.keys();
                while (keys.hasNext()) {
                    String str4 = keys.next();
                    String string = jSONObject5.getString(str4);
                    thumbnails.put(str4, string);
                }
                // Each progressive entry maps its quality to its url; when a quality repeats, the
                // last url wins.
                JSONArray jSONArray = jSONObject2.getJSONObject("request").getJSONObject("files").getJSONArray("progressive");
                for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                    JSONObject jSONObject6 = jSONArray.getJSONObject(i2);
                    String string2 = jSONObject6.getString("url");
                    String string3 = jSONObject6.getString("quality");
                    streamsByQuality.put(string3, string2);
                }
            } catch (JSONException e2) {
                // Any JSON error reaches the callback once, through callback.s as an IOException,
                // and nothing is played.
                e2.printStackTrace();
                callback.s(new IOException(e2));
                return;
            }
            // Only the "720p" entry is used; when it is absent the case is only logged and the
            // callback gets no error.
            String str8 = streamsByQuality.get("720p");
            androidx.activity.b_2.u("VIMEO VIDEO STREAM=", str8, "K");
            if (str8 != null) {
                VimeoActivity vimeoActivity = (VimeoActivity) callback.s;
                Log.d("K", "--- playVideo ");
                try {
                    ActivityRunnable activityRunnable = new ActivityRunnable(vimeoActivity, str8, 2);
                    // runOnUiThread runs the runnable at once when called on the UI thread and
                    // otherwise queues it there.
                    vimeoActivity.runOnUiThread(activityRunnable);
                } catch (Exception e3) {
                    Log.d("K", "*** playVideo" + e3);
                    e3.printStackTrace();
                }
            } else {
                Log.d("K", "*** hdStream=null");
            }
            return;
        }
        // Example: 403 gives "Video has restricted playback", 404 gives "Video could not be
        // found", and any other non-2xx code, such as 500, gives the unknown error.
        callback.s(i != 403
                ? i != 404 ? new IOException("An unknown error occurred") : new IOException("Video could not be found")
                : new IOException("Video has restricted playback"));
    }

    @Override
    public ViewGroup.LayoutParams i() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static void loadGhostViewClass() {
        // ghostViewLookedUp is set even when the class is not found, so a failed lookup is not
        // retried and ghostViewClass stays null.
        if (!ghostViewLookedUp) {
            try {
                ghostViewClass = Class.forName("android.view.GhostView");
            } catch (ClassNotFoundException e) {
                Log.i("GhostViewApi21", "Failed to retrieve GhostView class", e);
            }
            ghostViewLookedUp = true;
        }
    }

    // Throws a checked exception from a method that cannot declare it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }

    /**
     * target stays null here; close and e check for a null target, and the other methods do not.
     */
    public WrappedTarget() {
        super();
    }
}
