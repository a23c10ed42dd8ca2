/*
 * Handles a tap on a bookmark list row. It reloads the bookmark store for the fragment's section
 * and opens the chosen entry through the fragment's openKansen. Section 1 reads saved bookmarks
 * and section 2 reads ranking bookmarks; taps in any other section do nothing.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

public final class BookmarkItemClickListener implements AdapterView.OnItemClickListener {

    public final BookmarkActivity.GameListFragment activity;

    public BookmarkItemClickListener( BookmarkActivity.GameListFragment activity ){
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("LiveLog", "onItemClick " + position);

        BookmarkActivity.GameListFragment activity = this.activity;
        Log.d("LiveLog", " section=" + activity.section );
        if ( activity.section == 1 ) {
            // The store is reloaded on every tap instead of being cached, so the row maps to the
            // file as it is at tap time. A load failure is only logged, and an empty result ends
            // the handler.
            BookMarkList myBookmark = new BookMarkList( activity.is_meijin );
            try {
                Context context;
                context = MainApplication.getInstance();
                myBookmark.loadMyBookmark( context );
            } catch ( Exception e ) {
                String msg = e.toString();
                Log.e( "LiveLog", "*** load " + msg );
            }

            if ( myBookmark.count == 0 ) {
                Log.d( "LiveLog", " * myBookmark null or 0" );
                return;
            }

            // Rows are shown in reverse stored order. With a count of 5, position 0 maps to
            // entries[4] and position 4 maps to entries[0].
            int pos = myBookmark.count - position - 1;
            FavoriteEntry myItem2 = myBookmark.entries[pos];

            activity.openKansen( myItem2 );
        }

        if ( activity.section == 2 ) {
            RankBookmark ranking = new RankBookmark( activity.is_meijin );
            try {
                ranking.loadRankBookmark( MainApplication.getInstance() );
            } catch ( Exception e ) {
                String msg = e.toString();
                Log.e( "LiveLog", "*** load " + msg );
            }
            // Here the position is used directly as the index, so ranking rows follow the stored
            // order.
            FavoriteEntry rankItem = ranking.entries[position];

            activity.openKansen( rankItem );
        }
    }
}
