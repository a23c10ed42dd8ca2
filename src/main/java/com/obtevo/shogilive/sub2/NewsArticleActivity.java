/*
 * Shows one news article from news.dat in a WebView and steps through the articles with two arrow
 * buttons. position indexes the data array and is restored from and saved to the NewsPosition
 * preference, so the screen reopens at the last article shown. loadArticle parses the file once
 * and caches it. It sets maxPosition from count, marks the article's date as read and renders
 * date, title and body as HTML. updateButtons enables each arrow only when a step in its direction
 * stays within 0 to maxPosition.
 */
package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsArticleActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "K";
    public WebView webView;
    public ImageButton backButton, nextButton;
    public Button topButton;
    /**
     * Both caches are filled on the first loadArticle call and reused afterwards, so news.dat is
     * not reread while this activity lives.
     */
    public String newsData = null;
    public JSONObject rootObject = null;
    public int position, maxPosition;

    public void loadArticle(int position) {
        Log.d(TAG, "\n--load---");

        long t0 = System.currentTimeMillis();
        if (newsData == null) {
            String filename = "news.dat";
            newsData = AppPrefs.readFileOrNull(this, filename);
            long t1 = System.currentTimeMillis();
            Log.d(TAG, "loadFile " + (t1 - t0) + "ms");
            // With no file nothing is rendered, and maxPosition keeps its previous value, which is
            // 0 on the first call.
            if (newsData == null) {
                return;
            }
        }
        try {
            if (rootObject == null) {
                rootObject = new JSONObject(newsData);
                long t2 = System.currentTimeMillis();
                Log.d(TAG, "rootObject生成 " + (t2 - t0) + "ms");
            }

            int total = rootObject.getInt("total");
            Log.d(TAG, "total=" + total);
            int count = rootObject.getInt("count");
            int remain = rootObject.getInt("remain");
            Log.d(TAG, "count=" + count);
            Log.d(TAG, "remain=" + remain);
            // Set before the range check, so the arrows get the right limit even for an
            // out-of-range position. Example: count 5 gives maxPosition 4, and a stored position
            // of 5 logs and renders nothing.
            maxPosition = count - 1;
            if (position >= count) {
                Log.d(TAG, "*** position over");
                return;
            }
            JSONArray data = rootObject.getJSONArray("data");
            int len = data.length();
            Log.d(TAG, "count2=" + len);

            JSONObject news = data.getJSONObject(position).getJSONObject("News");

            // ニュース起動時に新着マークを外す
            String start_date = news.getString("start_date");
            // The first 10 characters of start_date serve both as the key for the read mark and as
            // the heading date.
            String date = start_date.substring(0, 10);
            Log.d(TAG, "start_date=" + start_date);
            AppPrefs.markNewsRead(getApplicationContext(), date);

            String title = news.getString("title");
            Log.d(TAG, "title=" + title);
            String body = news.getString("body");
            // CRLF line breaks in the body become HTML breaks so they still show as line breaks in
            // the WebView.
            CharSequence body2 = body.replaceAll("\r\n", "<BR>");
            Log.d(TAG, "body2=" + body2);

            String header = "<H1 align=\"center\">" + date + "<BR>" + title + "</H1>";
            String webContent = "<html><head>"
                    + "<meta http-equiv=\"content-type\" content=\"text/html;charset=UTF-8\">"
                    + "<STYLE type=\"text/css\"> <!-- H1 {font-size : 14pt;"
                    + "   background-color : #f3f1a7  } --> </STYLE>"
                    + "</head><body>"
                    + header
                    + body2
                    + "</body></html>";

            String fake = "fake://";
            String baseUrl = fake + "not/needed";

            webView.loadDataWithBaseURL(baseUrl, webContent, "text/html",
                    "utf-8", "");

        } catch (JSONException e)
        // 例外処理
        {
            Log.d(TAG, "*JSONException " + e);
            return;
        }
        return;
    }

    /**
     * nextButton is disabled at index 0 and backButton at maxPosition, matching the bounds onClick
     * checks before moving.
     */
    public void updateButtons() {
        if (position <= 0) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
        if (position >= maxPosition) {
            backButton.setEnabled(false);
        } else {
            backButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // backButton moves to the next higher index and nextButton to the next lower one. Each
        // step saves the index, refreshes the buttons, then renders the article.
        if (v == backButton) {
            if (position < maxPosition) {
                position++;
                Log.d(TAG, "position=" + position);
                AppPrefs.putIntPref(getApplicationContext(), "NewsPosition", position);
                updateButtons();
                loadArticle(position);
            }
        }
        if (v == nextButton) {
            if (position > 0) {
                position--;
                AppPrefs.putIntPref(getApplicationContext(), "NewsPosition", position);
                updateButtons();
                loadArticle(position);
            }
        }
        if (v == topButton) {
            Intent intent = new Intent(this, GamesActivity3.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.d(TAG, "NewsArticleActivity");
        // Defaults to 0, the first entry of the data array, when no position has been saved.
        position = AppPrefs.getIntPref(getApplicationContext(), "NewsPosition", 0);
        androidx.activity.b_2.t("position_call=", position, TAG);
        // Stays 0 for updateButtons unless loadArticle manages to read count.
        maxPosition = 0;

        Log.d(TAG, "position=" + position);

        setContentView(R.layout.news_article);
        backButton = (ImageButton) findViewById(R.id.imageButtonBack);
        backButton.setOnClickListener(this);
        nextButton = (ImageButton) findViewById(R.id.imageButtonNext);
        nextButton.setOnClickListener(this);
        topButton = (Button) findViewById(R.id.button_top);
        topButton.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.web_view);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setSupportZoom(false);
        // loadArticle must run before updateButtons because it sets maxPosition; in the other
        // order maxPosition would still be 0 and backButton would start disabled.
        loadArticle(position);
        updateButtons();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "---onDestroy---");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
