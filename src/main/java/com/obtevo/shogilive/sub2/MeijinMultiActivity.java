/*
 * Shows every game from the day's game list as its own live board, arranged in one scrolling view.
 * onCreate reads the list, fills the gameSlots array with each game and a shown flag, cuts the
 * piece images, and builds a white ScrollView holding a FrameLayout. addShogis then rebuilds one
 * ShogiView per shown slot and calls layoutShogis, which places each board and sizes the scroll
 * area from the board size mode. The options menu changes the size mode, the order and which games
 * are shown, and each change ends in addShogis. onPause and onResume stop and restart every
 * board's timers.
 */
package com.obtevo.shogilive.sub2;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.y0_2;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import util.StringUtils;

// 「本日の対局一覧」
public class MeijinMultiActivity extends AppCompatActivity {
    public static final int BOARD_MODE_COLUMNS = 0; // 2台/行で並べる表示モード
    /**
     * Filled in onCreate from "meijin_today_game_list.txt"; its count is the game total shown in
     * the title and the bound of the refresh, resume and show-dialog loops.
     */
    public final GameRecordList gameList = new GameRecordList(100);
    /**
     * Copied from gameList.count once in onCreate; every loop over shogiViews and gameSlots stops
     * here.
     */
    public int gameCount;
    /**
     * Indexed by slot, not by shown position; a slot stays null until addShogis first builds a
     * board for it.
     */
    public ShogiView[] shogiViews;
    /**
     * Parallel to shogiViews: each slot's s field holds the slot's GameFile (or null) and its r
     * field decides whether addShogis and layoutShogis include the slot.
     */
    public y0_2[] gameSlots;
    public FrameLayout boardContainer; // 盤、コメントなど全要素を格納するコンテナー
    public ScrollView scrollView;
    /**
     * Read once in onCreate; all board, comment and margin heights are scaled from screenWidth
     * against a 1080-pixel reference.
     */
    public int screenWidth, screenHeight;
    public boolean imageBoardFlag = false; // 盤面が画像
    public Bitmap boardBackground; // 模様板用
    /**
     * First index is side 0 or 1; second is the piece number, with the promoted form of piece n
     * stored at n + 8.
     */
    public final Bitmap[/*敵味方*/][/*種類*/] pieceBitmaps = new Bitmap[2][16];

    public final DisplayMetrics dm = new DisplayMetrics();
    public String language; // 言語コード
    public View contentLayout; // スクロールの高さを確保するビュー
    /**
     * 0 puts two boards per row, 1 puts one board per row at 70% width, 2 puts one full-width
     * board per row with every height doubled.
     */
    public int boardSizeMode; // 盤と駒台のサイズ
    /**
     * Count of slots whose r flag is true; the title and the scroll height use it, so it must be
     * recounted whenever the flags change.
     */
    public int shownCount; // 表示している対局数


    // 盤と駒台のサイズを選ぶダイアログ
    public AlertDialog sizeDialog = null;
    // 対局の表示順を選ぶダイアログ
    public AlertDialog orderDialog = null;

    // 並び替えダイアログで選んだ移動の向き 0:上 1:下
    public int orderDirection = 0;

    // すべての将棋ビューをリフレッシュする
    public static void refreshAllShogis(MeijinMultiActivity a) {
        // Loops to gameList.count rather than gameCount; both come from the same list in onCreate,
        // so they match unless the list changes later.
        final int game_n = a.gameList.count;
        for (int i = 0; i < game_n; i++) {
            ShogiView shogiView = a.shogiViews[i];
            if (shogiView == null) {
                androidx.activity.b_2.r(i, "*** shogiView[", "] == null", "Kakinoki");
            } else {
                shogiView.invalidate();
            }
        }
    }

    // すべての将棋ビューを ScrollViewの中の parent_layout に配置する。
    // 無ければ、新たに配置する
    // すでに配置してあったら、最初に削除する
    public final void addShogis() {
        // Works in three passes: detach every existing board with its text views, build fresh
        // boards for the shown slots, then add their title and rate views and lay everything out.
        androidx.activity.b_2.w(new StringBuilder("=== addShogis show_game_n="), shownCount, "Kakinoki");
        for (int i = 0; i < gameCount; i++) {
            if (shogiViews[i] == null) // すべては生成されていない
                continue;
            // Timers are stopped before detaching so a replaced board no longer redraws or reloads
            // once it is off screen.
            shogiViews[i].stopReplayTimer();
            shogiViews[i].stopUpdateTimer();
            ViewGroup parent = (ViewGroup) shogiViews[i].getParent();
            // A built board with no parent was never attached, so there is nothing to remove from
            // boardContainer.
            if (parent != null) {
                boardContainer.removeView(shogiViews[i].commentContainer);
                boardContainer.removeView(shogiViews[i].commentView);
                boardContainer.removeView(shogiViews[i].leftRateView);
                boardContainer.removeView(shogiViews[i].rightRateView);
                boardContainer.removeView(shogiViews[i].titleView);
                boardContainer.removeView(shogiViews[i]);
            } else
                androidx.activity.b_2.r(i, "*** i=", " parent== null", "Kakinoki");
        }
        int shownIndex = 0; // 表示する盤の通し番号
        // shownIndex numbers the shown games only, so the third shown game gets shownIndex 2
        // whatever its slot. A hidden slot keeps its previous, detached view in shogiViews, so
        // onPause, onResume and onDestroy still reach it.
        for (int i = 0; i < gameCount; i++) {
            if (!gameSlots[i].r) continue;
            GameFile info = (GameFile) gameSlots[i].s;
            if (info == null) {
                Log.d("Kakinoki", "*** info == null");
                continue;
            }
            // The old board's sound pool is released before its slot is overwritten, since nothing
            // else keeps a reference to release it later.
            if (shogiViews[i] != null)
                shogiViews[i].soundPool.release();
            // shownIndex, not i, is passed, so the board's position number counts only shown
            // games.
            shogiViews[i] = new ShogiView
                    (null, this, this, info, shownIndex, info.path);
            boardContainer.addView(shogiViews[i]);
            shownIndex++;
        }
        // Title and rate views are added only after every board, so FrameLayout draws them on top
        // of all the boards.
        for (int i = 0; i < gameCount; i++) {
            if (!gameSlots[i].r) continue;
            if (shogiViews[i] == null) {
                Log.d("Kakinoki", "*** shogiView[i] == null");
                continue;
            }
            boardContainer.addView(shogiViews[i].titleView);
            boardContainer.addView(shogiViews[i].leftRateView);
            boardContainer.addView(shogiViews[i].rightRateView);
        }
        // Positions depend on the new views existing, so layout must follow the rebuild; the title
        // then reflects the current shownCount.
        layoutShogis();
        updateTitle();
    }


    // 全ての対局の位置を計算してひとつのスクロールビュー上に載せる
    public final void layoutShogis() {
        // Both heights depend only on screenWidth and boardSizeMode, so they are computed once for
        // the whole pass.
        final int shogi_height = getShogiHeight();
        final int comment_height = getCommentHeight(boardSizeMode);
        int k = 0; // 表示されたviewのカウント
        for (int i = 0; i < gameCount; i++) {
            if (!gameSlots[i].r) continue;
            // A null board ends the whole pass, so shown boards after it keep whatever position
            // and size they had before.
            if (shogiViews[i] == null) {
                androidx.activity.b_2.r(i, "*** shogiView[", "] == null", "Kakinoki");
                break;
            }

            shogiViews[i].viewHeight = shogi_height;
            shogiViews[i].commentHeight = comment_height;
            // k counts shown boards only. In two-per-row mode with screenWidth 1080, shown board k
            // = 3 gets x = 540 and row 3 / 2 = 1, so y = one board height.
            if (boardSizeMode == 0) { // 2台/行
                if (k % 2 == 0)
                    shogiViews[i].setViewX(0);
                else
                    shogiViews[i].setViewX(screenWidth / 2);

                shogiViews[i].viewWidth = screenWidth / 2;
                final int i2 = k / 2;
                shogiViews[i].setViewY(shogi_height * i2);
                Log.d("Kakinoki", "# changeSize i=" + i + " j=" + k + " i2=" + i2);
                // The view's own height leaves out the comment band, which is part of shogi_height
                // but drawn outside the board view.
                shogiViews[i].setLayoutParams(new FrameLayout.LayoutParams
                        (screenWidth / 2, shogi_height - comment_height));

            }
            else if (boardSizeMode == 1) { // 1台/行
                // For screenWidth 1080 the board is 756 wide and x = 162, which centres it; an
                // image board instead takes the full 1080 width from x = 0.
                shogiViews[i].viewWidth = (int) (screenWidth * 0.7f);
                int x = (int) (screenWidth * 0.3f / 2);
                int w = shogiViews[i].viewWidth; // パネルの横幅
                if (imageBoardFlag) {
                    shogiViews[i].viewWidth = screenWidth;
                    x = 0;
                    w = screenWidth;
                }
                shogiViews[i].setViewX(x);
                shogiViews[i].setViewY(k * shogi_height);
                shogiViews[i].setLayoutParams(
                        new FrameLayout.LayoutParams(w, shogi_height - comment_height));
                shogiViews[i].viewHeight = shogi_height;
            } else { // 1台/行 大きい盤
                shogiViews[i].viewWidth = screenWidth;
                shogiViews[i].setViewX(0);
                shogiViews[i].setViewY(k * shogi_height);
                shogiViews[i].setLayoutParams
                        (new FrameLayout.LayoutParams(screenWidth, shogi_height - comment_height));
                shogiViews[i].viewHeight = shogi_height;
            }
            // Called only after viewWidth, viewHeight and commentHeight are set, since the board
            // sizes itself from them.
            shogiViews[i].setSize();
            shogiViews[i].invalidate(); // リフレッシュ
            k++;
        }// for

        int j;
        // Rows are shownCount halved and rounded up in two-per-row mode: 5 shown games need 3
        // rows, 4 need 2.
        if (boardSizeMode == 0) { // 2台/行
            j = shownCount;
            if ((j % 2) != 0) // 2つ並びにするので割り算の端数は切上げ
                j = j / 2 + 1;
            else
                j = j / 2;
        } else // 1台/行
            j = shownCount;
        // Two extra comment heights are added below the last row. With screenWidth 1080, mode 0
        // and 5 shown games: 580 × 3 + 80 × 2 = 1900 pixels.
        int scroll_height = shogi_height * j + comment_height * 2;
        androidx.activity.b_2.t("### scroll_height=", scroll_height, "Kakinoki");
        // contentLayout is the child of the inflated layout; its height is what gives the
        // ScrollView something to scroll.
        this.contentLayout.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scroll_height));
    }

    public final int getCommentHeight(int sizeMode) {
        // Base is 80 pixels at a 1080 width, times 1.4 in mode 1 and 2 in mode 2; for width 1080
        // that gives 80, 112 or 160.
        float comment_height = this.screenWidth / 1080.0f * 80.0f;

        if (sizeMode == 1)
            comment_height *= 1.4f;
        else if (sizeMode == 2)
            comment_height *= 2;
        Log.d("Kakinoki", "### comment_height=" + comment_height);
        return (int) comment_height;
    }

    public final int getShogiHeight() {
        // Board area plus comment and margin. For width 1080: mode 0 is 460 + 80 + 40 = 580, mode
        // 1 is 644 + 112 + 56 = 812, mode 2 is 920 + 160 + 80 = 1160.
        float shogi_height = this.screenWidth / 1080.0f * 460.0f;

        if (boardSizeMode == 1)
            shogi_height *= 1.4f;
        else if (boardSizeMode == 2)
            shogi_height *= 2;
        float margin_height = getMarginHeight(this.boardSizeMode);
        float comment_height = getCommentHeight(boardSizeMode);
        shogi_height += comment_height + margin_height;
        Log.d("Kakinoki", "### shogi_height=" + shogi_height);
        return (int) shogi_height;
    }


    public final int getMarginHeight(int sizeMode) {
        // Same scaling as the comment band: 40 pixels at width 1080, times 1.4 or 2 for modes 1
        // and 2.
        float r = (float) this.screenWidth / 1080.0f;
        float d = 40;
        float margin_height = r * d;
        if (sizeMode == 1)
            margin_height *= 1.4f;
        else if (sizeMode == 2)
            margin_height *= 2;
        return (int) margin_height;
    }


    // アクションバーのタイトル設定
    public final void updateTitle() {
        // Any non-"ja" language gets the English title. With 3 of 8 games shown the title reads
        // "本日の対局一覧 3/8"; with all shown it gives only the game total.
        boolean ja = language.equals("ja");
        if (shownCount != gameCount) {
            if (ja)
                setTitle("本日の対局一覧 " + shownCount + "/" + gameCount);
            else
                setTitle("Today's All Games " + shownCount + "/" + gameCount);
        } else {
            if (ja)
                setTitle("本日の対局一覧 " + gameList.count + "局");
            else
                setTitle("Today's All Games " + gameList.count + "Games");
        }
    }


    // 表示順設定ダイアログ
    public final void showOrderDialog() {
        Log.d("Kakinoki", "showOrderDialog ");
        final LayoutInflater inflater = LayoutInflater.from(this);
        // The list rows come from every slot that has a GameFile, in slot order, including hidden
        // games, which carry a hidden mark.
        final View view = inflater.inflate(R.layout.dialog_multi_order, null);
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < gameCount; i++) {
            GameFile info = (GameFile) gameSlots[i].s;
            if (info == null) continue;
            String n;
            // Japanese labels start with the slot number (i + 1) and join family name, given name
            // and title; romanised labels have no number and use the rank form only when either
            // player has a title.
            if (!AppPrefs.romanizeNames) {
                n = (i + 1) + " "
                        + info.family1 + info.name1 + info.title1
                        + " ─ "
                        + info.family2 + info.name2 + info.title2;
                if (!gameSlots[i].r)
                    n = StringUtils.concat(n, "（非表示）");
            } else { // ローマ字表記
                if (info.title1.isEmpty() && info.title2.isEmpty())
                    n = AppPrefs.romanizeName(info.family1 + info.name1)
                            + " - "
                            + AppPrefs.romanizeName(info.family2 + info.name2);
                else {
                    StringBuilder sb = new StringBuilder();
                    MiscUtils.appendEncoded(new StringBuilder().append(info.family1), info.name1, sb, " ");
                    sb.append(AppPrefs.romanizeRank(info.title1));
                    sb.append(" - ");
                    MiscUtils.appendEncoded(new StringBuilder().append(info.family2), info.name2, sb, " ");
                    n = sb.append(AppPrefs.romanizeRank(info.title2)).toString();
                }
                if (!gameSlots[i].r)
                    n = StringUtils.concat(n, "（HIDE）");
            }
            list.add(n);
        }

        ListView listView = view.findViewById(R.id.list_view);
        ArrayAdapter<String> adapter = new ArrayAdapter<>
                (this, android.R.layout.simple_list_item_1, list);
        listView.setAdapter(adapter);

        // 選んだ項目をラジオボタンの向きに移動する
        listView.setOnItemClickListener(new MeijinItemClickListener(this, 1));

        // ラジオボタンをクリックしたら、追加ボタンの表示を替える
        RadioGroup radioGroup = view.findViewById(R.id.radiogroup);
        radioGroup.check(R.id.radioButtonUp);
        // The radio choice only sets orderDirection and the insert button's label; the item click
        // listener reads the direction when moving a game.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            final Button b1 = view.findViewById(R.id.button_insert);
            if (checkedId == R.id.radioButtonUp) {
                b1.setText("↑\n上に\n追加");
                orderDirection = 0;
            } else {
                b1.setText("↓\n下に\n追加");
                orderDirection = 1;
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // OK rebuilds every board from the current gameSlots order; no other reordering step runs
        // here.
        orderDialog = builder
                .setIcon(R.drawable.icon)
                .setTitle(R.string.dialog_multi_oder_title)
                .setView(view)
                .setPositiveButton("OK", (dialog, which) -> {
                    // 表示順を反映して盤を並べ直す
                    addShogis();
                })
                .create();
        // Cancelling resets the direction to up. OK keeps it and rebuilds the boards.
        orderDialog.setOnCancelListener(dialog -> orderDirection = 0);
        orderDialog.show();
    }



    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Local alias read before super.onCreate; gameList is a final field built with the object,
        // so it already exists.
        final GameRecordList list = this.gameList;
        super.onCreate(savedInstanceState);
        Log.d("Kakinoki", "MeijinMultiActivity onCreate --------------");
        this.language = Locale.getDefault().getLanguage();
        // 本日の対局一覧　戻るボタンを付ける
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        else
            Log.e("Kakinoki", "*** actionBar = null");

        // 盤の種類の選択を取得
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Remembered so onResume can tell whether the preference screen switched the board style
        // and a rebuild is needed.
        imageBoardFlag = pref.getBoolean("multi_pref_board_checkbox", false);
        Log.d("Kakinoki", "image_board_flg=" + imageBoardFlag);

        // Displayの幅を取得
        Log.d("Kakinoki", "MODEL='" + Build.MODEL + "'");
        final WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Pixel size of the default display, used as the width base for every board size.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        Log.d("Kakinoki", androidx.activity.b_2.p(new StringBuilder("width="), screenWidth, "Kakinoki", "height=")
                .append(screenHeight).toString());

        Display d = wm.getDefaultDisplay();
        // 画面サイズを取得する
        d.getMetrics(dm);
        Log.d("Kakinoki", "density=" + dm.density);
        Log.d("Kakinoki", "densityDpi=" + dm.densityDpi);
        Date curDate = new Date(0);
        // 対局リストを読み込む
        try {
            // Any exception is caught and logged, so the screen still opens with whatever count
            // the list holds, possibly zero games.
            list.persistRanks(this);
            list.load(this, "meijin_today_game_list.txt");
            curDate = new Date(list.lastUpdate + 30 * 60 * 1000L);
        } catch (Exception e) {
            androidx.activity.b_2.s(e, "*** gameList.load", "Kakinoki");
        }

        // 対局数を調べる
        gameCount = 0;
        if (list != null)
            gameCount = list.count;

        // Every loop indexes these arrays by slot up to gameCount, so they hold at least
        // gameCount slots. Slots past gameCount keep s null and r true.
        shogiViews = new ShogiView[Math.max(50, gameCount)]; // 最大数まで確保しておく
        gameSlots = new y0_2[shogiViews.length];
        for (int ii = 0; ii < shogiViews.length; ii++) {
            y0_2 slot = new y0_2(0);
            slot.s = null;
            slot.r = true;
            gameSlots[ii] = slot;
        }

        final Resources res = getResources();

        // 木目の模様板  RGB_565にすればメモリ消費は半分になる
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // RGB_565 has no alpha channel and uses two bytes per pixel, half of ARGB_8888.
        boardBackground = BitmapFactory.decodeResource(res, R.drawable.ban, options);

        // 駒画像は横8個 x 縦4段
        final Bitmap bmpPiece = BitmapFactory.decodeResource(res, R.drawable.piece_kansen_w1440);
        final int pieceSetW = bmpPiece.getWidth(); // 駒セットの幅
        final int pieceSetH = bmpPiece.getHeight(); // 駒４セット分の高さ
        final int piece_w = pieceSetW / 8; // 駒ひとつの幅
        final int piece_h = pieceSetH / 4; // 駒ひとつの高さ
        Log.d("Kakinoki", "### ---load_piece piece_w=" + pieceSetW + " piece_h=" + pieceSetH);
        androidx.activity.b_2.q(piece_w, piece_h, "w=", " h=", "Kakinoki");
        for (int x = 0; x < 8; x++) {
            // Columns map to piece numbers in reverse, with column 0 wrapped to 0: columns 0 to 7
            // give 0, 7, 6, 5, 4, 3, 2, 1.
            int index = 8 - x;
            if (index == 8) index = 0;
            Bitmap bmp = Bitmap.createBitmap(bmpPiece, x * piece_w, 0, piece_w, piece_h);
            pieceBitmaps[0][index] = bmp;
            pieceBitmaps[1][index] = Bitmap.createBitmap(bmpPiece, x * piece_w, piece_h * 2, piece_w, piece_h);
            // Column 3 maps to piece 5, so entry 13 of each side's array is never filled.
            if (index != 5) { // 5番には成り駒が無い
                index += 8;
                if (index == 16) index = 8;
                pieceBitmaps[0][index] = Bitmap.createBitmap(bmpPiece, x * piece_w, piece_h, piece_w, piece_h);
                pieceBitmaps[1][index] = Bitmap.createBitmap(bmpPiece, x * piece_w, piece_h * 3, piece_w, piece_h);
            }
        }

        GameFile info;
        // Every slot up to gameCount takes its game and starts shown, so all games are visible on
        // first open.
        for (int i = 0; i < gameCount; i++) {
            info = null;
            if (list != null && i < list.count)
                info = list.getGame(i);
            if (info == null) {
                Log.d("Kakinoki", "*** showAll info == null");
            }
            gameSlots[i].s = info;
            gameSlots[i].r = true;
        }
        this.shownCount = gameCount;
        updateTitle();

        final LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // The inflated root is a ScrollView; contentLayout is then replaced by its child
        // R.id.view, whose height sets the scroll extent.
        this.contentLayout = (inflater.inflate(R.layout.activity_multi, null, false));
        final ScrollView parent_layout = (ScrollView) this.contentLayout;
        this.contentLayout = parent_layout.findViewById(R.id.view);
        // -1 means no stored choice: a single game gets the large board (mode 2), more games get
        // one board per row (mode 1).
        this.boardSizeMode = pref.getInt("MultiBoardSize", -1);
        if (this.boardSizeMode < 0) { // デフォルト
            if (gameCount <= 1)
                this.boardSizeMode = 2;
            else
                this.boardSizeMode = 1;
        }
        // This first height counts rows without rounding up or the extra comment space; addShogis
        // at the end of onCreate replaces it through layoutShogis.
        final int shogi_height = getShogiHeight();
        int height;
        if (boardSizeMode == MeijinMultiActivity.BOARD_MODE_COLUMNS) // 2台/行
            height = gameCount * shogi_height / 2; // 切り捨て OK
        else // 1台/行
            height = gameCount * shogi_height;
        androidx.activity.b_2.t("### scroll_height=", height, "Kakinoki");
        this.contentLayout.setLayoutParams
                (new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        this.boardContainer = new FrameLayout(this); // すべてのビューを格納するコンテナー
        boardContainer.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // スクロールビュー 背景は白
        scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.setBackgroundColor(Color.rgb(255, 255, 255));
        // Fill viewport stretches the content to at least the screen height when the boards are
        // shorter than the screen.
        scrollView.setFillViewport(true);
        // The container must already sit inside the ScrollView before addShogis adds boards to it
        // and sets the scroll height.
        this.setContentView(scrollView);
        scrollView.addView(boardContainer);
        this.boardContainer.addView(parent_layout);
        this.addShogis(); // 最後にスクロールビューに張り付ける

        // Android 15 以降はシステムバーの分だけ余白を取る
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // The whole decor view is padded by the system bar insets, so boards are not drawn
            // under the status or navigation bars.
            ViewCompat.setOnApplyWindowInsetsListener(this.getWindow().getDecorView(), (v, insetsCompat) -> {
                Insets insets = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return insetsCompat;
            });
        }
    }

    /* AppBarの右端に付くアイコンメニュー */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated between two super calls; the second call's result is returned.
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.multi_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroy() {
        // Only each board's sound pool is released here; timers were already stopped in onPause.
        super.onDestroy();
        Log.d("Kakinoki", "---onDestroy---");
        for (int i = 0; i < gameCount; i++) {
            ShogiView v = shogiViews[i];
            if (v != null) {
                v.soundPool.release();
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Every branch returns true, including ids not handled here, so no menu item is passed on
        // to the superclass.
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            this.finish(); // アクティビティ終了
            return true;
        }
        if (id == R.id.menu_pref) {
            AppPrefs.logFirebaseSelectContent(this, "本日の対局一覧設定");
            final Intent intent = new Intent(this, MultiPref2.class);
            startActivity(intent);
            return true;
        }

        if (id == R.id.menu_help) {
            AppPrefs.logFirebaseSelectContent(this, "本日の対局一覧Help");
            final Intent intent = new Intent(this, HelpView.class);
            startActivity(intent);
            return true;
        }

        // The three rows follow mode numbers 0, 1 and 2, and the current mode gets a check mark,
        // so the clicked position can be stored directly as the new mode.
        if (id == R.id.menu_size) {
            ArrayList<String> list = new ArrayList<>();
            String s = getString(R.string.dialog_size_item_0);
            if (this.boardSizeMode == 0) s = StringUtils.concat(s, " ✔");
            list.add(s);
            s = getString(R.string.dialog_size_item_1);
            if (this.boardSizeMode == 1) s = StringUtils.concat(s, " ✔");
            list.add(s);
            s = getString(R.string.dialog_size_item_2);
            if (this.boardSizeMode == 2) s = StringUtils.concat(s, " ✔");
            list.add(s);

            ListView listView = new ListView(this);
            ArrayAdapter<String> adapter = new ArrayAdapter<>
                    (this, android.R.layout.simple_list_item_1, list);
            listView.setAdapter(adapter);

            // サイズを選んだら保存して並べ直す
            listView.setOnItemClickListener((parent, view, position, id1) -> {
                // The choice is saved under the same key onCreate reads, so it also applies the
                // next time the screen opens.
                final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("MultiBoardSize", position);
                editor.apply();
                boardSizeMode = position;
                addShogis(); // ダイアログを消す前に盤面スクロールビューのサイズ変更すること
                sizeDialog.dismiss(); // ListViewがあるのでこうしないとダイアログが消えない
            });

            // The cancel button only closes the dialog; boardSizeMode changes only through an item
            // click.
            sizeDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_size_title)
                    .setPositiveButton(R.string.dialog_cancel, null) // 何もしなければダイアログは消える
                    .setView(listView)
                    .setIcon(R.drawable.icon)
                    .create();
            sizeDialog.show();
            return true;
        }
        if (id == R.id.menu_order) { // 本日の対局一覧の順番変更
            showOrderDialog();
            return true;
        }

        if (id == R.id.menu_show) { // 本日の対局一覧の表示ゲーム選択
            Log.d("Kakinoki", "showGamesDialog ");
            final LayoutInflater inflater1 = LayoutInflater.from(this);
            // Lets the user tick which games stay visible; OK writes the ticks back into the
            // slots' r flags and rebuilds the boards.
            final View view1 = inflater1.inflate(R.layout.dialog_multi_show, null);

            // 全選択ボタン
            final Button btn = view1.findViewById(R.id.button_all);
            // Checks positions 0 to gameCount - 1, which covers every row the list can hold.
            btn.setOnClickListener(v -> {
                ListView listView = view1.findViewById(R.id.list_view);
                for (int i = 0; i < gameCount; i++) {
                    listView.setItemChecked(i, true);
                }
            });

            ListView listView = view1.findViewById(R.id.list_view);
            ArrayList<String> list = new ArrayList<>();
            final int game_n = this.gameList.count;
            String n;
            for (int i = 0; i < game_n; i++) {
                GameInfo info = (GameInfo) gameSlots[i].s;
                if (info != null) {
                    if (!AppPrefs.romanizeNames)
                        n = info.family1 + info.name1 + info.title1 + " ─ " + info.family2 + info.name2 + info.title2;
                    else {
                        if (info.title1.isEmpty() && info.title2.isEmpty())
                            n = AppPrefs.romanizeName(info.family1 + info.name1)
                                    + " - "
                                    + AppPrefs.romanizeName(info.family2 + info.name2);
                        else {
                            StringBuilder sb = new StringBuilder();
                            MiscUtils.appendEncoded(new StringBuilder().append(info.family1), info.name1, sb, " ");
                            sb.append(AppPrefs.romanizeRank(info.title1));
                            sb.append(" - ");
                            MiscUtils.appendEncoded(new StringBuilder().append(info.family2), info.name2, sb, " ");
                            n = sb.append(AppPrefs.romanizeRank(info.title2)).toString();
                        }
                    }
                    list.add(n);
                } else {
                    Log.e("Kakinoki", "*** info=null\n");
                }
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>
                    (this, android.R.layout.simple_list_item_multiple_choice, list);
            listView.setAdapter(adapter);
            // Initial ticks are taken from the r flags by slot index, so currently shown games
            // start checked.
            for (int i = 0; i < gameCount; i++) {
                if (gameSlots[i].r) {
                    listView.setItemChecked(i, true);
                }
            }

            // チェック状態はListViewが切り替える
            listView.setOnItemClickListener((parent, view, position, id1) -> {
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // 本日の全対局の非表示・表示選択ダイアログ OKボタン　リスナ
            AlertDialog dialog = builder
                    .setIcon(R.drawable.icon)
                    .setTitle(R.string.dialog_multi_show_title)
                    .setView(view1)
                    .setPositiveButton
                            ("OK", (dialog1, which) -> {
                                // OKボタンをタップした時の処理
                                final ListView listView1 = view1.findViewById(R.id.list_view);
                                // Positions never touched read as false, so an unchecked or
                                // missing row hides its slot.
                                SparseBooleanArray a = listView1.getCheckedItemPositions();
                                for (int i = 0; i < gameCount; i++) {
                                    boolean b = a.get(i); // 表示する場合 true
                                    if (b)
                                        gameSlots[i].r = true;
                                    else
                                        gameSlots[i].r = false;
                                }
                                // shownCount is recounted from the flags, which updateTitle and
                                // the scroll height need before the rebuild.
                                shownCount = 0;
                                for (int i = 0; i < gameCount; i++) {
                                    if (gameSlots[i].r)
                                        shownCount++;
                                }
                                updateTitle();
                                addShogis(); // 棋譜の表示・非表示を変更する
                            })
                    .create();
            dialog.show();
            return true;
        }

        // 更新ボタン
        if (id == R.id.menu_update) {
            // 表示中のすべての対局を更新する
            for (int i = 0; i < gameCount; i++) {
                ShogiView shogiView = shogiViews[i];
                if (shogiView == null) continue;
                if (!gameSlots[i].r) continue; // 非表示は更新しない
                shogiView.loadKifu();
            }
            return true;
        }
        return true;
    }


    @Override
    public final void onPause() {
        super.onPause();
        Log.d("Kakinoki", "=== MeijinMultiActivity onPause ===");
        // Timers of every built board are stopped, including hidden slots' detached boards, so
        // none keeps running in the background.
        for (int i = 0; i < gameCount; i++) {
            ShogiView shogiView = shogiViews[i];
            if (shogiView == null) continue;
            shogiViews[i].stopReplayTimer();
            shogiViews[i].stopUpdateTimer();
        }

        // 画面を点けたままにする設定を解除する
        final Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.d("Kakinoki", "clear FLAG_KEEP_SCREEN_ON");
    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.d("Kakinoki", "=== MeijinMultiActivity onResume ===");
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        int speed = pref.getInt("pref_speed", 15);
        Log.d("Kakinoki", "speed=" + speed);
        // With the default speed 15 this gives (15 + 10) × 20 = 500 milliseconds.
        int pt = (speed + 10) * 20; // 将棋盤の動画ペース[ms]
        androidx.activity.b_2.r(pt, "=", "ms", "Kakinoki");

        // 油断してスリープに入らないようにする
        final boolean lock_flg = pref.getBoolean("pref_unlock_checkbox", false);
        // The flag is added only when the preference is on; onPause always clears it, so it never
        // outlives the visible screen.
        if (lock_flg) {
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Log.d("Kakinoki", "FLAG_KEEP_SCREEN_ON");
        }

        // 盤の種類の選択を取得して盤を描き直す
        final boolean image_board_flg = pref.getBoolean("multi_pref_board_checkbox", false);
        // A changed board style needs a full rebuild, since layoutShogis sizes one-per-row boards
        // differently for image boards.
        if (image_board_flg != this.imageBoardFlag) {
            MiscUtils.appendBoolAndLog(new StringBuilder("### 変わった image_board_flg="), this.imageBoardFlag, "Kakinoki");
            this.imageBoardFlag = image_board_flg;
            addShogis();
        }
        Log.d("Kakinoki", "image_board_flg=" + this.imageBoardFlag);

        Log.d("Kakinoki", "--- setCommentTextSize ---");
        // Reapplies the comment font size from the current preferences, which may have changed
        // while the preference screen was open.
        for (int i = 0, game_n = gameList.count; i < game_n; i++) {
            ShogiView shogiView = shogiViews[i];
            if (shogiView == null) {
                androidx.activity.b_2.r(i, "*** shogiView[", "] == null", "Kakinoki");
            } else {
                shogiView.updateCommentTextSize(); // 設定に従い表示フォントサイズを再設定する
            }
        }
        // 将棋ビューのアニメーション再開
        for (int i = 0; i < gameCount; i++) {
            ShogiView shogiView = shogiViews[i];
            if (shogiView == null) continue;
            shogiViews[i].startReplayTimer();
            shogiViews[i].startUpdateTimer();
            shogiViews[i].invalidate();
        }
    }
}
