/*
 * Stand-in for library code that R8 merged into GameListDownloader (a frame header reader and a
 * handler set-up), which cannot be had here. Only the members GameListDownloader calls.
 */
package codec;

import java.nio.ByteBuffer;

public final class InputFrame {
    public final int type;
    public final ByteBuffer data;

    public InputFrame(int type, ByteBuffer data) {
        this.type = type;
        this.data = data;
    }
}
