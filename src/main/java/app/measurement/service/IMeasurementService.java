/*
 * Declares the remote measurement service as a Binder interface. It reads conditional and ordinary
 * user properties, the app instance id and serialized event bytes. It sends events, user
 * properties, consent, session end, reset, registration and upload requests, mostly on behalf of
 * an app described by a request object.
 */
package app.measurement.service;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.zzac;
import com.google.android.gms.measurement.internal.zzaw;
import com.google.android.gms.measurement.internal.zzlo;
import com.google.android.gms.measurement.internal.zzq;

import java.util.List;

public interface IMeasurementService extends IInterface {
    /**
     * Unlike the ForApp variants, this form takes a package name instead of a request object to
     * identify the app.
     */
    List getConditionalUserProperties(String packageName, String origin, String prefix);

    List getConditionalUserPropertiesForApp(String origin, String prefix, zzq request);

    String getAppInstanceId(zzq request);

    byte[] getEventBytes(zzaw event, String packageName);

    /**
     * includeAll is a plain flag passed through to the service; the proxy encodes it as the int 1
     * or 0.
     */
    List getUserProperties(String packageName, String origin, String prefix, boolean includeAll);

    List getUserPropertiesForApp(String origin, String prefix, boolean includeAll, zzq request);

    /**
     * The void methods below return no data and declare RemoteException, so a failed remote call
     * reaches the caller as that checked exception.
     */
    void logEvent(zzaw event, zzq request) throws RemoteException;

    void logEventInBackground(long timestamp, String eventName, String origin, String packageName) throws RemoteException;

    void onSessionEnd(zzq request) throws RemoteException;

    void registerAppInstance(zzq request) throws RemoteException;

    void resetData(zzq request) throws RemoteException;

    void setConditionalUserProperty(zzac conditionalProperty, zzq request) throws RemoteException;

    void setConsentBundle(Bundle bundle, zzq request) throws RemoteException;

    void setUserProperty(zzlo property, zzq request) throws RemoteException;

    void uploadBatches(zzq request) throws RemoteException;
}
