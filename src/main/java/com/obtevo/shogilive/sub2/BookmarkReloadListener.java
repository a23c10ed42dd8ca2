/*
 * Handles a dialog button that removes a bookmark chosen earlier from the list, then redraws it.
 * The index comes from the owner fragment's deleteIndex. The bookmark store is reloaded and the
 * entry is removed by its game and meijin ids. The fragment is then detached and reattached in one
 * transaction so its view is rebuilt, and the tab title is refreshed.
 */
package com.obtevo.shogilive.sub2;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;

public final class BookmarkReloadListener implements DialogInterface.OnClickListener {

    public final BookmarkLongClickListener listener;

    public BookmarkReloadListener(BookmarkLongClickListener listener){
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which){

        BookmarkActivity.GameListFragment activity = listener.owner;
        BookMarkList myBookmark = new BookMarkList( activity.is_meijin );
        try {
            Context context;
            context = MainApplication.getInstance();
            myBookmark.loadMyBookmark( context );
        } catch ( Exception e ) {
            String msg = e.toString();
            Log.e("LiveLog", "*** load " + msg );
        }

        if ( myBookmark.count == 0 ) {
            Log.d("LiveLog", " * myBookmark null or 0" );
            return;
        }

        int section = activity.deleteIndex;
        // deleteIndex must be a valid index into entries, from 0 to count-1.
        FavoriteEntry myItem2 = myBookmark.entries[section];
        myBookmark.removeEntry( activity.hostActivity, myItem2.gameId, myItem2.meijinId);
        final FragmentManager fm = activity.getFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        // On API 26 and later, reordering is turned off so the detach and attach run as written
        // and the view is actually rebuilt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ft.setReorderingAllowed(false);
        }
        ft.detach(activity).attach(activity);
        ft.commit();
        // getActivity returns null once the fragment is no longer attached, and in that case the
        // title update is skipped.
        BookmarkActivity bafActivity = (BookmarkActivity)activity.getActivity();
        if ( bafActivity != null ) {
            bafActivity.updateTabTitle();
        }
    }
}
