/*
 * Handles long presses on a bookmark list. In section 1 it reloads the saved favorites for the
 * fragment's is_meijin mode and maps the pressed row to an entry, storing that entry's index on
 * the fragment as deleteIndex. It then asks for confirmation in a dialog whose yes button is a
 * BookmarkReloadListener given this listener.
 */
package com.obtevo.shogilive.sub2;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

public final class BookmarkLongClickListener implements AdapterView.OnItemLongClickListener {
    public final BookmarkActivity.GameListFragment owner;

    public BookmarkLongClickListener(BookmarkActivity.GameListFragment whichOwner) {
        this.owner = whichOwner;
    }

    @Override // android.widget.AdapterView.OnItemLongClickListener
    public final boolean onItemLongClick(AdapterView<?> adapterView, View v, int position, long id) {
        Log.d("AppLog", "onItemLongClick " + position);
        StringBuilder sectionLog = new StringBuilder(" section=");
        BookmarkActivity.GameListFragment outerInstance = this.owner;
        androidx.activity.b_2.w(sectionLog, outerInstance.section, "AppLog");
        // In other sections the press is still consumed, because true is returned without any
        // action.
        if (outerInstance.section == 1) {
            BookMarkList myBookmark2 = new BookMarkList(outerInstance.is_meijin);
            // A failed load is only logged, and the code goes on with whatever count the list
            // holds.
            try {
                myBookmark2.loadMyBookmark(MainApplication.getInstance());
            } catch (Exception e) {
                MiscUtils.appendExceptionMessage(e, new StringBuilder("*** load "), "AppLog");
            }
            int count = myBookmark2.count;
            // Returning false leaves the long press unconsumed.
            if (count == 0) {
                Log.d("AppLog", " * myBookmark null or 0");
                return false;
            }
            // The list shows the bookmarks in reverse order
            int index2 = outerInstance.deleteIndex = count - position - 1;
            // Example: with 5 bookmarks, row 0 maps to entry 4 and row 4 to entry 0; the index is
            // stored on the fragment before the dialog is shown.
            FavoriteEntry fav = myBookmark2.entries[index2];
            androidx.activity.b_2.x(MiscUtils.buildWithInt("position=", position, " 先手="), fav.sente, "AppLog");
            // For the "ja" language the message names both players; any other language gets a
            // fixed English question.
            String title = outerInstance.language.equals("ja") ? androidx.activity.b_2.o(new StringBuilder("").append(fav.sente).append("-"), fav.gote, "：お気に入りから削除しますか？") : "Delete from Favorite ?";
            AlertDialog.Builder builder = new AlertDialog.Builder(outerInstance.hostActivity);
            builder.setMessage(title);
            builder.setPositiveButton(R.string.dialog_yes, new BookmarkReloadListener(this));
            builder.setNegativeButton(R.string.dialog_no, new NoOpDialogClickListener());
            builder.setIcon(R.drawable.icon);
            builder.create();
            builder.show();
        }
        return true;
    }
}
