package common;

/**
 * Stand-in for outside library code merged into MiscUtils (the library is not served by any
 * registry). Only the called members.
 */
public final class Validator {
    private Validator() {
    }

    /** a negative value is rejected */
    public static void check(int value) {
        if (value < 0) {
            throw new IllegalArgumentException("negative value: " + value);
        }
    }
}
