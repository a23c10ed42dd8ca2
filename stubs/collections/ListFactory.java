package collections;

/**
 * Stand-in for outside library code merged into MiscUtils (the library is not served by any
 * registry). Only the called members.
 */
public final class ListFactory {
    private ListFactory() {
    }

    public static ListBuilder newBuilder() {
        return new ListBuilder();
    }
}
