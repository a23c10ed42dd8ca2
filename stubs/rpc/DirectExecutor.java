package rpc;

import java.util.concurrent.Executor;

/**
 * Stand-in for Google Play services' direct executor (not served here): runs on the caller's
 * thread.
 */
public final class DirectExecutor implements Executor {
    public static final DirectExecutor INSTANCE = new DirectExecutor();

    private DirectExecutor() {
    }

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
