package androidx.core.app;

import android.content.Intent;

/**
 * One work item of a JobIntentService, for app.sync.SyncTask mode 0 (the service's command
 * processor). The service's queue, its work handler and processorFinished are package-private,
 * so they are reached from here.
 */
public final class JobWorkItem {
    final JobIntentService.GenericWorkItem item;

    JobWorkItem(JobIntentService.GenericWorkItem item) {
        this.item = item;
    }

    /**
     * Takes the next item from the job engine when the service has one, else from its compat
     * queue. Null when the queue is empty.
     */
    public static JobWorkItem dequeue(JobIntentService service) {
        JobIntentService.GenericWorkItem item = service.dequeueWork();
        return item == null ? null : new JobWorkItem(item);
    }

    public static void handleWork(JobIntentService service, Intent intent) {
        service.onHandleWork(intent);
    }

    public static void processorFinished(JobIntentService service) {
        service.processorFinished();
    }

    public Intent getIntent() {
        return item.getIntent();
    }

    public void complete() {
        item.complete();
    }
}
