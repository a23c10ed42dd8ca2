/*
 * Shows a game's AI score history as a graph on a white full-screen layout. onCreate reads the
 * "game_id" and "move_no" string extras, loads that game's record from the local cache into kifu,
 * board and startBoard through GameListController, and loads the game's AiData. It then builds one
 * KeiseiGraphView from kifu, aiData and moveNo. Loading has to happen before that view is built,
 * because the view receives the filled objects. The title is Japanese only when the locale
 * language is "ja". The action bar's up arrow closes the screen.
 */
package com.obtevo.shogilive.sub2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class KeiseiGraphActivity extends AppCompatActivity {
	/**
	 * Two-letter language code of the default locale, read once in onCreate; any value other than
	 * "ja" gets the English title.
	 */
	public String language;
	
	/**
	 * Width and height of the default display, taken once in onCreate.
	 */
	public int screenWidth;
	public int screenHeight;
	
	public FrameLayout rootLayout;

	/**
	 * Stays 0 when the "game_id" extra is absent, and 0 is then used for both the cache lookup and
	 * AiData.
	 */
	public int gameId;
	/**
	 * Stays 0 when the "move_no" extra is absent; the graph view receives it unchanged.
	 */
	public int moveNo;

	/**
	 * Filled together with startBoard and kifu by GameListController.loadFile; they stay in their
	 * initial state when the game isn't cached.
	 */
	public final Board board = new Board();
	public final Board startBoard = new Board();
	
	public final Kifu kifu = new Kifu();
	
	/**
	 * Stays null if the AiData constructor throws, and the graph view is then given null.
	 */
	public AiData aiData;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("K", "* KeiseiGraphActivity onCreate  ");

		// FrameLayoutを作成
		rootLayout = new FrameLayout(this);
		rootLayout.setBackgroundColor(Color.rgb(255, 255, 255));
		setContentView(rootLayout);

		// 画面サイズの取得
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		Log.d("K", "width=" + screenWidth + " height=" + screenHeight);

		// アクションバーの設定
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		else {
			Log.e("K", "*** PreferenceActivity2 actionBar = null");
		}

		// 言語
		Locale locale = Locale.getDefault();
		language = locale.getLanguage(); // "ja" or その他(これは英語)
		Log.d("K", "Language=" + language);

		// ゲームIDが渡された？
		Intent intent = getIntent();

		String game_id_str = intent.getStringExtra("game_id");
		if (game_id_str != null) {
			// A non-numeric extra makes parseInt throw NumberFormatException, which isn't caught
			// here.
			gameId = Integer.parseInt(game_id_str);
			Log.d("K", "game_id=" + gameId);
		}
		else {
			Log.d("K", "*** game_id_str == null");
		}
		String move_no_str = intent.getStringExtra("move_no");
		if (move_no_str != null) {
			moveNo = Integer.parseInt(move_no_str);
			Log.d("K", "move_no=" + moveNo);
		}
		else {
			Log.d("K", "*** move_no_str == null");
		}

		// KIFU
		try {
			// 指定された棋譜がキャッシュにあれば読み込む
        	KifuCache2 cache = new KifuCache2(0, false);
        	cache.load(this);
        	// indexOf gives a negative value when the game id has no cache entry.
        	int index = cache.indexOf(gameId);
        	// A game missing from the cache leaves kifu empty and the graph is drawn from
        	// no moves.
        	if (index >= 0) {
            	// The cached record file is named after the game id, e.g. game 1234 loads
            	// "1234.kif".
            	String fn = gameId + ".kif";
        		Log.d("K", "キャッシュあり " + fn);
        		
        		GameListController controller = new GameListController(kifu, board, startBoard);
            	controller.loadFile(this, fn);
        	}
		} catch (Exception e) {
			Log.d("K", "*** error " + e.getMessage());
			e.printStackTrace();
		}
		
		// 共通
		AppPrefs.loadRomaji(this);

		// AI 情報ファイル
		try {
            // Assigned before load, so a failing load leaves a non-null, possibly partly filled
            // object.
            aiData = new AiData(gameId);
            aiData.load(this);
        } catch (Exception e) {
            Log.d("K", "*** ai_data "+e);
            e.printStackTrace();
        }

		// グラフを作成・登録
		KeiseiGraphView graphView = new KeiseiGraphView(this, this, kifu, aiData, moveNo);
		rootLayout.addView(graphView);

		// タイトル表示
		if (language.equals("ja")) {
			setTitle("AI 勝率推移グラフ");
		}
		else {
			setTitle("AI Score History");
		}
	}
	
    // 戻るボタン押下―＞Activity終了
	@Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item is the up arrow enabled in onCreate; every other item goes to the
        // superclass.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

}
