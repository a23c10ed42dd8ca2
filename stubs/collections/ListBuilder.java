package collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for outside library code merged into MiscUtils (the library is not served by any
 * registry): a list builder. Only the called members.
 */
public final class ListBuilder {
    private final List<Object> items = new ArrayList<>();

    public void add(Object item) {
        items.add(item);
    }

    public List<Object> build() {
        return Collections.unmodifiableList(new ArrayList<>(items));
    }
}
