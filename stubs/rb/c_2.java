package rb;

import java.io.IOException;

/**
 * Stand-in for an R8-merged multi-role library class (not in any library the registry serves):
 * s holds its owner (the Toolbar for its ActionMenuView item listener, the VimeoActivity for the
 * Vimeo request callback); s(e) reports a failed request. Only these members.
 */
public class c_2 {
    public Object s;

    public void s(IOException e) {
    }
}
