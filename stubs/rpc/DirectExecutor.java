package rpc;

import java.util.concurrent.Executor;

/**
 * Stand-in for Google Play services' direct executor (internal: play-services-tasks, in the build,
 * doesn't expose it): runs on the caller's thread.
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
