package com.obtevo.shogilive.sub2;

import android.view.animation.Animation;

/**
 * The app's own animation listener. Kind 2: the fade that marks the
 * last move on a ShogiView; when it ends, the marker view is taken off the board.
 */
public final class LastMoveFadeListener implements Animation.AnimationListener {
    public final int kind;
    public final ShogiView view;

    public LastMoveFadeListener(ShogiView view, int kind) {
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
