/*
 * Item click listener whose branches make the same call with the clicked position, whatever kind
 * was given. It changes no state.
 */
package com.obtevo.shogilive.sub2;

import android.view.View;
import android.widget.AdapterView;

import androidx.activity.b_2;

/*
 * 項目をクリックされた時
 */
public final class LogItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Selects the switch branch. Both branches are identical, so any value behaves the same way.
     */
    public final int kind;

    public LogItemClickListener( final int idx) {
        kind = idx;
    }

    @Override
    public void onItemClick( final AdapterView<?> parent, final View v, final int position, final long id) {

        switch( kind) {
            case 0:
                b_2.t( "onItemClick position=", position, "LiveApp");
                break;

            default:
                b_2.t( "onItemClick position=", position, "LiveApp");
                break;
        }
    }
}
