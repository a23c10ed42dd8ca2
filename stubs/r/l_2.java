package r;

/**
 * Stand-in for an obfuscated collection type (the pointer changes of an input event) that
 * WrappedTarget passes on. No members are used.
 */
public class l_2 {
}
