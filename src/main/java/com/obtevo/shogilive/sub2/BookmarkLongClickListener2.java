/*
 * Handles long presses on the favorites list, acting only in section 1. There it reloads the
 * stored bookmarks, maps the pressed row to its entry, records that index on the fragment and asks
 * for delete confirmation. The Yes button gets a BookmarkUpdateListener built from this listener,
 * which keeps the fragment and its deleteIndex reachable.
 */
package com.obtevo.shogilive.sub2;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

/*
 * LongClickListener class for ListView.
 */
public final class BookmarkLongClickListener2 implements AdapterView.OnItemLongClickListener {

    // enclosing object.
    public final BookmarkActivity3.GameListFragment state;

// Constructor.----------------------------------------------
    public BookmarkLongClickListener2(final BookmarkActivity3.GameListFragment state) {
        this.state = state;
    }

// Methods.--------------------------------------------------
    @Override
    public boolean onItemLongClick(final AdapterView<?> parent,
                    final View view, final int position, final long id) {
        Log.d("ShogiLive", "onItemLongClick "+position);
        Log.d("ShogiLive", " section=" + state.sectionNumber);
        if (state.sectionNumber == 1) {
            // 削除する
            final BookMarkList bookmarks = new BookMarkList(state.meijinFlag);

            try {
                // A load failure is only logged; the count check below then decides whether there
                // is anything to delete.
                bookmarks.loadMyBookmark(MainApplication.getInstance());
            }
            catch (Exception e) {
                MiscUtils.appendExceptionMessage(e, new StringBuilder("*** load "), "ShogiLive");
            }


            if (bookmarks.count == 0) {
                Log.d("ShogiLive", " * myBookmark null or 0");
                // Returning false leaves the long press unconsumed.
                return false;
            }
            else {
                // Rows run in reverse entry order: with count 5, position 0 maps to entry 4 and
                // position 4 maps to entry 0.
                final int index = bookmarks.count - position - 1;
                state.deleteIndex = index;
                final FavoriteEntry record
                            = bookmarks.entries[index];
                Log.d("ShogiLive", "position=" + position + " 先手=" + record.sente);

                // YES/NO 確認ダイアログ
                final AlertDialog.Builder builder
                        = new AlertDialog.Builder(state.context);

                String message;
                if (state.language.equals("ja")) {
                    message = "" + record.sente + "-"
                                    + record.gote + "：お気に入りから削除しますか？";
                }
                else {
                    message = "Delete from Favorite ?";
                }

                builder.setMessage(message)
                        .setPositiveButton(R.string.dialog_yes,
                                new BookmarkUpdateListener(this))
                        .setNegativeButton(R.string.dialog_no,
                                new NoOpClickListener());
                builder.setIcon(R.drawable.icon);
                builder.create();
                builder.show();
            }
        }
        // The press is reported as consumed in every other case, including sections other than 1.
        return true;
    }

}
