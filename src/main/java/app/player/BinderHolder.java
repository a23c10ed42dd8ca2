package app.player;

import android.os.IBinder;

/**
 * Exposes the assigned binder as is; the field stays null until set.
 */
public final class BinderHolder implements BinderInterface {
    public IBinder binder;

    @Override
    public final IBinder asBinder() {
        return binder;
    }
}
