/*
 * Toggles whether the board shows player names when the board view is long-pressed, then refreshes
 * the title and redraws the board.
 */
package com.obtevo.shogilive.sub2;

import android.view.View;

public final class BoardLongClickListener
implements View.OnLongClickListener {
    public final ShogiView board;

    public BoardLongClickListener(ShogiView shogiView) {
        this.board = shogiView;
    }

    @Override
    public final boolean onLongClick(View view) {
        ShogiView shogiView = this.board;
        shogiView.showPlayerNames = !shogiView.showPlayerNames;
        ShogiView.updateTitle(shogiView);
        shogiView.invalidate();
        // Returning true consumes the long press, so no ordinary click is delivered after it.
        return true;
    }
}
