/*
 * WorkManager worker that, when run, calls SearchPositionController.dailyUpdate(true) on the
 * worker's background thread and then reports success; WORK_TAG is a public tag string for naming
 * or finding this work.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class SampleWorker extends Worker {
    private static final String TAG = "LiveBoard";

    public static final String WORK_TAG = "SampleWorkerTAG";

    // This is Worker's constructor
    public SampleWorker(@NonNull Context context,
                        @NonNull WorkerParameters params) {
        super(context, params);
        Log.w(TAG, "### SampleWorker SampleWorker ---");
    }

    // This is the method to do background task
    @Override
    public androidx.work.ListenableWorker.Result doWork() {
        Log.w(TAG, "### SampleWorker doWork ---");

        SearchPositionController.dailyUpdate(true);
        // Success is returned after every completed call, so WorkManager never schedules a retry
        // for this run.
        return androidx.work.ListenableWorker.Result.success();
    }
}
