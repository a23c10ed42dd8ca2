/*
 * Pager adapter for BookmarkActivity3 with two pages, each a new GameListFragment whose
 * section_number argument is its position plus one. Page titles depend on the position and on the
 * romanizeNames flag. The first page's title includes the activity's favorite game count. When a
 * page is destroyed, its fragment is also removed through its own fragment manager.
 */
package com.obtevo.shogilive.sub2;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.legacy.app.FragmentPagerAdapter;

public final class SectionPagerAdapter extends FragmentPagerAdapter {
   public final BookmarkActivity3 activity;

   public SectionPagerAdapter(BookmarkActivity3 activity, FragmentManager manager) {
      super(manager);
      this.activity = activity;
   }

   // お気に入りとランキングの2ページ
   @Override
   public final int getCount() {
      return 2;
   }

   @Override
   public final void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      Log.w("AppLog", " destroyItem position=" + position);
      // FragmentPagerAdapter's destroyItem only detaches the fragment; the pager's positions 0 and
      // 1 both satisfy this test, so each destroyed page is also removed.
      if(position <= 2) {
         Fragment fragment = (Fragment)object;
         FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
         transaction.remove(fragment);
         transaction.commit();
      }

   }

   @Override
   public final Fragment getItem(int position) {
      // Position 1 becomes section 2, the value FavRankTask2 checks before filling in the ranking.
      int sectionNumber = position + 1;
      Log.d("AppLog", "- newInstance sectionNumber=" + sectionNumber);
      Fragment fragment = new BookmarkActivity3.GameListFragment();
      Bundle arguments = new Bundle();
      arguments.putInt("section_number", sectionNumber);
      fragment.setArguments(arguments);
      return fragment;
   }

   @Override
   public final String getPageTitle(int position) {
      androidx.activity.b_2.t("# getPageTitle ", position, "AppLog");
      if(position != 0) {
         if(position != 1) {
            if(position != 2) {
               return null;
            }

            return "SECTION 3";
         }

         if(!AppPrefs.romanizeNames) {
            return "ランキング";
         }

         return "Ranking";
      }

      boolean romanize = AppPrefs.romanizeNames;
      BookmarkActivity3 activity = this.activity;
      if(!romanize) {
         // The count is read on each call, e.g. five favorites give a title ending in "(5)".
         return androidx.activity.b_2.o(new StringBuilder("あなたのお気に入り ("), activity.gameList.count, ")");
      }

      return androidx.activity.b_2.o(new StringBuilder("Your Favorite ("), activity.gameList.count, ")");
   }
}
