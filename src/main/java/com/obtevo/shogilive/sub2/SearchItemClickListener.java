/*
 * Records a choice from one of two single-choice lists on the search screen. Kind 0 stores the
 * clicked position as the kisen index, and any other kind turns the position into a season year.
 * Both mark the clicked row's CheckedTextView as checked, so the clicked view must be one.
 */
package com.obtevo.shogilive.sub2;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

import androidx.activity.b_2;

/*
 * SearchMeijinKisenActivity で項目をクリックされた時
 */
public final class SearchItemClickListener implements AdapterView.OnItemClickListener {

    public final int kind;
    public final SearchMeijinKisenActivity activity;

    public SearchItemClickListener( final SearchMeijinKisenActivity act, final int idx) {

        kind = idx;
        activity = act;
    }

    @Override
    public void onItemClick( final AdapterView<?> parent, final View v, final int position, final long id) {
        switch( kind) {
            case 0:
                // Position 0 means "not set". Other positions index kisenNamesJa directly, so that
                // array must line up with the list rows.
                activity.kisenIndex = position;
                if( position == 0) {
                    Log.d( "LiveApp", "onItemClick  position=" + position + " " + activity.getString( R.string.search_not_set));
                } else {
                    Log.d( "LiveApp", "onItemClick  position=" + position + " " + activity.kisenNamesJa[ position]);
                }
                ((CheckedTextView)v).setChecked( true);
                break;

            default:
                if( position == 0) {
                    // Year 0 stands for no year chosen.
                    activity.year = 0;
                } else {
                    // Positions count back from the current season. With getSeasonYear returning
                    // Y, position 1 gives Y and position 3 gives Y - 2.
                    activity.year = SearchMeijinKisenActivity.getSeasonYear() - position + 1;
                }
                b_2.w( MiscUtils.buildWithInt( "onItemClick  position=", position, " year="), activity.year, "LiveApp");
                ((CheckedTextView)v).setChecked( true);
                break;
        }
    }
}
