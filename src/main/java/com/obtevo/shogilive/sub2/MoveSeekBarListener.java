package com.obtevo.shogilive.sub2;

import android.util.Log;
import android.widget.SeekBar;

/**
 * The app's own seek bar listener. Kind 1: the move slider over the AI
 * win-rate graph (CommentOverlay); moving it by hand jumps the board to that move.
 */
public final class MoveSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int kind;
    public final CommentOverlay overlay;

    public MoveSeekBarListener(CommentOverlay overlay, int kind) {
        this.overlay = overlay;
        this.kind = kind;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress from the code (the board moved) must not jump again.
        if (kind == 1 && fromUser && progress != overlay.kifu.moveNumber) {
            Log.d("AppLog", "### SeekBar progress=" + progress);
            overlay.activity.jumpToMove(progress);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
