/*
 * Shows one blog article from a locally cached JSON file in a WebView, with previous/next
 * navigation and an image-size toggle. onCreate restores the saved position and the "today" flag
 * from preferences, wires the buttons and calls loadArticle. loadArticle parses the JSON once into
 * jsonData/rootObject and reuses them for every later call. It then builds an HTML page from date,
 * category, title, image tags and the linkified body, and loads it against a base URL in the app's
 * images directory so bare image file names resolve. onClick and the options menu change position
 * or sizeFlag and call loadArticle again, which disables the buttons first and re-enables them
 * through updateButtons at the end.
 */
package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import app.sync.SyncTask;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogArticleActivity extends AppCompatActivity implements View.OnClickListener {
    public static final int INITIAL_INDEX = 0;

    /**
     * Index into the JSON "data" array; stored under "BlogPosition" on every move so the activity
     * reopens on the same article.
     */
    public int position;
    /**
     * Chooses blogtoday.dat over blog.dat; it is only consulted while jsonData is still null, so
     * in practice only the first load uses it.
     */
    public boolean isToday;

    public WebView webView;
    public Button sizeButton, listButton;
    public ImageButton nextButton, prevButton;
    /**
     * Image size: 0 loads ".120" files, 1 loads ".320" files, 2 loads the file with no size
     * suffix; the size button reaches 2 only on tablets.
     */
    public int sizeFlag;
    public boolean isTablet = false;
    public boolean useCustomFont = false;

    /**
     * Set to count - 1 on every successful parse; stays 0 until then, which hides the next button.
     */
    public int maxPosition;
    /**
     * Refreshed from the shogi-mark preference (inverted) in onResume; the first load in onCreate
     * runs before onResume and therefore uses the initial true.
     */
    public boolean replaceSymbols = true;

    /**
     * While true, loadArticle skips starting an image download even when files are missing.
     */
    public boolean isHttpLoading = false;
    /**
     * Raw file text and its parsed form are cached per activity instance; later loads, including a
     * menu refresh, reuse them and never reread the file.
     */
    public String jsonData = null;
    public JSONObject rootObject = null;

    public LinearLayout rootLayout;

    //ボタンが押された時の処理
    @Override
    public void onClick(View view) {
        // The button label names the next state. Phones cycle 0→1→0 and tablets 0→1→2→0; for
        // example, a tablet at 1 goes to 2 and shows button_small.
        if (view == sizeButton) {
            Log.d("AppLog", "# onClick button_large size_flg=" + sizeFlag);
            if (sizeFlag > 1) {
                sizeFlag = 0;
                loadArticle(position, true, false);
                sizeButton.setText(R.string.button_large);
            } else if (sizeFlag == 1) {
                if (isTablet) {
                    sizeFlag = 2;
                    loadArticle(position, true, false);
                    sizeButton.setText(R.string.button_small);
                } else {
                    sizeFlag = 0;
                    loadArticle(position, true, false);
                    sizeButton.setText(R.string.button_large);
                }
            } else {
                sizeFlag = 1;
                loadArticle(position, true, false);
                if (isTablet) {
                    sizeButton.setText(R.string.button_max);
                } else {
                    sizeButton.setText(R.string.button_small);
                }
            }
        }
        //次へが押された時の処理
        if (view == nextButton) {
            if(position < maxPosition){
                // Moving to another article drops full size back to medium, so the new article
                // fetches ".320" files instead of originals.
                if(sizeFlag>1) sizeFlag = 1;
                position++;
                // The new position is saved before the load, so it is kept even if the article
                // fails to parse.
                AppPrefs.putIntPref(getApplicationContext(),
                        "BlogPosition", position);
                updateButtons();
                try {
                    loadArticle(position, true, false);
                } catch (Exception e) {
                    Log.d("AppLog", "*** button_back load "+e);
                    e.printStackTrace();
                }
            }
        }
        //前へが押された時の処理
        if (view == prevButton) {
            if(position > 0) {
                if(sizeFlag>1) sizeFlag = 1;
                position--;
                AppPrefs.putIntPref(getApplicationContext(),
                        "BlogPosition", position);
                updateButtons();
                loadArticle(position, true, false);
            }
        }
        // A null view goes back to the top screen. CLEAR_TOP removes any activities stacked above
        // an existing GamesActivity3.
        if (view == null) {
            Intent filterIntent = new Intent(BlogArticleActivity.this, GamesActivity3.class);
            filterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(filterIntent);
        }
        // Closing this activity returns to whatever started it, normally the article list.
        if (view == listButton) {
            finish();
        }
    }

    // 文中のURLを <U><FONT color="#0000ff"><a href="url" target="_blank">url</a></FONT></U> に変換
    static public String linkifyUrls(String data) {
        if (data == null) {
            Log.e("AppLog","*** null");
            return data;
        }
        String str ="";
        int index1, index2=-1, index5;
        String before="";
        index1 = data.indexOf("http:");
        int index3 = data.indexOf("https:");
        // Takes the https index when no http exists or when https comes first; if neither is found
        // index1 stays negative and the text is returned unchanged.
        if(index1<0 || (index3>=0 && index3<index1)) index1 = index3;
        if(index1>=0) {
            before = data.substring(0,index1);
            Log.d("AppLog","before='"+before+"'");
            data = data.substring(index1);
            index2 = data.indexOf(" ");
            index5 = data.indexOf(")");
            if ((index2 < 0 && index5 >= 0) ||
                    (index2 >= 0 && index5 >= 0 && index5 < index2)) index2 = index5;
            index5 = data.indexOf("）");
            if ((index2 < 0 && index5 >= 0) ||
                    (index2 >= 0 && index5 >= 0 && index5 < index2)) index2 = index5;
            // Stopping at '<' keeps URLs from swallowing the <BR> tags that loadArticle inserts
            // before calling this.
            index5 = data.indexOf("<");
            Log.d("AppLog", "index5=" + index5 + " index2=" + index2);
            if((index2<0 && index5>=0) ||
                    (index2>=0 && index5>=0 && index5<index2)) index2 = index5;
            if(index2 < 0) index2 = data.length();
            if(index2 >= 0) {
                String after = data.substring(index2);
                Log.d("AppLog","after='"+after+"'");
                // The remainder never starts with the URL itself (no terminator can sit at index 0
                // of "http..."), so each recursion works on a shorter string and ends.
                after = linkifyUrls(after);
                String url = data.substring(0,index2);
                Log.d("AppLog","url='"+url+"'");

                str = before +
                        "<U><FONT color=\"#0000ff\"><a href=\""+url+"\" target=\"_blank\">"+
                                url+"</a></FONT></U>" +
                        after;
                Log.d("AppLog","str='"+str+"'");
            } else {
                str = before + data;
                Log.d("AppLog","*** url の終わりが検出できない:"+data);
            }
        } else{
            str = data;
        }
        return str;
    }

    /**
     * Called at the start of loadArticle so the user cannot trigger another load mid-build;
     * updateButtons re-enables them.
     */
    public void disableButtons(){
        prevButton.setEnabled(false);
        nextButton.setEnabled(false);
        sizeButton.setEnabled(false);
    }

    /**
     * Returns -1 when idx is not below the JSON "count", otherwise 0, even if parsing threw,
     * because exceptions are only logged. get_image allows fetching missing images, and reload
     * deletes this article's cached image files first so all of them are fetched again.
     */
    public int loadArticle(int idx, boolean get_image, boolean reload){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        useCustomFont = preferences.getBoolean(getApplicationContext().getString(R.string.pref_font_checkbox), false);

        disableButtons();
        String dat = "",start_date,title,body,categoryName,bodyDum;
        String path, save_filename, savePath;
        String[] save_filenames;
        Log.d("AppLog", "\n--load --- get_image="+get_image+" size_flg="+sizeFlag);
        long start_time = System.currentTimeMillis();

        if (jsonData == null) {
            if (isToday) {
                jsonData = AppPrefs.readFileOrNull(this, "blogtoday.dat");
            } else {
                jsonData = AppPrefs.readFileOrNull(this, "blog.dat");
            }
            long end_time = System.currentTimeMillis();
            Log.d("AppLog", "loadFile " + (end_time - start_time) + "ms");
        }

        JSONObject data_obj;
        JSONObject[] image_obj = null;
        JSONArray data_ary;
        try {
            if(rootObject==null) {
                // A missing or malformed file makes this throw; the catch blocks below log it and
                // the WebView keeps its previous content.
                rootObject = new JSONObject(jsonData);
                long end_time2 = System.currentTimeMillis();
                Log.d("AppLog", "rootObject生成 "+(end_time2-start_time)+"ms");
            }

            int total = rootObject.getInt("total");
            int count = rootObject.getInt("count");
            int remain = rootObject.getInt("remain");
            Log.d("AppLog", "total=" + total + " count=" + count + " remain=" + remain);
            // The bound comes from the "count" field, not the array length, so a count larger than
            // the array surfaces as a JSONException from getJSONObject.
            maxPosition = count - 1;
            if (idx >= count) {
                Log.e("AppLog", "*** position over");
                updateButtons();
                return -1;
            }

            data_ary = rootObject.getJSONArray("data");
            int count2 = data_ary.length();
            Log.d("AppLog", "count2=" + count2);
            data_obj = data_ary.getJSONObject(idx);
            JSONObject blog_obj = data_obj.getJSONObject("Blog");
            String full_date = blog_obj.getString("start_date");
            // Keeps the first 11 characters; a shorter string throws and is caught by the generic
            // handler, so that article is not shown.
            start_date = full_date.substring(0,11);
            Log.d("AppLog", "start_date=" + full_date);
            title = blog_obj.getString("title");
            Log.d("AppLog", "title=" + title);
            body = blog_obj.getString("body");
            // Either setting switches the body and title to the filled/outlined shogi piece
            // glyphs.
            if(replaceSymbols || useCustomFont) {
                // 将棋の符号を使う場合
                body = body.replaceAll("▲", "☗").replaceAll("△", "☖");
                title = title.replaceAll("▲", "☗").replaceAll("△", "☖");
            }
            // Line breaks become <BR> before linkifying, which makes a URL at the end of a line
            // stop at the tag.
            bodyDum = body.replaceAll("\r\n", "<BR>");
            bodyDum = linkifyUrls(bodyDum);
            JSONObject category_obj = data_ary.getJSONObject(idx).getJSONObject("BlogCategory");
            categoryName = category_obj.getString("name");

            String bodyDum2 ="";
            if (data_ary.getJSONObject(idx).has("BlogImage")) {
                // data_ary is reused for the image array here; nothing after this reads the
                // article array through it.
                data_ary = data_ary.getJSONObject(idx).getJSONArray("BlogImage");
                int count_image = data_ary.length();

                image_obj = new JSONObject[count_image];
                StringPair[] urls = new StringPair[count_image];
                for (int i = 0; i < 3; i++) {
                }
                save_filenames = new String[count_image];

                int fileNotExist = 0;
                // Builds each name from "name", size and "type". Example: name "abc", type 1,
                // sizeFlag 1 gives "abc.320.jpg" locally, with "abc.jpg" as the download path. One
                // missing file is enough to request the whole set.
                for (int i = 0; i < count_image; i++) {
                    image_obj[i] = data_ary.getJSONObject(i);
                    String save_filebase = image_obj[i].getString("name");
                    int ext = image_obj[i].getInt("type");
                    save_filename = save_filebase;
                    if(sizeFlag>0) {
                        if(sizeFlag>1){
                            save_filename += "";        // 大きいサイズ
                        } else {
                            save_filename += ".320";    // 中型
                        }
                    } else {
                        save_filename += ".120";        // 小さいサイズ
                    }
                    if (ext == 1) {
                        path = save_filebase + ".jpg";
                        save_filename += ".jpg";
                    } else if (ext == 2) {
                        path = save_filebase + ".gif";
                        save_filename += ".gif";
                    } else if (ext == 3) {
                        path = save_filebase + ".png";
                        save_filename += ".png";
                    } else {
                        path = save_filebase + ".err";
                        save_filename += ".err";
                    }
                    save_filenames[i] = save_filename;
                    Log.d("AppLog", "path=" + path);
                    urls[i] = new StringPair(path,save_filename);
                    File fileDir = new File(getApplicationContext().getFilesDir(), "images");
                    String dir_path = fileDir.getAbsolutePath();
                    dir_path += "/";
                    savePath = dir_path + save_filename;
                    File ff1 = new File(savePath);
                    if(reload){
                        ff1.delete();
                    }
                    if (ff1.exists() == false) {
                        fileNotExist = 1;
                    }
                    if (ff1.exists() == true) {
                        Log.d("AppLog", "ある savePath=" + save_filename);
                    }
                }

                // The page below is built from the file names right away, whether or not the files
                // already exist on disk.
                if (get_image && fileNotExist==1) {
                    if (isHttpLoading)
                        Log.d("AppLog", "*** http_doing ");
                    else{
                        (new SyncTask(this,3))
                                .execute(urls);
                    }
                }
                bodyDum2 = "";
                // Bare file names are resolved against the images-directory base URL passed to
                // loadDataWithBaseURL.
                for (int i = 0; i < count_image; i++) {
                    bodyDum2 += "<IMG src=\""+save_filenames[i]+"\" border=\"0\" hspace=\"2\" vspace=\"2\" >";
                }
                bodyDum2 += "<BR>";
            } else {
                Log.d("AppLog", "画像なし");
            }

            String head =  "<html><head><meta http-equiv=\"content-type\" content=\"text/html;charset=UTF-8\">";
            if(useCustomFont) {
                head += "<STYLE type=\"text/css\"> <!-- @font-face { font-family: \"myIPA\"; src: url('file:///android_asset/ipag.ttf'); }BODY{ font-family : 'myIPA';}H1 {font-size : 14pt;   background-color : #f3f1a7  }--> </STYLE>";
            } else {
                head += "<STYLE type=\"text/css\"> <!-- H1 {font-size : 14pt;   background-color : #f3f1a7  }--> </STYLE>";
            }
            head += "</head>";
            String date = start_date+" "+categoryName;
            String tit = "<H1 align=\"center\">"+title+"</H1>";
            dat = head + "<body>"+date+"<BR>" + tit + bodyDum2 + bodyDum + "</body></html>";
            File fileDir = new File(getApplicationContext().getFilesDir(), "images");
            // File access is enabled on the WebView in onCreate; this base URL depends on it for
            // the images.
            String baseUrl = "file://" + fileDir.getAbsolutePath() + "/";
            Log.d("AppLog", "data="+dat);
            webView.loadDataWithBaseURL(baseUrl, dat, "text/html", "utf-8", null);
            long end_time = System.currentTimeMillis();
            Log.d("AppLog", "load "+(end_time-start_time)+"ms");
            String content = start_date+" "+title;
            AppPrefs.logFirebaseSelectContent(this,"blog "+content);
        }
        catch (JSONException e) {
            Log.e("AppLog", "*** JSONException "+e);
        }
        catch (Exception e) {
            Log.e("AppLog", "***  load " + e);
        }
        // Runs after exceptions too, so the buttons disabled at the start are always re-enabled.
        updateButtons();
        return 0;
    }
    /**
     * The size button is always enabled. Without the subscription, prev/next are disabled and the
     * method returns before touching visibility or the size label. Otherwise each arrow is hidden
     * at its end of the range (position 0, or position ≥ maxPosition), and the label is set as the
     * next state of the size cycle.
     */
    public void updateButtons() {
        sizeButton.setEnabled(true);
        if (!AppPrefs.hasOrderedSubscription(this)) {
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);
            return;
        }
        if (position<=0) {
            prevButton.setEnabled(false);prevButton.setVisibility(View.INVISIBLE);
        } else {
            prevButton.setEnabled(true);prevButton.setVisibility(View.VISIBLE);
        }
        if (position>=maxPosition) {
            nextButton.setEnabled(false);nextButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setEnabled(true);nextButton.setVisibility(View.VISIBLE);
        }
        if(sizeFlag==0) {
            sizeButton.setText(R.string.button_large);
        }else if(sizeFlag == 1 && isTablet){
            sizeButton.setText(R.string.button_max);
        } else {
            sizeButton.setText(R.string.button_small);
        }
    }

    /** 起動時に呼び出される */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Log.d("AppLog", "\n---BlogArticleActivity---");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            Log.e("AppLog", "*** actionBar = null");
        }

        int watched = FreeTrial.loadWatched(this);
        Log.d("AppLog","## watched="+watched);

        // タブレット判定
        final int MIN_WIDTH_P7 = 600;
        Configuration config = getResources().getConfiguration();
        // Screens at least 600dp wide on their smallest side count as tablets, which unlocks
        // sizeFlag 2.
        if (config.smallestScreenWidthDp >= MIN_WIDTH_P7) {
            isTablet = true;
        }
        Log.d("AppLog",
                "### smallestScreenWidthDp="+config.smallestScreenWidthDp);
        CrashReporter.install(this);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean reportMode = preferences.getBoolean(getString(R.string.pref_bug_report_checkbox), true);
        if (reportMode) {
            CrashReporter.showBugReport(this);
        }
        int position_call = AppPrefs.getIntPref(getApplicationContext(),"BlogPosition", 0);//ポジション取得
        Log.d("AppLog", "position_call=" + position_call);
        position = position_call;
        maxPosition = 0;
        int blog_today_flg = AppPrefs.getIntPref(getApplicationContext(),"BlogTodayFlg", 0);

        Log.d("AppLog", "blog_today=" + blog_today_flg);
        if(blog_today_flg != 0){
            isToday = true;
        }
        boolean image_checkbox = preferences.getBoolean("pref_blog_image_checkbox", false);
        Log.w("AppLog","image_size="+image_checkbox);
        sizeFlag = 0;
        // The image preference chooses the starting size: medium when checked, small otherwise.
        if(image_checkbox){
            sizeFlag = 1;
        }
        LayoutInflater linflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        rootLayout = (LinearLayout)linflater.inflate(R.layout.blog_article, null, false);
        setContentView(rootLayout);

        sizeButton = (Button)findViewById(R.id.button_large);
        sizeButton.setOnClickListener(this);
        nextButton = (ImageButton)findViewById(R.id.imageButtonBack);
        nextButton.setOnClickListener(this);
        prevButton = (ImageButton)findViewById(R.id.imageButtonNext);
        prevButton.setOnClickListener(this);
        listButton = findViewById(R.id.button_list);
        listButton.setOnClickListener(this);

        this.webView = (WebView)findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        // 記事はアプリ内で組み立てたHTMLなのでJavaScriptは使用しない
        webSettings.setJavaScriptEnabled(false);
        // ユーザ名・パスワード保存しない
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowFileAccess(true);

        loadArticle(position, true,false);
        updateButtons();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View view = getWindow().getDecorView();
            InsetsMarginListener cusListener = new InsetsMarginListener(this, 2);
            ViewCompat.setOnApplyWindowInsetsListener(view, cusListener);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        Log.d("AppLog","onCreateOptionsMenu");

        menu.add(0,1,0,R.string.menu_update).setIcon(R.drawable.ic_menu_refresh);
        menu.add(0,2,0,R.string.button_top);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if(itemId==1){
            // Reloads the current article with reload=true: its cached image files are deleted and
            // fetched again, while the JSON text stays cached.
            loadArticle(position, true,true);
        }
        else if(itemId==2) {
            Intent intent1 = new Intent(BlogArticleActivity.this, GamesActivity3.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent1);
        }
        else if (itemId == android.R.id.home) {
           // 戻るボタンの処理
            finish();
        }
        return true;
    }

    /** 停止に呼び出される */
    @Override
    public void onStop(){
        super.onStop();
        Log.d("AppLog","*BlogArticleActivity onStop---");
    }
    /** 破棄時に呼び出される */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("AppLog","*BlogArticleActivity onDestroy---");
    }
    /** 一時停止に呼び出される */
    @Override
    public void onPause(){
        super.onPause();
        Log.d("AppLog","*BlogArticleActivity onPause---");
    }
    /** 再開時に呼び出される */
    @Override
    public void onResume(){
        super.onResume();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        replaceSymbols = !pref.getBoolean(getString(R.string.pref_shogi_mark_checkbox), false);
    }
}
