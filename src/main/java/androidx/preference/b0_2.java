package androidx.preference;

import android.util.Log;
import android.widget.SeekBar;

import com.obtevo.shogilive.sub2.CommentOverlay;

/**
 * The app's own seek bar listener (not Preference code). Kind 1: the move slider over the AI
 * win-rate graph (CommentOverlay); moving it by hand jumps the board to that move.
 */
public final class b0_2 implements SeekBar.OnSeekBarChangeListener {
    public final int kind;
    public final CommentOverlay overlay;

    public b0_2(CommentOverlay overlay, int kind) {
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
