package v3;

import java.io.IOException;

/**
 * Stand-in for an obfuscated library loader (its library is not on the classpath) that
 * WrappedTarget drives as a loader callback: a() (go on loading) and s.w(e) (report a failure) do
 * nothing. Nothing in the app makes a WrappedTarget over a loader, so no load runs through here.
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
