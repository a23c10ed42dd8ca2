package com.obtevo.shogilive.sub2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import com.google.android.youtube.player.YouTubeBaseActivity;
import java.net.UnknownHostException;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;

public class KansenActivity extends YouTubeBaseActivity implements View.OnClickListener, View.OnTouchListener {

    public LinearLayout leftPanel;
    /**
     * Static, so the page size is shared by every instance of this activity.
     */
    public static int kifuPageSize = 10;
    public KansenView boardView;
    public WinRateGraphView aiGraphView;
    public boolean aiGraphVisible;
    public AiData aiController;
    public KansenActivity activityCopy;
    public int selectedIndex = -1;
    public LinearLayout movingLayout;
    public boolean animating;
    public KansenActivity activity;
    public boolean useCustomFont;
    public ScrollView commentScroll2;
    public KifuStats kifuStats;
    public int gameId;
    public final KifuCache2 kifu;
    public final KifuTree gameState;
    public final Board boardPosition;
    public String language;

    public class SearchTask extends AsyncTask<String, Void, Integer> {
        private ProgressDialog mSeaProgressDialog;
        private final boolean dialogFlg;
        private boolean teban_flg;
        private boolean sengo_flg;
        private boolean hasifu_flg;
        private SearchResultStore sresult;

        public SearchTask(boolean teban_flg, boolean sengo_flg, boolean hasifu_flg) {
            super();
            dialogFlg = true;
            this.teban_flg = teban_flg;
            this.sengo_flg = sengo_flg;
            this.hasifu_flg = hasifu_flg;
            Log.d("Kakinoki", "# === SearchTask === teban_flg=" + this.teban_flg);
        }

        @Override
        public void onPreExecute() {
            setProgressBarIndeterminateVisibility(true);
            mSeaProgressDialog = new ProgressDialog(activity);
            mSeaProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mSeaProgressDialog.setTitle(getString(R.string.message_searching));
            mSeaProgressDialog.show();
        }

        @Override
        public Integer doInBackground(String... params) {
            Log.d("Kakinoki", "--- SearchTask doInBackground ");
            // gameId is copied once at the start of the background search.
            int gamenumber = gameId;
            // The search runs on the worker thread and reads boardPosition and
            // gameState.moveNumber there, so both should stay unchanged until onPostExecute.
            sresult = KifuCache.searchPositions(boardPosition, teban_flg, sengo_flg, hasifu_flg, KansenActivity.this,
                    gamenumber, gameState.moveNumber);
            // errorCount is read statically right after the search, so it only matches this search
            // while no other search runs at the same time.
            int error_n = KifuCache.errorCount;
            Log.d("Kakinoki", "### 局面検索結果 " + sresult.results.size() + "局  error_n=" + error_n);
            return Integer.valueOf(0);
        }

        @Override
        public void onPostExecute(Integer result) {
            Log.d("Kakinoki", "onPostExecute--- result=" + result);
            int result_size = sresult.results.size();
            // The result is saved before the empty check, so an empty result is saved too. The
            // intent below carries only the search_position flag.
            sresult.save();
            if (result_size <= 0) {
                Log.d("Kakinoki", "### 局面検索結果なし ");
                setProgressBarIndeterminateVisibility(false);
                if (mSeaProgressDialog != null && mSeaProgressDialog.isShowing()) {
                    mSeaProgressDialog.dismiss();
                    mSeaProgressDialog = null;
                }

                // language must be non-null here. Any value other than "ja" gets the English
                // message.
                if (language.equals("ja"))
                    ShogiLiveHelper.showInfoDialog(KansenActivity.this, "", "同一・類似局面は検索されませんでした。");
                else
                    ShogiLiveHelper.showInfoDialog(KansenActivity.this, "", "No match position found.");
                return;
            }

            Intent intent = new Intent(activity, GameListActivity2.class);
            intent.putExtra("search_position", true);
            startActivity(intent);

            setProgressBarIndeterminateVisibility(false);
            // Both the empty path and this path hide the spinner and the progress dialog. Here it
            // happens after the list activity has been started.
            if (mSeaProgressDialog != null && mSeaProgressDialog.isShowing()) {
                mSeaProgressDialog.dismiss();
                mSeaProgressDialog = null;
            }

        }
    }

    public static class AlertDialogFragment extends DialogFragment {

        private AlertDialog.Builder alert;
        private AlertDialog dialog;

        private void setMassage(String message) {
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {

            alert = new AlertDialog.Builder(getActivity());
            final View view = getActivity().getLayoutInflater().inflate(R.layout.free30over_alert, null);

            ImageView bag1 = view.findViewById(R.id.bag_1);
            bag1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("Kakinoki", "bag1 clicked");
                }
            });

            ImageView bag2 = view.findViewById(R.id.bag_2);
            bag2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("debug", "bag2 clicked");
                    // Only bag2 closes the dialog. bag1 only logs.
                    AlertDialogFragment.this.getDialog().dismiss();
                }
            });

            alert.setView(view);
            dialog = alert.create();

            Window window = dialog.getWindow();
            // requestFeature must be called before the dialog content is shown, so it comes before
            // show().
            window.requestFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
            return dialog;
        }
    }

    /**
     * http通信で棋譜を取得するAsyncTask
     *
     */
    public class HttpTabletKifuTask extends AsyncTask<String, Void, Integer> {
        int game_id;
        Context context;
        public boolean communicationFlg; // flag for http connect now ?

        public HttpTabletKifuTask(Context context0, int game_id) {
            super();
            Log.d("Kakinoki", "### === HttpTabletKifuTask === " + game_id);
            if (context0 == null) {
                Log.d("Kakinoki", "*** context0 == null ");
            }
            context = context0;
            this.game_id = game_id;
        }

        @Override
        public void onPreExecute() {
            // communicationFlg stays true until onPostExecute. If the task is cancelled,
            // onPostExecute is not called, so the flag is left true.
            communicationFlg = true;
            setProgressBarIndeterminateVisibility(true);
        }

        @Override
        public Integer doInBackground(String... params) {
            Log.d("Kakinoki", "--- HttpTabletKifuTask doInBackground ");
            try {
                Context c = getApplicationContext();
                ShogiLiveHelper.downloadTabletKifu(c, game_id);
            } catch (UnknownHostException ex) {
                Log.d("Kakinoki", "*** HttpTabletKifuTask UnknownHostException " + ex);
                return -2; // not found. network error ?
            } catch (Exception e) {
                Log.d("Kakinoki", "*** HttpTabletKifuTask " + e);
                e.printStackTrace();
                String msg = e + "";
                // An unreachable network is detected only by this exact text in the exception
                // message. Any other wording counts as -1.
                if (msg.indexOf("Network is unreachable") >= 0) {
                    return -2;
                }
                return -1;
            }
            return 0;
        }

        // HTTP通信完了時に呼ばれるコールバックメソッド
        @Override
        public void onPostExecute(Integer result) {
            Log.d("Kakinoki", "HttpTabletKifuTask onPostExecute--- result=" + result);
            setProgressBarIndeterminateVisibility(false);
            communicationFlg = false;

            // Only -2 shows a toast and only 0 reloads the kifu. A -1 ends silently apart from
            // hiding the spinner.
            if (result == -2) {
                String s = getString(R.string.msg_network_unreachable);
                Toast.makeText(context, s, Toast.LENGTH_LONG).show();
            }
            if (result == 0) {
                // ダウンロード完了
                int max_moves = kifuPageSize;
                refreshKifu();
            }
        }
    }

    /**
     * Twitterのタイムラインを検索するAsyncTask
     *
     */
    public class TimelineTask4j extends AsyncTask<String, Void, Integer> {
        private boolean doing;
        private ProgressDialog mTimelineProgressDialog;
        private boolean dialogFlg = true;
        QueryResult gresult;
        private String queryStr;
        private String error_msg; // http access error message

        public TimelineTask4j(String queryStr) {
            super();
            Log.d("Kakinoki", "=== TimelineTask4j ===");
            this.queryStr = queryStr;
            doing = false;
        }

        @Override
        public void onPreExecute() {
            if (doing) {
                Log.d("Kakinoki", "*** TimelineTask onPreExecute doing");
                return;
            }
            doing = true;
            int max_moves = kifuPageSize;
            throw null;
        }

        @Override
        public Integer doInBackground(String... params) {
            try {
                // Twitterのタイムライン取得
                long start_time = System.currentTimeMillis();
                Twitter twitter = TwitterFactory.getSingleton();
                if (twitter == null) {
                    Log.d("Kakinoki", "*** twitter == null");
                }
                long end_time = System.currentTimeMillis();
                Log.d("Kakinoki", "Twitter.initialize " + (end_time - start_time) + "ms");
                Query tquery = new Query(queryStr);
                try {
                    // Asks for at most 100 tweets in a single search. No further pages are
                    // requested.
                    tquery.setCount(100);
                    gresult = twitter.search(tquery);
                    Log.d("Kakinoki", "ヒット数 : " + gresult.getTweets().size());
                } catch (TwitterException e) {
                    error_msg = e + "";
                    e.printStackTrace();
                    Log.d("Kakinoki", "*** TimelineTask4j " + e);
                    return -3;
                }
                end_time = System.currentTimeMillis();
                // start_time is not reset, so this logs setup plus search time. For example, 40 ms
                // of setup and 300 ms of search logs 340ms.
                Log.d("Kakinoki", "Twitter search " + (end_time - start_time) + "ms");
            } catch (Exception e) {
                error_msg = MiscUtils.logAndFormatError("TimelineTask4j ", e, "Kakinoki", "", e);
                if (error_msg.indexOf("Network is unreachable") >= 0)
                    return -2;
                else
                    return -1;
            }
            return 0;
        }

        // Twitterのタイムライン取得完了時に呼ばれるコールバックメソッド
        @Override
        public void onPostExecute(Integer result) {
            Log.d("Kakinoki", "TimelineTask onPostExecute ---");
            if (result == 0) {
                if (gresult.getTweets().size() != 0) {
                    parseTimeline(gresult);
                } else {
                    Log.d("Kakinoki", "* no Tweet ");
                    String s = KansenActivity.this.getString(R.string.no_tweet_on_timeline);
                    throw null;
                }
            } else {
                setProgressBarIndeterminateVisibility(false);
                if (mTimelineProgressDialog != null && mTimelineProgressDialog.isShowing()) {
                    mTimelineProgressDialog.dismiss();
                    mTimelineProgressDialog = null;
                }
                // A -3 from a Twitter error also takes this branch, with the exception text in
                // error_msg.
                if (result < 0) {
                    Toast.makeText(activity, "取得に失敗しました。" + error_msg, Toast.LENGTH_LONG).show();
                    throw null;
                } else
                    doing = false;
            }
        }

        private void parseTimeline(QueryResult gresult) {
            Log.d("Kakinoki", "=== timelineSetList size=" + gresult.getTweets().size());
            throw null;
        }

    }

    public class HttpAITask extends AsyncTask<String, Void, Integer> {
        public boolean communicationFlg; // flag for http connect now ?

        @Override
        public void onPreExecute() {
            communicationFlg = true;

            setProgressBarIndeterminateVisibility(true);
        }

        @Override
        public Integer doInBackground(String... params) {
            Log.d("Kakinoki", "--- HttpAITask doInBackground ");
            try {
                Context c = getApplicationContext();
                ShogiLiveHelper.downloadAiText(c, gameId);
            } catch (UnknownHostException ex) {
                Log.d("Kakinoki", "*** HttpAITask UnknownHostException " + ex);
                return -2; // not found. network error ?
            } catch (Exception ex) {
                String s = MiscUtils.logAndFormatError("*** HttpAITask ", ex, "Kakinoki", "", ex);
                // The same text match as in the kifu task decides between -2 and -1.
                if (s.indexOf("Network is unreachable") >= 0) {
                    return -2;
                }
                return -1;
            }
            return 0;
        }

        // HTTP通信完了時に呼ばれるコールバックメソッド
        @Override
        public void onPostExecute(Integer result) {
            Log.d("Kakinoki", "HttpAITask onPostExecute--- result=" + result);
            setProgressBarIndeterminateVisibility(false);
            communicationFlg = false;

            if (result == -2) {
                String s = KansenActivity.this.getString(R.string.msg_network_unreachable);
                Toast.makeText(activity, s, Toast.LENGTH_LONG).show();
            }
            // The AI data is loaded before the rates are shown. The graph is redrawn only while
            // visible, and the kifu update is chained only when isNextTimeEnabled() holds.
            if (result == 0) {
                // ダウンロード完了
                aiController.load(activity);
                showAiRates();
                if (aiGraphVisible) {
                    aiGraphView.invalidate();
                }
                if (isNextTimeEnabled()) {
                    updateTabletKifu();
                }
            }
        }
    }
}
