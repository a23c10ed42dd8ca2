/*
 * Loads a favorite ranking in the background for a bookmark list fragment and shows it if the
 * fragment is the ranking page. onPreExecute turns on the host activity's indeterminate progress.
 * doInBackground fills the fragment's rankingList through a CallbackAdapter and returns its
 * integer result, or -1 on any exception. onPostExecute turns the progress off and calls
 * setRankingList only when the fragment's section number is 2.
 */
package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.callback.CallbackAdapter;

public final class FavRankTask2 extends AsyncTask {
   public final Context context;
   public final BookmarkActivity3.GameListFragment fragment;

   public FavRankTask2(BookmarkActivity3.GameListFragment fragment, Activity activity) {
      Log.i("AppLog", "=== HttpFavRankPHPTask HttpFavRankPHPTask ===");
      this.fragment = fragment;
      this.context = activity;
   }

   @Override
   public final Object doInBackground(Object[] params) {
      BookmarkActivity3.GameListFragment fragment = this.fragment;
      try {
         CallbackAdapter adapter = new CallbackAdapter(27);
         int result = adapter.loadFavRanking(fragment.meijinFlag, this.context);
         // Assigned on the worker thread, before onPostExecute runs on the main thread.
         fragment.rankingList = (RankBookmark)adapter.target;
         return result;
      } catch (Exception e) {
         Log.e("AppLog", "*** doInBackground HttpFavRankPHP2 " + e);
         return -1;
      }
   }

   @Override
   public final void onPostExecute(Object result) {
      MiscUtils.logInteger("HttpFavRankPHPTask onPostExecute--- result=", (Integer)result, "AppLog");
      BookmarkActivity3.GameListFragment fragment = this.fragment;
      // The fragment may have lost its activity by the time the task ends, so getActivity() is
      // checked for null before the progress indicator is touched.
      if(fragment.getActivity() != null) {
         fragment.getActivity().setProgressBarIndeterminateVisibility(false);
      }

      androidx.activity.b_2.w(new StringBuilder(" section="), fragment.sectionNumber, "AppLog");
      if(fragment.sectionNumber == 2) {
         fragment.setRankingList();
      }
   }

   @Override
   public final void onPreExecute() {
      BookmarkActivity3.GameListFragment fragment = this.fragment;
      if(fragment.getActivity() != null) {
         fragment.getActivity().setProgressBarIndeterminateVisibility(true);
      }

   }
}
