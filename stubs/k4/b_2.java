package k4;

/**
 * Stand-in for an obfuscated library switch (its library is not on the classpath) that
 * WrappedTarget reads: c, guarded by the lock b.
 */
public final class b_2 {
    public static final Object b = new Object();
    public static boolean c;

    private b_2() {
    }
}
