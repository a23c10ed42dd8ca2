package rpc;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Play services' RPC continuation that reads a result bundle (an internal class
 * of the cloud messaging library, which it doesn't expose): the shared instance hands on the
 * result of the repeated request.
 */
public final class BundleContinuation implements Continuation {
    public static final BundleContinuation INSTANCE = new BundleContinuation();

    private BundleContinuation() {
    }

    @Override
    public Object then(Task task) {
        return task.getResult();
    }
}
