/*
 * Downloads a game list in the background for MeijinActivity, then reloads and saves the matching
 * local list file. mode chooses the list: 1 is today's games, 2 is the week and 5 is recent.
 * doInBackground returns 0 on success, -3 when the download reports failure, -2 when the network
 * is unreachable and -1 for other errors, and onPostExecute acts on that code. After mode 1 it
 * chains a mode 5 task, and after modes 2, 4 and 5 it starts MultiTask at most once a minute,
 * using the activity's last_update_time.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.net.UnknownHostException;
import java.util.Date;

// 対局一覧を取得するタスク
public final class TodayGamesTask extends AsyncTask<String,Integer,Integer> {

	public final MeijinActivity activity;
    public final Context context;
    public final int mode;
    public final boolean weekUpdate;
    
    public TodayGamesTask( MeijinActivity activity, MeijinActivity context, int mode, boolean weekUpdate ) {
    	this.activity = activity;
	    Log.d("LiveLog", " TodayHttpTask  コンストラクタ" );
		
		this.context = context;
		this.mode = mode;
		this.weekUpdate = weekUpdate;
    }
    
    @Override
    public final void onPreExecute() {
        activity.setProgressBarIndeterminateVisibility(true);
    }
    
	/**
	 * Any mode other than 1, 2 or 5, such as 4, skips every branch and returns 0.
	 */
	@Override
	public final Integer doInBackground(String... params) {
        int result = 0;
	    GameList todayStore = activity.todayGameRecordList;
        GameList recentStore = activity.weekGameRecordList;
		final Context context;
		context = this.context;
        
		try {
			    if ( mode == 1 ) {
				   	activity.getApplicationContext();
				   	GameListDownloader gameListDownloader = new GameListDownloader( 1 );
					result = gameListDownloader.loadMeijinGameList( context, 1 );
	
					// lastUpdate and the stored count are set even when the download returned
					// nonzero, before -3 is returned.
					todayStore.lastUpdate = new Date().getTime();
					AppPrefs.putIntPref(context,  "MEIJIN_TODAYS_GAMES", todayStore.count );
					String txt = "### MEIJIN_TODAYS_GAMES=" + todayStore.count;
					Log.d("LiveLog", txt );
					if ( result != 0 ) {
						return -3;
					}
				}
                
				if ( mode == 2 ) {
					activity.getApplicationContext();
					GameListDownloader gameListDownloader = new GameListDownloader( 1 );
					result = gameListDownloader.loadMeijinGameList( context, 2 );
	
					recentStore.lastUpdate = new Date().getTime();
					if ( result != 0 ) {
						return -3;
					}
				}
                
                if (mode == 5) {
                    activity.getApplicationContext();
                    GameListDownloader gameListDownloader = new GameListDownloader( 1 );
                    result = gameListDownloader.loadMeijinGameList( context, mode );
                    
                    recentStore.lastUpdate = new Date().getTime();
                    if ( result != 0 ) {
                        return -3;
                    }
                }
			
		} catch (UnknownHostException e) {
		    Log.d("LiveLog", "*** UnknownHostException " + e);
		    return -2;	// ネットワーク接続失敗
			
		} catch (Exception e) {
			String msg = e.toString();
			Log.d("LiveLog", "*** TodayHttpTask doInBackground " + msg );
			// Network failures that do not arrive as UnknownHostException are detected by their
			// message text, and all other errors return -1.
			if ( msg.indexOf( "Network is unreachable" ) >= 0 ) {
				return -2;	// ネットワーク接続失敗
			} else {
				return -1;	// その他のエラー
			}
		}
		return 0;	// 正常
	}
	
	@Override
	public final void onPostExecute(Integer result) {
		final Context context;
	    final GameRecordList todayStore;
        final GameRecordList recentStore;
        MeijinActivity activity2 = activity;
        todayStore = activity2.todayGameRecordList;
        recentStore = activity2.weekGameRecordList;
	    Log.d("LiveLog", "Games Today onPostExecute---  result=" + result );
	    // Files are loaded and saved only after success, and each mode uses its own file name.
	    if (result == 0) {
	        context = this.context;
            try{
	            if (mode == 1) {
	                todayStore.load(context, "meijin_today_game_list.txt" );
	                todayStore.save(context, "meijin_today_game_list.txt" );
	            }
                
                if (mode == 2) {
                    recentStore.load(context, "meijin_week_game_list.txt" );
                    recentStore.save(context, "meijin_week_game_list.txt" );
                }
                
                if (mode == 5) {
                    recentStore.load(context, "meijin_recent_game_list.txt" );
                    recentStore.save(context, "meijin_recent_game_list.txt" );
                }
	        } catch (Exception e) {
				String msg = e.toString();
				Log.e("LiveLog", "*** TodayHttpTask onPostExecute " + msg);
			}
		}
        
        // The list is refreshed and the progress indicator hidden for every result, errors
        // included.
        MeijinActivity.refreshList( this.activity );
		
		activity2 = activity;
		activity2.setProgressBarIndeterminateVisibility(false);
		
        // Toasts are skipped while the activity is finishing.
        if (result == -2 && !activity2.isFinishing() ) {
            String msg = activity2.getString( R.string.msg_network_unreachable );
            Toast.makeText( activity2, msg, Toast.LENGTH_LONG ).show();
        }
		if (result == -3 && !activity2.isFinishing() ) {
			Toast.makeText( activity2, "対局一覧の取得に失敗しました", Toast.LENGTH_LONG ).show();
		}
        // The mode 5 follow-up is chained whatever the result was. It passes weekUpdate on
        // unchanged and uses the activity's activity field as its context.
        if ( mode == 1 ) {
            boolean weekUpdate = this.weekUpdate;
            String txt = "### --- WeekUpdate --- " + weekUpdate;
            Log.d("LiveLog", txt );
            new TodayGamesTask( activity2, activity2.activity, 5, weekUpdate ).execute();
        }
        if ( mode == 2 || mode == 4 || mode == 5 ) {
            Log.d("LiveLog", "--- AI_Update --- ");
	        activity2 = activity;
            long currentTimeMillis = System.currentTimeMillis();
            long elapsed = currentTimeMillis - activity2.last_update_time;
            long seconds = elapsed / 1000;
            String msg = "前回実行から " + seconds + "秒";
            Log.d("LiveLog", msg);
            // If the last run was 45 s ago, seconds is 45 and nothing runs. At 60 s or more,
            // MultiTask starts and the time is recorded. The timestamp moves only when MultiTask
            // starts, so skipped calls do not push back the next allowed run.
            if (seconds < 60) {
                Log.d("LiveLog", "* " + msg + " で実行しない" );
                return;
	        }
            activity2.last_update_time = currentTimeMillis;
            new MultiTask( activity2, activity2.activity).execute();
        }
    }
}
