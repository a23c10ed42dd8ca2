/*
 * Supplies the two tab pages of the bookmark screen to a ViewPager. getCount fixes the page count
 * at two, getPageTitle builds each tab label from the activity's favorites count and the
 * romanization preference, and getItem creates a fresh list fragment for each position. The
 * activity reference is kept so that every title request reads the current count.
 */
package com.obtevo.shogilive.sub2;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import androidx.activity.b_2;
import androidx.legacy.app.FragmentPagerAdapter;

/*
 * ブックマーク画面のタブページを提供する
 */
public final class BookmarkPagerAdapter extends FragmentPagerAdapter  {

    /**
     * Read on each title request for myList.count, so the favorites label follows the list as it
     * changes.
     */
    public final BookmarkActivity activity;

    public BookmarkPagerAdapter( final BookmarkActivity activity, final FragmentManager fm) {
        super( fm);
        this.activity = activity;
    }

    /**
     * ページ数（お気に入りとランキング）
     */
    @Override
    public int getCount() {
        return 2;
    }

    /**
     * タイトルを与える
     */
    @Override
    public final String getPageTitle( final int position) {

        b_2.t( "# getPageTitle ", position, "LiveApp");

        switch( position) {
            case 0:        // 先頭ページ

                if( AppPrefs.romanizeNames) {
                    // For example, with three favorites and romanized names on, the first tab
                    // reads "Your Favorite (3)".
                    return "Your Favorite (" + activity.myList.count + ")";
                } else {
                    return "あなたのお気に入り (" + activity.myList.count + ")";
                }

            case 1:
                if( AppPrefs.romanizeNames) {
                    return "Ranking";
                } else {
                    return "ランキング";
                }

            case 2:
                return "SECTION 3";
        }
        // Any position outside the handled cases gets no title.
        return null;
    }

    /**
     * タブごとのフラグメントを生成
     */
    @Override
    public Fragment getItem( final int position) {

        final Fragment f = new BookmarkActivity.GameListFragment();          // 指定した位置のフラグメントを返す
        final Bundle args = new Bundle();

        // 引数にセクション番号を渡す
        args.putInt( "section_number", position + 1);
        // Section numbers are one-based: position 0 is passed as section 1 and position 1 as
        // section 2, carried in the fragment's arguments bundle.
        f.setArguments( args);

        return f;
    }
}
