/*
 * Shows a list of column articles parsed from the locally stored JSON file "column.dat". The user
 * can narrow the list by category and writer, and the chosen article opens in
 * ColumnArticleActivity. The shared state is viewIndexes plus viewCount: their first viewCount
 * slots hold indexes into the file's "data" array. loadFilteredList, the item click handler and
 * openArticle read entries through them, while loadAllList and onActivityResult rewrite them.
 * totalCount keeps the full entry count so the title and the "all" button can tell a filtered view
 * from the full one.
 */
package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.b_2;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import app.sync.SyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColumnActivity extends AppCompatActivity implements ActionCallback, View.OnClickListener {
    /**
     * Used as the loop start and as the empty-result check in loadFilteredList.
     */
    public static final int ZERO = 0;

    public ColumnActivity activity;
    public LinearLayout rootLayout;
    public String language;
    /**
     * viewCount is the number of valid slots in viewIndexes, and totalCount is the size of the
     * data array at the last full load. Equal values mean no filter is active; both stay 0 until
     * loadAllList succeeds.
     */
    public int viewCount, totalCount = 0;
    /**
     * Stored under "column_max" after a successful update; no method here changes it from 200.
     */
    public int columnMax = 200;
    /**
     * No method here assigns it, so onComplete opens position 0 unless the public field is set
     * from outside.
     */
    public int columnPosition = ZERO;
    /**
     * Each slot holds one data-array index, so at most 1000 entries can be listed at once.
     */
    public final short[] viewIndexes = new short[1000];
    /**
     * videoId carries the category filter text and activity carries the writer filter text; null
     * on either means no filter on that field.
     */
    public final YoutubeInitListener searchCondi = new YoutubeInitListener();

    public ListView listView;
    /**
     * Saved in onPause and applied again in onResume.
     */
    public int scrollPosition, scrollOffset;
    public Button searchButton;
    public Button allButton;
    public Button updateButton;
    public ProgressDialog progressDialog;
    public boolean progressShown;
    public String message;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("ShogiLog", "\n--- ColumnActivity onCreate ---");
        // Window features have to be requested before setContentView further down, or the request
        // is rejected.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            Log.e("ShogiLog", "*** actionBar = null");
        }

        // Kept so the save helpers can pass this screen as their Context.
        this.activity = this;
        this.language = Locale.getDefault().getLanguage();

        // The value is only logged.
        int is_watched = FreeTrial.loadWatched(this);
        Log.d("ShogiLog", "### watched=" + is_watched);

        final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootLayout = (LinearLayout)layoutInflater.inflate(R.layout.column, null, false);
        setContentView(rootLayout);

        listView = (ListView) findViewById(R.id.listview);
        searchButton = (Button) findViewById(R.id.button_search);
        searchButton.setOnClickListener(this);
        allButton = (Button) findViewById(R.id.button_all);
        allButton.setOnClickListener(this);
        updateButton = (Button) findViewById(R.id.button_update);
        updateButton.setOnClickListener(this);

        // 自動更新
        final long columnUpdateMillis = AppPrefs.getLongPref(getApplicationContext(), "ColumnUpdate", 0L);
        Log.d("ShogiLog", "ColumnUpdate=" + columnUpdateMillis);
        // Three cases depend on the saved "ColumnUpdate" time. 0 means never updated or a forced
        // reset: the sync starts and nothing is loaded here. A time from today only loads the
        // existing file. An older time, such as yesterday's, starts the sync and also loads the
        // current file right away.
        if (columnUpdateMillis == 0) {
            updateColumns(true);
        } else if (AppPrefs.isSameDay(columnUpdateMillis)) {
            try {
                loadAllList();
            } catch (Exception e) {
                b_2.s(e, "*setList ", "ShogiLog");
            }
        } else {
        	updateColumns(false);
        }
        // If only updateColumns(true) ran, both counts are still 0, so the title shows "Column 0"
        // and the all button is disabled.
        updateTitle();
        if(viewCount == totalCount){
            allButton.setEnabled(false);
        }else {
            allButton.setEnabled(true);
        }

        /* タッチ処理 */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // リスト項目クリック時の処理
            @Override
            public void onItemClick(AdapterView<?> parent, View listItem, int pos, long id) {
                // With viewCount 0 the list holds one "not found" row at position 0. The check
                // keeps that row from opening an article, and openArticle receives the data-array
                // index, not the row number.
                if (pos < viewCount) openArticle(viewIndexes[pos]);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // 端末のエッジライン（ナビゲーションバー等）を上書きする設定。インセットを受け取る操作。
            final View decor = getWindow().getDecorView();
            // Only applied on API 35 and up; the 7 is passed through unchanged.
            ViewCompat.setOnApplyWindowInsetsListener(decor, new InsetsMarginListener(this, 7));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.d("ShogiLog", " onResume---");

        // リスト生成
        try {
            // Android delivers onActivityResult before onResume, so after a search the list is
            // built again here from the same viewIndexes and the filter is kept.
            loadFilteredList();
        } catch (Exception e) {
            b_2.s(e, "setList ", "ShogiLog");
        }

        // 直前のリスト位置を復元
        try {
            // On first creation both values are 0, so the list starts at the top.
            listView.setSelectionFromTop(scrollPosition, scrollOffset);
        } catch (Exception e) {
            b_2.s(e, "listView", "ShogiLog");
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // リストビューの位置を保存
        try {
            if (listView != null) {
                scrollPosition = listView.getFirstVisiblePosition();
                // getTop of the first visible row is its pixel offset, negative when the row is
                // partly scrolled off. With no rows, getChildAt returns null, the exception is
                // caught and the old offset is kept.
                scrollOffset = listView.getChildAt(0).getTop();
            }
        } catch (Exception e) {
            b_2.s(e, "listView", "ShogiLog");
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 matches the startActivityForResult call for ColumnSearchActivity in
        // onClick.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extra = data.getExtras();
                if (extra != null) {
                    final String category = extra.getString("category");
                    b_2.u("---ColumnActivity onActivityResult  category=", category, "ShogiLog");
                    searchCondi.videoId = category;
                    searchCondi.activity = extra.getString("writer");
                    Log.d("ShogiLog", "onActivityResult  writer=" + searchCondi.activity);
                    Log.d("ShogiLog", "--- Search category=" + searchCondi.videoId);
                    String search_not_set = getString(R.string.search_not_set);
                    // "not set" from the pickers means no filter.
                    if (search_not_set.equals(searchCondi.videoId)) searchCondi.videoId = null;
                    if (search_not_set.equals(searchCondi.activity)) searchCondi.activity = null;

                    // 検索対象となる viewIndexes[] 作成
                    String jsonStr = AppPrefs.readFileOrNull(this, "column.dat");
                    JSONArray rootList2;
                    JSONObject[] rootObject2;
                    int cnt2 = 0;
                    // Any JSONException ends the scan early. viewCount is then set to cnt2, the
                    // matches stored before the error.
                    try {
                        final JSONObject rootObject = new JSONObject(jsonStr);
                        rootList2 = rootObject.getJSONArray("data");

                        // 全件解析・フィルタリング
                        final int count2 = rootList2.length();
                        Log.d("ShogiLog", "count2=" + count2);
                        rootObject2 = new JSONObject[count2];
                        for (int i2 = ZERO; i2 < count2; i2++) {
                            rootObject2[i2] = rootList2.getJSONObject(i2);
                            final JSONObject article2 = rootObject2[i2].getJSONObject("ArticleCategory");
                            // Matching is a case-sensitive substring test. A filter "AB" keeps
                            // category "XABY", and an empty filter string keeps every entry.
                            final String categoryName = article2.getString("name");

                            // カテゴリー名に検索文字列が含まれなければ無視
                            if (searchCondi.videoId != null && categoryName.indexOf((String) searchCondi.videoId) < 0) {
                                continue;
                            }
                            final JSONObject shogi = rootObject2[i2].optJSONObject("ShogiPlayer");
                            // Family and personal names are joined with no separator. Entries
                            // without ShogiPlayer get "", so any non-empty writer filter drops
                            // them, because indexOf then returns -1.
                            final String writerName = shogi == null ? "" : shogi.getString("family") + shogi.getString("personal");

                            // 投稿者名に検索文字列が含まれなければ無視
                            if (searchCondi.activity != null && writerName.indexOf((String) searchCondi.activity) < 0) {
                                continue;
                            }
                            // 一致した場合、インデックスを格納
                            viewIndexes[cnt2] = (short) i2;
                            cnt2++;
                        }
                        viewCount = cnt2;
                        Log.d("ShogiLog", "Search view_data_n=" + viewCount);
                    } catch (JSONException e) {
                        viewCount = cnt2;
                        Log.d("ShogiLog", "*JSONException " + e);
                        Log.d("ShogiLog", "jsonStr=" + jsonStr);
                    }
                    // リストを設定
                    try {
                        loadFilteredList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The button stays enabled only while a filter shows fewer entries than the
                    // full load.
                    if(viewCount == totalCount){
                        allButton.setEnabled(false);
                    }else {
                        allButton.setEnabled(true);
                    }
                    updateTitle();
                }
            }
        }
    }

    @Override
    public final void onComplete() {
        // Shows the stored subscription expiry when this callback runs. If the expiry is still in
        // the future it also opens the article at columnPosition; an expiry of 0 or a null text
        // does nothing.
        Log.d("ShogiLog", "### onGetSubscriptionComplete ");
        try {
            String expireD = AppPrefs.getSubscriptionExpireText(this);
            final long expireMS = AppPrefs.getSubscriptionExpireLong(this);
            if(expireMS != 0){
                if(expireD != null){
                    String language = Locale.getDefault().getLanguage();	//端末の言語環境を取得
                    Date expireDate = new Date(expireMS);
                    Date nowDate = new Date();
                    // Compares the current time with the expiry in epoch milliseconds; an expired
                    // date shows a dialog instead of opening anything.
                    if (nowDate.before(expireDate)) {
                        Log.d("ShogiLog", "有効");
                        if(language.equals("ja")){
                            Toast.makeText(this, "有効日時：" + expireD, Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(this, "Expire: " + expireD, Toast.LENGTH_LONG).show();
                        }
                        openArticle(columnPosition);	//そのページをオープン
                    }else{
                        Log.d("ShogiLog", "*** 期限切れ");
                        if(language.equals("ja")){
                            AppPrefs.showMessageDialog(this, "期限切れ", expireD + "に期限切れ");
                        }else{
                            AppPrefs.showMessageDialog(this, "Expire", "Expired on " + expireD);
                        }
                    }
                }
            }
        } catch (Exception e) {
            b_2.B(e, "*** onGetSubscriptionComplete ", "ShogiLog");
        }
    }

    //記事を開く
    public final void openArticle(final int position){

        // Column.datの↑位置を保存
        Log.d("ShogiLog", "\n-save_view-");
        // The current viewIndexes are written one per line to "column_view_data" and the chosen
        // index goes to the "ColumnPosition" pref before the article screen starts. Example: a
        // filter matched entries 4 and 9 and row 1 is tapped, so the file is "4\n9\n" and
        // ColumnPosition is 9.
        try{
            final StringBuffer buffer = new StringBuffer();
            for(int i = 0; i < viewCount; i++){
                buffer.append(viewIndexes[i] + "\n");
            }
            Log.d("ShogiLog", "save str=" + buffer);
            AppPrefs.saveFile(this.activity, "column_view_data", buffer.toString());
        }catch(Exception e){
            MiscUtils.logError(e, "save_view ", "ShogiLog");
        }

        //WebView表示画面のオープン
        final Intent newIntent = new Intent(this, ColumnArticleActivity.class);
        AppPrefs.putIntPref(getApplicationContext(), "ColumnPosition", position);
        startActivity(newIntent);
    }

	//カテゴリーを保存
	public final void saveCategories(final String[] categories, final int category_n){

		Log.d("ShogiLog", "\n-save_categories-");
		// Only the first category_n slots are written, one name per line, to "column_category";
		// the rest of the array is ignored.
		try{
			//メモリから読み出したカテゴリーを保存
			final StringBuilder str = new StringBuilder();
			for(int i = 0; i < category_n; i++){
                str.append(categories[i] + "\n");
			}
			Log.d("ShogiLog", "save str=" + str);
            AppPrefs.saveFile(this.activity, "column_category", str.toString());
		}catch(Exception e){
			MiscUtils.logError(e, "save ", "ShogiLog");
		}
	}
	
	//投稿者名リストを保存
	public final void saveWriters(final String[] writers, final int writer_n){

		Log.d("ShogiLog", "\n-save_writers-");
		// Writers are written one per line to "column_writer". An entry without ShogiPlayer adds
		// "" to the list, which appears as an empty line.
		try{
			//メモリから読み出した投稿者名を保存
			final StringBuffer buffer = new StringBuffer();
			for(int i = 0; i < writer_n; i++){
				buffer.append(writers[i] + "\n");
			}
            AppPrefs.saveFile(this.activity, "column_writer", buffer.toString());
		}catch(Exception e){
			MiscUtils.logError(e, "save_writers ", "ShogiLog");
		}
	}

    //リスト設置
    //viewIndexes[] に従いリスト表示
    public final int loadFilteredList() {
        // Returns 0 on success and -1 on a JSONException; other exceptions go to the caller, and
        // every caller here catches them. "total", "count" and "remain" are only logged, but
        // getInt throws if one is missing, so the file must contain all three.
        Log.d("ShogiLog", "-setList- ");
        long savedTime = System.currentTimeMillis();
        String jsonStr = AppPrefs.readFileOrNull(this, "column.dat");	//ロード
        long readFileTime = System.currentTimeMillis();
        long elapsedTime = (readFileTime - savedTime);
        Log.d("ShogiLog", "loadFile " + elapsedTime + "ms");

        try{
            final JSONObject rootObject = new JSONObject(jsonStr);  //全体を串刺してるJsonを作る
            final int generateTime = (int) (System.currentTimeMillis() - savedTime);
            Log.d("ShogiLog", "rootObject生成 " + generateTime + "ms");
            final int total_in = rootObject.getInt("total");
            final int count_in = rootObject.getInt("count");
            final int remain_in = rootObject.getInt("remain");
            Log.d("ShogiLog", "total=" + total_in);
            Log.d("ShogiLog", "count=" + count_in);
            Log.d("ShogiLog", "remain=" + remain_in);

            // 全件解析
            final JSONArray rootList = rootObject.getJSONArray("data");
            final int count2 = rootList.length();
            Log.d("ShogiLog", "count2=" + count2);
            final JSONObject[] rootObject2 = new JSONObject[count2];

			// 指定されたインデックスのみリスト表示
            final ArrayList<StringPair3> listItems = new ArrayList<StringPair3>();
            // An empty filter result shows one placeholder row with an empty name and the
            // not-found text.
            if(viewCount == ZERO){
                final String search_not_found = getString(R.string.search_not_found);
                listItems.add(new StringPair3("", search_not_found));
            }else{
                for (int i = ZERO; i < viewCount; i++) {
                    // The short index is widened to int, so the row at i shows data entry
                    // viewIndexes[i].
                    rootObject2[i] = rootList.getJSONObject(viewIndexes[i]);
                    final JSONObject article2 = rootObject2[i].getJSONObject("Article");
                    final String title = article2.getString("title");
                    final String start_date = article2.getString("start_date");
                    // Keeps the first 11 characters of start_date; a shorter string throws
                    // StringIndexOutOfBoundsException, which goes to the caller.
                    final String date = start_date.substring(0, 11);
                    final JSONObject article3 = rootObject2[i].getJSONObject("ArticleCategory");
                    final String categoryName = article3.getString("name");
                    String familyName = "";
                    String personalName = "";
                    if(rootObject2[i].has("ShogiPlayer")){
                        final JSONObject shogiPlayer = rootObject2[i].getJSONObject("ShogiPlayer");
                        familyName = shogiPlayer.getString("family");
                        personalName = shogiPlayer.getString("personal");
                    }
                    // Row label: date, a space, category, a full-width colon, then family and
                    // personal name.
                    final String name = date + " " + categoryName + "：" + familyName + personalName;
                    listItems.add(new StringPair3(name, title));
                }
            }

            final BlogListAdapter listAdapter
                    = new BlogListAdapter(ColumnActivity.this, listItems);
            // A new adapter is set on every call, replacing the rows shown before.
            listView.setAdapter(listAdapter);

            // 経過時間の表示
            final int elapsedTime2 = (int) (System.currentTimeMillis() - savedTime);
            Log.d("ShogiLog", "load " + elapsedTime2 + "ms");

        }catch(JSONException e){
            //JSONデータ作成処理に失敗した場合の処理
            Log.e("ShogiLog", "*JSONException " + e);
            Log.d("ShogiLog", "jsonStr=" + jsonStr);
            return -1;
        }
        return 0;
    }

    //リスト設置
    public final int loadAllList() {
        Log.d("ShogiLog", "---setListAll ");
        // The counts are reset first, so after a JSONException both stay 0 and the filtered list
        // shows only the not-found row.
        viewCount = 0;
        totalCount = 0;
        long savedTime = System.currentTimeMillis();

        String[] categories;
        String[] writers;
        int category_n = 0;
        int writer_n = 0;

        String jsonStr = AppPrefs.readFileOrNull(this, "column.dat");	//ロード
        long readFileTime = System.currentTimeMillis();
        long elapsedTime = (readFileTime - savedTime);
        Log.d("ShogiLog", "loadFile " + elapsedTime + "ms");

        try{
            final JSONObject rootObject = new JSONObject(jsonStr);  //全体を串刺してるJsonを作る
            final int generateTime = (int) (System.currentTimeMillis() - savedTime);
            Log.d("ShogiLog", "rootObject生成 " + generateTime + "ms");
            final int total_in = rootObject.getInt("total");
            final int count_in = rootObject.getInt("count");
            final int remain_in = rootObject.getInt("remain");
            Log.d("ShogiLog", "total=" + total_in);
            Log.d("ShogiLog", "count=" + count_in);
            Log.d("ShogiLog", "remain=" + remain_in);

            // 全件解析
            final JSONArray rootList = rootObject.getJSONArray("data");
            final int count2 = rootList.length();
            Log.d("ShogiLog", "count2=" + count2);
            categories = new String[count2];
            writers = new String[count2];
            // viewIndexes becomes the identity mapping 0..count2-1, so the full list and
            // loadFilteredList show the same rows.
            this.viewCount = count2;	//全件表示のため両者同じ
            for(int i = ZERO; i < viewCount; i++){	//検索用インデックス作成、全件
                viewIndexes[i] = (short)i;
            }
            this.totalCount = count2;

            final JSONObject[] rootObject2 = new JSONObject[count2];

            // 全件解析
            final ArrayList<StringPair3> listItems = new ArrayList<StringPair3>();
            for (int i = ZERO; i < count2; i++) {
                rootObject2[i] = rootList.getJSONObject(i);
                final JSONObject article2 = rootObject2[i].getJSONObject("Article");
                final String title = article2.getString("title");
                final String start_date = article2.getString("start_date");
                final String date = start_date.substring(0, 11);
                final JSONObject article3 = rootObject2[i].getJSONObject("ArticleCategory");
                final String categoryName = article3.getString("name");
                String familyName = "";
                String personalName = "";
                if(rootObject2[i].has("ShogiPlayer")){
                    final JSONObject shogiPlayer = rootObject2[i].getJSONObject("ShogiPlayer");
                    familyName = shogiPlayer.getString("family");
                    personalName = shogiPlayer.getString("personal");
                }
                final String writerName = familyName + personalName;
                final String name = date + " " + categoryName + "：" + familyName + personalName;
                listItems.add(new StringPair3(name, title));

                // カテゴリーリストに無ければ追加
                boolean flag2 = false;
                // This is a linear scan for duplicates that keeps first-seen order. There is room
                // for one distinct category and one distinct writer per entry.
                for (int j = ZERO; j < category_n; j++) {
                    if (categoryName.equals(categories[j])) {
                        flag2 = true;
                        break;
                    }
                }
                // Example: categories A, B, A give the list [A, B] with category_n 2; writers are
                // collected the same way.
                if (flag2 == false) {
                    categories[category_n] = categoryName;
                    category_n++;
                }

                // 投稿者リストに無ければ追加
                boolean flag3 = false;
                for (int j = ZERO; j < writer_n; j++) {
                    if (writerName.equals(writers[j])) {
                        flag3 = true;
                        break;
                    }
                }
                if (flag3 == false) {
                    writers[writer_n] = writerName;
                    writer_n++;
                }
            }
            Log.d("ShogiLog", "category_n=" + category_n);
            // Both lists are written only on a full load, so they cover every entry in the file
            // and not just the current filter.
            saveCategories(categories, category_n);
            Log.d("ShogiLog", "writer_n=" + writer_n);
            saveWriters(writers, writer_n);

            final BlogListAdapter listAdapter
                    = new BlogListAdapter(ColumnActivity.this, listItems);
            listView.setAdapter(listAdapter);

            // 経過時間の表示
            final int elapsedTime2 = (int) (System.currentTimeMillis() - savedTime);
            Log.d("ShogiLog", "load " + elapsedTime2 + "ms");

            // タイトル変更
            updateTitle();

        }catch(JSONException e){
            //JSONデータ作成処理に失敗した場合の処理
            Log.d("ShogiLog", "*JSONException " + e);
            Log.d("ShogiLog", "jsonStr=" + jsonStr);
            return -1; // error
        }
        return 0;	// OK
    }

    public final void updateTitle() {
        String titleSuffix = "";
        // Example: 12 of 40 shown gives "Column 12 / 40", or "コラム 12 / 40" when the language is
        // Japanese; an unfiltered 40 gives "Column 40". The empty str appends nothing.
        if(viewCount != totalCount) {
            if (language.equals("ja")){
                titleSuffix = "コラム " + viewCount + " / ";
                final String str = "";
                titleSuffix = titleSuffix + totalCount + str;
            } else {
                titleSuffix = "Column " + viewCount + " / ";
                final String str = "";
                titleSuffix = titleSuffix + totalCount + str;
            }
        }else{
            if (language.equals("ja")) {
                titleSuffix = "コラム ";
                final String str = "";
                titleSuffix = titleSuffix + totalCount + str;
            } else {
                titleSuffix = "Column ";
                final String str = "";
                titleSuffix = titleSuffix + totalCount + str;
            }
        }
        this.setTitle(titleSuffix);
    }


	//ボタンクリック処理
	@Override
	public final void onClick(View v) {
		// Each branch compares the clicked view by identity, so clicks from other views fall
		// through all three tests.
		if (v == searchButton) {
			AppPrefs.logFirebaseSelectContent(this, "コラム検索");
			Intent intent = new Intent(ColumnActivity.this, ColumnSearchActivity.class);
			startActivityForResult(intent, 0);
		}
		if (v == allButton) {
            try {
                // loadAllList reports JSON errors by returning -1, not by throwing. In that case
                // the button is still disabled, and only a thrown exception skips the lines below.
                loadAllList();
            } catch (Exception e) {
                b_2.s(e, "*Exception ", "ShogiLog");
                return;
            }
            allButton.setEnabled(false);
            updateTitle();
		}
		if (v == updateButton) {
			// Clearing ColumnUpdate makes every later onCreate take the first branch until
			// updateColumns(false) stores a new time.
			AppPrefs.putLongPref(getApplicationContext(), "ColumnUpdate", 0L);
			updateColumns(true);
		}
	}

	//コラムの更新 ///
	public final void updateColumns(final boolean isDialog) {
		Log.d("ShogiLog", "---Update---" + isDialog);
		// シンクを実行
		SyncTask syncTask = new SyncTask(this, 5);
		// The sync starts before the isDialog check, so both modes start it.
		syncTask.execute();

		// With isDialog true the list is not reloaded and ColumnUpdate is not written.
		if (isDialog) return;

		try {
			int result = loadAllList();

			// On success the current time is stored, so a later onCreate on the same day only
			// loads the file. On failure 0 is stored, so the next onCreate starts the sync again.
			if (result == 0) {
				//更新日時を保存
				final long updateTime = new Date().getTime();
				AppPrefs.putLongPref(getApplicationContext(), "ColumnUpdate", updateTime);
                AppPrefs.putLongPref(getApplicationContext(), "column_max", this.columnMax);
			} else {
				AppPrefs.putLongPref(getApplicationContext(), "ColumnUpdate", 0L);
			}
		} catch (Exception e) {
			b_2.s(e, "httpColumn ", "ShogiLog");
		}
	}

	//メニュー
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		Log.d("ShogiLog", "onCreateOptionsMenu");
		// Item ids 1, 2 and 3 are the cases handled in onOptionsItemSelected.
		menu.add(Menu.NONE, 1, 0, R.string.menu_update)
		.setIcon(R.drawable.ic_menu_refresh);
		menu.add(Menu.NONE, 2, 0, R.string.menu_update_complate)
		.setIcon(R.drawable.ic_menu_refresh);
		menu.add(Menu.NONE, 3, 0, R.string.menu_top)
        .setIcon(R.drawable.ic_menu_home);
		return true;
	}

	// メニュー選択
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:	//ActionBarの戻るボタン
			finish();	//戻る
			return true;
		case 1:
			// Item 1 syncs and reloads the current file right away. Item 2 clears the timestamp
			// and syncs without reloading, the same as the update button.
			updateColumns(false);
			return true;
		case 2:
			AppPrefs.putLongPref(getApplicationContext(), "ColumnUpdate", 0L);
			updateColumns(true);
			return true;
		case 3:
            final Intent newIntent = new Intent(this, GamesActivity3.class);
            // CLEAR_TOP returns to an existing GamesActivity3 and closes the screens above it,
            // including this one.
            newIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP );
			startActivity(newIntent);
			return true;

		}
		// Unknown ids also return true, so the selection counts as handled here.
		return true;
	}

}
