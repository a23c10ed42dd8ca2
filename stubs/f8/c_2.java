package f8;

/**
 * Stand-in for ViewPager2's private accessibility provider, under the obfuscated name
 * CallbackAdapter calls (a0, to move to the next item as an accessibility command would). The app
 * makes no CallbackAdapter over one, so nothing reaches a0 here, and it does nothing.
 */
public class c_2 {
    public void a0(int item) {
    }
}
