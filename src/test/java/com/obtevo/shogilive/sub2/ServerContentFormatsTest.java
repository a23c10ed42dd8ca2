package com.obtevo.shogilive.sub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import app.platform.WrappedTarget;
import app.sync.ContentLoader;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each content format of the server through the app's own loader, called as the app calls it:
 * the four feeds (ContentLoader, as SyncTask modes 2/5/7/10), today's blog, images, today's news
 * pick, the Twitter timeline and the Vimeo player config.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerContentFormatsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubServers.start();
    }

    @After
    public void tearDown() {
        StubServers.pauseScreens();
    }

    private static int day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, -6);   // the server's day, like the app's, runs from 06:00 to 06:00
        c.add(Calendar.DAY_OF_MONTH, offset);
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime()));
    }

    private List<String> titles(String file, String key) throws Exception {
        JSONArray data = new JSONObject(AppPrefs.readFileOrNull(app, file)).getJSONArray("data");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            titles.add(data.getJSONObject(i).getJSONObject(key).getString("title"));
        }
        return titles;
    }

    /** Drops the newest cached item, as if the cache was written before it was posted. */
    private void dropNewest(String file) throws Exception {
        JSONObject cache = new JSONObject(AppPrefs.readFileOrNull(app, file));
        cache.getJSONArray("data").remove(0);
        AppPrefs.saveFile(app, file, cache.toString());
    }

    @Test
    public void feedsStoreListsAndMergeWithCache() throws Exception {
        BlogActivity2 blog = Robolectric.buildActivity(BlogActivity2.class).get();
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).get();
        TumeActivity tume = Robolectric.buildActivity(TumeActivity.class).get();
        List<String> blogs = Arrays.asList("竜王戦第3局 対局開始", "対局室の様子", "前夜祭が開かれました", "王座戦第2局の見どころ");
        List<String> columns = Arrays.asList("角換わりの最前線", "矢倉の囲い方", "対局の朝");
        List<String> newsTitles = Arrays.asList("竜王戦第3局きょう開幕", "名人戦の日程が決まりました", "新人王戦の決勝進出者が決定");
        List<String> tsume = Arrays.asList("今日の詰将棋（3手詰）", "昨日の詰将棋（5手詰）", "先週の詰将棋（1手詰）");
        // first load: full update from 20100101 with the default list sizes
        int start = 20100101;
        for (int pass = 0; pass < 2; pass++) {
            ContentLoader loader = new ContentLoader(2);
            loader.limit = 200;
            loader.loadBlog(blog, start, 100);
            loader = new ContentLoader(3);
            loader.limit = 200;
            loader.loadColumns(app, start, 25);
            loader = new ContentLoader(4);
            loader.limit = 200;
            loader.loadNews(news, start, 100);
            loader = new ContentLoader(5);
            loader.limit = 200;
            loader.loadTsume(tume, start, 100);

            assertEquals(blogs, titles("blog.dat", "Blog"));
            assertEquals(columns, titles("column.dat", "Article"));
            assertEquals(newsTitles, titles("news.dat", "News"));
            assertEquals(tsume, titles("tume.dat", "Question"));
            // second load: a differential update from today's date merges today's items into a
            // cache that lacks them and keeps the older cached ones
            if (pass == 0) {
                for (String file : new String[] { "blog.dat", "column.dat", "news.dat", "tume.dat" }) {
                    dropNewest(file);
                }
            }
            start = day(0);
        }
        JSONObject article = new JSONObject(AppPrefs.readFileOrNull(app, "column.dat")).getJSONArray("data").getJSONObject(0);
        assertEquals("西条和也", article.getJSONObject("ShogiPlayer").getString("name"));
        assertEquals("column1", article.getJSONArray("ArticleImage").getJSONObject(0).getString("name"));
    }

    @Test
    public void blogTodayStoresTheDaysArticles() throws Exception {
        BlogTodayActivity activity = Robolectric.buildActivity(BlogTodayActivity.class).get();
        assertEquals(1, AppPrefs.downloadBlogToday(activity, day(-1), day(-1), 100));
        JSONObject stored = new JSONObject(AppPrefs.readFileOrNull(app, "blogtoday.dat"));
        assertEquals(1, stored.getInt("total"));
        JSONObject item = stored.getJSONArray("data").getJSONObject(0);
        assertEquals("前夜祭が開かれました", item.getJSONObject("Blog").getString("title"));
        assertEquals("竜王戦", item.getJSONObject("BlogCategory").getString("name"));
        String date = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(
                new SimpleDateFormat("yyyyMMdd", Locale.US).parse("" + day(-1)));
        assertEquals(date + " 18:00:00", item.getJSONObject("Blog").getString("start_date"));
    }

    @Test
    public void imageIsSavedUnderFilesImages() throws Exception {
        // BlogArticleActivity's pair for BlogImage {name blog1, type 3} at the small size
        AppPrefs.downloadImage(app, 0, "blog1.png", 0, "blog1.120.png");
        File saved = new File(app.getFilesDir(), "images/blog1.120.png");
        BufferedImage image = ImageIO.read(saved);
        assertEquals(130, image.getWidth());
        assertEquals(97, image.getHeight());
    }

    @Test
    public void newsTodayReadsPickAndVideo() throws Exception {
        AppPrefs.putStringPref(app, "user_name", "user1");
        // NewsHttpTask asks for today, or for the day before until 06:00
        int date = day(0);
        NewsTodayLoader loader = new NewsTodayLoader();
        assertEquals(0, loader.loadAPI(app, date));
        assertEquals("本日の注目対局", loader.newsTitle);
        assertEquals("竜王戦第3局を中継中です。", loader.recommendText);
        assertEquals(1001, loader.gameId);
        assertEquals(Arrays.asList(255, 240, 200), Arrays.asList(loader.colorR, loader.colorG, loader.colorB));
        // VideoStart=06:00 has passed (or is the next day's), so the video lines are read
        assertEquals(1, loader.videoGameCount);
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(1, prefs.getInt("today_video_game_n", 0));
        assertEquals(1001, prefs.getInt("today_game_id1", 0));
        assertEquals("stubVideo001", prefs.getString("today_youtube_id1", ""));
        assertEquals("https://player.vimeo.com/video/100001", prefs.getString("today_video_url1", ""));
    }

    @Test
    public void timelineListsTweetsOfTheQuery() throws Exception {
        // Android creates the manifest's providers at start (Picasso.get() needs its provider);
        // Robolectric only when first asked for one
        android.content.ContentProviderClient picasso = app.getContentResolver()
                .acquireContentProviderClient("com.obtevo.shogilive.sub2.com.squareup.picasso");
        assertTrue(picasso != null);
        picasso.close();
        Intent intent = new Intent(app, TimelineActivity4.class).putExtra("kisen", "竜王戦");
        TimelineActivity4 activity = Robolectric.buildActivity(TimelineActivity4.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        StubServers.idleUntil(() -> list.getAdapter() != null);
        assertEquals("#ShogiLive 竜王戦", activity.getTitle().toString());
        // the server answers in id order; the query's other tweets (王座戦, 名人戦) are left out
        List<String> texts = new ArrayList<>();
        TimelineItem photo = null;
        for (Object o : ((TimelineAdapter) list.getAdapter()).items) {
            TimelineItem item = (TimelineItem) o;
            texts.add(item.screenName + " " + item.text);
            photo = item.image1 != null ? item : photo;
        }
        assertEquals(Arrays.asList("@kansen_b 竜王戦の対局室です #竜王戦 #ShogiLive",
                "@shogi_fan_a 竜王戦 第3局、角換わりになりました #竜王戦 #ShogiLive"), texts);
        assertEquals("https://api.twitter.com/images/photo1.png", photo.image1);
        assertEquals("観戦記者B", photo.name);
    }

    @Test
    public void vimeoConfigPlays720pStream() throws Exception {
        // The app's request (api.ApiClient, http.HttpCall) is a stand-in that never reaches the
        // server, so the player config is fetched here and handed to the app's response parser.
        VimeoActivity activity = Robolectric.buildActivity(VimeoActivity.class).setup().get();
        HttpURLConnection conn = (HttpURLConnection) new URL("https://player.vimeo.com/video/100001/config").openConnection();
        final byte[] body = conn.getInputStream().readAllBytes();
        okhttp3.Response response = new okhttp3.Response.Builder().code(conn.getResponseCode()).message("OK")
                .request(new okhttp3.Request.Builder().url("https://player.vimeo.com/video/100001/config").build())
                .protocol(okhttp3.Protocol.HTTP_1_1)
                .body(okhttp3.ResponseBody.create(okhttp3.MediaType.parse("application/json; charset=UTF-8"), body)).build();
        rb.c_2 callback = new rb.c_2();
        callback.s = activity;
        WrappedTarget target = new WrappedTarget();
        target.target = callback;
        target.onVideoResponse(response);
        shadowOf(Looper.getMainLooper()).idle();
        VideoView video = activity.findViewById(R.id.vimeo_vv);
        assertEquals("https://player.vimeo.com/play/100001/720p.mp4", shadowOf(video).getVideoURIString());
    }
}
