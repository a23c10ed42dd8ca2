package j4;

/**
 * Stand-in for a media3 loader under the obfuscated name WrappedTarget uses: e is the error
 * action "don't retry".
 */
public final class n_2 {
    public static final h_2 e = new h_2();

    private n_2() {
    }
}
