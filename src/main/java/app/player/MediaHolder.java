/*
 * Packs many unrelated roles into one class: every constructor sets a kind tag and fills two
 * untyped slots, holder and owner, and the methods cast those slots to the types their matching
 * constructor stored, so a method only works on an instance built for it. Roles include wrapping a
 * messenger binder, sending parcel transactions to an embedded player binder, binding SQLite
 * arguments, merging window insets across ViewPager children, loading an extractor extension
 * behind a failure latch, chaining Tasks for an RPC client and measuring a view against its
 * parent. Only toString branches on kind after construction.
 */
package app.player;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.x_2;
import androidx.room.v_2;
import androidx.core.graphics.Insets;
import androidx.core.util.Preconditions;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.media3.exoplayer.source.SampleQueue;
import androidx.media3.extractor.DiscardingTrackOutput;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.TrackOutput;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.cloudmessaging.Rpc;
import com.google.android.gms.cloudmessaging.zza;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.iid.MessengerCompat;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.obtevo.shogilive.sub2.R;

import async.Measurable;

import billing.PurchaseExtras;

import callbacks.ReleaseCallback;

import clients.ClientBuilder;

import display.EdgeToEdgeListener;

import extensions.ExtensionLoader;

import internals.CardViewFields;
import internals.ExtendedFloatingActionButtonFields;

import java.lang.ref.ReferenceQueue;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import layout.Layoutable;

import loading.Loader;

import app.platform.WrappedTarget;

import products.Factory;
import products.Product;
import products.ProductImpl;

import renderers.AiData;
import renderers.Renderer;

import results.ResultHolder;

import rpc.BundleContinuation;
import rpc.DirectExecutor;

import sources.SourceHolder;

import sqlite.ArgsBinder;

import app.shim.AppsFlyerCompat;

import workers.CrashReportWorker;

import youtube.ListenerRegistry;
import youtube.YoutubePlaybackListener;
import youtube.YoutubePlayer;

/**
 * Multi-purpose holder whose behaviour depends on {@link #kind}.
 */
public final class MediaHolder implements YoutubePlayer, ArgsBinder, Measurable, Layoutable, OnApplyWindowInsetsListener, OnCompleteListener, Continuation, Factory {

    /**
     * Role tag fixed at construction; toString is the only method that reads it afterwards, so the
     * other methods depend on the caller invoking them on an instance whose slots hold the types
     * they cast to.
     */
    public final int kind;

    /**
     * First untyped slot; its runtime type depends on the constructor used, for example a Rect for
     * the ViewPager constructor or an ArrayList of parameter strings for the single Object
     * constructor.
     */
    public Object holder;

    /**
     * Second untyped slot; it may stay null, as with kind 25, where getUnmodifiableMap fills it
     * lazily.
     */
    public Object owner;

    /**
     * Stores both slots exactly as passed, under the caller's kind.
     */
    public MediaHolder(int kind, Object owner, Object holder, boolean z) {
        this.kind = kind;
        this.owner = owner;
        this.holder = holder;
    }

    /**
     * Fills the slots from kind alone: 9 gets a ConcurrentHashMap with a ReferenceQueue, 20 two
     * synchronized WeakHashMaps for notifyListeners, 25 a HashMap with owner left null for
     * getUnmodifiableMap, 29 a SparseIntArray with the GoogleApiAvailability singleton, and any
     * other value a ClientBuilder with a ResultHolder.
     */
    public MediaHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            default:
                holder = new ClientBuilder();
                owner = new ResultHolder();
                break;
            case 9:
                // Initial capacity 16, load factor 0.75 and an estimated 10 concurrently updating
                // threads.
                holder = new ConcurrentHashMap(16, 0.75f, 10);
                owner = new ReferenceQueue();
                break;
            case 20:
                // Collections.synchronizedMap wrappers lock on themselves, which is the same
                // monitor notifyListeners takes before copying each map.
                holder = Collections.synchronizedMap(new WeakHashMap());
                owner = Collections.synchronizedMap(new WeakHashMap());
                break;
            case 25:
                holder = new HashMap();
                break;
            case 29:
                GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
                holder = new SparseIntArray();
                owner = availability;
                break;
        }
    }

    /**
     * Kind 10: the loader, renderer, output-format and time accessors all read or write the state
     * object of this SourceHolder.
     */
    public MediaHolder(SourceHolder source) {
        this.kind = 10;
        this.owner = source;
    }

    /**
     * Builds a read-only copy of holder on the first call and returns that cached copy afterwards,
     * so later changes to holder are not seen: with holder {a=1} a first call caches {a=1}, and a
     * later put of b still yields {a=1}. Synchronized so two first calls cannot build separate
     * copies; holder must be a HashMap.
     */
    public synchronized Map getUnmodifiableMap() {
        if (((Map) owner) == null) {
            owner = Collections.unmodifiableMap(new HashMap((HashMap) holder));
        }
        return (Map) owner;
    }

    /**
     * Kind 18: owner carries a fixed API name string and holder keeps the given AppsFlyerCompat.
     */
    public MediaHolder(AppsFlyerCompat priority, PurchaseExtras result) {
        this.kind = 18;
        this.owner = "ClientTelemetry.API";
        this.holder = priority;
    }

    /**
     * Kind 13: the AtomicBoolean starts false and serves as both the latch and the lock in
     * createExtractor.
     */
    public MediaHolder(ExtensionLoader extractor) {
        this.kind = 13;
        this.holder = extractor;
        this.owner = new AtomicBoolean(false);
    }

    /**
     * Kind 17: the Rect is scratch space reused by every onApplyWindowInsets call, so concurrent
     * calls would share it.
     */
    public MediaHolder(ViewPager viewPager) {
        this.kind = 17;
        this.owner = viewPager;
        this.holder = new Rect();
    }

    /**
     * Kind 22: registers a ReleaseCallback carrying this instance with the registry, then starts
     * holder as an empty HashSet.
     */
    public MediaHolder(ListenerRegistry registry, CrashReportWorker worker) {
        this.kind = 22;
        this.owner = worker;
        registry.addListener(new ReleaseCallback(this, 0));
        this.holder = new HashSet<>();
    }

    /**
     * Kind 26: holder keeps the caller's CryptoInfo and owner a Pattern with zero blocks to
     * encrypt and zero to skip.
     */
    public MediaHolder(MediaCodec.CryptoInfo cryptoInfo) {
        this.kind = 26;
        this.holder = cryptoInfo;
        this.owner = new MediaCodec.CryptoInfo.Pattern(0, 0);
    }

    /**
     * Wraps a binder that is either a platform messenger or its compat variant.
     */
    public MediaHolder(IBinder binder, int i) throws RemoteException {
        // Exactly one slot ends non-null: holder gets a platform Messenger, or owner gets a compat
        // wrapper, which for kind 11 is zza and for every other kind a MessengerCompat.
        this.kind = i;
        switch (i) {
            case 11:
                {
                    // May itself throw RemoteException, which propagates unchanged.
                    String interfaceDescriptor = binder.getInterfaceDescriptor();
                    if ("android.os.IMessenger".equals(interfaceDescriptor)) {
                        this.holder = new Messenger(binder);
                        this.owner = null;
                    } else {
                        // Any other descriptor, null included, is logged and rejected with a
                        // RemoteException so the constructor never completes; String.valueOf turns
                        // a null descriptor into the text null.
                        if (!"com.google.android.gms.iid.IMessengerCompat".equals(interfaceDescriptor)) {
                            String descriptor = String.valueOf(interfaceDescriptor);
                            Log.w("MessengerIpcClient",
                                    descriptor.length() != 0 ? "Invalid interface descriptor: ".concat(descriptor)
                                    : new String("Invalid interface descriptor: "));
                            throw new RemoteException();
                        }
                        this.owner = new zza(binder);
                        this.holder = null;
                    }
                    return;
                }
            default:
                {
                    // Same descriptor checks as kind 11; only the compat wrapper type differs.
                    String interfaceDescriptor = binder.getInterfaceDescriptor();
                    if ("android.os.IMessenger".equals(interfaceDescriptor)) {
                        this.holder = new Messenger(binder);
                        this.owner = null;
                    } else {
                        if (!"com.google.android.gms.iid.IMessengerCompat".equals(interfaceDescriptor)) {
                            String descriptor = String.valueOf(interfaceDescriptor);
                            Log.w("MessengerIpcClient",
                                    descriptor.length() != 0 ? "Invalid interface descriptor: ".concat(descriptor)
                                    : new String("Invalid interface descriptor: "));
                            throw new RemoteException();
                        }
                        this.owner = new MessengerCompat(binder);
                        this.holder = null;
                    }
                    return;
                }
        }
    }

    @Override
    public int getHeight() {
        // The measured height comes from the wrapped target, while the a0 value, parent and
        // margins come from owner.
        ExtendedFloatingActionButtonFields view = (ExtendedFloatingActionButtonFields) ((WrappedTarget) holder).target;
        ExtendedFloatingActionButtonFields size = (ExtendedFloatingActionButtonFields) owner;
        int i = size.a0;
        // An a0 of MATCH_PARENT fills the parent's content height, falling back to the target's
        // measured height when there is no View parent or the parent itself wraps its content.
        if (i == ViewGroup.LayoutParams.MATCH_PARENT) {
            if (!(size.getParent() instanceof View)) {
                return view.getMeasuredHeight();
            }
            View attributeSet = (View) size.getParent();
            ViewGroup.LayoutParams paddingtop = attributeSet.getLayoutParams();
            if (paddingtop != null && paddingtop.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                return view.getMeasuredHeight();
            }
            int i2 = attributeSet.getPaddingTop() + attributeSet.getPaddingBottom();
            // Parent height minus owner's vertical margins and the parent's vertical padding, with
            // non-margin layout params counting as zero margins: a 200 px parent with 8 px top and
            // bottom padding and 4 px margins gives 200 - 8 - 16 = 176.
            return attributeSet.getHeight() - ((size.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) ? (((ViewGroup.MarginLayoutParams) size.getLayoutParams()) == null ? 0 : ((ViewGroup.MarginLayoutParams) size.getLayoutParams()).topMargin + ((ViewGroup.MarginLayoutParams) size.getLayoutParams()).bottomMargin) : 0) - i2;
        }
        // 0 and WRAP_CONTENT defer to the measured height; any other value, such as 120, is
        // returned as a fixed height.
        return (i == 0 || i == ViewGroup.LayoutParams.WRAP_CONTENT) ? view.getMeasuredHeight() : i;
    }

    @Override
    public String getName() {
        return (String) holder;
    }

    public Loader getLoader() {
        return ((SourceHolder) owner).state.loader;
    }

    /**
     * Width is always MATCH_PARENT. Height becomes WRAP_CONTENT when a0 is 0; otherwise a0 is
     * passed through unchanged.
     */
    @Override
    public final ViewGroup.LayoutParams getLayoutParams() {
        int i = ((ExtendedFloatingActionButtonFields) owner).a0;
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, i == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : i);
    }

    /**
     * Keeps trying to load the extension constructor until a ClassNotFoundException is seen; from
     * then on every call returns null without retrying. Other load failures become a
     * RuntimeException and leave the latch false, so the next call tries again.
     */
    public Extractor createExtractor(Object... headers) {
        AtomicBoolean loadFailed = (AtomicBoolean) owner;
        Constructor constructor;
        // The latch doubles as the lock, so two threads cannot load or mark failure at once; the
        // extractor itself is built after the lock is released.
        synchronized (loadFailed) {
            if (loadFailed.get()) {
                constructor = null;
            } else {
                try {
                    constructor = ((ExtensionLoader) holder).loadConstructor();
                } catch (ClassNotFoundException e) {
                    // The extension is not available; remember that and stop trying.
                    loadFailed.set(true);
                    constructor = null;
                } catch (Exception e) {
                    throw new RuntimeException("Error instantiating extension", e);
                }
            }
        }
        if (constructor == null) {
            return null;
        }
        try {
            // The headers array is passed as the constructor's argument list, so its length and
            // types must match that constructor; any failure, a mismatch included, becomes an
            // IllegalStateException.
            return (Extractor) constructor.newInstance(headers);
        } catch (Exception e) {
            throw new IllegalStateException("Unexpected error creating extractor", e);
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat consumer) {
        ViewGroup pager = (ViewPager) owner;
        // Lets the pager apply the insets first; if that consumes them, the children are not
        // visited.
        WindowInsetsCompat applied = ViewCompat.onApplyWindowInsets(view, consumer);
        if (applied.isConsumed()) {
            return applied;
        }
        // Seeds the shared Rect with the pager's insets, so with no children the same insets are
        // returned.
        Rect rect = (Rect) holder;
        rect.left = applied.getSystemWindowInsetLeft();
        rect.top = applied.getSystemWindowInsetTop();
        rect.right = applied.getSystemWindowInsetRight();
        rect.bottom = applied.getSystemWindowInsetBottom();
        int childCount = pager.getChildCount();
        for (int j = 0; j < childCount; j++) {
            // Every child receives the pager's insets, not what a sibling left, and each side
            // keeps the smallest value any child returns: a 48 px top inset that one child
            // consumes to 0 and another leaves at 48 ends as 0.
            WindowInsetsCompat childInsets = ViewCompat.dispatchApplyWindowInsets(pager.getChildAt(j), applied);
            rect.left = Math.min(childInsets.getSystemWindowInsetLeft(), rect.left);
            rect.top = Math.min(childInsets.getSystemWindowInsetTop(), rect.top);
            rect.right = Math.min(childInsets.getSystemWindowInsetRight(), rect.right);
            rect.bottom = Math.min(childInsets.getSystemWindowInsetBottom(), rect.bottom);
        }
        return applied.replaceSystemWindowInsets(rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    public int getLeadingPadding() {
        return ((ExtendedFloatingActionButtonFields) owner).Q;
    }

    @Override
    public int getTrailingPadding() {
        return ((ExtendedFloatingActionButtonFields) owner).R;
    }

    /**
     * A failed task is passed through unchanged. A successful one whose result Bundle carries the
     * google.messenger key sends the original request again through the client, mapped by
     * BundleContinuation via DirectExecutor; a null or other Bundle also returns the task as is.
     */
    @Override
    public Object then(Task task) {
        Rpc client = (Rpc) holder;
        Bundle request = (Bundle) owner;
        if (!task.isSuccessful()) {
            return task;
        }
        BaseBundle bundle = (Bundle) task.getResult();
        return bundle != null && bundle.containsKey("google.messenger")
                ? client.send(request).continueWith(DirectExecutor.INSTANCE, BundleContinuation.INSTANCE)
                : task;
    }

    @Override
    public void bindTo(SupportSQLiteProgram tagname) {
        // owner is the argument array; null means nothing is bound.
        Object[] arrobject = (Object[]) owner;
        if (arrobject == null) {
            return;
        }
        int n = arrobject.length;
        int n2 = 0;
        while (n2 < n) {
            Object object = arrobject[n2];
            // Incremented before binding because SQLite parameter indexes start at 1: arguments
            // {null, 5, "x"} become bindNull(1), bindLong(2, 5) and bindString(3, "x").
            n2++;
            if (object == null) {
                tagname.bindNull(n2);
                continue;
            }
            if (object instanceof byte[]) {
                byte[] target = (byte[]) object;
                tagname.bindBlob(n2, target);
                continue;
            }
            if (object instanceof Float) {
                // Float widens to double, and Integer, Short and Byte below widen to long, since
                // SupportSQLiteProgram offers only long, double, string, blob and null binds.
                float visitor = ((Float) object).floatValue();
                tagname.bindDouble(n2, visitor);
                continue;
            }
            if (object instanceof Double) {
                double forwardingcontentreferencechangelistener = (Double) object;
                tagname.bindDouble(n2, forwardingcontentreferencechangelistener);
                continue;
            }
            if (object instanceof Long) {
                long connections = (Long) object;
                tagname.bindLong(n2, connections);
                continue;
            }
            if (object instanceof Integer) {
                long failurecount = ((Integer) object).intValue();
                tagname.bindLong(n2, failurecount);
                continue;
            }
            if (object instanceof Short) {
                long retrystrategy = ((Short) object).shortValue();
                tagname.bindLong(n2, retrystrategy);
                continue;
            }
            if (object instanceof Byte) {
                long retrycount = ((Byte) object).byteValue();
                tagname.bindLong(n2, retrycount);
                continue;
            }
            if (object instanceof String) {
                tagname.bindString(n2, (String) object);
                continue;
            }
            if (object instanceof Boolean) {
                // Booleans are stored as 1 or 0.
                long bufferexposure = (Boolean) object ? 1L : 0L;
                tagname.bindLong(n2, bufferexposure);
                continue;
            }
            // The reported index is already 1-based, matching the bind calls.
            throw new IllegalArgumentException("Cannot bind " + object + " at index " + n2 + " Supported types: null, byte[], float, double, long, int, short, byte, string");
        }
    }

    /**
     * Kind 10 setters write straight into the SourceHolder's state object, so the change is
     * visible through that object; setLoader writes the slot getLoader reads.
     */
    public void setRenderer(Renderer renderer) {
        ((SourceHolder) owner).state.renderer = renderer;
    }

    public void setOutputFormat(AiData format) {
        ((SourceHolder) owner).state.data = format;
    }

    public void setTime(long time) {
        ((SourceHolder) owner).state.time = time;
    }

    @Override
    public Product create() {
        // Uses the application context stored by the default branch of the Context constructor
        // together with the value owner's d() returns.
        return new ProductImpl((Context) holder, ((com.google.android.material.datepicker.t_2) owner).d());
    }

    public MediaHolder(Object obj) {
        // Kind 27: owner is the object named by toString and holder collects the strings addParam
        // builds.
        this.kind = 27;
        this.owner = obj;
        this.holder = new ArrayList();
    }

    @Override
    public int getWidth() {
        // Unlike getHeight there is no a0 check: width fills the parent's content width unless
        // there is no View parent or the parent wraps its width, in which case the target's width
        // is used.
        WrappedTarget wrappedtarget = (WrappedTarget) holder;
        View view = (ExtendedFloatingActionButtonFields) owner;
        if (!(view.getParent() instanceof View)) {
            return wrappedtarget.getWidth();
        }
        View attributeSet = (View) view.getParent();
        ViewGroup.LayoutParams paddingleft = attributeSet.getLayoutParams();
        if (paddingleft != null && paddingleft.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return wrappedtarget.getWidth();
        }
        int i = attributeSet.getPaddingLeft() + attributeSet.getPaddingRight();
        // A 300 px parent with 16 px left and right padding and 8 px margins gives 300 - 16 - 32 =
        // 252.
        return attributeSet.getWidth() - ((view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) ? (((ViewGroup.MarginLayoutParams) view.getLayoutParams()) == null ? 0 : ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin + ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).rightMargin) : 0) - i;
    }

    public MediaHolder(int i, boolean z) {
        this.kind = i;
    }

    public MediaHolder(Object obj, int i) {
        this.kind = i;
        this.owner = obj;
    }

    public void notifyStatus(EdgeToEdgeListener visitor) {
        Handler handler = (Handler) owner;
        WrappedTarget linkfactory = (WrappedTarget) holder;
        // Posts rather than calls, so the work runs on the handler's thread; a status of 0
        // forwards the typeface, any other status forwards the status code.
        if (visitor.status == 0) {
            handler.post(new v_2(14, linkfactory, visitor.typeface, false));
        } else {
            handler.post(new androidx.viewpager2.widget.l_2(visitor.status, 2, linkfactory));
        }
    }

    public MediaHolder(Context applicationContext, int index) {
        this.kind = index;
        // Kind 28 keeps Resources and the package that owns a known string resource, so getString
        // can resolve names in that package; every other kind keeps the application context and a
        // new t_2(5) for create.
        switch (index) {
            default:
                com.google.android.material.datepicker.t_2 birthday = new com.google.android.material.datepicker.t_2(5);
                holder = applicationContext.getApplicationContext();
                this.owner = birthday;
                break;
            case 28:
                // A null context is rejected here, before any resource lookup.
                Preconditions.checkNotNull(applicationContext);
                Resources resources = applicationContext.getResources();
                holder = resources;
                owner = resources.getResourcePackageName(R.string.common_google_play_services_unknown_issue);
                break;
        }
    }

    public String getString(String name) {
        String packageName = (String) owner;
        Resources resources = (Resources) holder;
        int identifier = resources.getIdentifier(name, "string", packageName);
        // An identifier of 0 means no string of that name exists in the package, which is reported
        // as null rather than an exception.
        if (identifier == 0) {
            return null;
        }
        return resources.getString(identifier);
    }

    /**
     * owner is the parent holder whose owner map tracks pending TaskCompletionSource keys;
     * removing this one on completion keeps notifyListeners from visiting a task that already
     * finished.
     */
    @Override
    public void onComplete(Task task) {
        ((Map) ((MediaHolder) owner).owner).remove((TaskCompletionSource) holder);
    }

    public MediaHolder(Object obj, int i, Object obj2) {
        this.kind = i;
        this.holder = obj;
        this.owner = obj2;
    }

    /**
     * Stores name=value, with String.valueOf rendering null as the text null: addParam(3, "id")
     * adds id=3.
     */
    public void addParam(Object obj, String str) {
        ((ArrayList) holder).add(str + "=" + String.valueOf(obj));
    }

    public void setLoader(Loader loader) {
        ((SourceHolder) owner).state.loader = loader;
    }

    /**
     * Sends a callback binder to the remote player; readException rethrows any error the remote
     * side reported, the finally block recycles both parcels on every path, and a RemoteException
     * is rethrown wrapped in x_2.
     */
    public void registerCallback(YoutubePlaybackListener registration) {
        try {
            YoutubeServiceStub service = (YoutubeServiceStub) owner;
            android.support.v4.media.session.d_2 callback = new android.support.v4.media.session.d_2(registration);
            YoutubePlayerStub player = (YoutubePlayerStub) service;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The interface token must precede the payload so the remote side can check the
                // caller targets the same interface.
                data.writeInterfaceToken("com.google.android.youtube.player.internal.IEmbeddedPlayer");
                data.writeStrongBinder(callback);
                player.binder.transact(28, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (RemoteException e) {
            throw new x_2(e);
        }
    }

    public void setMinimalStyle() {
        try {
            // owner must be a YoutubePlayerStub whose binder receives the call.
            YoutubePlayerStub player = (YoutubePlayerStub) (YoutubeServiceStub) owner;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.youtube.player.internal.IEmbeddedPlayer");
                // The style is sent by name as a string.
                data.writeString("MINIMAL");
                player.binder.transact(23, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (RemoteException e) {
            throw new x_2(e);
        }
    }

    public void setFullscreen(boolean z) {
        try {
            YoutubeServiceStub e_2 = (YoutubeServiceStub) owner;
            Parcel obtain = Parcel.obtain();
            Parcel obtain2 = Parcel.obtain();
            try {
                obtain.writeInterfaceToken("com.google.android.youtube.player.internal.IEmbeddedPlayer");
                // The flag travels as an int, 1 for true and 0 for false.
                obtain.writeInt(z ? 1 : 0);
                IBinder binder = ((YoutubePlayerStub) e_2).binder;
                binder.transact(1, obtain, obtain2, 0);
                obtain2.readException();
            } finally {
                obtain2.recycle();
                obtain.recycle();
            }
            ((PlayerController) holder).updateFullscreen(z);
        } catch (RemoteException e_3) {
            throw new x_2(e_3);
        }
        // Reached only if the transaction succeeded, since a RemoteException leaves through the
        // wrapped throw; an unstarted controller is forced to fullscreen before it refreshes.
        PlayerController controller = (PlayerController) holder;
        if (!controller.started) {
            controller.updateFullscreen(true);
        }
        controller.refresh();
        controller.pending = false;
        // Runs pending callbacks in order while holding their lock, then clears the list so each
        // runs once; the count is read before the loop.
        synchronized (controller.pendingCallbacks) {
            int size = controller.pendingCallbacks.size();
            for (int i = 0; i < size; i++) {
                controller.pendingCallbacks.get(i).invoke();
            }
            controller.pendingCallbacks.clear();
        }
        // Dispatch comes after the pending callbacks have run.
        controller.dispatch();
    }

    @Override
    public String toString() {
        // Kind 16 prints its two Insets as lower and upper bounds; kind 27 prints owner's simple
        // class name with the added params, for example Foo{id=3, n=x}; other kinds use Object's
        // default.
        switch (kind) {
            case 16:
                return "Bounds{lower=" + (Insets) holder + " upper=" + (Insets) owner + "}";
            case 27:
                {
                    StringBuilder builder = new StringBuilder(100);
                    builder.append(owner.getClass().getSimpleName());
                    builder.append('{');
                    ArrayList params = (ArrayList) holder;
                    int size = params.size();
                    for (int i = 0; i < size; i++) {
                        builder.append((String) params.get(i));
                        // A separator goes only between items, so an empty list gives Foo{}.
                        if (i < size - 1) {
                            builder.append(", ");
                        }
                    }
                    return builder.append('}').toString();
                }
            default:
                return super.toString();
        }
    }

    public void setShadowPadding(int left, int top, int right, int bottom) {
        CardViewFields cardView = (CardViewFields) owner;
        // Keeps the raw values in owner.u, then passes each side plus the matching side of owner.t
        // to e: left 4 with t.left 2 passes 6.
        cardView.u.set(left, top, right, bottom);
        Rect padding = cardView.t;
        CardViewFields.e(cardView, left + padding.left, top + padding.top, right + padding.right, bottom + padding.bottom);
    }

    /**
     * holder and owner are parallel arrays: the type at position i maps to the output at position
     * i, and the first match wins. An unmatched type is logged and gets a fresh DiscardingTrackOutput,
     * so its data is discarded rather than raising an error.
     */
    public TrackOutput getTrackOutput(int index) {
        // With holder {1, 2} and index 2, owner[1] is returned; index 3 gets a discarding output.
        for (int i = 0; i < ((int[]) holder).length; i++) {
            if (index == ((int[]) holder)[i]) {
                return ((SampleQueue[]) owner)[i];
            }
        }
        androidx.media3.common.util.Log.w("BaseMediaChunkOutput", "Unmatched track of type: " + index);
        return new DiscardingTrackOutput();
    }

    public void notifyListeners(boolean z, Status status) {
        HashMap pendingCalls;
        // Each map is copied while holding its own lock, then walked outside the lock, so
        // concurrent adds or removals cannot disturb the loops.
        synchronized ((Map) holder) {
            pendingCalls = new HashMap((Map) holder);
        }
        HashMap pendingTasks;
        synchronized ((Map) owner) {
            pendingTasks = new HashMap((Map) owner);
        }
        for (Map.Entry entry : (Set<Map.Entry>) pendingCalls.entrySet()) {
            if (z || (Boolean) entry.getValue()) {
                // Any selected key fails the cast to its expected type.
                entry.getKey().getClass();
                throw new ClassCastException();
            }
        }
        // Fails each selected pending task with an ApiException carrying status; trySetException
        // leaves a task that already completed unchanged.
        for (Map.Entry entry : (Set<Map.Entry>) pendingTasks.entrySet()) {
            // An entry is acted on when z is true or its Boolean value is true; otherwise it is
            // skipped.
            if (!z && !(Boolean) entry.getValue()) {
                continue;
            }
            ((TaskCompletionSource) entry.getKey()).trySetException(new ApiException(status));
        }
    }
}
