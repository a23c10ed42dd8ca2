/*
 * Implements the measurement service interface over a Binder. Each call becomes a Parcel written
 * in a fixed field order and tagged with an integer transaction code, and the descriptor string
 * given to the superclass names the remote interface. Methods that return data read a typed list,
 * a string or a byte array from a reply Parcel, then recycle that reply before returning. The void
 * methods only build the data Parcel and pass it on with their code. The write order and the code
 * in each method must match what the remote side reads, or the service parses the wrong fields.
 */
package app.measurement.service;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.measurement.x_2;
import com.google.android.gms.measurement.internal.zzac;
import com.google.android.gms.measurement.internal.zzaw;
import com.google.android.gms.measurement.internal.zzlo;
import com.google.android.gms.measurement.internal.zzq;

import java.util.ArrayList;
import java.util.List;

public final class MeasurementServiceProxy extends x_2 implements IMeasurementService {
    public MeasurementServiceProxy(IBinder binder) {
        // Passes the binder, the remote interface descriptor and a flag of 0 to the superclass.
        super(binder, "com.google.android.gms.measurement.internal.IMeasurementService", 0);
    }

    @Override
    public final List getConditionalUserProperties(String packageName, String origin, String prefix) {
        Parcel data = c();
        data.writeString(null);
        data.writeString(origin);
        data.writeString(prefix);
        Parcel reply = d(data, 17);
        // The list is decoded through zzac.CREATOR before recycle, because a recycled Parcel must
        // not be read again.
        ArrayList result = reply.createTypedArrayList(zzac.CREATOR);
        reply.recycle();
        return result;
    }

    @Override
    public final List getConditionalUserPropertiesForApp(String origin, String prefix, zzq request) {
        Parcel data = c();
        data.writeString(origin);
        data.writeString(prefix);
        // The request object goes after the two strings, so code 16 carries origin, prefix and
        // then the request.
        com.google.android.gms.internal.measurement.z_2.c(data, request);
        Parcel reply = d(data, 16);
        ArrayList result = reply.createTypedArrayList(zzac.CREATOR);
        reply.recycle();
        return result;
    }

    @Override
    public final String getAppInstanceId(zzq request) {
        Parcel data = c();
        com.google.android.gms.internal.measurement.z_2.c(data, request);
        Parcel reply = d(data, 11);
        // Parcel.readString returns null if the service wrote a null string, so callers can
        // receive a null id.
        String result = reply.readString();
        reply.recycle();
        return result;
    }

    @Override
    public final byte[] getEventBytes(zzaw event, String packageName) {
        Parcel data = c();
        com.google.android.gms.internal.measurement.z_2.c(data, event);
        data.writeString(packageName);
        Parcel reply = d(data, 9);
        // createByteArray returns null when the service wrote a null array, so a missing event
        // yields null rather than an empty array.
        byte[] bytes = reply.createByteArray();
        reply.recycle();
        return bytes;
    }

    @Override
    public final List getUserProperties(String packageName, String origin, String prefix, boolean includeAll) {
        Parcel data = c();
        data.writeString(null);
        data.writeString(origin);
        data.writeString(prefix);
        ClassLoader classLoader = com.google.android.gms.internal.measurement.z_2.a;
        // The boolean travels as an int: true is written as 1 and false as 0.
        data.writeInt(includeAll ? 1 : 0);
        Parcel reply = d(data, 15);
        ArrayList result = reply.createTypedArrayList(zzlo.CREATOR);
        reply.recycle();
        return result;
    }

    @Override
    public final List getUserPropertiesForApp(String origin, String prefix, boolean includeAll, zzq request) {
        Parcel data = c();
        data.writeString(origin);
        data.writeString(prefix);
        ClassLoader classLoader = com.google.android.gms.internal.measurement.z_2.a;
        // For code 14 the fields go origin, prefix, includeAll as 1 or 0, and the request object
        // last.
        data.writeInt(includeAll ? 1 : 0);
        com.google.android.gms.internal.measurement.z_2.c(data, request);
        Parcel reply = d(data, 14);
        ArrayList result = reply.createTypedArrayList(zzlo.CREATOR);
        reply.recycle();
        return result;
    }

    @Override
    public final void logEvent(zzaw event, zzq request) throws RemoteException {
        Parcel data = c();
        // The event is appended before the request and dispatched with code 1. No reply is read.
        com.google.android.gms.internal.measurement.z_2.c(data, event);
        com.google.android.gms.internal.measurement.z_2.c(data, request);
        y(data, 1);
    }

    @Override
    public final void logEventInBackground(long timestamp, String eventName, String origin, String packageName) throws RemoteException {
        Parcel data = c();
        // The long timestamp goes first, followed by the event name, origin and package name for
        // code 10.
        data.writeLong(timestamp);
        data.writeString(eventName);
        data.writeString(origin);
        data.writeString(packageName);
        y(data, 10);
    }

    @Override
    public final void onSessionEnd(zzq request) throws RemoteException {
        Parcel data = c();
        com.google.android.gms.internal.measurement.z_2.c(data, request);
        y(data, 18);
    }

    @Override
    public final void registerAppInstance(zzq request) throws RemoteException {
        Parcel data = c();
        com.google.android.gms.internal.measurement.z_2.c(data, request);
        y(data, 6);
    }

    @Override
    public final void resetData(zzq request) throws RemoteException {
        Parcel data = c();
        com.google.android.gms.internal.measurement.z_2.c(data, request);
        y(data, 20);
    }

    @Override
    public final void setConditionalUserProperty(zzac conditionalProperty, zzq request) throws RemoteException {
        Parcel data = c();
        com.google.android.gms.internal.measurement.z_2.c(data, conditionalProperty);
        com.google.android.gms.internal.measurement.z_2.c(data, request);
        y(data, 12);
    }

    @Override
    public final void setConsentBundle(Bundle bundle, zzq request) throws RemoteException {
        Parcel data = c();
        // The Bundle is written by the same call that handles the parcelable arguments, and it
        // comes ahead of the request.
        com.google.android.gms.internal.measurement.z_2.c(data, bundle);
        com.google.android.gms.internal.measurement.z_2.c(data, request);
        y(data, 19);
    }

    @Override
    public final void setUserProperty(zzlo property, zzq request) throws RemoteException {
        Parcel data = c();
        com.google.android.gms.internal.measurement.z_2.c(data, property);
        com.google.android.gms.internal.measurement.z_2.c(data, request);
        y(data, 2);
    }

    @Override
    public final void uploadBatches(zzq request) throws RemoteException {
        Parcel data = c();
        com.google.android.gms.internal.measurement.z_2.c(data, request);
        y(data, 4);
    }
}
