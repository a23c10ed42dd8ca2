package internals;

import android.animation.Animator;

/**
 * Stand-in for the private state of Material's BottomAppBar that R8-merged library code in
 * CallbackAdapter reads under obfuscated names (the real class keeps it private): y0/z0/A0 say
 * whether the bottom/left/right insets pad the bar, D0/F0/E0 hold those insets, q0 is the running
 * menu animation; M() cancels the animation. L() (placing the cradle and the FAB again) does
 * nothing: the app has no BottomAppBar and makes no CallbackAdapter over this state.
 */
public class BottomAppBarFields {
    public boolean y0;
    public boolean z0;
    public boolean A0;
    public int D0;
    public int E0;
    public int F0;
    public Animator q0;

    public void M() {
        if (q0 != null) {
            q0.cancel();
        }
    }

    public void L() {
    }
}
