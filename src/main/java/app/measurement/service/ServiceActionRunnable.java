/*
 * Runs one of four app-level jobs on the measurement implementation, chosen by an action code:
 * updating the app, loading its app record, applying new consent settings, or processing the app.
 * Every branch calls ensureReady first. The record and consent branches also check that they run
 * on the worker thread and call verifyState before touching per-package state. Those two branches
 * also require a non-empty package name in request.r.
 */
package app.measurement.service;

import com.google.android.gms.measurement.internal.zzq;

import common.Checks;

public final class ServiceActionRunnable implements Runnable {
    public final int action;
    public final ServiceHolder holder;
    public final zzq request;

    public ServiceActionRunnable(ServiceHolder serviceHolder, zzq request, int action) {
        this.action = action;
        this.holder = serviceHolder;
        this.request = request;
    }

    @Override
    public final void run() {
        // Action 0 updates the app, 1 loads its record, 2 applies consent, and any other value
        // processes the app.
        switch (this.action) {
            case 0: {
                MeasurementImpl measurementImpl = this.holder.measurementImpl;
                measurementImpl.ensureReady();
                measurementImpl.updateApp(this.request);
                return;
            }
            case 1: {
                MeasurementImpl measurementImpl = this.holder.measurementImpl;
                measurementImpl.ensureReady();
                measurementImpl.getWorker().checkOnThread();
                measurementImpl.verifyState();
                zzq appRequest = this.request;
                Checks.checkNotEmpty(appRequest.r);
                // The returned app record is not used here.
                measurementImpl.getAppRecord(appRequest);
                return;
            }
            case 2: {
                MeasurementImpl measurementImpl = this.holder.measurementImpl;
                measurementImpl.ensureReady();
                measurementImpl.getWorker().checkOnThread();
                measurementImpl.verifyState();
                zzq appRequest = this.request;
                Checks.checkNotEmpty(appRequest.r);
                // The new settings are parsed from request.M. The previous settings are read
                // before setConsentSettings stores the new ones, so the change check compares
                // against the old values.
                ConsentSettings newSettings = ConsentSettings.parse(appRequest.M);
                String str = appRequest.r;
                ConsentSettings previousSettings = measurementImpl.getConsentSettings(str);
                measurementImpl.getLogger().verboseLog.logValues(str, newSettings, "Setting consent, package, consent");
                measurementImpl.setConsentSettings(str, newSettings);
                // Only the consent types present in the new settings are compared. A change in
                // analytics storage alone triggers updateApp, while an unchanged set still stores
                // the settings but skips the update.
                if (newSettings.hasChanges(previousSettings, (ConsentType[]) newSettings.states.keySet().toArray(new ConsentType[0]))) {
                    measurementImpl.updateApp(appRequest);
                    return;
                }
                return;
            }
            default: {
                MeasurementImpl measurementImpl = this.holder.measurementImpl;
                measurementImpl.ensureReady();
                measurementImpl.processApp(this.request);
                return;
            }
        }
    }
}
