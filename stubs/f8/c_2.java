package f8;

/**
 * Stand-in for ViewPager2's private accessibility provider, under the obfuscated name
 * CallbackAdapter calls: a0 moves to the item as an accessibility command would.
 */
public class c_2 {
    public void a0(int item) {
    }
}
