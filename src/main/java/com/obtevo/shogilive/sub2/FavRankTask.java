/*
 * Loads the favourite ranking off the UI thread and shows it in a GameListFragment. onPreExecute
 * turns on the host activity's progress spinner, and doInBackground fetches through a
 * CallbackAdapter and stores the result in the fragment's rankingList. onPostExecute turns the
 * spinner off and repopulates the list only when the fragment is showing section 2. The fragment
 * is written from the background thread and read back on the UI thread after the task ends.
 */
package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.callback.CallbackAdapter;

public final class FavRankTask extends AsyncTask<String, Void, Integer>{
    public final BookmarkActivity.GameListFragment fragment;
	public final Context context;

	public FavRankTask(BookmarkActivity.GameListFragment fragment, Activity activity) {
        this.fragment = fragment;
		Log.d("LiveApp", "=== HttpFavRankPHPTask HttpFavRankPHPTask ===");
		this.context = activity;
    }

	@Override
	public final Integer doInBackground(String... params) {
        BookmarkActivity.GameListFragment gl_f = fragment;
		try{
			CallbackAdapter cb = new CallbackAdapter(27);
			int result = cb.loadFavRanking(gl_f.is_meijin, this.context);
			// A target that is not a RankBookmark throws ClassCastException, which the catch turns
			// into -1, leaving rankingList unchanged.
			gl_f.rankingList = (RankBookmark)cb.target;
			return result;
		}catch(Exception e){
			Log.e("LiveApp", "*** doInBackground HttpFavRankPHP2 " + e);
			return -1;
		}
	}
	@Override
	public final void onPreExecute() {
        BookmarkActivity.GameListFragment gl_f = fragment;
		// getActivity is null once the fragment is detached, and then the spinner step is skipped.
		Activity ma = gl_f.getActivity() ;
		if( ma != null ) 
			ma.setProgressBarIndeterminateVisibility(true);
	}
	@Override
	public final void onPostExecute(Integer result) {
		MiscUtils.logInteger("HttpFavRankPHPTask onPostExecute---" +
				" result=", result, "LiveApp");
        BookmarkActivity.GameListFragment gl_f = fragment;
        Activity ma = gl_f.getActivity() ;
		if( ma != null )
			ma.setProgressBarIndeterminateVisibility(false);
        androidx.activity.b_2.w(new StringBuilder(" section="), gl_f.section, "LiveApp");

        if ( gl_f.section == 2) {
            gl_f.populateRankingList();
        }
	}
};
