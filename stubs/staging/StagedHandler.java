package staging;

import common.Range;

/**
 * Stand-in for outside library code merged into MiscUtils (the library is not served by any
 * registry). Only the called members.
 */
public interface StagedHandler {
    void handle(Range range, int index, int stage);
}
