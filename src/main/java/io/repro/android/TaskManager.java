/*
 * Mirrors Android tasks and their activity stacks from activity lifecycle callbacks.
 * onActivityStarted finds or creates the Task for the activity's task ID, pushes the activity and
 * makes that Task current. The resumed and paused callbacks update the container's state, and
 * onActivityStopped removes it, clearing the current task when its stack empties.
 * currentVisibleActivity returns the topmost Resumed activity of the current task. The static
 * entry points are synchronized on the class.
 */
package io.repro.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

class TaskManager {

    /**
     * Pairs an activity with the last lifecycle state reported for it; a new container starts as
     * Started.
     */
    public static final class ActivityContainer {
        public enum State {
            Started,
            Resumed,
            Paused,
        }
        State mState;
        Activity mActivity;

        public ActivityContainer(Activity activity) {
            mActivity = activity;
            mState = State.Started;
        }
    };

    public static final class Task {
        final int mId;
        /**
         * Stack of ActivityContainer; the top is the most recently started activity.
         */
        private final Stack mActivities = new Stack();

        /**
         * Searches from the top, so when the same activity was pushed twice the newest container
         * is found; returns null if the activity is absent.
         */
        private ActivityContainer findContainerByActivity(final Activity activity) {
            return (ActivityContainer) TaskManager.lastOrNull(mActivities, new Predicator() {
                @Override
                public boolean predicate(Object item) {
                    return predicate((ActivityContainer) item);
                }

                // The typed overload called by the Object one after the cast.
                public boolean predicate(ActivityContainer item) {
                    return item.mActivity.equals(activity);
                }
            });
        }

        public Task(int taskId) {
            mId = taskId;
        }

        public int countOfActivity() {
            return mActivities.size();
        }

        /**
         * Always pushes a new container, even if this activity is already on the stack.
         */
        public void pushActivity(Activity activity) {
            Log.v("TaskManager.Task(" + mId + "): push " + activity.getLocalClassName() + " to stack");
            mActivities.push(new ActivityContainer(activity));
        }

        public void resumeActivity(Activity activity) {
            ActivityContainer container = findContainerByActivity(activity);
            if(container != null) {
                Log.v("TaskManager.Task(" + mId + "): resume " + activity.getLocalClassName());
                container.mState = ActivityContainer.State.Resumed;
            }
        }

        public void pauseActivity(Activity activity) {
            ActivityContainer container = findContainerByActivity(activity);
            if(container != null) {
                Log.v("TaskManager.Task(" + mId + "): pause " + activity.getLocalClassName());
                container.mState = ActivityContainer.State.Paused;
            }
        }

        /**
         * Removes only the topmost container of this activity; an older duplicate stays.
         */
        public void removeActivity(Activity activity) {
            ActivityContainer container = findContainerByActivity(activity);
            if(container != null) {
                Log.v("TaskManager.Task(" + mId + "): remove " + activity.getLocalClassName() + " from stack");
                mActivities.remove(container);
            }
        }
    }

    /**
     * Task of the activity started most recently; null once that task's stack is emptied by
     * onActivityStopped.
     */
    private static Task mCurrentTask;
    /**
     * Known tasks in order of first start; tasks whose stacks are emptied stay in the list.
     */
    private static final ArrayList mTasks = new ArrayList();

    public interface Predicator {
        boolean predicate(Object item);
    }


    /**
     * Scans from index 0 and returns the first item the predicate accepts, or null.
     */
    private static Object firstOrNull(List list, Predicator predicator) {
        for(int i = 0; i < list.size(); ++i) {
            Object item = list.get(i);
            if (predicator.predicate(item)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Scans from the last index down, so on a stack the topmost match wins; null if nothing
     * matches.
     */
    private static Object lastOrNull(List list, Predicator predicator) {
        for(int i = list.size() - 1; i >= 0; --i) {
            Object item = list.get(i);
            if(predicator.predicate(item)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the first task with this ID; the class lock it takes is reentrant, so synchronized
     * callers can call it.
     */
    private static synchronized Task findTaskById(final int taskId) {
        return (Task) firstOrNull(mTasks, new Predicator() {
            @Override
            public boolean predicate(Object item) {
                return predicate((Task) item);
            }

            public boolean predicate(Task item) {
                return item.mId == taskId;
            }
        });
    }

    /**
     * True only when a current task exists and holds at least one activity, whatever their states.
     */
    public static synchronized boolean isCurrentTaskVisible() {
        return mCurrentTask != null && mCurrentTask.countOfActivity() != 0;
    }

    /**
     * For a stack of A Resumed then B Paused on top, the scan skips B and returns A; it returns
     * null when no activity is Resumed.
     */
    public static synchronized Activity currentVisibleActivity() {
        if (mCurrentTask == null) {
            return null;
        }

        ActivityContainer container = (ActivityContainer) lastOrNull(mCurrentTask.mActivities, new Predicator() {
            @Override
            public boolean predicate(Object item) {
                return predicate((ActivityContainer) item);
            }

            public boolean predicate(ActivityContainer item) {
                return item.mState == ActivityContainer.State.Resumed;
            }
        });

        return container != null ? container.mActivity : null;
    }

    /**
     * Checks whether the activity's task ID is among the tasks that ActivityManager.getAppTasks
     * reports for this app; a SecurityException is printed and counts as false.
     */
    private static Boolean isRunningInSelf(Activity activity) {
        final int taskId = activity.getTaskId();
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            return (ActivityManager.AppTask) firstOrNull(am.getAppTasks(), new Predicator() {
                @Override
                @SuppressLint("NewApi")
                public boolean predicate(Object item) {
                    return predicate((ActivityManager.AppTask) item);
                }

                @SuppressLint("NewApi")
                public boolean predicate(ActivityManager.AppTask item) {
                    return item.getTaskInfo().id == taskId;
                }
            }) != null;
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A null activity or unknown task is reported through Assert and gives false; task ID -1 gives
     * false without an assertion.
     */
    public static synchronized boolean onActivityResumed(Activity activity) {
        if(activity == null) {
            Assert.assertFailed("activity should not be null");
            return false;
        }

        int taskId = activity.getTaskId();

        if(taskId == -1) {
            return false;
        }

        Task task = findTaskById(taskId);
        if(task == null) {
            Assert.assertFailed("TaskManager: ignore " + activity.getLocalClassName() + " while resuming");
            return false;
        }

        task.resumeActivity(activity);
        return true;
    }

    public static synchronized boolean onActivityPaused(Activity activity) {
        if(activity == null) {
            Assert.assertFailed("activity should not be null");
            return false;
        }

        int taskId = activity.getTaskId();

        if(taskId == -1) {
            return false;
        }

        Task task = findTaskById(taskId);
        if(task == null) {
            Assert.assertFailed("TaskManager: ignore " + activity.getLocalClassName() + " while pausing");
            return false;
        }

        task.pauseActivity(activity);
        return true;
    }

    /**
     * A task not owned by this app removes any record kept for that ID and ignores the activity.
     * Otherwise the task is created if needed, the activity is pushed and the task becomes
     * current. Unlike the other callbacks, a null activity returns false without an assertion.
     */
    public static synchronized boolean onActivityStarted(Activity activity) {
        if(activity == null)  {
            return false;
        }

        int taskId = activity.getTaskId();

        if(taskId == -1) {
            return false;
        }

        Task task = findTaskById(taskId);
        boolean isRunningInSelf = isRunningInSelf(activity);
        if(!isRunningInSelf) {
           if(task != null) {
              mTasks.remove(task);
           }
           Log.v("TaskManager: ignore " + activity.getLocalClassName() + " while starting");
           return false;
        }

        if(task == null) {
            task = new Task(taskId);
            mTasks.add(task);
            Log.v("TaskManager: new task(" + task.mId + ") found");
        }
        else if(task.countOfActivity() == 0) {
            // A known task with an empty stack is reused as is and gets the new activity.
            Log.v("TaskManager: found task(" + task.mId + ") that has empty stack. " +
                    "this type of task might be associated with the other application.");
        }

        task.pushActivity(activity);

        Log.v("TaskManager: current running task id = " + task.mId);
        mCurrentTask = task;
        return true;
    }

    /**
     * After removing the activity, an emptied task stops being current only if it was current; it
     * remains in mTasks.
     */
    public static synchronized boolean onActivityStopped(Activity activity) {
        if(activity == null) {
            Assert.assertFailed("activity should not be null");
            return false;
        }

        int taskId = activity.getTaskId();

        if(taskId == -1) {
            return false;
        }

        Task task = findTaskById(taskId);

        if(task == null) {
            Assert.assertFailed("TaskManager: ignore " + activity.getLocalClassName() + " while stopping");
            return false;
        }

        task.removeActivity(activity);

        if(task.countOfActivity() == 0 && mCurrentTask == task) {
            Log.v("TaskManager: current running task id = (nothing)");
            mCurrentTask = null;
        }

        return true;
    }
}
