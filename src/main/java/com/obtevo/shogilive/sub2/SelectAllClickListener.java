/*
 * Checks every row of the list_view list when the select-all control is clicked. The kind decides
 * which activity class the owner is cast to for its game count: 0 for MeijinMultiActivity, any
 * other value for MultiActivity. The activity passed in must be of that class, or the cast throws
 * ClassCastException.
 */
package com.obtevo.shogilive.sub2;

import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/*
 * [すべて選択] クリックリスナ
 */
public final class SelectAllClickListener implements View.OnClickListener {

    public final int kind;
    public final AppCompatActivity activity;
    public final View rootView;

    public SelectAllClickListener( final AppCompatActivity act, final View root, final int idx) {
        kind = idx;
        activity = act;
        rootView = root;
    }

    @Override
    public void onClick( final View v) {

        ListView listView;
        int i;

        switch( kind) {

            case 0:
                Log.d( "LiveApp", "sel_all\n");

                listView = (ListView) rootView.findViewById( R.id.list_view);
                // Checks rows 0 to gameCount-1. setItemChecked has an effect only when the
                // ListView is in a choice mode.
                for( i = 0; i < ((MeijinMultiActivity) activity).gameCount; i++) {
                    listView.setItemChecked(i, true);
                }
                break;

            default:
                Log.d( "LiveApp", "sel_all\n");

                listView = (ListView) rootView.findViewById( R.id.list_view);
                for( i = 0; i < ((MultiActivity) activity).gameCount; i++) {
                    listView.setItemChecked(i, true);
                }
                break;
        }
    }
}
