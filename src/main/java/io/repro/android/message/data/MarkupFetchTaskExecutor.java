/*
 * Queues fetch tasks in a shared deque ordered by urgency and removes superseded attempts. HIGHEST
 * tasks go to the head, and whatever is running is cancelled and its thread interrupted, so the
 * urgent fetch runs next. Other priorities go to the tail. Every change to the queue locks
 * mTaskDeque.
 */
package io.repro.android.message.data;

import io.repro.android.Log;
import io.repro.android.message.model.InAppMessage;

import java.util.Iterator;
import java.util.concurrent.Future;

class MarkupFetchTaskExecutor extends TaskExecutor {

	public MarkupFetchTaskExecutor() {
	}


	@Override
	public Future enqueueTask(final Task task, Priority priority) {

		TaskResult result = new TaskResult();
		TaskWrapper taskWrapper = new TaskWrapper(task, priority, result);

		synchronized (mTaskDeque) {
			Log.v("MarkupFetchTaskExecutor#enqueueTask: task = " + taskWrapper);
			// The interrupt wakes a MarkupFetchTask from its retry sleep.
			if (taskWrapper.mPriority == Priority.HIGHEST) {
				if (mRunningTask != null) {
					mRunningTask.cancel();
					mThread.interrupt();
					Log.v("MarkupFetchTaskExecutor#enqueueTask: cancelled running task = " + mRunningTask);
				}
				mTaskDeque.offerFirst(taskWrapper);
				Log.v("MarkupFetchTaskExecutor#enqueueTask: added to head");
			} else {
				mTaskDeque.offerLast(taskWrapper);
				Log.v("MarkupFetchTaskExecutor#enqueueTask: added to tail");
			}
			// A worker thread is started only when none exists and the executor is not paused.
			if (mThread == null && !getIsPaused()) {
				mThread = new Thread(new DequeueLoop(), "io.repro.android.message.data.MarkupFetchTaskExecutor#enqueueTask");
				mThread.start();
			}
		}

		return result;
	}


	public void removeAllTasks() {

		synchronized (mTaskDeque) {
			if (mRunningTask != null) {
				// The running task is cancelled, but unlike in enqueueTask its thread is not
				// interrupted.
				mRunningTask.cancel();
			}
			mTaskDeque.clear();
		}

		Log.v("MarkupFetchTaskExecutor: Cleared fetching queue.");
	}


	public void removeTasks(InAppMessage inAppMessage, MarkupFetchTask targetTask) {

		synchronized (mTaskDeque) {

			// A running task is cancelled only if it is a LOWEST attempt for the same message id.
			// Queued tasks for that id are removed at any priority. Tasks equal to targetTask are
			// kept in both cases.
			if (mRunningTask != null && mRunningTask.mTask instanceof MarkupFetchTask) {
				MarkupFetchTask task = (MarkupFetchTask) mRunningTask.mTask;
				if (task.getInAppMessage().getId().equals(inAppMessage.getId()) &&
						mRunningTask.mPriority == Priority.LOWEST && !task.equals(targetTask)) {
					mRunningTask.cancel();
				}
			}

			// Iterator.remove deletes entries in place without a ConcurrentModificationException.
			Iterator taskIterator = mTaskDeque.iterator();

			while (taskIterator.hasNext()) {
				TaskWrapper taskWrapper = (TaskWrapper) taskIterator.next();
				if (taskWrapper.mTask instanceof MarkupFetchTask) {
					MarkupFetchTask task = (MarkupFetchTask) taskWrapper.mTask;
					if (task.getInAppMessage().getId().equals(inAppMessage.getId()) &&
							!task.equals(targetTask)) {
						taskIterator.remove();
					}
				}
			}
		}

	}

}
