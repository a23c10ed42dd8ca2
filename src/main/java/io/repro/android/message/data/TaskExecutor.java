/*
 * Runs queued tasks one at a time on a single background thread and hands each result to every
 * Future waiting on it. enqueueTask places a TaskWrapper in mTaskDeque by priority, merging it
 * with an equal running or queued task so one execution serves all their TaskResults. When no
 * thread exists and the executor is not paused, it starts a DequeueLoop thread. The loop takes the
 * head, runs the task outside the lock, posts the result unless the wrapper was cancelled
 * meanwhile, and ends when the deque is empty. mTaskDeque is the lock for the deque, mRunningTask
 * and mThread, while mIsPaused uses the executor's own monitor.
 */
package io.repro.android.message.data;

import io.repro.android.Assert;
import io.repro.android.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * General executor for sequentially running the tasks that are registered by #enqueueTask.
 * Registered tasks are inserted into the deque and executed in the inserting order.
 * The result of each task could be obtained via the returning Future object of #enqueueTask.
 */
class TaskExecutor {

    /**
     * Holds TaskWrapper objects compared by TaskWrapper.equals, so contains, indexOf and remove
     * find duplicates by task equality, not identity.
     */
    protected final LinkedList mTaskDeque = new LinkedList<TaskWrapper>();
    /**
     * Set by DequeueLoop and cleared after posting results or by cancelPrecachingTasks. A
     * cancelled running wrapper can also sit in the deque at the same time.
     */
    protected TaskWrapper mRunningTask;
    /**
     * Non-null while a loop thread is alive. The loop sets it to null under the same lock just
     * before exiting, so an enqueue either sees the thread still polling or starts a new one.
     */
    protected Thread mThread;
    /**
     * Pausing only stops enqueueTask from starting a thread. An already running loop keeps
     * draining the deque, and queued tasks wait for the next enqueue after unpausing.
     */
    private boolean mIsPaused = false;

    // ----------------------------
    //
    // TaskExecutor class
    //
    // ----------------------------

    public TaskExecutor() {}

    /**
     * See {@link Task}
     * @param task A task
     * @param priority {@link TaskExecutor.Priority#HIGHEST HIGHEST}: The task is put at the head of the deque. A different running task is cancelled and re-queued at the head.
     *                 {@link TaskExecutor.Priority#LOWEST LOWEST}: The task is put at the tail of the deque, or merged into an equal queued task.
     * @return {@link TaskResult} that is a Future used to get a result of the task.
     */
    public Future enqueueTask(Task task, Priority priority) {

        TaskResult returningRefStub = new TaskResult();
        TaskWrapper enqueueing = new TaskWrapper(task, priority, returningRefStub);

        synchronized (mTaskDeque) {
            Log.v("enqueueTask: task = " + enqueueing);

            // merge with a running task
            if (mRunningTask != null && mRunningTask.equals(enqueueing)) {
                mRunningTask.merge(enqueueing);
                Log.v("enqueueTask: merged to running task = " + mRunningTask);

                // allocate with a higher priority
            } else if (enqueueing.mPriority == Priority.HIGHEST) {

                // cancel running task
                if (mRunningTask != null && mRunningTask.cancel()) {
                    mTaskDeque.offerFirst(mRunningTask);
                    Log.v("enqueueTask: cancelled running task = " + mRunningTask);
                }

                // An equal queued copy of B is removed and its futures move into B, so the work
                // runs once at the head. merge leaves the removed wrapper without a ref list.
                if (mTaskDeque.contains(enqueueing)) {
                    int idx = mTaskDeque.indexOf(enqueueing);
                    TaskWrapper merged = (TaskWrapper)mTaskDeque.remove(idx);
                    enqueueing.merge(merged);
                    Log.v("enqueueTask: merged another task = " + enqueueing);
                }

                mTaskDeque.offerFirst(enqueueing);
                Log.v("enqueueTask: added to head");

                // register with a lower priority
            } else if (enqueueing.mPriority == Priority.LOWEST) {

                // A LOWEST duplicate keeps the queued wrapper's position and priority and only
                // adds its future to that wrapper.
                if (mTaskDeque.contains(enqueueing)) {
                    int idx = mTaskDeque.indexOf(enqueueing);
                    TaskWrapper merger = (TaskWrapper)mTaskDeque.get(idx);
                    merger.merge(enqueueing);
                    Log.v("enqueueTask: merged by another task = " + merger);

                } else {
                    mTaskDeque.offerLast(enqueueing);
                    Log.v("enqueueTask: added to tail");
                }
            }

            if (mThread == null && !this.getIsPaused()) {
                mThread = new Thread(new DequeueLoop(), "io.repro.android.message.data.TaskExecutor#enqueueTask");
                mThread.start();
            }

            return returningRefStub;
        }
    }

    /**
     * Affects only wrappers whose priority is still LOWEST; one lifted to HIGHEST by a merge is
     * kept. The futures of dropped wrappers never get a result: get() keeps waiting and
     * get(timeout) throws TimeoutException. Clearing mRunningTask makes DequeueLoop skip posting
     * when the running execute returns.
     */
    public void cancelPrecachingTasks() {

        synchronized (mTaskDeque) {

            if (mRunningTask != null && mRunningTask.mPriority == Priority.LOWEST) {
                Log.d("TaskExecutor#cancelPrecachingTasks: Cancelled a running precaching-task. " + mRunningTask);
                mRunningTask.cancel();
                mRunningTask = null;
            }

            Iterator iterator = mTaskDeque.iterator();
            while (iterator.hasNext()) {
                TaskWrapper task = (TaskWrapper) iterator.next();
                if (task.mPriority == Priority.LOWEST) {
                    Log.d("TaskExecutor#cancelPrecachingTasks: Cancelled a precaching-task. " + task);
                    task.cancel();
                    iterator.remove();
                }
            }
        }
    }


    // ----------------------------
    //
    // Getters & Setters
    //
    // ----------------------------

    public synchronized boolean getIsPaused() {
        return mIsPaused;
    }

    public synchronized void setIsPaused(boolean isPaused) {
        mIsPaused = isPaused;
    }

    // ----------------------------
    //
    // Global classes, Structure of #enqueueTask
    //
    // ----------------------------

    /**
     * Interface to define the execution method to run in TaskExecutor
     */
    public interface Task {
        /**
         * execute runs on the worker thread, and cancel may be called from another thread while
         * execute runs. equals(Task) is an overload, not Object.equals, and it is what TaskWrapper
         * uses to detect duplicates.
         */
        Object execute();
        void cancel();
        boolean equals(Task anotherTask);
        int hashCode();
    }

    /**
     * Used to specify execution priority of a task.
     */
    public enum Priority {
        HIGHEST,
        LOWEST
    }

    /**
     * Class for wrapping and tracking a registered task
     */
    public static class TaskWrapper {

        protected Task mTask;
        Priority mPriority;
        /**
         * Holds the TaskResults of every enqueue merged into this wrapper, and each receives the
         * same result. It is set to null once this wrapper is merged into another.
         */
        private LinkedList mRefList = new LinkedList<TaskResult>();
        private boolean mIsCancelled = false;

        public TaskWrapper(Task task, Priority priority, TaskResult returningRefStub) {
            mTask = task;
            mPriority = priority;
            mRefList.add(returningRefStub);
        }

        @Override
        public boolean equals(Object obj) {
            // Because mTask's static type is Task, this comparison resolves to the
            // Task.equals(Task) overload. An argument of another class falls back to identity.
            if (getClass().equals(obj.getClass())) {
                return mTask.equals(((TaskWrapper)obj).mTask);
            } else {
                return super.equals(obj);
            }
        }

        @Override
        public int hashCode() {
            return mTask.hashCode();
        }

        /**
         * Always reports success. The flag only suppresses posting the result of the current run,
         * and DequeueLoop resets it when the wrapper is dequeued again.
         */
        public boolean cancel() {
            mTask.cancel();
            mIsCancelled = true;
            return true;
        }

        public boolean isCancelled() {
            return mIsCancelled;
        }

        public void merge(TaskWrapper tw) {
            // Priority can only rise: merging a HIGHEST wrapper lifts this one, while a LOWEST one
            // leaves it unchanged.
            if (tw.mPriority == TaskExecutor.Priority.HIGHEST) {
                mPriority = tw.mPriority;
            }
            mRefList.addAll(tw.mRefList);
            tw.mRefList = null;
        }

        public void setIsCancelled(boolean isCancelled) {
            mIsCancelled = isCancelled;
        }

        @Override
        public String toString() {
            return mPriority + "#" + mTask + "#" + mRefList;
        }
    }

    /**
     * Future object used to get result of an enqueued task
     */
    public static class TaskResult implements Future {

        private final Object mLock = new Object();
        /**
         * A one-shot latch: the first setResult releases every waiter and makes isDone true. The
         * value is written and read under mLock.
         */
        private final CountDownLatch mLatch = new CountDownLatch(1);
        private Object mResult;

        public TaskResult() {}

        public void setResult(Object result) {
            Log.v("setResult " + this);
            synchronized (mLock) {
                mResult = result;
            }
            mLatch.countDown();
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            Assert.assertFailed("not supported");
            return false;
        }

        @Override
        public boolean isCancelled() {
            Assert.assertFailed("not supported");
            return false;
        }

        @Override
        public boolean isDone() {
            return mLatch.getCount() <= 0;
        }

        @Override
        public Object get() throws InterruptedException {
            Log.v("await before " + this);
            mLatch.await();
            Log.v("await after " + this);

            synchronized (mLock) {
                return mResult;
            }
        }

        @Override
        public Object get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
            Log.v("await before " + this);
            // await returns false when time runs out before setResult, which becomes a
            // TimeoutException. A null result, as a failed task may return, is returned like any
            // other value.
            boolean wasTimeout = !mLatch.await(timeout, unit);
            Log.v("await after " + this);

            synchronized (mLock) {
                if (wasTimeout) {
                    throw new TimeoutException();
                }
                return mResult;
            }
        }
    }

    /**
     * Class to loop of dequeueing
     */
    public class DequeueLoop implements Runnable {

        public DequeueLoop() {}

        @Override
        public void run() {
            while (true) {
                Task task;
                synchronized (mTaskDeque) {
                    // Taking the head under the lock, and clearing mThread in the same block when
                    // the deque is empty, keeps enqueueTask from adding a task that no thread will
                    // run.
                    TaskWrapper tw = (TaskWrapper)mTaskDeque.pollFirst();
                    if (tw == null) {
                        mThread = null;
                        return;
                    }
                    mRunningTask = tw;
                    Log.v("execution start: " + mRunningTask);
                    // Resets the flag of a wrapper that was cancelled and re-queued by a HIGHEST
                    // enqueue, so this new run's result is posted.
                    tw.setIsCancelled(false);
                    task = tw.mTask;
                }
                // run without sync
                Object result = task.execute();

                // post result
                synchronized (mTaskDeque) {
                    // A null here means cancelPrecachingTasks dropped the task during execute, so
                    // its result is discarded.
                    if (mRunningTask == null) {
                        Log.v("execution end: the running task is null");
                        continue;
                    }
                    Log.v("execution end: " + mRunningTask);
                    // Every merged future gets the same result object, including null.
                    if (!mRunningTask.isCancelled()) {
                        Iterator iterator = mRunningTask.mRefList.iterator();
                        while (iterator.hasNext()) {
                            TaskResult r = (TaskResult)iterator.next();
                            r.setResult(result);
                        }
                    } else {
                        Log.v("execution was cancelled: " + mRunningTask);
                    }
                    mRunningTask = null;
                }
            }
        }
    }
}
