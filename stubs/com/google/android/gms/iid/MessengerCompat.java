package com.google.android.gms.iid;

import android.os.IBinder;

/**
 * Stand-in for Google Play services' instance-id messenger compat (not served here): wraps the
 * binder.
 */
public class MessengerCompat {
    public final IBinder binder;

    public MessengerCompat(IBinder binder) {
        this.binder = binder;
    }
}
