package zc;

/**
 * Stand-in for OkHttp's ResponseBody (OkHttp is not on the classpath), under the obfuscated name
 * WrappedTarget reads: c the content type, d the source.
 */
public abstract class d0_2 {
    public abstract t_2 c();

    public abstract kd.g d();
}
