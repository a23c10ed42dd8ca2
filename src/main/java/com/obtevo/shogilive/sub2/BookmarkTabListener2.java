/*
 * Switches BookmarkActivity3's view pager to the page at the selected tab's position, so tab order
 * must match page order. Choosing the tab at position 1 also passes a label chosen by meijinFlag
 * to AppPrefs.logFirebaseSelectContent.
 */
package com.obtevo.shogilive.sub2;

import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

/*
 * お気に入り画面のタブ選択 (BookmarkActivity3)
 */
public final class BookmarkTabListener2 implements ActionBar.TabListener {

	public final BookmarkActivity3 activity;

	public BookmarkTabListener2(BookmarkActivity3 activity) {
		this.activity = activity;
	}

	// タブに対応するページへ切り替える
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		activity.viewPager.setCurrentItem(tab.getPosition());
		Log.d("Kakinoki", "### - onTabSelected " + tab.getPosition());
		// Only position 1 is logged, and the label depends on meijinFlag, so the two rankings are
		// recorded separately.
		if (tab.getPosition() == 1) {
			if (activity.meijinFlag) {
				AppPrefs.logFirebaseSelectContent(activity, "名人戦お気に入りランキング");
			} else {
				AppPrefs.logFirebaseSelectContent(activity, "お気に入りランキング");
			}
		}
	}

	/**
	 * Unselecting or reselecting a tab does nothing.
	 */
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
