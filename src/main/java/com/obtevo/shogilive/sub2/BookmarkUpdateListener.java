/*
 * Runs when the delete dialog is confirmed. It reloads the personal bookmark list, removes the
 * entry at the fragment's deleteIndex, and rebuilds the fragment in place so the list shows the
 * change. It then asks the hosting BookmarkActivity3 to refresh its tab title. It does nothing
 * beyond logging when the reloaded list is empty.
 */
package com.obtevo.shogilive.sub2;

import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;

// 削除 OK ボタンを押されたとき
public final class BookmarkUpdateListener implements
		DialogInterface.OnClickListener {
	public final BookmarkLongClickListener2 fragment;

	public BookmarkUpdateListener(BookmarkLongClickListener2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		BookmarkActivity3.GameListFragment state = fragment.state;
		BookMarkList favoriteList = new BookMarkList(
				state.meijinFlag);
		try {
			favoriteList.loadMyBookmark(MainApplication.getInstance());
		} catch (Exception e) {
			MiscUtils.appendExceptionMessage(e, new StringBuilder("*** load "), "AppLog");
		}
		// 登録が無いとき
		if (favoriteList.count == 0) {
			Log.d("AppLog", " * myBookmark null or 0");
			return;
		}
		// state.deleteIndex indexes the entries in stored order.
		FavoriteEntry item = favoriteList.entries
				[state.deleteIndex];
		// Removal goes by the entry's gameId and meijinId, not by index, so the index is only used
		// to find those two keys.
		favoriteList.removeEntry(state.context,
				item.gameId, item.meijinId);
		// 一覧を更新する
		Log.i("AppLog", " update ");
		FragmentTransaction ft = state.getFragmentManager()
				.beginTransaction();

		// The framework FragmentTransaction has setReorderingAllowed only from API 26, so older
		// devices skip the call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			ft.setReorderingAllowed(false);
		}
		// Detaching and re-attaching in one transaction recreates the fragment's view, which
		// re-reads the now shorter list.
		ft.detach(state);
		ft.attach(state);
		ft.commit();
		// タブの名前も更新
		BookmarkActivity3 activity = (BookmarkActivity3) state.getActivity();
		// getActivity returns null once the fragment is no longer attached, so the tab title
		// update is skipped in that case.
		if (activity != null) {
			activity.updateTabTitle();
		}
	}
}
