package v3;

import java.io.IOException;

/**
 * Stand-in for an obfuscated, R8-merged receiver of media3's SntpClient initialization (media3 keeps
 * it in an anonymous class, so no public type fits) that WrappedTarget, as SntpClient's loader
 * callback, reports to: a() (initialized, go on loading) and s.w(e) (report a failure) do nothing.
 * Nothing in the app makes a WrappedTarget over a loader, so no load runs through here.
 */
public class d_2 {
    public final Result s = new Result();

    public void a() {
    }

    public static class Result {
        public void w(IOException e) {
        }
    }
}
