package tb;

/**
 * Stand-in for Picasso's Utils.MAIN_THREAD_KEY_BUILDER (referred to only by KifuStats' unused
 * Picasso-Stats constructor): Picasso 2.8 is on the classpath, but Utils and that field are
 * package-private, so the app can't reach them.
 */
public final class c0_2 {
    public static final StringBuilder a = new StringBuilder();

    private c0_2() {
    }
}
