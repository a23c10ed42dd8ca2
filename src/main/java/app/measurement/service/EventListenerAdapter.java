/*
 * Forwards measurement events to a remote listener and turns a failed remote call into a logged
 * warning instead of an exception.
 */
package app.measurement.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

public final class EventListenerAdapter implements EventListener {
    public final AppMeasurementDynamiteService service;
    public final com.google.android.gms.internal.measurement.o0_2 listener;

    public EventListenerAdapter(AppMeasurementDynamiteService service, com.google.android.gms.internal.measurement.o0_2 listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public final void onEvent(long adId, Bundle bundle, String name, String origin) {
        // A RemoteException from the listener is caught here. It is logged through the app logger
        // only when service.d is non-null, so without it the failure is silent and the event is
        // lost.
        try {
            listener.j(adId, bundle, name, origin);
        } catch (RemoteException e) {
            AppMeasurementApp appMeasurementApp = service.d;
            if (appMeasurementApp != null) {
                ServiceLogger serviceLogger = appMeasurementApp.logger;
                AppMeasurementApp.checkInitialized(serviceLogger);
                serviceLogger.warnLog.logValue(e, "Event listener threw exception");
            }
        }
    }
}
