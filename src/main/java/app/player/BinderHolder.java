/*
 * Exposes a publicly assignable binder through the IInterface contract, returning it unchanged.
 */
package app.player;

import android.os.IBinder;
import android.os.IInterface;

public final class BinderHolder implements IInterface {
    public IBinder binder;

    @Override
    public final IBinder asBinder() {
        return binder;
    }
}
