package androidx.swiperefreshlayout.widget;

import android.view.animation.Animation;

import com.obtevo.shogilive.sub2.ShogiView;

/**
 * The app's own animation listener (not SwipeRefreshLayout code). Kind 2: the fade that marks the
 * last move on a ShogiView; when it ends, the marker view is taken off the board.
 */
public final class f_2 implements Animation.AnimationListener {
    public final int kind;
    public final ShogiView view;

    public f_2(ShogiView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (kind == 2) {
            view.removeAnimation();
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
