package w0;

/**
 * Stand-in for an obfuscated layout coordinates type that WrappedTarget passes on. No members are
 * used.
 */
public interface b_2 {
}
