/*
 * Delivers one payload for an app to the bound measurement service. Action 0 sends a user
 * property, 1 sends an event, and any other value sends a conditional user property. When the
 * uploader has no service, the payload is dropped and an error naming the kind of data is logged.
 * Otherwise the payload, or null when the null flag is set, goes with the request to the matching
 * sendToService overload, and then afterSend is called. The runtime type of the payload must match
 * the action, or the cast throws ClassCastException.
 */
package app.measurement.service;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.measurement.internal.zzac;
import com.google.android.gms.measurement.internal.zzaw;
import com.google.android.gms.measurement.internal.zzlo;
import com.google.android.gms.measurement.internal.zzq;

public final class ServiceSendRunnable implements Runnable {

    public final int action;
    public final AbstractSafeParcelable payload;
    public final ServiceUploader serviceHolder;
    /**
     * When true, null is sent in place of the payload, whatever payload holds.
     */
    public final boolean isNull;
    public final zzq request;

    public ServiceSendRunnable(ServiceUploader serviceUploader, zzq request, boolean sendNull, AbstractSafeParcelable payload, int action) {
        this.action = action;
        this.serviceHolder = serviceUploader;
        this.request = request;
        this.isNull = sendNull;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                ServiceUploader serviceUploader = this.serviceHolder;
                IMeasurementService iMeasurementService = serviceUploader.service;
                // The service is read once into a local, so the null check and the send use the
                // same instance.
                if (iMeasurementService == null) {
                    AppMeasurementApp appMeasurementApp = (AppMeasurementApp) serviceUploader.app;
                    ServiceLogger serviceLogger = appMeasurementApp.logger;
                    AppMeasurementApp.checkInitialized(serviceLogger);
                    serviceLogger.errorLog.log("Discarding data. Failed to set user property");
                    return;
                }
                // The static type of the local picks the zzlo overload of sendToService, even when
                // the value is null.
                zzlo property = this.isNull ? null : (zzlo) this.payload;
                zzq appRequest = this.request;
                serviceUploader.sendToService(iMeasurementService, property, appRequest);
                // afterSend runs only when a service was present, because the early return above
                // skips it.
                serviceUploader.afterSend();
                return;
            }
            case 1: {
                ServiceUploader serviceUploader = this.serviceHolder;
                IMeasurementService iMeasurementService = serviceUploader.service;
                if (iMeasurementService == null) {
                    AppMeasurementApp appMeasurementApp = (AppMeasurementApp) serviceUploader.app;
                    ServiceLogger serviceLogger = appMeasurementApp.logger;
                    AppMeasurementApp.checkInitialized(serviceLogger);
                    serviceLogger.errorLog.log("Discarding data. Failed to send event to service");
                    return;
                }
                // A zzaw local routes the call to the event overload of sendToService, again even
                // for null.
                zzaw event = this.isNull ? null : (zzaw) this.payload;
                zzq appRequest = this.request;
                serviceUploader.sendToService(iMeasurementService, event, appRequest);
                serviceUploader.afterSend();
                return;
            }
            default: {
                ServiceUploader serviceUploader = this.serviceHolder;
                IMeasurementService iMeasurementService = serviceUploader.service;
                if (iMeasurementService == null) {
                    AppMeasurementApp appMeasurementApp = (AppMeasurementApp) serviceUploader.app;
                    ServiceLogger serviceLogger = appMeasurementApp.logger;
                    AppMeasurementApp.checkInitialized(serviceLogger);
                    serviceLogger.errorLog.log("Discarding data. Failed to send conditional user property to service");
                    return;
                }
                // A zzac local routes the call to the conditional property overload of
                // sendToService.
                zzac conditionalProperty = this.isNull ? null : (zzac) this.payload;
                zzq appRequest = this.request;
                serviceUploader.sendToService(iMeasurementService, conditionalProperty, appRequest);
                serviceUploader.afterSend();
                return;
            }
        }
    }
}
