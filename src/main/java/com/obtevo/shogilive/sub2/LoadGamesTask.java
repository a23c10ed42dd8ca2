/*
 * Downloads a game list from the server in the background and shows it in Top2018Activity, with
 * mode choosing the list: 0 fetches page 1 into todayGames, and any other value fetches page 2
 * into weekGames. doInBackground stamps, sorts and saves the list to its own file and returns a
 * status code. onPostExecute repopulates the screen, hides the spinner and shows a toast for
 * network or server errors. A mode-0 task starts a mode-1 task when it finishes, so one refresh
 * loads today's list and then the week's list, in that order.
 */
package com.obtevo.shogilive.sub2;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.net.UnknownHostException;
import java.util.Date;

import app.elsavel.GameListLoader;

// バックグランドのタスクで、サーバーから対局リストを受信する
public final class LoadGamesTask extends AsyncTask<String, Void, Integer>
{
    public final int mode;
	public final Top2018Activity activity;

	public LoadGamesTask(Top2018Activity activity, int mode) {
		this.mode = mode ;
		this.activity = activity ;
	}

	@Override
	public final void onPreExecute() {
	    switch(this.mode) {
            case 0:
                // isLoading is set only in mode 0 and cleared in mode 0's onPostExecute; the week
                // task never touches it.
                activity.isLoading = true ;
                activity.setProgressBarIndeterminateVisibility(true);
                break ;
            default:
                activity.setProgressBarIndeterminateVisibility(true);
                break ;
        }
	}

	@Override
	public final Integer doInBackground(String... args) {
	    switch(this.mode) {
            case 0:
                // Returned codes are 0 for success, -1 for any other failure, -2 for host not
                // found or network unreachable, and -3 when the loader reports a nonzero status,
                // whose text goes to errorMessage.
                int result = -9 ;
                Top2018Activity ma = activity;
                try{
                    result = -1 ;
                    GameListLoader loader = new GameListLoader(ma.todayGames, ma.getApplicationContext());
                    int r = loader.fetchPage(1, 0,0,0) ;
                    // The list is stamped, sorted and saved before r is checked, so todayGames is
                    // written to today.dat even when the loader reports an error.
                    ma.todayGames.lastUpdate= new Date().getTime() ;
                    ma.todayGames.sort_rank_today();
                    ma.todayGames.save(ma.activeInstance, "today.dat");
                    if( r != 0 ) {
                        ma.errorMessage = (String) loader.versionName ;
                        result = -3 ;
                    } else
                        result = 0 ;
                } catch(UnknownHostException e) {
                    Log.d("K", "*** UnknownHostException " + e) ;
                    result = -2 ;
                } catch(Exception e) {
                    // With an empty second prefix, logAndFormatError returns only the exception's
                    // text, which is then searched for the unreachable-network message; any other
                    // exception keeps -1, which shows no toast.
                    String es = MiscUtils.logAndFormatError("*** loadFromWeb ", e, "K", "", e) ;
                    if( es.indexOf("Network is unreachable") >= 0 ) {
                        result = -2 ;
                    }
                }
                return result ;
            default:
                result = -9 ;
                ma = activity;
                try{
                    result = -1 ;
                    GameListLoader loader = new GameListLoader(ma.weekGames, ma.getApplicationContext());
                    int r = loader.fetchPage(2, 0,0,0) ;
                    Log.d("K", "loadFromWeb r=" + r) ;
                    ma.weekGames.lastUpdate= new Date().getTime() ;
                    // Same steps as mode 0, but sorted with sort_date_rank2 and saved to week.dat.
                    ma.weekGames.sort_date_rank2();
                    ma.weekGames.save(ma.activeInstance, "week.dat");
                    if( r != 0 ) {
                        ma.errorMessage = (String) loader.versionName ;
                        result = -3 ;
                    } else
                        result = 0 ;
                } catch(UnknownHostException e) {
                    Log.d("K", "*** UnknownHostException " + e) ;
                    result = -2 ;
                } catch(Exception e) {
                    String es = MiscUtils.logAndFormatError("loadFromWeb", e, "K", "", e) ;
                    if( es.indexOf("Network is unreachable") >= 0 ) {
                        result = -2 ;
                    }
                }
                return result ;
        }
	}

	@Override
	public final void onPostExecute(Integer result) {
	    switch(this.mode) {
            case 0:
                MiscUtils.logInteger("onPostExecute---  result=", result, "K");
                Top2018Activity ma = activity;
                ma.populateGameList();
                ma.setProgressBarIndeterminateVisibility(false);
                ma.isLoading = false ;
                // Only -2 and -3 show a long toast; 0 and -1 show nothing.
                if (result == -2){
                    Toast toast = Toast.makeText(ma, ma.getString(R.string.msg_network_unreachable),Toast.LENGTH_LONG);
                    toast.show();
                }
                if (result == -3){
                    Toast toast = Toast.makeText(ma, ma.errorMessage,Toast.LENGTH_LONG);
                    toast.show();
                }
                // 続けて週間の対局リストを受信する
                Log.d("K","---WeekUpdate--- ");
                // Started whatever the result, so a failed today load still triggers the week
                // load.
                final LoadGamesTask task = new LoadGamesTask(ma,1) ;
                task.execute();
                // Runs before the week task can finish, because that task's onPostExecute is
                // queued on this same UI thread; the screen is repopulated again when the week
                // task completes.
                ma.populateGameList();
                break ;
            default:
                Log.d("K","onPostExecute---");
                ma = activity;
                ma.populateGameList();
                ma.setProgressBarIndeterminateVisibility(false);
                if (result == -2){
                    // The week load shows a different network message string from the one the
                    // today load uses.
                    Toast toast = Toast.makeText(ma, ma.getString(R.string.msg_network_error),Toast.LENGTH_LONG);
                    toast.show();
                }
                if (result == -3){
                    Toast toast = Toast.makeText(ma, ma.errorMessage,Toast.LENGTH_LONG);
                    toast.show();
                }
                break ;
        }
	}
}
