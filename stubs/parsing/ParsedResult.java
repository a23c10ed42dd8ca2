package parsing;

import java.util.List;

/**
 * Stand-in for outside library code merged into MiscUtils (the library is not served by any
 * registry). Only the called members.
 */
public final class ParsedResult {
    public final List<Object> items;

    public ParsedResult(List<Object> items) {
        this.items = items;
    }
}
