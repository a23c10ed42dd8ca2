package callbacks;

import collections.ListBuilder;

/**
 * Stand-in for outside library code merged into MiscUtils (the library is not served by any
 * registry): a parse sink that collects into a list builder under an index. Only the called members.
 */
public final class IndexedCallback {
    public final ListBuilder target;
    public final int index;

    public IndexedCallback(ListBuilder target, int index) {
        this.target = target;
        this.index = index;
    }
}
