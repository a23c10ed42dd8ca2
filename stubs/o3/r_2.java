package o3;

/**
 * Stand-in for an obfuscated AndroidX holder of a given capacity that WrappedTarget creates. No
 * members are used.
 */
public class r_2 {
    public r_2(int capacity) {
    }
}
