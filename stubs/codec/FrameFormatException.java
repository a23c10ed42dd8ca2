/*
 * Stand-in for library code that R8 merged into GameListDownloader (a frame header reader and a
 * handler set-up), which cannot be had here. Only the members GameListDownloader calls.
 */
package codec;

public final class FrameFormatException extends Exception {
    public FrameFormatException() {
        super();
    }
}
