package zc;

/**
 * Stand-in for OkHttp's Response (OkHttp is not on the classpath), under the obfuscated name
 * WrappedTarget reads: t the status code, x the body.
 */
public final class b0_2 {
    public int t;
    public d0_2 x;
}
