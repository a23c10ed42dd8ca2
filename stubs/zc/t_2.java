package zc;

/**
 * Stand-in for OkHttp's MediaType (OkHttp is not on the classpath), under the obfuscated name
 * WrappedTarget reads: b is the charset name.
 */
public final class t_2 {
    public String b;
}
