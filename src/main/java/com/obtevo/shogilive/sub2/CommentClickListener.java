/*
 * Routes clicks from a ShogiView's views by a kind code fixed at construction: kind 0 calls
 * ShogiView.moveKansen with the owner's gameId, and every other kind, 1 included, toggles the
 * owner's comment.
 */
package com.obtevo.shogilive.sub2;

import android.util.Log;
import android.view.View;

public final class CommentClickListener implements View.OnClickListener {

    public final int kind;
    public final ShogiView owner;

    public CommentClickListener(ShogiView shogiView, int kind){
        this.kind=kind;
        this.owner=shogiView;
    }

    @Override
    public final void onClick( View view) {
        // The default label sits before case 1, but a switch matches by value, not position, so 1
        // still reaches its own case.
        switch (this.kind) {
            case 0:
                Log.d("Kakinoki", "titleTextView onClick 1");
                if(this.owner.gameInfo != null){
                    ShogiView.moveKansen(this.owner, this.owner.gameId);
                }else{
                    ShogiView.moveKansen(this.owner, this.owner.gameId);
                }
                break;
            default:
                Log.d("Kakinoki", "commentView onClick ");
                this.owner.toggleComment();
                break;
            case 1:
                Log.d("Kakinoki", "staticCommentView onClick ");
                this.owner.toggleComment();
                break;
        }
    }
}
