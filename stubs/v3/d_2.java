package v3;

import java.io.IOException;

/**
 * Stand-in for an obfuscated library loader (its library is not on the classpath) that
 * WrappedTarget drives: a() goes on loading, s.w(e) reports a failure.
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
