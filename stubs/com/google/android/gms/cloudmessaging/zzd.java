package com.google.android.gms.cloudmessaging;

import android.os.IBinder;

/**
 * Stand-in for Google Play services' messenger compat of the cloud messaging library (not served
 * here): wraps the binder.
 */
public class zzd {
    public final IBinder binder;

    public zzd(IBinder binder) {
        this.binder = binder;
    }
}
