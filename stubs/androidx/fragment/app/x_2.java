package androidx.fragment.app;

/**
 * Stand-in for the YouTube player library's wrapper of a failed binder call (an unchecked
 * exception), under the obfuscated name the code throws (the library is not served here).
 */
public class x_2 extends RuntimeException {
    public x_2(Throwable cause) {
        super(cause);
    }
}
