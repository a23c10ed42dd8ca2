/*
 * Stand-in for library code that R8 merged into GameListDownloader (a frame header reader and a
 * handler set-up), which cannot be had here. Only the members GameListDownloader calls.
 */
package bits;

/** Reads bits from the first length bytes of data, most significant bit first. */
public final class BitReader {
    private final byte[] data;
    private final int length;
    private int bitPosition;

    public BitReader(int length, byte[] data) {
        this.length = length;
        this.data = data;
    }

    public boolean readBit() {
        return readBits(1) == 1;
    }

    public int readBits(int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            int byteIndex = bitPosition / 8;
            int bit = byteIndex < length ? (data[byteIndex] >> (7 - bitPosition % 8)) & 1 : 0;
            value = (value << 1) | bit;
            bitPosition++;
        }
        return value;
    }

    public void align() {
        bitPosition = (bitPosition + 7) / 8 * 8;
    }
}
