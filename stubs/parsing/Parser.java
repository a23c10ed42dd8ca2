package parsing;

import callbacks.IndexedCallback;

/**
 * Stand-in for outside library code merged into MiscUtils (the library is not served by any
 * registry). Only the called members.
 */
public interface Parser {
    void parse(byte[] data, int offset, int length, ParseOptions options, IndexedCallback sink);
}
