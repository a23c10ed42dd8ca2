package com.google.android.gms.iid;

import android.os.IBinder;

/**
 * Stand-in for Google Play services' instance-id messenger compat (play-services-iid is not
 * served: 15.0.1, 16.0.1 and 17.0.0 were refused): wraps the binder.
 */
public class MessengerCompat {
    public final IBinder binder;

    public MessengerCompat(IBinder binder) {
        this.binder = binder;
    }
}
