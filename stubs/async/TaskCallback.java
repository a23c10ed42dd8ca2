package async;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Play services' task listeners that MediaHolder implements (the library is not
 * served here): onComplete when a task ends, then to continue with another task.
 */
public interface TaskCallback {
    void onComplete(Task task);

    Object then(Task task);
}
