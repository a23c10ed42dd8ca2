/*
 * Runs one of several deferred jobs as a Callable, picking the job by an integer task id and
 * casting the untyped owner and argument to the types that job needs. Ids 0 and 1 read measurement
 * data: a stored record for an app, or the app instance id, which is returned only when analytics
 * storage consent allows it. Id 2 either deletes cached crash report files or goes on to send
 * them, depending on a Boolean flag. Id 3 records a crash session, and any other id hands session
 * settings to a crash event handler. The owner and argument given to the constructor must match
 * the chosen id, or call() fails with ClassCastException.
 */
package app.measurement.service;

import android.util.Log;

import com.android.billingclient.api.f0_2;
import com.appsflyer.o_2;
import com.google.android.gms.measurement.internal.zzq;
import com.google.android.gms.tasks.Task;

import common.Checks;
import crashlytics.CrashEventHandler;
import crashlytics.CrashReportController;
import files.CrashFileUtils;
import files.FileStore;
import reports.CrashReportWorker;
import settings.SessionSettingsData;
import tasks.DataCollectionController;
import tasks.TaskUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class DeferredTaskCallable implements Callable {
    /**
     * Selects the branch in call(): 0 through 3 each have their own branch, and every other value
     * falls to the default branch.
     */
    public final int taskId;
    public final Object owner;
    public final Object argument;

    public DeferredTaskCallable(Object owner, int taskId, Object argument) {
        this.taskId = taskId;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final Object call() {
        switch (this.taskId) {
            case 0: {
                ServiceHolder serviceHolder = (ServiceHolder) this.owner;
                MeasurementImpl measurementImpl = serviceHolder.measurementImpl;
                // ensureReady runs before the store is touched, and requireInitialized checks the
                // store before loadForApp reads the record, using the argument as the app key.
                measurementImpl.ensureReady();
                MeasurementStore measurementStore = measurementImpl.store;
                MeasurementImpl.requireInitialized(measurementStore);
                return measurementStore.loadForApp((String) this.argument);
            }
            case 1: {
                MeasurementImpl measurementImpl = (MeasurementImpl) this.owner;
                zzq request = (zzq) this.argument;
                // request.r is the package key for the consent lookup, and Checks.checkArgument is
                // applied to it before it is used.
                String str = request.r;
                Checks.checkArgument(str);
                ConsentSettings consentSettings = measurementImpl.getConsentSettings(str);
                ConsentType consentType = ConsentType.ANALYTICS_STORAGE;
                String appInstanceId;
                // Both the stored consent for the package and the consent carried in request.M
                // must grant ANALYTICS_STORAGE. If the stored consent grants it but the request
                // denies it, the result is null, a verbose message is logged and the app record is
                // never read.
                if (consentSettings.isGranted(consentType) && ConsentSettings.parse(request.M).isGranted(consentType)) {
                    appInstanceId = measurementImpl.getAppRecord(request).getAppInstanceId();
                } else {
                    measurementImpl.getLogger().verboseLog.log("Analytics storage consent denied. Returning null app instance id");
                    appInstanceId = null;
                }
                return appInstanceId;
            }
            case 2: {
                CrashReportWorker crashReportWorker = (CrashReportWorker) this.owner;
                CrashReportController crashReportController = (CrashReportController) crashReportWorker.second;
                Boolean collectionEnabled = (Boolean) this.argument;
                TaskUtils result;
                // Unboxing the argument here throws NullPointerException if it is null. A false
                // value removes every cached report file that matches reportFileFilter and every
                // file in the three report directories, then returns a result that is already
                // complete.
                if (!collectionEnabled) {
                    if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                        Log.v("FirebaseCrashlytics", "Deleting cached crash reports...", null);
                    }
                    for (File file : (List<File>) FileStore.toList(((File) crashReportController.fileHolder.first).listFiles(CrashReportController.reportFileFilter))) {
                        file.delete();
                    }
                    FileStore fileStore = ((CrashFileUtils) crashReportController.reportHolder.second).fileStore;
                    CrashFileUtils.deleteFiles(FileStore.toList(((File) fileStore.firstReportsDir).listFiles()));
                    CrashFileUtils.deleteFiles(FileStore.toList(((File) fileStore.secondReportsDir).listFiles()));
                    CrashFileUtils.deleteFiles(FileStore.toList(((File) fileStore.thirdReportsDir).listFiles()));
                    // pendingResult is completed only after all the deletions, so it never signals
                    // before the files are gone.
                    crashReportController.pendingResult.complete(null);
                    result = o_2.o(null);
                } else {
                    if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                        Log.d("FirebaseCrashlytics", "Sending cached crash reports...", null);
                    }
                    boolean zBooleanValue = collectionEnabled;
                    f0_2 dataCollection = crashReportController.dataCollection;
                    if (!zBooleanValue) {
                        dataCollection.getClass();
                        throw new IllegalStateException("An invalid data collection token was used.");
                    }
                    ((DataCollectionController) dataCollection.f).complete(null);
                    Executor executor = (Executor) crashReportController.executorHolder.first;
                    result = ((Task) crashReportWorker.first).g(executor, new CrashReportWorker(16, this, executor, false));
                }
                return result;
            }
            case 3:
                // Records the argument as a session on the given controller and returns null,
                // because this job has no value to give back.
                CrashReportController.recordSession((CrashReportController) this.owner, (String) this.argument);
                return null;
            default:
                // Any unmatched id treats the owner as a crash event handler and the argument as
                // session settings, and returns whatever handleSettings produces.
                return CrashEventHandler.handleSettings((CrashEventHandler) this.owner, (SessionSettingsData) this.argument);
        }
    }
}
