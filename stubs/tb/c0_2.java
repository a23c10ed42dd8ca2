package tb;

/**
 * Stand-in for Picasso's obfuscated Utils holder (referred to only by KifuStats' unused
 * Picasso-Stats constructor): its shared StringBuilder a.
 */
public final class c0_2 {
    public static final StringBuilder a = new StringBuilder();

    private c0_2() {
    }
}
