/*
 * Handles a tap on a row of the bookmark list fragment. On every click it reloads the list that
 * matches the fragment's section number from storage (1 for the personal bookmark list, 2 for the
 * rank bookmark list). It then turns the tapped row position into a FavoriteEntry and passes that
 * entry to the fragment's moveToKansen. Section numbers other than 1 and 2 do nothing.
 */
package com.obtevo.shogilive.sub2;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

// ブックマーク一覧 クリック処理
public final class BookmarkItemClickListener2
		implements AdapterView.OnItemClickListener {
	public final BookmarkActivity3.GameListFragment state;

	public BookmarkItemClickListener2(BookmarkActivity3.GameListFragment state) {
		this.state = state;
	}

	// クリックイベントを受け取る
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
		       int position, long id) {
		Log.d("AppLog", "onItemClick " + position);
		androidx.activity.b_2.w(new StringBuilder(" section="), state.sectionNumber, "AppLog");
		if (state.sectionNumber == 1) {
			BookMarkList favoriteList = new BookMarkList(
					state.meijinFlag);
			try {
				favoriteList
						.loadMyBookmark(MainApplication.getInstance());
			} catch (Exception e) {
				// A failed load is only logged. The count check below then decides whether the
				// click goes any further.
				MiscUtils.appendExceptionMessage(e, new StringBuilder("*** load "), "AppLog");
			}
			// 登録が無いとき
			if (favoriteList.count == 0) {
				Log.d("AppLog", " * myBookmark null or 0");
				return;
			}
			// 新しい順に表示しているためピッチを逆順に変える
			FavoriteEntry entry = favoriteList.entries[favoriteList.count - position - 1];
			// With 5 stored bookmarks, row 0 maps to entries[4] and row 4 maps to entries[0].
			state.moveToKansen(entry);
		}
		// This is a separate if rather than an else, but section 1 never reaches it because the
		// section number cannot be both values.
		if (state.sectionNumber == 2) {
			RankBookmark rankBookmark = new RankBookmark(
					state.meijinFlag);
			try {
				rankBookmark
						.loadRankBookmark(MainApplication.getInstance());
			} catch (Exception e) {
				MiscUtils.appendExceptionMessage(e, new StringBuilder("*** load "), "AppLog");
			}
			// ブックマークファイルの順に表示
			FavoriteEntry entry = rankBookmark.entries[position];
			state.moveToKansen(entry);
		}
	}
}
