package com.google.android.gms.internal.measurement;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for Google Play services' binder proxy base (an internal, not exposed): holds the
 * remote binder, its interface descriptor and the call flags.
 */
public class x_2 implements IInterface {
    protected final IBinder remote;
    protected final String descriptor;
    protected final int flags;

    public x_2(IBinder remote, String descriptor, int flags) {
        this.remote = remote;
        this.descriptor = descriptor;
        this.flags = flags;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
