/*
 * Stand-in for library code that R8 merged into GameListDownloader (a frame header reader and a
 * handler set-up), which cannot be had here. Only the members GameListDownloader calls.
 */
package common;

public final class Checks {
    private Checks() {
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
