/*
 * Lists news headlines parsed from the locally stored news.dat file. onCreate compares the saved
 * NewsUpdate time with today's date. On a different day it runs updateNews, which starts a
 * SyncTask, rebuilds the list and records the result; on the same day it only rebuilds the list
 * from the file. loadNewsList is the one parser, returning 0 or -1, and it runs again on every
 * resume. onPause and onResume share firstVisiblePosition and firstVisibleTop to put the list back
 * at the same scroll offset.
 */
package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.sync.SyncTask;

public class NewsActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "LiveLog";
    public final static int DEFAULT_VALUE = 0;
    public Button updateButton;
    public ListView listView;
    /**
     * Written to the news_max preference after each successful refresh.
     */
    public int newsMax = 100;
    /**
     * Scroll state captured in onPause and reapplied in onResume: the adapter index of the first
     * visible row and its pixel offset from the list top.
     */
    public int firstVisiblePosition, firstVisibleTop;
    public ProgressDialog progressDialog;
    public boolean updating;
    public NewsActivity activity;

    public void updateNews() {
        Log.d(TAG, "Update---");

        // execute starts the sync, and loadNewsList below then rebuilds the list from news.dat.
        SyncTask st = new SyncTask(this, 7);
        st.execute(new String[0]);
        int result;
        try {
            result = loadNewsList();
            // On success the current time is saved, so a later onCreate on the same day skips the
            // refresh. On failure 0 is stored, which formats to a different day and forces a
            // refresh next time.
            if (result == 0) {
                long now = (new Date()).getTime(); // 現在の時刻を取得
                AppPrefs.putLongPref(getApplicationContext(), "NewsUpdate", now); // 取得時刻を保存
                long max = newsMax;
                AppPrefs.putLongPref(getApplicationContext(), "news_max", max); // 今回のNews件数を保存
            } else {
                AppPrefs.putLongPref(getApplicationContext(), "NewsUpdate", 0);
            }
        } catch (Exception e) {
            androidx.activity.b_2.s(e, "httpNews.load ", TAG);
        }
    }

    /**
     * Parses news.dat and installs a new BlogListAdapter. Returns -1 when the file is absent or
     * the JSON is malformed, leaving the current adapter in place, and 0 otherwise.
     */
    public int loadNewsList() {
        Log.d(TAG, "setList");
        String newsData = AppPrefs.readFileOrNull(this, "news.dat");
        if (newsData == null) return -1;

        try {
            final JSONObject rootObject = new JSONObject(newsData);

            // total, count and remain are only logged, but getInt throws if any of them is
            // missing, so all three keys are required; the number of rows comes from the length of
            // data.
            int total = rootObject.getInt("total");
            Log.d(TAG, "total=" + total);
            int count = rootObject.getInt("count");
            int remain = rootObject.getInt("remain");
            Log.d(TAG, "count=" + count);
            Log.d(TAG, "remain=" + remain);
            JSONArray data = rootObject.getJSONArray("data");
            int len = data.length();
            Log.d(TAG, "count2=" + len);

            JSONObject[] json = new JSONObject[len];
            ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
            ArrayList<StringPair3> arrayList2 = new ArrayList<StringPair3>();
            for (int i = 0; i < len; i++) {
                json[i] = data.getJSONObject(i);
                // getJSONObjectでNewsの中身を引数に指定することで
                // 中身のJSONObjectを取得することができる
                JSONObject news = json[i].getJSONObject("News");
                String title = news.getString("title");
                // The date column is the first 11 characters of start_date. A shorter string
                // throws StringIndexOutOfBoundsException, which the JSONException handler does not
                // catch, so it reaches the callers' catch blocks.
                String date = news.getString("start_date").substring(0, 11);
                HashMap<String, String> item = new HashMap<String, String>();
                item.put("top", date);
                item.put("title", title);
                arrayList.add(item);
                arrayList2.add(new StringPair3(date, title));
            }

            // Rows follow the order of the data array, each pairing the date prefix with the
            // title.
            BlogListAdapter adapter = new BlogListAdapter(this, arrayList2);
            listView.setAdapter(adapter);
        } catch (JSONException e)
        // 例外処理
        {
            Log.d(TAG, "*JSONException " + e);
            return -1;
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        if (v == updateButton) {
            // Zeroing the stored time first means that if this refresh throws, the next onCreate
            // still treats the list as stale.
            AppPrefs.putLongPref(getApplicationContext(), "NewsUpdate", 0); // force Update
            updateNews();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.news);
        activity = this;
        updateButton = (Button) findViewById(R.id.button_update);
        updateButton.setOnClickListener(this);
        Log.d(TAG, "\nNewsActivity-------");
        // 0 when no refresh has been stored yet; that formats to a day other than today and so
        // triggers updateNews below.
        long newsUpdate = AppPrefs.getLongPref(getApplicationContext(), "NewsUpdate", 0); // 最終更新時刻（復帰用）
        Log.d(TAG, "NewsUpdate=" + newsUpdate);

        //sub2用にテキストを変更

        ((TextView) findViewById(R.id.title_dashboard)).setText(R.string.news_title);

        listView = (ListView) findViewById(R.id.listview);
        Date lastUpdate = new Date(newsUpdate);
        // Only the calendar day is compared, so a successful refresh is reused for the rest of
        // that day; the time zone is the device default.
        DateFormat fileDF = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
        Date now = new Date();
        String nowString = fileDF.format(now);
        String fileString = fileDF.format(lastUpdate);
        Log.d(TAG, "DateFile=" + fileString);
        Log.d(TAG, "Now=" + nowString);

        if (!fileString.equals(nowString)) {
            Log.d(TAG, "* not same day");
            updateNews();
        } else {
            Log.d(TAG, "* same day");
            try {
                loadNewsList();
            } catch (Exception e) {
                androidx.activity.b_2.s(e, "load ", TAG);
            }
        }
        listView.setOnItemClickListener(new ListRowClickListener(this, 11));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Item IDs 1 to 3 are the cases matched in onOptionsItemSelected.
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_update)
                .setIcon(R.drawable.ic_menu_refresh);

        menu.add(Menu.NONE, 2, Menu.NONE, R.string.menu_update_complate)
                .setIcon(R.drawable.ic_menu_refresh);

        menu.add(Menu.NONE, 3, Menu.NONE, R.string.menu_top)
                .setIcon(R.drawable.ic_menu_home);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            // Item 1 refreshes without clearing the stored time; item 2 zeroes it first, as the
            // update button does.
            case 1:
                updateNews();
                return true;
            case 2:
                AppPrefs.putLongPref(getApplicationContext(), "NewsUpdate", 0);
                updateNews();
                return true;
            // Case 3 falls through to default after starting the games screen, so it also returns
            // true. CLEAR_TOP brings an existing games activity forward and closes those above it.
            case 3:
                intent = new Intent(this, GamesActivity3.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            default:
                return true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (listView != null) {
                firstVisiblePosition = listView.getFirstVisiblePosition();
                // getChildAt(0) is null when the list shows no rows; the resulting exception is
                // caught and the previous scroll values are kept.
                firstVisibleTop = listView.getChildAt(0).getTop();
            }
        } catch (Exception e) {
            androidx.activity.b_2.s(e, "listView", TAG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, " onResume---");
        try {
            // Reloading installs a new adapter, which resets the scroll, so the saved position is
            // applied only after it.
            loadNewsList();
        } catch (Exception e) {
            androidx.activity.b_2.s(e, "setList ", TAG);
        }
        try {
            listView.setSelectionFromTop(firstVisiblePosition, firstVisibleTop);
        } catch (Exception e) {
            androidx.activity.b_2.s(e, "listView", TAG);
        }
    }
}
