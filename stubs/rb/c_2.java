package rb;

import java.io.IOException;

/**
 * Stand-in for an R8-merged multi-role library class (not in any library the registry serves):
 * s holds its owner (the Toolbar for its ActionMenuView item listener, the VimeoActivity for the
 * Vimeo request callback); s(e), the failed request, does nothing. Nothing in the app makes one:
 * its readers (CallbackAdapter over an ActionMenuView, WrappedTarget.onVideoResponse) are reached
 * by no path of the app.
 */
public class c_2 {
    public Object s;

    public void s(IOException e) {
    }
}
