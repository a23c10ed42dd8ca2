/*
 * Exposes the x_2 constructor with a binder, descriptor and flags supplied by the caller, and adds
 * no behavior of its own.
 */
package app.shim;

import android.os.IBinder;

import com.google.android.gms.internal.measurement.x_2;

public final class RemoteServiceProxy extends x_2 {
    public RemoteServiceProxy(IBinder binder, String descriptor, int flags) {
        super(binder, descriptor, flags);
    }
}
