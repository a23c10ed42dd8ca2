/*
 * Fetches the daily news headline and its colour in the background, shows it in the activity's
 * news text view, and offers a recommendation dialog while the "launched" preference is false.
 * onPreExecute marks the activity as loading and clears lastMessage. doInBackground fills
 * newsData, lastMessage and the colour fields. onPostExecute reads them on the UI thread, clears
 * the loading flag and updates the view.
 */
package com.obtevo.shogilive.sub2;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 本日のニュースHTTP通信処理用スレッド
 */
public final class NewsTask extends AsyncTask<String,Integer,Integer> {
    public final GamesActivity3 activity;
    public NewsTodayLoader newsData;
    public String language;
    /**
     * Copied from the loader only when a headline arrives; Color.rgb combines the three in
     * onPostExecute.
     */
    public int red;
    public int green;
    public int blue;

    public NewsTask(GamesActivity3 activity){
        this.activity = activity;
    }

    @Override
    public final void onPreExecute() {
        activity.newsLoading = true;
        activity.lastMessage = null;
        // Read on the UI thread before the worker starts; onPostExecute compares it with "ja" to
        // choose the dialog text.
        language = Locale.getDefault().getLanguage();
    }

    @Override
    public final Integer doInBackground(String... params) {
        // Stays -2 for an unknown host or an "unreachable network" message. Any other exception
        // gives -1, and otherwise the loader's own code is returned.
        Integer result = -2;
        try {
            Date date = new Date();
            Locale loc = Locale.JAPAN;
            SimpleDateFormat dateFormat0 = new SimpleDateFormat("HH",loc);
            int hour = Integer.parseInt(dateFormat0.format(date));
            // Before 06:00 the news date rolls back one day, so a run at 05:59 uses yesterday's
            // yyyyMMdd. The locale affects only formatting, so the hour comes from the default
            // time zone.
            if (hour < 6) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.DATE, -1);
                date = calendar.getTime();
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd",loc);
            String buff = dateFormat.format(date);
            // The yyyyMMdd string parses as an eight-digit integer, and that integer is the start
            // date passed to the loader.
            Integer today = Integer.parseInt(buff);
            int start_date = today;
            Log.d("Kakinoki", "start_date=" + start_date);

            newsData = new NewsTodayLoader();
            int res = newsData.loadAPI(activity.getApplicationContext(), start_date);

            // A null or empty title leaves lastMessage null, as set in onPreExecute, and leaves
            // the colours untouched.
            if (newsData.newsTitle != null && !newsData.newsTitle.isEmpty()) {
                // ニュースあれば
                activity.lastMessage = newsData.newsTitle;
                red = newsData.colorR;
                green = newsData.colorG;
                blue = newsData.colorB;
            } else {
                Log.d("Kakinoki", "* 本日のニュース 受信データ無し");
            }
            result = res;

        } catch (UnknownHostException e) {
            Log.e("Kakinoki", "*** UnknownHostException " + e);
        } catch (Exception e) {
            String msg = "*** NewsHttpTask "+e;
            Log.e("Kakinoki", msg, e);
            int pos = msg.indexOf("Network is unreachable");
            if (pos < 0) {
                result = -1;
            }
        }
        return result;
    }

    @Override
    public final void onPostExecute(Integer result) {
        Log.d("Kakinoki","--- Top News onPostExecute--- result="+result);
        activity.newsLoading = false;
        // Text appears only for result 0 with a non-empty headline; every other outcome blanks the
        // news line.
        if (result == 0) {
            if (activity.lastMessage != null && !activity.lastMessage.isEmpty()) {
                Log.d("Kakinoki", "NewsText='" + activity.lastMessage + "'");
                activity.newsText.setText(activity.lastMessage);
                activity.newsText.setTextColor(Color.rgb(red, green, blue));
            }else{
                activity.newsText.setText("");
            }
        }else{
            activity.newsText.setText("");
        }
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        boolean launched = preference.getBoolean("launched", false);

        Log.d("Kakinoki", "launched="+launched);
        if(!launched){
            // The dialog also needs a nonzero game id and non-empty recommend text from the
            // loader.
            if (newsData.gameId != 0 && !newsData.recommendText.isEmpty()) {

                //ダイアログの表示
                Log.w("Kakinoki", "## recommendDialog");
                AlertDialog.Builder dialog = new AlertDialog.Builder( activity );
                dialog.setTitle(activity.getString(R.string.dialog_recommend_title));
                // For Japanese, the message is built from the server text plus a fixed suffix;
                // other languages get a string resource.
                if(language.equals("ja")) {
                    dialog.setMessage(newsData.recommendText + "\n（30手まで無料）を観戦しますか？");
                }else{
                    dialog.setMessage(activity.getString(R.string.dialog_recommend_message));
                }
                dialog.setPositiveButton( R.string.dialog_recommend_watch,
                        new DialogButtonListener(this, 5));

                dialog.setNegativeButton( R.string.dialog_cancel, new DismissClickListener(22) );
                dialog.create();
                dialog.show();
            }
        }
    }
}
