/*
 * Draws a shogi game record on one Android View, both for watching and, in its play modes, for
 * trying moves from the shown position. The constructor picks layout numbers, a board image and a
 * piece sheet from the activity's device flags. It slices the sheet into pieceBitmaps and starts a
 * 100 ms replay timer; records without a final result also get a one-second update timer, and both
 * timers post their work to handler. Moves go forward through excuteMove and back through
 * backMove, which keep board and kifu.moveNumber in step, and the jump, replay, reset and search
 * methods are built from these two. onDraw renders the board, stands, highlights, move label,
 * names and time graph from that shared state, while the touch, fling and long-press handlers
 * change playMode, selectedMove, dragState, replayDirection and the flip preference and ask the
 * activity to refresh its lists and buttons.
 */
package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.b_2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The SurfaceHolder, click, media-completion and Runnable callbacks only log or do nothing. The
 * gesture callbacks and onTouchEvent carry all the input handling. Drawing happens in onDraw
 * through the normal View invalidate cycle.
 */
public final class KansenView
        extends View
        implements SurfaceHolder.Callback,
        Runnable,
        View.OnClickListener,
        MediaPlayer.OnCompletionListener,
        GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener {

    public static final int INITIAL_STATE = 0;

    /**
     * Set to 1 when a piece is picked in mode 1. The next tap clears it and runs the mode 2 target
     * logic, and it becomes 2 if the view is still in mode 2 after that tap, so the following tap
     * takes the same path.
     */
    public int dragState;           // 0:なし 1:駒取り 2:駒選択後
    /**
     * Milliseconds since the last replay step. Each replay tick adds 100, and the count is reset
     * to 0 whenever a step is posted and when the replay timer is started.
     */
    public int replayTimerCount;    // リプレイ用タイマ数値
    /**
     * Set to 26 when the update timer starts, so the first automatic update comes on the fourth
     * one-second tick. After each update it restarts at 0, giving 30 ticks between later updates.
     */
    public int updateTimerCount;    // 更新確認タイマ数値
    /**
     * Advanced by the update timer only while it is above zero. Jumps, resets and backward steps
     * set it to 0, and drawSpendGraph may rewind it so that the remaining time shown does not drop
     * below its floor.
     */
    public long nowSpendSec;        // 現在の手番の経過秒

    /**
     * Player photo views that a tap adds to the activity's root layout, at the top right (right)
     * or the bottom left (left). Each flag stops a second tap from adding another view, and the
     * flip long-press removes the view and clears the flag.
     */
    public ImageView rightImageView;
    public boolean rightImageShown;
    public ImageView leftImageView;
    public boolean leftImageShown;

    /**
     * Recorded on ACTION_DOWN. ACTION_UP treats a release within 20 px of this point on both axes
     * as a tap.
     */
    public int touchDownX, touchDownY; // onTouch座標
    /**
     * Set by onLongPress when it opens a panel or starts continuous replay. It is cleared by
     * onDown and on ACTION_DOWN, so the rest of a handled long press is ignored by onTouchEvent.
     */
    public boolean longPressed;        // 長押し中

    /**
     * A replay step is posted when replayTimerCount reaches this value, so with 100 ms ticks the
     * value 500 gives one move on every fifth tick.
     */
    public int replayInterval = 500;    // リプレイタイマ回転スピード

    /**
     * Read from preferences in the constructor, where it defaults to false. When true, taps on the
     * name corners show player photos if the activity has no player panel.
     */
    public boolean showPlayerImage = true;

    /**
     * Sound ids returned by soundPool.load. playMoveSound plays slot 0, the beep and notice
     * methods play slot 1, and a rejected move plays slot 2.
     */
    public final int[] soundIds = new int[5]; // Sound IDs

    /**
     * Overwritten from the flip preference at the start of each onDraw, so toggling the preference
     * takes effect on the next draw. While it is set, every conversion between squares and screen
     * positions swaps file and rank with 10 - n.
     */
    public boolean flipped = false;   // 盤面反転表示

    /**
     * Mode 2 is only entered from a selection made in mode 1. A rejected or cancelled target sends
     * the view back to 1, and gameEnd sets 0.
     */
    public int playMode = 0;    // 0:観戦 1:指し手選択 2:駒選択 3:従指し可能観戦 4:駒台選択

    /**
     * left holds the source square or stand code, and top holds the destination with 0x80 added
     * for a promotion. right holds the moving piece, and bottom the piece found on the
     * destination, which is nonzero for a capture.
     */
    public final CounterRecord selectedMove = new CounterRecord();   // 現在選択中の指し手

    // 画像サイズ関係
    public float scale = 1.0F;
    /**
     * These values are the defaults for the base layout. The constructor replaces them per device
     * before anything is drawn, and every hit test and draw method reads them, so hit areas and
     * drawings stay aligned.
     */
    public int koma_size_x = 38;
    public int koma_size_y = 40;
    public int sq_size_x = 41;  // 盤の１マス x サイズ
    public int sq_size_y = 43;  // 盤の１マス y サイズ
    public int x0 = 10;           // 盤と駒台の間隔
    public int BOARD_MARGIN_Y = 11; // 盤の上下の余白
    public int MOUCHI_X = 45;     // 持ち駒の幅
    public int MOUCHI_Y = 41;     // 持ち駒の縦の間隔
    public int BOARD_LEFT = 55;   // 将棋盤左端 X座標
    public int y0 = 14;           // 将棋盤上端 Y座標
    public int pieceOffsetX = 10; // 持ち駒２枚表示のずらし幅
    public int ONP_MARGIN_Y = 5;
    public int INFO_LABEL_X = 292;
    public int INFO_LABEL_WIDTH = 188;
    public int INFO_LABEL_HEIGHT = 33;

    /**
     * Any nonzero value makes ReplayTimerTask post steps. It is cleared by taps, by onDown, on
     * reaching either end of the record, by goToLatest and by resetToStart.
     */
    public int replayDirection = 0; // 0:なし -1:戻り中 1:進み中

    public ReplayTimerTask replay_timer_task = null;
    /**
     * Created once by startReplayTimer; the null check there stops repeated calls from starting a
     * second timer.
     */
    public Timer replay_timer = null;

    /**
     * Created on the thread that builds the view. Both timer tasks post through it, so board
     * changes and redraws run on that thread rather than on the timer threads.
     */
    public final Handler handler = new Handler();

    // ゲームの状態を確認するためのタイマ
    public UpdateTimerTask update_timer_task = null;
    /**
     * Created once by startUpdateTimer and only for records that do not end with a result.
     */
    public Timer update_timer = null;

    // 画像 ２次元配列
    public final Bitmap[][] pieceBitmaps = new Bitmap[2][16];

    // 最後に触ったX座標とY座標
    public int lastTouchX = 0;
    /**
     * onLongPress and the tap logic read these instead of the event they are handed, so they must
     * already be set by onTouchEvent for the current gesture.
     */
    public int lastTouchY = 0;

    /**
     * Taken from the default locale once, at construction. drawSpendGraph, the error toasts and
     * the time suffix in onDraw use it, while other text choices use the activity's language
     * field.
     */
    public final String language;

    /**
     * Sees every touch event first; onTouchEvent skips its own handling of an event the detector
     * reports as consumed.
     */
    public final GestureDetector gestureDetector;

    /**
     * Plays up to five streams at once on the music stream.
     */
    public final SoundPool soundPool;

    /**
     * Supplies the screen flags, layout containers and refresh methods used throughout the view.
     */
    public final KansenActivity activity;
    /**
     * The position being shown. In this view it changes only through applyMove, undo and copyFrom,
     * always together with kifu.moveNumber.
     */
    public final Board board;
    /**
     * The starting position. resetToStart and jumpToNode copy it back into board, and its
     * sideToMove decides which turn mark goes with odd move numbers.
     */
    public final Board referenceBoard;
    public final Kifu kifu;  // 棋譜データ
    /**
     * Used as the view's context and for toasts, player-image loading and the promotion dialog,
     * while activity supplies the layout flags.
     */
    public final KansenActivity parentActivity;

    /**
     * When true and auto update is on, the move label gets a green background. goToLatest clears
     * it, and so does replayNext on reaching the last node.
     */
    public boolean highlightCurrent;

    // 画像
    public final Bitmap boardBitmap;
    /**
     * Turn-mark images drawn beside the move label and the player names while the activity's
     * showShogiMarks is off.
     */
    public final Bitmap senteBitmap;
    public final Bitmap goteBitmap;

    /**
     * Builds every bitmap and layout number before the first draw and then starts the timers. act
     * supplies the screen flags, width and layout, while gameAct is both the view's context and
     * parentActivity.
     */
    public KansenView(KansenActivity act, KansenActivity gameAct,
                      Kifu kifuTree, Board currentBoard, Board initialBoard) {

        super(gameAct);

        Log.w("Kakinoki", "--- KansenView construct -----");

        language = Locale.getDefault().getLanguage();      // ja/en

        // Defaults to false here, so player photos stay off until the preference is set.
        showPlayerImage = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean("pref_player_image_chekbox", false);

        // The view is both gesture listener and double-tap listener, so the detector calls back
        // into the on* methods below.
        gestureDetector = new GestureDetector(this);

        // Each load returns an id that is stored and later passed to soundPool.play.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        soundIds[0] = soundPool.load(getContext(), R.raw.mokin_k, 1);
        soundIds[1] = soundPool.load(getContext(), R.raw.ke22c, 1);
        soundIds[3] = soundPool.load(getContext(), R.raw.s007, 1);

        activity = act;
        board = currentBoard;
        referenceBoard = initialBoard;
        kifu = kifuTree;

        parentActivity = gameAct;

        highlightCurrent = false;

        // 背景色
        setBackgroundColor(Color.rgb(165, 162, 165));

        Resources res = gameAct.getResources();

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // RGB_565 keeps the board bitmap at two bytes per pixel; the piece sheet and the turn
        // marks are decoded with default options.
        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        // 画面幅の比率で、駒や盤の描画領域サイズ等を変更
        float widthRate = act.screenWidth / 480.0F;
        // Example: a 720 px wide screen gives a scale of 1.5. drawSpendGraph multiplies its x
        // positions by this value.
        scale = widthRate;
        Log.d("Kakinoki", "scale=" + widthRate);

        // Example: width 720 gives labelX 405 and a label width of 315. Several branches below
        // replace one or both of these values.
        int labelX = (int) (widthRate * 270.0F);
        INFO_LABEL_X = labelX;
        INFO_LABEL_WIDTH = act.screenWidth - labelX;

        // The branches are tried in order and the first true flag wins, so a device with several
        // flags set gets the earliest layout. Each branch pairs one board image with the piece
        // size, square size, stand width, offsets and label box used with that image.
        if (act.is03Flag) {
            boardBitmap = BitmapFactory.decodeResource(res, R.drawable.kansen_ban_is03, bitmapOptions);
            koma_size_x = 51;
            koma_size_y = 53;
            sq_size_x = 55;
            sq_size_y = 57;
            MOUCHI_X = 60;
            y0 = 21;
            x0 = 13;
            BOARD_MARGIN_Y = 15;
            BOARD_LEFT = 73;
            ONP_MARGIN_Y = 7;
            MOUCHI_Y = 54;
            INFO_LABEL_HEIGHT = 44;
            INFO_LABEL_WIDTH = 640 - labelX;
        } else if (act.w1440Flag) {
            Log.d("Kakinoki", "# kansen_ban_w1440");
            boardBitmap = BitmapFactory.decodeResource(res, R.drawable.kansen_ban_w1440, bitmapOptions);
            koma_size_x = 114;
            koma_size_y = 120;
            sq_size_x = 123;
            sq_size_y = 129;
            MOUCHI_X = 135;
            y0 = 42;
            x0 = 30;
            BOARD_MARGIN_Y = 33;
            BOARD_LEFT = 167;
            ONP_MARGIN_Y = 15;
            MOUCHI_Y = 121;
            INFO_LABEL_HEIGHT = 96;
            // The assignment inside the argument list sets INFO_LABEL_WIDTH to 1440 - labelX
            // before the call runs.
            b_2.q(labelX, INFO_LABEL_WIDTH = 1440 - labelX, "MOVE_LABEL_X=", " INFO_LABEL_WIDTH=", "Kakinoki");
            pieceOffsetX = 30;
        } else if (act.w1200Flag) {
            Log.d("Kakinoki", "# kansen_ban_w1200");
            boardBitmap = BitmapFactory.decodeResource(res, R.drawable.kansen_ban_w1200, bitmapOptions);
            koma_size_x = 95;
            koma_size_y = 100;
            sq_size_x = 102;
            sq_size_y = 108;
            MOUCHI_X = 113;
            y0 = 35;
            x0 = 25;
            BOARD_MARGIN_Y = 28;
            BOARD_LEFT = 140;
            ONP_MARGIN_Y = 13;
            MOUCHI_Y = 101;
            INFO_LABEL_HEIGHT = 83;
            b_2.q(labelX, INFO_LABEL_WIDTH = 1200 - labelX, "MOVE_LABEL_X=", " INFO_LABEL_WIDTH=", "Kakinoki");
            pieceOffsetX = 25;
        } else if (act.isAquos) {
            Log.d("Kakinoki", "# aquos_flg");
            boardBitmap = BitmapFactory.decodeResource(res, R.drawable.kansen_ban_aquos, bitmapOptions);
            koma_size_x = 43;
            koma_size_y = 45;
            sq_size_x = 47;
            sq_size_y = 49;
            MOUCHI_X = 48;
            y0 = 14;
            x0 = 10;
            BOARD_MARGIN_Y = 12;
            BOARD_LEFT = 58;
            INFO_LABEL_X = 329;
            ONP_MARGIN_Y = 6;
            MOUCHI_Y = 46;
            INFO_LABEL_HEIGHT = 37;
            INFO_LABEL_WIDTH = 211;
        } else if (act.fhdFlag) {
            Log.d("Kakinoki", "# kansen_ban_fhd");
            boardBitmap = BitmapFactory.decodeResource(res, R.drawable.kansen_ban_fhd, bitmapOptions);
            koma_size_x = 86;
            koma_size_y = 90;
            sq_size_x = 92;
            sq_size_y = 97;
            MOUCHI_X = 101;
            y0 = 32;
            x0 = 23;
            BOARD_MARGIN_Y = 25;
            BOARD_LEFT = 124;
            ONP_MARGIN_Y = 8;
            MOUCHI_Y = 91;
            INFO_LABEL_HEIGHT = 74;
            INFO_LABEL_WIDTH = 1080 - labelX;
            pieceOffsetX = 20;

            // Scales the full HD metrics to the real width. Example: width 1000 gives a rate of
            // about 0.926, pieces 79 by 83, squares 85 by 89, MOUCHI_X 93, x0 21, BOARD_LEFT 114
            // and y0 29. Label and margin heights keep their full HD values.
            if (act.w1000Flag) {
                double freal_rate = act.screenWidth / 1080.0;
                Log.d("Kakinoki", "### w1000_flg rate=" + freal_rate);
                koma_size_x = (int) (86.0 * freal_rate);
                koma_size_y = (int) (90.0 * freal_rate);
                Log.d("Kakinoki", "### koma_size_x=" + koma_size_x + " koma_size_y=" + koma_size_y);
                sq_size_x = (int) (92.0 * freal_rate);
                sq_size_y = (int) (97.0 * freal_rate);
                Log.d("Kakinoki", "### SQ_SIZE_X=" + sq_size_x + " SQ_SIZE_Y=" + sq_size_y);
                MOUCHI_X = (int) (101.0 * freal_rate);
                x0 = (int) (23.0 * freal_rate);
                BOARD_LEFT = MOUCHI_X + x0;
                y0 = (int) (freal_rate * 32.0);
            }
        } else if (act.isFhdFamily) {
            // Both of these widths share the metrics below; only the board image differs.
            if (act.w810) {
                Log.d("Kakinoki", "# kansen_ban_w810");
                boardBitmap = BitmapFactory.decodeResource(res, R.drawable.kansen_ban_w810, bitmapOptions);
            } else {
                Log.d("Kakinoki", "# kansen_ban_w800");
                boardBitmap = BitmapFactory.decodeResource(res, R.drawable.kansen_ban_w800, bitmapOptions);
            }

            koma_size_x = 64;
            koma_size_y = 67;
            sq_size_x = 68;
            sq_size_y = 71;
            MOUCHI_X = 75;
            y0 = 22;
            x0 = 17;
            BOARD_MARGIN_Y = 19;
            BOARD_LEFT = 92;
            ONP_MARGIN_Y = 8;
            MOUCHI_Y = 68;
            INFO_LABEL_HEIGHT = 56;
            b_2.q(labelX, INFO_LABEL_WIDTH = 800 - labelX, "MOVE_LABEL_X=", " INFO_LABEL_WIDTH=", "Kakinoki");
            pieceOffsetX = 15;
        } else if (act.isW580) {
            boardBitmap = BitmapFactory.decodeResource(res, R.drawable.kansen_ban_xhdpi, bitmapOptions);
            // Scales the xhdpi metrics to the real width, with one extra pixel on the square
            // width. Example: width 580 gives a rate of about 0.806, pieces 45 by 48, squares 50
            // by 51, BOARD_LEFT 54 + 13 = 67 and INFO_LABEL_X 352.
            double freal_rate = act.screenWidth / 720.0;
            Log.w("Kakinoki", "### w580_flg rate=" + freal_rate);
            koma_size_x = (int) (57.0 * freal_rate);
            koma_size_y = (int) (60.0 * freal_rate);
            Log.d("Kakinoki", "### koma_size_x=" + koma_size_x + " koma_size_y=" + koma_size_y);
            sq_size_x = (int) (61.0 * freal_rate) + 1;
            sq_size_y = (int) (64.0 * freal_rate);
            Log.d("Kakinoki", "### SQ_SIZE_X=" + sq_size_x + " SQ_SIZE_Y=" + sq_size_y);
            MOUCHI_X = (int) (68.0 * freal_rate);
            y0 = (int) (22.0 * freal_rate);
            x0 = (int) (17.0 * freal_rate);
            BOARD_MARGIN_Y = 19;
            BOARD_LEFT = MOUCHI_X + x0;
            INFO_LABEL_X = (int) (freal_rate * 438.0);
            ONP_MARGIN_Y = 8;
            // The stand pitch follows the scaled piece height plus one pixel, not a fixed number.
            MOUCHI_Y = koma_size_y + 1;
            INFO_LABEL_HEIGHT = 56;
            INFO_LABEL_WIDTH = 720 - INFO_LABEL_X;
        } else if (!act.xhdpiFlag && !act.nexusFlag) {
            Log.d("Kakinoki", "## kansen_ban");
            boardBitmap = BitmapFactory.decodeResource(res, R.drawable.kansen_ban, bitmapOptions);
            sq_size_x = 41;
            sq_size_y = 43;
        } else {
            // The nexus and xhdpi layouts share the metrics below; only the board image differs.
            if (act.nexusFlag) {
                Log.d("Kakinoki", "## kansen_ban_nexus");
                boardBitmap = BitmapFactory.decodeResource(res, R.drawable.kansen_ban_nexus, bitmapOptions);
            } else {
                Log.d("Kakinoki", "## kansen_ban_xhdpi");
                boardBitmap = BitmapFactory.decodeResource(res, R.drawable.kansen_ban_xhdpi, bitmapOptions);
            }
            koma_size_x = 57;
            koma_size_y = 60;
            sq_size_x = 61;
            sq_size_y = 64;
            MOUCHI_X = 68;
            y0 = 22;
            x0 = 17;
            BOARD_MARGIN_Y = 19;
            BOARD_LEFT = 85;
            INFO_LABEL_X = 438;
            ONP_MARGIN_Y = 8;
            MOUCHI_Y = 61;
            INFO_LABEL_HEIGHT = 56;
            INFO_LABEL_WIDTH = 282;
        }

        if (boardBitmap == null)
            Log.e("Kakinoki", "*** image == null");

        // The piece sheet is chosen with its own order of flags, which differs from the board
        // order above; here isAquos is tested before w1440Flag.
        Bitmap piece;
        if (act.is03Flag) piece = BitmapFactory.decodeResource(res, R.drawable.piece_kansen_is03);
        else if (act.isAquos) piece = BitmapFactory.decodeResource(res, R.drawable.piece_kansen_aquos);
        else if (act.w1440Flag) piece = BitmapFactory.decodeResource(res, R.drawable.piece_kansen_w1440);
        else if (act.w1200Flag) piece = BitmapFactory.decodeResource(res, R.drawable.piece_kansen_w1200);
        else if (act.fhdFlag) {
            Log.w("Kakinoki", " piece = piece_kansen_fhd");
            piece = BitmapFactory.decodeResource(res, R.drawable.piece_kansen_fhd);
        } else if (act.isFhdFamily) {
            Log.w("Kakinoki", " piece = piece_kansen_w800");
            piece = BitmapFactory.decodeResource(res, R.drawable.piece_kansen_w800);
        } else if (act.xhdpiFlag) {
            Log.d("Kakinoki", " piece = piece_kansen_xhdpi");
            piece = BitmapFactory.decodeResource(res, R.drawable.piece_kansen_xhdpi);
        } else {
            piece = BitmapFactory.decodeResource(res, R.drawable.piece_kansen);
        }
        if (piece == null)
            Log.e("Kakinoki", "*** piece == null");

        // 横８・縦４の駒イメージに分割 (上段:表 下段:成り駒、先手と後手)
        int wna = piece.getWidth();
        // The sheet is cut into an 8 by 4 grid. Example: a 456 by 240 sheet gives 57 by 60 cells,
        // the xhdpi piece size. Rows 0 and 1 go to pieceBitmaps[0], and rows 2 and 3 to
        // pieceBitmaps[1].
        int hei = piece.getHeight();
        int bou = wna / 8;
        int tate = hei / 4;
        for (int i = 0; i < 8; i++) {
            // Column i maps to index 8 - i, so columns 1 to 7 give kinds 7 down to 1, and column 0
            // fills index 0 from the upper rows and index 8 from the lower rows.
            int h = 8 - i;
            if (h == 8) h = 0;
            int t = bou * i;
            pieceBitmaps[0][h] = Bitmap.createBitmap(piece, t, 0, bou, tate);
            pieceBitmaps[1][h] = Bitmap.createBitmap(piece, t, tate * 2, bou, tate);
            // Kind 5 takes no lower-row image, so index 13 is never filled. Every other kind gets
            // its lower-row image at kind + 8.
            if (h != 5) {  // 金以外は成り駒あり
                h += 8;
                if (h == 16) h = 8;
                pieceBitmaps[0][h] = Bitmap.createBitmap(piece, t, tate, bou, tate);
                pieceBitmaps[1][h] = Bitmap.createBitmap(piece, t, tate * 3, bou, tate);
            }
        }

        // 先手・後手マーク
        if (act.doubleMarks) {
            // Picks the 2x or the plain turn-mark images, and the first matching flag in this
            // order decides.
            senteBitmap = BitmapFactory.decodeResource(res, R.drawable.sente2x);
            goteBitmap = BitmapFactory.decodeResource(res, R.drawable.gote2x);
        } else if (act.largeText) {
            senteBitmap = BitmapFactory.decodeResource(res, R.drawable.sente2x);
            goteBitmap = BitmapFactory.decodeResource(res, R.drawable.gote2x);
        } else if (act.w1440Flag) {
            senteBitmap = BitmapFactory.decodeResource(res, R.drawable.sente);
            goteBitmap = BitmapFactory.decodeResource(res, R.drawable.gote);
        } else if (act.smallMarks) {
            senteBitmap = BitmapFactory.decodeResource(res, R.drawable.sente);
            goteBitmap = BitmapFactory.decodeResource(res, R.drawable.gote);
        } else if (act.w1200Flag) {
            senteBitmap = BitmapFactory.decodeResource(res, R.drawable.sente2x);
            goteBitmap = BitmapFactory.decodeResource(res, R.drawable.gote2x);
        } else if (act.largeScreen || act.tallScreen) {
            senteBitmap = BitmapFactory.decodeResource(res, R.drawable.sente2x);
            goteBitmap = BitmapFactory.decodeResource(res, R.drawable.gote2x);
        } else if (act.fhdFlag) {
            senteBitmap = BitmapFactory.decodeResource(res, R.drawable.sente);
            goteBitmap = BitmapFactory.decodeResource(res, R.drawable.gote);
        } else if (act.w540 || act.w800x1280) {
            senteBitmap = BitmapFactory.decodeResource(res, R.drawable.sente2x);
            goteBitmap = BitmapFactory.decodeResource(res, R.drawable.gote2x);
        } else {
            senteBitmap = BitmapFactory.decodeResource(res, R.drawable.sente);
            goteBitmap = BitmapFactory.decodeResource(res, R.drawable.gote);
        }

        if (senteBitmap == null)
            Log.d("Kakinoki", "*** image_sente == null");

        if (goteBitmap == null)
            Log.d("Kakinoki", "*** image_gote == null");

        // The replay timer always runs, but it only steps moves while replayDirection is nonzero.
        startReplayTimer();

        // A record that already ends with a result needs no polling, so only unfinished records
        // start the one-second update timer.
        if (!kifu.endsWithResult()) {
            // ゲームの状態を確認するタイマを開始する
            startUpdateTimer();
            return;
        }
        Log.d("Kakinoki", "自動更新しない");
    }

    // 持ち駒の駒コードを上から順に並べる (handArray[0]は未使用)
    public final void fillHandPieces(int[] handArray, int side) {
        // Clears slots 1 to 8, then writes one code per held kind from 7 down to 1, so kinds that
        // are not held leave no gap. Example: holding kinds 7, 4 and 1 with side 0 gives slots 1
        // to 3 as 0x87, 0x84 and 0x81. A nonzero side uses 0x90 instead, the same stand-code form
        // that getSquareRect and xyToSquare use.
        for (int i = 1; i <= 8; i++) {
            handArray[i] = 0;
        }

        // Any nonzero side reads hands[1], and zero reads hands[0].
        int teban = 0;
        if (side != 0) teban = 1;

        int t = 1;
        for (int kind = 7; kind >= 1; kind--) {
            int count = board.hands[teban][kind];
            int code = side != 0 ? kind | 0x90 : kind | 0x80;
            if (count > 0) {
                handArray[t] = code;
                t++;
            }
        }
    }

    /**
     * Draws a filled dot of radius 8 at grid crossing (x, y), counted in squares from the board's
     * top-left corner. onDraw passes 3 and 6 on each axis, and draws the dots again after a
     * highlight fill covers them.
     */
    public final void drawStarPoint(Canvas c, int x, int y) {
        Paint gPaint = b_2.i(true);
        gPaint.setColor(Color.rgb(0, 0, 0));
        c.drawCircle(x * sq_size_x + BOARD_LEFT, y * sq_size_y + y0, 8.0F, gPaint);
    }

    /**
     * Starts the replay timer once, on a daemon timer thread, with its first tick after 100 ms and
     * then every 100 ms. Later calls do nothing while replay_timer is set.
     */
    public final void startReplayTimer() {
        Log.d("Kakinoki", "startReplayTimer");
        if (replay_timer == null) {
            replay_timer_task = new ReplayTimerTask(this);
            replayTimerCount = 0;
            replay_timer = new Timer(true);
            replay_timer.schedule(replay_timer_task, 100L, 100L);
        }
    }

    /**
     * Starts the one-second update timer once, with its counter set to 26. Later calls do nothing
     * while update_timer is set.
     */
    public final void startUpdateTimer() {
        Log.d("Kakinoki", "startUpdateTimer");
        if (update_timer == null) {
            update_timer_task = new UpdateTimerTask(this);
            updateTimerCount = 26;
            update_timer = new Timer(true);
            update_timer.schedule(update_timer_task, 1000L, 1000L);
        }
    }

    // 画面座標を盤のマス(11-99)または持ち駒コードに変換する
    public final int xyToSquare(int xx, int yy, int selectedSq) {
        // Converts a touch point to what lies under it, based on playMode and the currently
        // selected square. It returns a board square from 11 to 99, a stand code (0x80 or 0x90
        // plus the kind), 1 or 2 for the right or left stand in mode 4, 0 for nothing usable, or
        // -1 for a point outside the area allowed.
        Log.d("Kakinoki", "xy_to_sq mode=" + playMode + " f=" + selectedSq);
        boolean rev = flipped;
        int mochi;
        // mochi is the side whose pieces sit on the right stand: 128 normally, and 0 when the
        // board is flipped.
        if (rev) {
            mochi = 0;
        } else {
            mochi = 128;
        }
        int left = BOARD_LEFT;
        int sqX = sq_size_x;
        // Integer division truncates toward zero, so points just left of or above the grid still
        // land in column or row 0. Example with sq_size_x 61 and BOARD_LEFT 85: xx 200 gives
        // column 1, which is file 8.
        int bo_x = (xx - left) / sqX;
        int top = y0;
        int sqY = sq_size_y;
        int bo_y = (yy - top) / sqY;
        int bottom = sqY * 9 + top;
        int mode = playMode;
        int margin = BOARD_MARGIN_Y;
        // In mode 2, a point more than a quarter square beyond the board's vertical margins
        // returns -1. Example with sq_size_y 64, y0 22 and margin 19: accepted y runs from -13 to
        // 633.
        if (mode == 2) {
            int quarter = sqY / 4;
            if (yy > quarter + (bottom + margin) || yy < top - margin - quarter) {
                return -1;
            }
        }
        Board b = board;
        int side = b.sideToMove;
        int[][] hands = b.hands;
        int handZero = side != 0 ? hands[1][0] : hands[0][0];
        int half = sqY / 2;
        int file = 9;
        // The board area accepts half a square above and below the grid, but nothing to its left
        // or right.
        if (yy >= top - half && yy <= half + bottom && xx >= left && xx <= sqX * 9 + left) { // 将棋盤上
            int f = 9 - bo_x;
            // bo_y becomes a rank from 1 to 9. The half-square bands above and below the grid are
            // clamped to ranks 1 and 9.
            if (++bo_y > 9) {
                bo_y = 9;
            }
            if (bo_y < 1) {
                bo_y = 1;
            }
            if (f < 1) {
                f = 1;
            }
            if (f <= 9) {
                file = f;
            }
            // The flipped view mirrors both coordinates. Example: a touch on column 1, row 2 reads
            // file 8, rank 2, which is square 82, and becomes square 28 when flipped.
            if (rev) {
                file = 10 - file;
                bo_y = 10 - bo_y;
            }
            int sq = file * 10 + bo_y;
            short piece = b.squares[sq];
            // Mode 0 returns any square. Mode 3 rejects empty squares. Mode 4 rejects an occupied
            // square that holds kind 8 or that is tapped while the selection is off the board,
            // unless the tap is on the selected square itself and that square holds kind 8. Modes
            // 1 and 2 are handled below.
            if (mode != 1) {
                if (mode != 2) {
                    if (mode != 3
                            ? mode == 4 && ((b.pieceAt(selectedSq) & 0xf) != 8 || sq != selectedSq) && piece > 0
                            && ((piece & 0xf) == 8 || selectedSq < 11 || selectedSq > 99) : piece == 0) {
                        return 0;
                    }
                } else {
                    if (piece > 0) {
                        int owner = piece & 0x80;
                        if (owner == side) {
                            // generateMoves fills a scratch array, and a zero result means the
                            // piece has nowhere to go and cannot be picked.
                            if (b.generateMoves(sq, owner, new int[40]) == 0) {
                                return 0;
                            }
                            return sq;
                        }
                    }
                    // With a stand piece selected (selectedSq above 99), any occupied square is rejected,
                    // since a drop needs an empty square.
                    if (selectedSq > 99 && piece > 0) {
                        return 0;
                    }
                }
            } else {
                if (piece == 0) {
                    return 0;
                }
                int owner = piece & 0x80;
                if (owner != side || b.generateMoves(sq, owner, new int[40]) == 0) {
                    return 0;
                }
            }
            return sq;
        }
        // Off the board, the right-stand list is built first. The array of ten leaves room for
        // slots 1 to 8.
        int[] mochigoma = new int[10];
        fillHandPieces(mochigoma, mochi);
        int handLeft = sqX * 9 + left + x0;
        int pitch = MOUCHI_Y;
        // The right stand starts x0 past the board's right edge, and its first slot sits two and a
        // half squares below the board top, the same place getPieceScreenPoint uses. Example with
        // xhdpi values: the first slot is at y 182 with a pitch of 61, so y 250 hits slot 2.
        if (xx >= handLeft) {  // 右駒台
            int m = playMode;
            // In mode 2 the right stand may only be used when it belongs to the side to move.
            if (m == 2 && b.sideToMove != mochi) {
                return -1;
            }
            int row2 = sqY * 2 + top;
            int handTop = sqY / 2 + row2;
            if (yy < handTop) {
                return 0;
            }
            if (m == 4) {
                return 1;
            }
            int index = (yy - handTop) / pitch;
            // Stand pieces are offered only when the right stand belongs to the side to move, or
            // in mode 3.
            if (b.sideToMove == mochi || m == 3) {
                int slot = index + 1;
                b_2.t("bo_y=", index, "Kakinoki");
                if (slot >= 1 && slot <= 8) {
                    int code = mochigoma[slot];
                    if (code == 0) {
                        return 0;
                    }
                    return code;
                }
                return 0;
            }
        }
        int m = playMode;
        // Reached for points left of the board, in the gap beside its right edge, or on a right
        // stand that cannot be used. In mode 2, the left stand of a side that is not to move gives
        // -1.
        if (m == 2 && xx <= left && b.sideToMove == mochi) {
            return -1;
        }
        // Points higher than 6 px below the top of the upper margin return -1 in every mode.
        if (yy < top - margin + 6) {
            Log.d("Kakinoki", "* return -1");
            return -1;
        }
        // In mode 4 the left stand is reported as 2 without choosing a slot.
        if (m == 4) {
            return 2;
        }
        // The left stand belongs to the side opposite mochi. Its slots count upward from six and a
        // half squares below the board top, so slot 1 is the lowest piece, as in
        // getPieceScreenPoint.
        fillHandPieces(mochigoma, 128 - mochi);
        int handBottom = sqY * 6 + top + half;
        if (yy <= handBottom) {
            Log.d("Kakinoki", "\u5de6\u99d2\u53f0");  // 左駒台
            int teban = b.sideToMove != 0 ? 1 : 0;
            int kinds = 0;
            for (int k = 7; k >= 1; k--) {
                if (hands[teban][k] > 0) {
                    kinds++;
                }
            }
            // Example with pitch 61 and handBottom 438 (xhdpi values): y 400 gives slot 1 and y
            // 370 gives slot 2. When all seven kinds are held, the divisor drops to 60.
            int slot = (handBottom - yy) / (kinds >= 7 ? pitch - 1 : pitch) + 1;
            b_2.w(new StringBuilder("mode="), playMode, "Kakinoki");
            if (slot >= 1 && slot <= 7) {
                int code = mochigoma[slot];
                if (code != 0) {
                    return code;
                }
            }
        }
        return 0;
    }

    // 一手戻す
    public final void backMove(int sound, int redraw) {
        // Undoes the move at kifu.moveNumber and steps moveNumber and currentNode back by one; at
        // move 0 it does nothing. sound asks for a beep without a redraw, and redraw asks for
        // both. Entries whose destination is below 11 always redraw and never beep.
        Kifu k = kifu;
        int num = k.moveNumber;
        if (num > 0) {
            KifuNode node = k.getNode(num);
            short to = node.to;
            Board b = board;
            // Mirrors excuteMove, which calls nextTurn only for destinations of 11 and above, so
            // other entries are undone without that call.
            if (to >= 11) {
                b.nextTurn();
            }
            b.undo(Kifu.toMoveRecord(node));
            k.moveNumber--;
            k.currentNode = k.getParent(k.currentNode);
            if (node.to < 11) {
                invalidate();
                return;
            }
            if (redraw > 0) {
                playBeepSound();
                invalidate();
                return;
            }
            if (sound != 0) {
                playBeepSound();
            }
        }
    }

    /**
     * Fills a white box below the board's left side and writes the record's short heading into it:
     * an optional video marker, the second and third slash-separated fields of startDateTime as
     * numbers, and the event name. In play modes 1 and 2 a blue play label replaces the heading.
     * The canvas is saved and clipped so long text stays inside the box, and every return path
     * restores it.
     */
    public final void drawGameInfo(Canvas c) {
        // 現在の棋譜の題名
        KansenActivity game = parentActivity;

        c.save();

        // t is the top of the label row: nine squares, the top offset, the board margin and the
        // label gap. Example with xhdpi values: 576 + 22 + 19 + 8 = 625.
        int t = sq_size_y * 9 + y0 + BOARD_MARGIN_Y + ONP_MARGIN_Y;
        Paint paint = b_2.i(true);

        // The area ends 5 pixels before the move label, which starts at x = INFO_LABEL_X.
        int right = INFO_LABEL_X - 5;
        int bottom = INFO_LABEL_HEIGHT + t;
        Rect rec1 = new Rect(0, t, right, bottom);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(255, 255, 255));
        c.drawRect(rec1, paint);

        c.clipRect(0, t, right, bottom);

        KansenActivity act = activity;
        paint.setTextSize(act.largeText ? 50 :
                act.w1440Flag ? 60 :
                        act.is03Flag ? 27 :
                                act.fhdFlag ? 45 :
                                        act.xhdpiFlag ? 32 : 20);

        paint.setColor(Color.rgb(0, 0, 0));

        Kifu k = kifu;
        String title = k.startDateTime;
        // With no start value nothing is written, and the white box stays empty.
        if (title == null) {
            c.restore();
            return;
        }

        String[] fields = title.split("/");
        String msg = "";

        // A value with three or more slash-separated fields takes the numbered form below;
        // anything shorter falls back to the event name alone.
        if (fields.length >= 3) {
            try {
                // The video marker is only looked up for a signed-in user with a monthly
                // subscription. Today's entries are read from preferences by index, from 1 up to
                // today_video_game_n, stopping at the first one whose game id matches.
                if (AppPrefs.getStringPref(game, "user_name") != null
                        && AppPrefs.hasMonthlySubscription(game)) {
                    int[] today_game_ids = new int[10];
                    String[] today_youtube_ids_a = new String[10];
                    String[] today_video_url_a = new String[10];

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(game);
                    int today_video_game_n = preferences.getInt("today_video_game_n", 0);
                    String youtube_id = null;
                    String video_url = null;
                    for (int n = 1; n <= today_video_game_n; n++) {
                        today_game_ids[n] = preferences.getInt("today_game_id" + n, 0);
                        today_youtube_ids_a[n] = preferences.getString("today_youtube_id" + n, "");
                        today_video_url_a[n] = preferences.getString("today_video_url" + n, "");
                        Log.d("Kakinoki", "### " + n + " game_ids=" + today_game_ids[n]);
                        Log.d("Kakinoki", "### " + n + " youtube_ids=" + today_youtube_ids_a[n]);
                        if (today_game_ids[n] == act.gameId) {
                            Log.d("Kakinoki", "### game_id \u304c\u4e00\u81f4");
                            youtube_id = today_youtube_ids_a[n];
                            video_url = today_video_url_a[n];
                            break;
                        }
                    }
                    // Either a non-empty video id or a non-empty video URL is enough to add the
                    // marker.
                    if (youtube_id != null && youtube_id.length() > 0
                            || video_url != null && video_url.length() > 0) {
                        msg = "\ud83c\udfa5 ";   // 動画あり
                    }
                }
                // fields[2] may carry more text after a space; only the part before the space is
                // parsed. A non-numeric field ends drawing through the catch below, and the box
                // stays blank.
                int n1 = Integer.parseInt(fields[1]);
                String fval = fields[2];
                int sp = fval.indexOf(" ");
                int n2 = Integer.parseInt(sp > 0 ? fval.substring(0, sp) : fval);
                // Locale.JAPAN fixes the digit formatting whatever the device locale is.
                msg = msg + String.format(Locale.JAPAN, "%d/%d ", n1, n2);
                if (k.kisen != null) {
                    msg = msg + " " + k.kisen;
                }
                // Play modes replace the whole heading, dropping the numbers and the event name,
                // and switch the paint to blue.
                if (playMode == 1 || playMode == 2) {
                    paint.setColor(Color.rgb(0, 0, 255));
                    if (act.language.equals("ja")) {
                        msg = " \u6307\u3057\u7d99\u304e\u4e2d";
                    } else {
                        msg = " Playing";
                    }
                }
            } catch (NumberFormatException ne) {
                Log.d("Kakinoki", "*** DrawDate " + ne);
                c.restore();
                return;
            }
        } else {
            if (k.kisen != null) {
                msg = k.kisen;
            }
            if (playMode == 1 || playMode == 2) {
                msg = "Playing";
            }
        }

        // Baseline offsets per layout flag, the same set the move label in onDraw uses.
        int textY = t + 22;
        if (act.is03Flag) {
            textY = t + 29;
        } else if (act.w1440Flag) {
            textY = t + 66;
        } else if (act.fhdFlag) {
            textY = t + 52;
        } else if (act.xhdpiFlag) {
            textY = t + 38;
        }
        c.drawText(msg, 5, textY, paint);
        c.restore();
    }

    // 持ち駒の描画 (２枚なら重ねて、３枚以上なら枚数表示)
    public final void drawPieceCount(Canvas c, int koma) {
        // Draws the stand piece for koma, with the owner in bit 0x80 and the kind in the low three
        // bits, at the position from getPieceScreenPoint. One piece is drawn once. Two pieces draw
        // a second copy pieceOffsetX to the right underneath. Three or more draw one piece plus
        // the count as text with a dark shadow one pixel down and to the right.
        int side = koma & 0x80;
        int upper = 0;
        int teban = side != 0 ? 1 : 0;
        int kind = koma & 7;
        int count = board.hands[teban][kind];
        if (count > 0) {
            // upper is the side whose stand sits on the right, matching getPieceScreenPoint: 128
            // normally, and 0 when flipped.
            if (!flipped) {
                upper = 128;
            }
            Point dp = getPieceScreenPoint(side, kind);
            int x1 = dp.x;
            int y1 = dp.y;
            if (count == 2) {
                drawPieceBitmap(c, pieceOffsetX + x1, y1, koma);
            }
            drawPieceBitmap(c, x1, y1, koma);
            if (count > 2) {
                Paint paint = b_2.i(true);
                KansenActivity act = activity;
                if (act.fhdFlag) {
                    paint.setTextSize(44.0F);
                } else if (act.isFhdFamily) {
                    paint.setTextSize(34.0F);
                } else if (act.xhdpiFlag) {
                    paint.setTextSize(30.0F);
                } else if (act.is03Flag) {
                    paint.setTextSize(27.0F);
                } else {
                    paint.setTextSize(20.0F);
                }
                String fval = String.valueOf(count);
                int textY;
                // Left-stand pieces get the count near their bottom edge and right-stand pieces
                // near their top. Each layout shifts it by a few pixels, and two-digit counts move
                // further left.
                if (side != upper) {
                    textY = sq_size_y - 12 + y1;
                    if (act.xhdpiFlag) {
                        textY -= 10;
                    }
                    if (act.fhdFlag) {
                        x1 -= 7;
                    } else if (act.isFhdFamily) {
                        x1 -= 2;
                    }
                    if (count >= 10) {
                        x1 -= 5;
                    }
                } else {
                    textY = y1 + 20;
                    boolean fhd = act.fhdFlag;
                    if (fhd) {
                        y1 += 45;
                        textY = y1;
                    } else if (act.xhdpiFlag) {
                        y1 += 30;
                        textY = y1;
                    }
                    if (fhd) {
                        x1 -= 9;
                    } else if (act.isFhdFamily) {
                        x1 -= 2;
                    }
                    if (count >= 10) {
                        x1 -= 8;
                    }
                }
                paint.setColor(Color.rgb(50, 50, 50));
                // Example: x1 300 and sq_size_x 61 put the shadow at x 356 and the white text at x
                // 355.
                int textX = x1 + sq_size_x;
                c.drawText(fval, textX - 5, textY + 1, paint);
                paint.setColor(Color.rgb(255, 255, 255));
                c.drawText(fval, textX - 6, textY, paint);
            }
        }
    }

    /**
     * Draws one piece image with its top-left corner at (x, y). Codes with bit 0x80 use image set
     * 0 and the others set 1, swapped when flipped, and the low four bits pick the kind. The w580
     * branch reads a 57 by 60 cell and the w1000 branch an 86 by 90 cell, both stretched to
     * koma_size_x by koma_size_y. The w1080 and w810 branch copies a koma-sized cell at its own
     * size.
     */
    public final void drawPieceBitmap(Canvas c, int x, int y, int kflg) {
        int side;
        if ((kflg & 0x80) != 0) {
            side = 0;
        } else {
            side = 1;
        }
        if (flipped) side = 1 - side;

        KansenActivity act = activity;
        if (act.isW580) {
            Rect src = new Rect(0, 0, 57, 60);
            Rect dst = new Rect(x, y, koma_size_x + x, koma_size_y + y);
            c.drawBitmap(pieceBitmaps[side][kflg & 0xf], src, dst, null);
        } else if (act.w1080 || act.w810) {
            Rect src = new Rect(0, 0, koma_size_x, koma_size_y);
            Rect dst = new Rect(x, y, koma_size_x + x, koma_size_y + y);
            c.drawBitmap(pieceBitmaps[side][kflg & 0xf], src, dst, null);
        } else if (act.w1000Flag) {
            Rect src = new Rect(0, 0, 86, 90);
            Rect dst = new Rect(x, y, koma_size_x + x, koma_size_y + y);
            c.drawBitmap(pieceBitmaps[side][kflg & 0xf], src, dst, null);
        } else {
            c.drawBitmap(pieceBitmaps[side][kflg & 0xf], x, y, null);
        }
    }

    /**
     * Draws piece code f on square sq, skipping 0 and 255. The image's top-left corner sits one
     * pixel inside the square, or three on full HD. Example with xhdpi values and no flip: square
     * 77 puts the piece at x 208, y 407.
     */
    public final void drawBoardPiece(Canvas c, int sq, short f) {
        if (f != 0 && f != 255) {
            int file = sq / 10;
            int rank = sq % 10;
            boolean rev = flipped;
            if (rev) {
                file = 10 - file;
                rank = 10 - rank;
            }
            int left = (9 - file) * sq_size_x + BOARD_LEFT;
            int x1 = left + 1;
            int side = 1;
            int top = (rank - 1) * sq_size_y + y0;
            int y1 = top + 1;
            KansenActivity act = activity;
            if (act.fhdFlag) {
                x1 = left + 3;
                y1 = top + 3;
            }
            if ((f & 0x80) != 0) {
                side = 0;
            }
            if (rev) {
                side = 1 - side;
            }

            if (act.isW580) {
                Rect src = new Rect(0, 0, 57, 60);
                Rect dst = new Rect(x1, y1, koma_size_x + x1, koma_size_y + y1);
                c.drawBitmap(pieceBitmaps[side][f & 0xf], src, dst, null);
            } else if (act.w1080 || act.w810) {
                Rect src = new Rect(0, 0, koma_size_x, koma_size_y);
                Rect dst = new Rect(x1, y1, koma_size_x + x1, koma_size_y + y1);
                c.drawBitmap(pieceBitmaps[side][f & 0xf], src, dst, null);
            } else {
                c.drawBitmap(pieceBitmaps[side][f & 0xf], x1, y1, null);
            }
        }
    }

    /**
     * Applies move m to board and kifu. EXE_MODE_PLAY records the move through storeMove and
     * returns any nonzero result, or 1 for a destination of 1, before the board is touched. The
     * other modes advance along the record and stop on a nonzero result. After the move is
     * applied, a non-silent real move redraws only the squares, stand strip and label it affected
     * and refreshes the activity's lists. Returns 0 once the move is applied.
     */
    public final int excuteMove(ExeMode exeMode, CounterRecord m, int sounds) {
        ExeMode play = ExeMode.EXE_MODE_PLAY;
        Kifu k = kifu;
        if (exeMode == play) {
            System.currentTimeMillis();
            int result = kifu.storeMove(board, referenceBoard, m, 0, true, 0);
            if (result != 0) {
                return result;
            }
            if (m.top == 1) {
                return 1;
            }
        } else {
            int result = k.advance(m);
            if (result != 0) {
                return result;
            }
        }

        Board b = board;
        b.applyMove(m);
        k.moveNumber++;
        // Entries with a destination of 10 or less are applied and counted but skip nextTurn, the
        // same rule backMove follows.
        if (m.top > 10) {
            b.nextTurn();
        }
        ExeMode silent = ExeMode.EXE_MODE_SILENT;
        if (exeMode != silent && m.top > 10) {
            // 直前の指し手・今回の指し手のマスを再描画
            KifuNode node = k.currentNode;
            KifuNode parent;
            short prevTo;
            // The previous move's destination comes from the parent node. At the root or its first
            // child there is none, and 0 makes invalidateSquare an empty rectangle.
            if (node != null && node != k.rootNode && (parent = k.getParent(node)) != null
                    && parent != k.rootNode) {
                prevTo = parent.to;
            } else {
                prevTo = 0;
            }
            invalidateSquare(prevTo & 0x7f);
            short from = m.left;
            if (from <= 99) {
                invalidateSquare(from);
            }
            // The 0x7f mask removes the promotion bit, leaving a plain square number.
            invalidateSquare(m.top & 0x7f);

            int sqY = sq_size_y;
            int top = y0;
            int margin = BOARD_MARGIN_Y;
            int gap = ONP_MARGIN_Y;
            // Drops (a source above 99) and captures (bottom nonzero) change a stand, so a strip
            // one square plus 6 px high is redrawn. It lies above or below the board depending on
            // which side just moved and on the flip.
            if (m.left > 99 || m.bottom != 0) {
                // 駒台の行を再描画
                int rowTop;
                if (128 - b.sideToMove != (flipped ? 0 : 128)) {
                    rowTop = top - margin - gap - sqY - 6;
                } else {
                    rowTop = sqY * 9 + top + margin + gap;
                }
                int left = BOARD_LEFT;
                int spacing = x0;
                int rightEdge = MiscUtils.multiplyAdd(sq_size_x, 9, left, spacing);
                invalidate(new Rect(left - spacing, rowTop, rightEdge, rowTop + sqY + 6));
            }
            // The move label box under the board is redrawn so the new move text appears.
            int labelTop = sqY * 9 + top + margin + gap;
            invalidate(new Rect(INFO_LABEL_X, labelTop, INFO_LABEL_WIDTH + INFO_LABEL_X,
                    INFO_LABEL_HEIGHT + labelTop));
            KansenActivity act = activity;
            act.updateMoveList();
            int mode = playMode;
            // During the play modes the navigation buttons and the branch view are not refreshed.
            if (mode != 1 && mode != 2) {
                act.updateNavButtons();
                act.updateBranchView();
            }
        }

        // A nonzero sounds value forces the beep even in silent mode; otherwise only the
        // non-silent modes beep, and only for real moves.
        if (m.top >= 11) {
            if (sounds != 0) {
                playBeepSound();
                return 0;
            }
            if (exeMode != silent) {
                playBeepSound();
            }
        }
        return 0;
    }

    // 持ち駒 kind の描画位置
    public final Point getPieceScreenPoint(int side, int kind) {
        // Returns the top-left corner of the stand piece of the given kind for side 128 or 0. Its
        // slot is the kind's place among the held kinds from 7 down, counting the kind itself even
        // if none is held. Example: holding kinds 7, 5 and 1, kind 5 is slot 2 and kind 1 is slot
        // 3.
        int count = 0;
        int leftSide;
        // Side 128 sits on the right stand and side 0 on the left; a flipped board swaps them.
        if (side == 128) {
            leftSide = 0;
        } else {
            leftSide = 1;
        }
        if (flipped) {
            leftSide = 1 - leftSide;
        }
        int teban = side != 0 ? 1 : 0;
        for (int k = 7; k >= 1; k--) {
            if (board.hands[teban][k] > 0) {
                count++;
                if (k == (kind & 0xf)) {
                    break;
                }
            }
            if (k == (kind & 0xf)) {
                count++;
                break;
            }
        }
        int index = count - 1;
        int pitch = MOUCHI_Y;
        int sqY = sq_size_y;
        int top = y0;
        int spacing = x0;
        int left = BOARD_LEFT;
        int ban_x;
        int ban_y;
        // Left-stand slots grow upward from six and a half squares below the board top, and
        // right-stand slots grow downward from two and a half squares below it. Example with xhdpi
        // values: right slot 1 is at y 182 and left slot 1 at y 377.
        if (leftSide != 0) {
            ban_x = left - spacing - MOUCHI_X;
            ban_y = sqY / 2 + (sqY * 6 + top - count * pitch);
        } else {
            ban_x = sq_size_x * 9 + left + spacing;
            ban_y = index * pitch + (sqY * 3 + top) - sqY / 2;
        }
        int kindBits = kind & 0xf;
        // Kinds 1 and 2 shift two pixels left and kind 3 one pixel, within their slot.
        if (kindBits <= 2) {
            ban_x -= 2;
        } else if (kindBits <= 3) {
            ban_x--;
        }
        return new Point(ban_x, ban_y);
    }

    /**
     * Asks for a redraw of one square or stand slot; codes below 11 give an empty rectangle.
     */
    public final void invalidateSquare(int sq) {
        invalidate(getSquareRect(sq));
    }

    /**
     * Opens an asset by name, decodes it and closes the stream even when decoding throws. A
     * missing asset throws IOException, which the photo code catches so it can try its next file
     * name.
     */
    private static Bitmap decodeAsset(AssetManager assets, String name) throws IOException {
        try (InputStream in = assets.open(name)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Draws every held kind for side 128 or 0, from kind 7 down, and drawPieceCount places each
     * one.
     */
    public final void drawHandPieces(Canvas c, int side) {
        int teban = side != 0 ? 1 : 0;
        for (int k = 7; k >= 1; k--) {
            if (board.hands[teban][k] != 0) {
                drawPieceCount(c, k | side);
            }
        }
    }

    /**
     * Draws used and remaining time for both sides. timeLimit is the allowance in minutes, node
     * sums are in seconds, and nowSpendSec counts the seconds of the current turn. spend_sec holds
     * whole minutes of it.
     */
    public final void drawSpendGraph(Canvas c) {
        Log.d("Kakinoki", "--- DrawSpendGraph ---");
        Kifu k = kifu;
        // This return also guards the divisions by timeLimit further down.
        if (k.timeLimit <= 0) {
            b_2.w(new StringBuilder("*** DrawSpendGraph motijikan="), k.timeLimit, "Kakinoki");
            return;
        }
        KansenActivity act = activity;
        act.getClass();
        // spend_sec is whole minutes of the current turn, so it stays 0 for the first 59 seconds,
        // and every branch below that depends on a running turn waits for the first full minute.
        int spend_sec = (int) (nowSpendSec / 60L);
        // Same rate table as getTimeGraphBottom. Change both together, or the graph and the space
        // reserved for it will disagree.
        float spgRate;
        if (act.w1440Flag) {
            spgRate = 1.7F;
        } else if (act.wideTablet || act.w1200Flag || act.largeScreen || act.fhdFlag) {
            spgRate = 1.4F;
        } else if (act.smallScreen) {
            spgRate = 0.8F;
        } else {
            spgRate = 1.0F;
        }
        // The white background spans 65 units of the rate below the label row. Example: a rate of
        // 1.4 gives 91 px.
        int ypos = getTimeGraphTop();
        int width0 = getWidth();
        Paint paint = b_2.i(true);
        Rect rect = new Rect(0, ypos, width0, (int) (spgRate * 65.0F) + ypos);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(255, 255, 255));
        c.drawRect(rect, paint);
        int mode = playMode;
        // In the play modes the area stays blank white.
        if (mode != 1 && mode != 2) {
            int sente_spend = k.senteTimeUsed;
            int sente_nokori = k.timeLimit - sente_spend;
            int gote_spend = k.goteTimeUsed;
            int gote_nokori = k.timeLimit - gote_spend;
            boolean over = k.isGameOver();
            int n = -1;
            Board b = board;
            // With the game not over and less than a minute of current thinking, the figures come
            // from the kifu fields and the label uses totalMoves. An archived game at its last node
            // shows the final label (n = -1).
            if (!over && spend_sec <= 0) {
                n = k.totalMoves;
                if (k.endsWithResult() && n >= k.countNodes() - 1) {
                    n = -1;
                }
            } else {
                // Used time comes from the per-side second totals at the current node and at the
                // node before it. When moveNumber is even the two totals are swapped before they
                // become senteSec and goteSec. Example: totals of 3600 s and 1830 s give 60 and 30
                // minutes used.
                KifuNode node = k.getNode(k.moveNumber);
                if (node != null) {
                    int senteSec = k.sumSideTimes(node);
                    int num = k.moveNumber;
                    KifuNode prev;
                    int goteSec;
                    if (num > 0 && (prev = k.getNode(num - 1)) != null) {
                        goteSec = k.sumSideTimes(prev);
                    } else {
                        goteSec = 0;
                    }
                    if ((k.moveNumber & 1) == 0) {
                        int swap = goteSec;
                        goteSec = senteSec;
                        senteSec = swap;
                    }
                    sente_spend = senteSec / 60;
                    gote_spend = goteSec / 60;
                    int total = k.timeLimit;
                    sente_nokori = total - sente_spend;
                    gote_nokori = total - gote_spend;
                    if (spend_sec > 0) {
                        // 現在の手番の経過時間を加える
                        boolean special = k.hasSecondsInMainLine();
                        // With sideToMove nonzero, the current turn's seconds go into the sente
                        // figures; otherwise they go into the gote figures.
                        if (b.sideToMove != 0) {
                            // Without seconds data in the main line, a side already at 1 minute or
                            // less is left unchanged and only logged.
                            if (!special && sente_nokori <= 1) {
                                b_2.t("### \u30b9\u30c8\u30c3\u30d7\u30a6\u30a9\u30c3\u30c1 \u6b8b\u308a\uff11\u4ee5\u4e0b sente_nokori=",
                                        sente_nokori, "Kakinoki");
                            } else {
                                long l = senteSec;
                                // Example: senteSec 1200 and nowSpendSec 250 give 24 minutes used;
                                // with a limit of 60, that leaves 36.
                                int used = (int) (l + nowSpendSec) / 60;
                                int limitMin = k.timeLimit;
                                if (used > limitMin) {
                                    sente_spend = limitMin;
                                } else {
                                    sente_spend = used;
                                }
                                sente_nokori = limitMin - used;
                                // Without the special branch, the remaining time is held at 1
                                // minute and nowSpendSec is rewound to match. Example: timeLimit
                                // 60, senteSec 3500 s and nowSpendSec 130 give used 60 and remaining
                                // 0. nowSpendSec then becomes 3600 - 60 - 3500 = 40, with spend 59
                                // and remaining 1. With the special branch the floor is 0.
                                if (sente_nokori < 0 || !special && sente_nokori < 1) {
                                    if (!special && sente_nokori < 1) {
                                        nowSpendSec = limitMin * 60L - 60L - l;
                                        Log.d("Kakinoki",
                                                "### \u30b9\u30c8\u30c3\u30d7\u30a6\u30a9\u30c3\u30c1\u3067\u306f\u3001\u6b8b\u308a\uff10\u306b\u3057\u306a\u3044 now_spend_sec="
                                                + nowSpendSec);
                                        sente_spend = limitMin - 1;
                                        sente_nokori = 1;
                                    } else {
                                        nowSpendSec = limitMin * 60L - l;
                                        Log.d("Kakinoki",
                                                "### \u6b8b\u308a\u6642\u9593\u3092\u8d85\u3048\u306a\u3044 now_spend_sec="
                                                + nowSpendSec);
                                        sente_nokori = 0;
                                    }
                                    // If the rewound turn is now under a minute, spend_sec is
                                    // cleared, so the label and colours below treat the turn as
                                    // not yet a minute long.
                                    if (nowSpendSec < 60L) {
                                        Log.d("Kakinoki", "### 60\u79d2\u672a\u6e80 now_spend_sec=" + nowSpendSec);
                                        spend_sec = 0;
                                    }
                                }
                            }
                        } else if (!special && gote_nokori <= 1) {
                            b_2.t("### \u30b9\u30c8\u30c3\u30d7\u30a6\u30a9\u30c3\u30c1 \u6b8b\u308a\uff11\u4ee5\u4e0b gote_nokori=",
                                    gote_nokori, "Kakinoki");
                        } else {
                            // The second side goes through the same clamping as the first: capped
                            // at the limit, with a floor of 1 minute, or 0 with seconds data, and
                            // nowSpendSec rewound to match.
                            long l = goteSec;
                            int used = (int) (l + nowSpendSec) / 60;
                            int limitMin = k.timeLimit;
                            if (used > limitMin) {
                                gote_spend = limitMin;
                            } else {
                                gote_spend = used;
                            }
                            gote_nokori = limitMin - used;
                            b_2.t("### gote_nokori=", gote_nokori, "Kakinoki");
                            if (gote_nokori < 0 || !special && gote_nokori < 1) {
                                if (!special && gote_nokori < 1) {
                                    int limitNow = k.timeLimit;
                                    gote_spend = limitNow - 1;
                                    nowSpendSec = limitNow * 60L - 60L - l;
                                    Log.d("Kakinoki",
                                            "### \u30b9\u30c8\u30c3\u30d7\u30a6\u30a9\u30c3\u30c1\u3067\u306f\u3001\u6b8b\u308a\uff10\u306b\u3057\u306a\u3044 now_spend_sec="
                                            + nowSpendSec);
                                    gote_nokori = 1;
                                } else {
                                    nowSpendSec = k.timeLimit * 60L - l;
                                    Log.d("Kakinoki",
                                            "### \u6b8b\u308a\u6642\u9593\u3092\u8d85\u3048\u306a\u3044 now_spend_sec="
                                            + nowSpendSec);
                                    gote_nokori = 0;
                                }
                                if (nowSpendSec < 60L) {
                                    Log.d("Kakinoki", "### 60\u79d2\u672a\u6e80 now_spend_sec=" + nowSpendSec);
                                    spend_sec = 0;
                                }
                            }
                            b_2.r(gote_spend, "## gote_spend=", "\u5206", "Kakinoki");
                        }
                    }
                    // A real move at the current node, or move 0, shows its number. Any other
                    // entry keeps n at -1, which gives the final label.
                    int current = k.moveNumber;
                    if (current <= 0 || node.to >= 11) {
                        n = current;
                    }
                } else {
                    // With no node at moveNumber, the label shows 0.
                    n = 0;
                }
            }

            // 表示用文字列の作成
            String str1;
            // While a turn is running, the Japanese label counts the move being thought about, one
            // past the current number.
            if (act.language.equals("ja")) {
                if (n < 0) {
                    str1 = "\u7d42\u5c40";
                } else if (spend_sec > 0) {
                    n++;
                    str1 = n + "\u624b\u76ee";
                } else {
                    str1 = n + "\u624b";
                }
            } else {
                str1 = n < 0 ? "Final" : "" + n;
            }
            int textSize;
            if (act.w1440Flag) {
                textSize = 50;
            } else {
                textSize = 34;
                if (!act.w1200Flag && !act.wideTablet && !act.largeScreen && !act.fhdFlag) {
                    textSize = act.isAquos ? 20 : act.smallScreen ? 16 : 24;
                }
            }
            // The two text rows sit 26 and 56 units of the rate below the graph top. With a rate
            // of 1.4 that is 36 and 78 px.
            int line1 = (int) (26.0F * spgRate);
            paint.setTextSize(textSize);
            if (spend_sec > 0) {
                paint.setColor(Color.rgb(0, 0, 255));
            } else {
                paint.setColor(Color.rgb(0, 0, 0));
            }
            float textX = 2;
            float y1 = ypos + line1;
            c.drawText(str1, textX, y1, paint);

            // 持ち時間
            int line2 = (int) (56.0F * spgRate);
            paint.setColor(Color.rgb(0, 0, 0));
            // timeLimit is shown as h:mm; 90 gives "1:30" and 5 gives "0:05".
            String str2 = k.timeLimit % 60 < 10 ? k.timeLimit / 60 + ":0" + k.timeLimit % 60
                    : k.timeLimit / 60 + ":" + k.timeLimit % 60;
            float y2 = ypos + line2;
            c.drawText(str2, textX, y2, paint);

            // 先手後手マーク
            float base = 0;
            float sc = scale;
            float markX = sc * 40.0F + base;
            if (spend_sec > 0) {
                markX = 10.0F * sc + markX;
            }
            // showShogiMarks picks one of two symbol pairs for the side markers; the first row
            // belongs to sente and the second to gote.
            if (act.showShogiMarks) {
                c.drawText("\u2617", markX, y1, paint);
                c.drawText("\u2616", markX, y2, paint);
            } else {
                c.drawText("\u25b2", markX, y1, paint);
                c.drawText("\u25b3", markX, y2, paint);
            }

            // 残り時間
            float width = width0;
            // The remaining time is written 58 scaled units from the right edge.
            float left = width - 58.0F * sc;
            boolean ja = act.language.equals("ja");
            String lang = this.language;
            String senteStr;
            String goteStr;
            // Other languages get bare h:mm values, while Japanese and Chinese draw a
            // two-character label column first and pad the values. Example: 75 minutes left shows
            // 1:15.
            if (!ja && !lang.startsWith("zh")) {
                int mm = sente_nokori % 60;
                if (mm < 10) {
                    senteStr = sente_nokori / 60 + ":0" + mm;
                } else {
                    senteStr = sente_nokori / 60 + ":" + mm;
                }
                int gm = gote_nokori % 60;
                if (gm < 10) {
                    goteStr = gote_nokori / 60 + ":0" + gm;
                } else {
                    goteStr = gote_nokori / 60 + ":" + gm;
                }
            } else {
                paint.setColor(Color.rgb(102, 64, 50));
                c.drawText("\u6b8b", left, y1, paint);
                c.drawText("\u308a", left, y2, paint);
                paint.setColor(Color.rgb(0, 0, 0));
                int mm = sente_nokori % 60;
                senteStr = mm < 10 ? "\u3000 " + sente_nokori / 60 + ":0" + mm
                        : "\u3000 " + sente_nokori / 60 + ":" + mm;
                int gm = gote_nokori % 60;
                goteStr = gm < 10 ? "\u3000 " + gote_nokori / 60 + ":0" + gm
                        : "\u3000 " + gote_nokori / 60 + ":" + gm;
            }
            // The colour warns as time runs out: red at 1 minute or less, blue at 10 or less, and
            // otherwise black, or blue for the side whose turn is running.
            if (sente_nokori <= 1) {
                paint.setColor(Color.rgb(255, 0, 0));
            } else if (sente_nokori <= 10) {
                paint.setColor(Color.rgb(0, 0, 255));
            } else {
                paint.setColor(Color.rgb(0, 0, 0));
                if (spend_sec > 0 && b.sideToMove != 0) {
                    paint.setColor(Color.rgb(0, 0, 255));
                }
            }
            c.drawText(senteStr, left, y1, paint);
            if (gote_nokori <= 1) {
                paint.setColor(Color.rgb(255, 0, 0));
            } else if (gote_nokori <= 10) {
                paint.setColor(Color.rgb(0, 0, 255));
            } else {
                paint.setColor(Color.rgb(0, 0, 0));
                if (spend_sec > 0 && b.sideToMove == 0) {
                    paint.setColor(Color.rgb(0, 0, 255));
                }
            }
            c.drawText(goteStr, left, y2, paint);

            // 消費時間グラフ
            float barLeft = 130.0F * sc + base;
            // While a turn is running, the bar starts at 180 scaled units instead of 130; it ends
            // 66 units short of the right edge.
            if (spend_sec > 0) {
                barLeft = 180.0F * sc + base;
            }
            float barRight = width - 66.0F * sc;
            int barH = (int) (spgRate * 8.0F);
            int top1 = ypos + (int) (16.0F * spgRate);
            int bottom1 = top1 + barH;
            float barW = barRight - barLeft;
            // The used width is proportional to the minutes used over the limit. Example: a limit
            // of 60, 15 minutes used and a 200 px bar give 50 px.
            float senteW = sente_spend * barW / k.timeLimit;
            int span = bottom1 - top1;
            paint.setStrokeWidth(1.0F);
            paint.setStyle(Paint.Style.STROKE);
            // Each bar is drawn one line per pixel row: the top row grey, the rest pale yellow,
            // with a 1 px grey left edge once the used part is wider than one pixel.
            for (int e = top1; e <= bottom1; e++) {
                if (e < top1 + 1) {
                    paint.setColor(Color.rgb(128, 128, 128));
                } else {
                    paint.setColor(Color.rgb(255, 255, 153));
                }
                float fe = e;
                c.drawLine(barLeft, fe, barLeft + senteW, fe, paint);
                if (senteW > 1.0F && e > top1) {
                    paint.setColor(Color.rgb(128, 128, 128));
                    c.drawLine(barLeft, fe, barLeft + 1.0F, fe, paint);
                }
            }
            int blue = 244;
            int green = 150;
            int red = 69;
            // The unused part is blue, and rows past the middle of the bar darken by 7 per row in
            // each channel.
            if (sente_nokori > 0) {
                float rest = barW - senteW;
                int r = 69;
                int g = 150;
                int bl = 244;
                for (int e = top1; e <= bottom1; e++) {
                    paint.setColor(Color.rgb(50, 140, 245));
                    if (e > span / 2 + top1) {  // 下半分は徐々に暗く
                        r -= 7;
                        g -= 7;
                        bl -= 7;
                        paint.setColor(Color.rgb(r, g, bl));
                    }
                    float fe = e;
                    c.drawLine(barRight - rest, fe, barRight, fe, paint);
                }
            }
            // The second bar sits 40 units of the rate below the graph top and has the same height
            // as the first.
            int top2 = ypos + (int) (spgRate * 40.0F);
            int bottom2 = barH + top2;
            float goteW = gote_spend * barW / k.timeLimit;
            for (int e = top2; e <= bottom2; e++) {
                if (e < top2 + 1) {
                    paint.setColor(Color.rgb(128, 128, 128));
                } else {
                    paint.setColor(Color.rgb(255, 255, 153));
                }
                float fe = e;
                c.drawLine(barLeft, fe, barLeft + goteW, fe, paint);
                if (goteW > 1.0F && e > top2) {
                    paint.setColor(Color.rgb(128, 128, 128));
                    c.drawLine(barLeft, fe, barLeft + 1.0F, fe, paint);
                }
            }
            if (gote_nokori > 0) {
                float rest = barW - goteW;
                for (int e = top2; e <= bottom2; e++) {
                    paint.setColor(Color.rgb(50, 140, 245));
                    if (e > span / 2 + top2) {
                        red -= 7;
                        green -= 7;
                        blue -= 7;
                        paint.setColor(Color.rgb(red, green, blue));
                    }
                    float fe = e;
                    c.drawLine(barRight - rest, fe, barRight, fe, paint);
                }
            }
            paint.setStrokeWidth(0.0F);
            paint.setStyle(Paint.Style.FILL);

            // 消費時間
            float spendX = sc * 65.0F + base;
            // Used time is written 65 scaled units from the left; Japanese and Chinese first draw
            // a two-character label column there.
            if (act.language.equals("ja") || lang.startsWith("zh")) {
                paint.setColor(Color.rgb(102, 64, 50));
                c.drawText("\u6d88", spendX, y1, paint);
                c.drawText("\u8cbb", spendX, y2, paint);
                paint.setColor(Color.rgb(0, 0, 0));
            }
            paint.setColor(Color.rgb(0, 0, 0));
            if (spend_sec > 0 && b.sideToMove != 0) {
                paint.setColor(Color.rgb(0, 0, 255));
            }
            int sm = sente_spend % 60;
            String str5;
            if (sm < 10) {
                str5 = "\u3000 " + sente_spend / 60 + ":0" + sm;
            } else {
                str5 = "\u3000 " + sente_spend / 60 + ":" + sm;
            }
            // Once the turn has lasted at least a minute, the running side's used time gets the
            // turn's whole minutes appended in parentheses.
            c.drawText(spend_sec > 0 && nowSpendSec / 60L > 0L && b.sideToMove != 0
                    ? new StringBuilder(str5).append(" (+").append(nowSpendSec / 60L).append("\u5206)").toString()
                    : str5, spendX, y1, paint);
            int gm = gote_spend % 60;
            String str6;
            if (gm < 10) {
                str6 = "\u3000 " + gote_spend / 60 + ":0" + gm;
            } else {
                str6 = "\u3000 " + gote_spend / 60 + ":" + gm;
            }
            if (spend_sec > 0 && nowSpendSec / 60L > 0L && b.sideToMove == 0) {
                str6 = new StringBuilder(str6).append(" (+").append(nowSpendSec / 60L).append("\u5206)").toString();
            }
            paint.setColor(Color.rgb(0, 0, 0));
            if (spend_sec > 0 && b.sideToMove == 0) {
                paint.setColor(Color.rgb(0, 0, 255));
            }
            c.drawText(str6, spendX, y2, paint);
        }
    }

    /**
     * Completes selectedMove from the board, with the moving piece and whatever stands on the
     * destination, and plays it as a new record move. Results -1 and -2 end play mode through
     * gameEnd. Otherwise a real move puts the view back in mode 1 for the next selection.
     */
    public final void startPlayerMove() {
        Log.d("Kakinoki", "exec_human_move");
        CounterRecord m = selectedMove;
        short from = m.left;
        Board b = board;
        m.right = b.pieceAt(from);
        m.bottom = b.squares[m.top & 0x7f];
        int result = excuteMove(ExeMode.EXE_MODE_PLAY, m, 1);
        if (result == -1) {
            gameEnd();
            invalidate();
            return;
        }
        if (result == -2) {
            gameEnd();
            invalidate();
            return;
        }
        if (m.top < 11) {
            return;
        }
        playMode = 1;
        invalidate();
    }

    // 指し継ぎを終了して、指し継ぎで追加した手を取り消す
    public final void gameEnd() {
        // Jumps to the activity's currentMoveNo, then keeps stepping back while the current node
        // is flagged as added, so the position returns to before the moves added in play mode. A
        // beep marks any change of position, and the view returns to mode 0 with the activity
        // refreshed.
        StringBuilder builder = new StringBuilder("### gameEnd -> ");
        KansenActivity act = activity;
        b_2.w(builder, act.currentMoveNo, "Kakinoki");
        Kifu k = kifu;
        int start = k.moveNumber;
        jumpToMove(act.currentMoveNo);
        while (true) {
            int num = k.moveNumber;
            if (num <= 0) {
                break;
            }
            KifuNode node = k.getNode(num);
            // Stops at the first node not flagged as added, at a missing node, or at move 0.
            if (node == null || !node.added) {
                break;
            }
            backMove(0, 0);
        }
        if (k.moveNumber != start) {
            playBeepSound();
        }
        playMode = 0;
        act.updateNavButtons();
        act.updateBranchView();
        act.updateMoveList();
    }

    /**
     * Returns a square's screen rectangle, inset by one pixel on the left and top and by two on
     * the right and bottom. Codes below 11 give an empty rectangle. Codes above 99 are stand
     * pieces, located with getPieceScreenPoint and shifted one pixel left. Example with xhdpi
     * values and no flip: square 77 gives (208, 407, 267, 469).
     */
    public final Rect getSquareRect(int sq) {
        int side = 0;
        if (sq < 11) {
            return new Rect(0, 0, 0, 0);
        }
        int h = sq_size_y;
        int w = sq_size_x;
        if (sq > 99) {  // 持ち駒
            if ((sq & 0x10) != 0) {
                side = 128;
            }
            int kind = sq & 7;
            b_2.q(side, kind, "getSelectedRect teban=", " k=", "Kakinoki");
            Point dp = getPieceScreenPoint(side, kind);
            int x = dp.x;
            int y = dp.y;
            Log.d("Kakinoki", "getSelectedRect x1=" + x + " y1=" + y);
            int left = x - 1;
            return new Rect(left, y, w + left - 2, h + y - 2);
        }
        int file = sq / 10;
        int rank = sq % 10;
        if (flipped) {
            file = 10 - file;
            rank = 10 - rank;
        }
        int left = (9 - file) * w + BOARD_LEFT + 1;
        rank--;
        int top = rank * h + y0 + 1;
        return new Rect(left, top, w + left - 2, h + top - 2);
    }

    /**
     * The bottom of the time-graph area is its top plus 65 units of the rate for the graph and 5
     * for a gap. Example: a rate of 1.4 gives top + 91 + 7.
     */
    public final int getTimeGraphBottom() {
        KansenActivity act = activity;
        float rate;
        if (act.w1440Flag) {
            rate = 1.7F;
        } else if (act.wideTablet || act.w1200Flag || act.largeScreen || act.fhdFlag) {
            rate = 1.4F;
        } else if (act.smallScreen) {
            rate = 0.8F;
        } else {
            rate = 1.0F;
        }
        return getTimeGraphTop() + (int) (65.0F * rate) + (int) (rate * 5.0F);
    }

    /**
     * The top of the time graph is the bottom of the label row plus 2 px, or plus 7 with
     * extraGraphMargin. Example with xhdpi values: 625 + 56 + 2 = 683.
     */
    public final int getTimeGraphTop() {
        int h = sq_size_y * 9 + y0 + BOARD_MARGIN_Y + ONP_MARGIN_Y + INFO_LABEL_HEIGHT;
        int top = h + 2;
        if (activity.extraGraphMargin) {
            top = h + 7;
        }
        b_2.t("## drawTimeGraph yo=", top, "Kakinoki");
        return top;
    }

    /**
     * Left empty; taps are handled in onTouchEvent.
     */
    @Override
    public final void onClick(View v) {
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
    }

    @Override
    public final boolean onDoubleTap(MotionEvent me) {
        Log.d("Kakinoki", "onDoubleTap");
        return false;
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent me) {
        Log.d("Kakinoki", "onDoubleTapEvent");
        return false;
    }

    /**
     * A touch-down while continuous replay is running stops it and restores the activity's main
     * layout. Returning true then consumes the event, so onTouchEvent does not handle that press
     * as well.
     */
    @Override
    public final boolean onDown(MotionEvent me) {
        boolean handled = false;
        // Clearing the flag here lets a new gesture be handled after a long press has ended.
        longPressed = false;
        if (replayDirection != 0) {
            // 連続で戻っているときは無条件で止める
            KansenActivity act = activity;
            act.boardView.replayDirection = 0;
            act.container.removeView(act.movingLayout);
            act.restoreMainLayout();
            handled = true;
        }
        return handled;
    }

    /**
     * Redraws everything from shared state in a fixed order: board image and grid, coordinates,
     * board pieces, stands, the last-move and selection highlights with their pieces drawn again
     * on top, the move label, both player names, the heading, the time graph and its frame. The
     * flip preference is read first, so every conversion in this pass uses the same orientation.
     */
    @Override
    public final void onDraw(Canvas c) {
        flipped = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean(getContext().getString(R.string.pref_flip_checkbox), false);
        Log.d("Kakinoki", "--- onDraw ---");

        // 将棋盤
        KansenActivity act = activity;
        Bitmap ban = boardBitmap;
        // Scaled layouts stretch a 720 by 1280 or a 1080 by 1920 image to the screen width.
        // Example: width 580 gives a 580 by 1031 destination, and width 1000 gives 1000 by 1777.
        if (act.isW580) {
            int w = act.screenWidth;
            int h = w * 1280 / 720;
            c.drawBitmap(ban, new Rect(0, 0, 720, 1280), new Rect(0, 0, w, h), null);
        } else if (act.w1080) {
            Rect rec1 = new Rect(0, 0, 1080, 1920);
            c.drawBitmap(ban, rec1, rec1, null);
        } else if (act.w810) {
            Rect rec1 = new Rect(0, 0, 800, 1248);
            c.drawBitmap(ban, rec1, rec1, null);
        } else if (act.w1000Flag) {
            int w = act.screenWidth;
            int h = w * 1920 / 1080;
            c.drawBitmap(ban, new Rect(0, 0, 1080, 1920), new Rect(0, 0, w, h), null);
        } else {
            c.drawBitmap(ban, 0.0F, 0.0F, null);
        }

        Paint paint = b_2.i(true);
        boolean large = act.w1440Flag;
        int left = BOARD_LEFT;
        int sqX = sq_size_x;
        int top = y0;
        int sqY = sq_size_y;

        // Only these two layouts draw grid lines and star points in code; the others draw no lines
        // here.
        if (large || act.w810) {
            // 線引き
            paint.setStrokeWidth(2.0F);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.rgb(0, 0, 0));
            for (int u = 0; u <= 9; u++) {
                float ly = sqY * u + top;
                c.drawLine(left, ly, sqX * 9 + left, ly, paint);
                float lx = sqX * u + left;
                c.drawLine(lx, top, lx, sqY * 9 + top, paint);
            }
            drawStarPoint(c, 3, 3);
            drawStarPoint(c, 6, 3);
            drawStarPoint(c, 3, 6);
            drawStarPoint(c, 6, 6);
        }

        // Index 0 of these arrays is never drawn, because the loops run from 1 to 9.
        String[] number1 = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        String[] number2 = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
        String[] number3 = {"零", "a", "b", "c", "d", "e", "f", "g", "h", "i"};

        // 筋数・段数
        Paint paint1 = b_2.i(true);
        paint1.setColor(Color.rgb(0, 0, 0));
        boolean rev = flipped;
        int markOffset = 5;
        int margin = BOARD_MARGIN_Y;
        // Unflipped, the file numbers run right to left above the board and the rank labels run
        // down its right edge. Flipped, both move to the bottom and left side with their order
        // reversed.
        if (!rev) {
            int y;
            if (act.is03Flag) {
                paint1.setTextSize(17.0F);
                y = top - margin + 11;
            } else if (act.isAquos) {
                paint1.setTextSize(13.0F);
                y = top - margin + 9;
            } else if (large) {
                paint1.setTextSize(31.0F);
                y = top - margin + 25;
            } else if (act.w1200Flag) {
                paint1.setTextSize(28.0F);
                y = top - margin + 23;
            } else if (act.fhdFlag) {
                paint1.setTextSize(28.0F);
                y = top - margin + 19;
            } else if (act.xhdpiFlag) {
                paint1.setTextSize(22.0F);
                y = top - margin + 15;
            } else {
                paint1.setTextSize(13.0F);
                y = top - margin + 8;
            }
            for (int u = 1; u <= 9; u++) {
                // Example with xhdpi values: file 9 is centred on column 0, at x = 85 + 30 - 4 =
                // 111.
                int x = sqX / 2 + ((9 - u) * sqX + left) - 4;
                c.drawText(number1[u], x, y, paint1);
            }

            int x = sqX * 9 + left;
            if (act.is03Flag) {
                paint1.setTextSize(15.0F);
            } else if (large) {
                paint1.setTextSize(31.0F);
                x++;
            } else if (act.fhdFlag) {
                paint1.setTextSize(24.0F);
                x++;
            } else if (act.isFhdFamily) {
                paint1.setTextSize(20.0F);
                x++;
            } else if (!act.xhdpiFlag) {
                paint1.setTextSize(11.0F);
            } else {
                paint1.setTextSize(21.0F);
                x++;
            }
            for (int u = 1; u <= 9; u++) {
                int yn = sqY / 2 + ((u - 1) * sqY + top) + 2;
                // Japanese uses the second array and other languages use the letter array.
                if (act.language.equals("ja")) {
                    c.drawText(number2[u], x, yn, paint1);
                } else {
                    c.drawText(number3[u], x + 2, yn, paint1);
                }
            }
        } else {
            int y;
            if (act.is03Flag) {
                paint1.setTextSize(17.0F);
                y = sqY * 9 + top + 13;
            } else if (large) {
                paint1.setTextSize(31.0F);
                y = sqY * 9 + top + 27;
            } else if (act.w1200Flag) {
                paint1.setTextSize(28.0F);
                y = sqY * 9 + top + 25;
            } else if (act.fhdFlag) {
                paint1.setTextSize(28.0F);
                y = sqY * 9 + top + 21;
            } else if (act.xhdpiFlag) {
                paint1.setTextSize(22.0F);
                y = sqY * 9 + top + 20;
            } else {
                paint1.setTextSize(12.0F);
                y = sqY * 9 + top + 10;
            }
            for (int u = 1; u <= 9; u++) {
                int x = sqX / 2 + ((9 - u) * sqX + left) - 4;
                c.drawText(number1[10 - u], x, y, paint1);
            }

            int x = left - 11;
            if (act.is03Flag) {
                paint1.setTextSize(15.0F);
            } else if (large) {
                paint1.setTextSize(31.0F);
                x = left - 24;
            } else if (!act.w1200Flag) {
                if (act.fhdFlag) {
                    paint1.setTextSize(24.0F);
                    x = left - 21;
                } else if (act.isFhdFamily) {
                    paint1.setTextSize(20.0F);
                    x = left - 18;
                } else if (!act.xhdpiFlag) {
                    paint1.setTextSize(12.0F);
                } else {
                    paint1.setTextSize(21.0F);
                    x = left - 18;
                }
            } else {
                paint1.setTextSize(24.0F);
                x = left - 24;
            }
            for (int u = 1; u <= 9; u++) {
                int yn = sqY / 2 + ((u - 1) * sqY + top) + 5;
                if (act.language.equals("ja")) {
                    c.drawText(number2[10 - u], x, yn, paint1);
                } else {
                    c.drawText(number3[10 - u], x, yn, paint1);
                }
            }
        }

        // 駒の表示
        Board b = board;
        // Squares are file * 10 + rank, so this visits 11 to 99 and skips 20, 30 and the other
        // rank-zero values.
        for (int u = 1; u <= 9; u++) {
            for (int v = 1; v <= 9; v++) {
                int t = u * 10 + v;
                drawBoardPiece(c, t, b.squares[t]);
            }
        }

        // 持ち駒表示
        drawHandPieces(c, 128);
        drawHandPieces(c, 0);

        // 最後に動かした駒の背景
        Kifu k = kifu;
        // The last move's destination is filled darker and its origin lighter, after the pieces
        // are drawn, so the piece on the destination is drawn again over the fill. A destination
        // above 99 highlights a stand slot instead.
        CounterRecord lastMove = k.getCurrentMove();
        short to = lastMove.top;
        int t = to & 0x7f;
        if (t > 0) {
            if (t >= 11) {
                Paint paint2 = b_2.i(true);
                paint2.setStyle(Paint.Style.FILL);
                paint2.setColor(Color.rgb(204, 158, 111));
                c.drawRect(getSquareRect(t), paint2);
                if (t > 99) {
                    drawPieceCount(c, ((to & 0x10) != 0 ? 128 : 0) | to & 7);
                } else {
                    drawBoardPiece(c, t, b.squares[t]);
                }
                // The fill covers nearby star points on the layouts that draw them, so the points
                // are drawn again.
                if (large) {
                    drawStarPoint(c, 3, 3);
                    drawStarPoint(c, 6, 3);
                    drawStarPoint(c, 3, 6);
                    drawStarPoint(c, 6, 6);
                }
            }
            short from = lastMove.left;
            if (from >= 11 && from <= 99) {
                Paint paint2 = b_2.i(true);
                paint2.setStyle(Paint.Style.FILL);
                paint2.setColor(Color.rgb(224, 178, 131));
                c.drawRect(getSquareRect(from), paint2);
                if (large) {
                    drawStarPoint(c, 3, 3);
                    drawStarPoint(c, 6, 3);
                    drawStarPoint(c, 3, 6);
                    drawStarPoint(c, 6, 6);
                }
            }
        }

        // 駒選択時
        int mode = playMode;
        // During selection, in modes 2 and 4, the selected square or stand slot gets a translucent
        // green fill with its piece drawn again on top.
        if (mode == 2 || mode == 4) {
            short s = selectedMove.left;
            b_2.t("DrawSelectedPiece s=", s, "Kakinoki");
            if (s >= 11) {
                Paint paint2 = b_2.i(true);
                paint2.setStyle(Paint.Style.FILL);
                paint2.setColor(Color.argb(128, 100, 200, 100));
                c.drawRect(getSquareRect(s), paint2);
                if (s > 99) {
                    drawPieceCount(c, s & 7 | ((s & 0x10) == 0 ? 0 : 128));
                } else {
                    drawBoardPiece(c, s, b.squares[s]);
                }
            }
        }

        // The preference stores a number as text; any value other than 0 turns auto update on.
        int autoUpdate = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(act.getApplicationContext())
                .getString("pref_auto_update", "1")) == 0 ? 0 : 1;

        // 指し手表示欄
        KifuNode currentNode = k.getNode(k.moveNumber);
        int gap = ONP_MARGIN_Y;
        // ypos is the top of the label row, from the same formula excuteMove uses for its redraw
        // rectangle.
        int ypos = sqY * 9 + top + margin + gap;
        Paint infoPaint = b_2.i(true);
        int labelW = INFO_LABEL_WIDTH;
        int labelX = INFO_LABEL_X;
        int labelH = INFO_LABEL_HEIGHT;
        Rect labelRect = new Rect(labelX, ypos, labelX + labelW, ypos + labelH);
        infoPaint.setStyle(Paint.Style.FILL);
        // Green marks highlightCurrent and yellow a busy activity, both only with auto update on;
        // otherwise the box is white.
        if (highlightCurrent && autoUpdate != 0) {
            infoPaint.setColor(Color.rgb(173, 215, 173));
        } else if (act.busy && autoUpdate != 0) {
            infoPaint.setColor(Color.rgb(255, 255, 178));
        } else {
            infoPaint.setColor(Color.rgb(255, 255, 255));
        }
        c.drawRect(labelRect, infoPaint);
        infoPaint.setTextSize(act.largeText ? 50 : act.w1440Flag ? 60 : act.is03Flag ? 27 : act.fhdFlag ? 45 : act.xhdpiFlag ? 32 : 20);
        // Moves added in play mode are written in red.
        if (currentNode != null && currentNode.added) {
            infoPaint.setColor(Color.rgb(255, 0, 0));  // 指し継ぎで追加した手
        } else {
            infoPaint.setColor(Color.rgb(0, 0, 0));
        }
        int textY = ypos + 22;
        if (act.w1440Flag) {
            textY = ypos + 66;
        } else if (act.is03Flag) {
            textY = ypos + 29;
        } else if (act.fhdFlag) {
            textY = ypos + 52;
        } else if (act.xhdpiFlag) {
            textY = ypos + 38;
        }

        String comment = k.getComment(k.moveNumber);
        String b1;
        // A comment containing the marker character adds " #" after the move text.
        if (comment != null && comment.length() > 0 && comment.indexOf("\u203b") >= 0) {
            b1 = " #";
        } else {
            b1 = "";
        }
        // Example: move 7 becomes "  7.". At move 0 the marker is added here, because no move text
        // follows.
        String b2 = String.format(Locale.JAPAN, "%3d.", k.moveNumber);
        int num = k.moveNumber;
        if (num <= 0 && k.getComment(num) != null) {
            b2 = b2.concat(b1);
        }
        // With showShogiMarks on, the number is drawn here only at move 0; later moves draw it
        // together with the move text below.
        if (act.showShogiMarks) {
            if (k.moveNumber <= 0) {
                c.drawText(b2, labelX + 10, textY, infoPaint);
            }
        } else {
            c.drawText(b2, labelX + 10, textY, infoPaint);
        }

        int moveNum = k.moveNumber;
        Bitmap sente = senteBitmap;
        Bitmap gote = goteBitmap;
        if (moveNum > 0) {
            if (!act.showShogiMarks) {
                // 手番マーク
                int markX = labelX + 42;
                boolean is03 = act.is03Flag;
                if (is03) {
                    markX = labelX + 56;
                } else if (act.fhdFlag) {
                    markX = labelX + 93;
                } else if (act.w540) {
                    markX = labelX + 73;
                } else if (act.xhdpiFlag) {
                    markX = labelX + 69;
                }
                if (act.w1440Flag) {
                    markOffset = 12;
                } else if (act.w1200Flag) {
                    markOffset = 10;
                } else if (!is03) {
                    if (act.largeScreen) {
                        markOffset = 6;
                    } else if (!act.fhdFlag && !act.isFhdFamily) {
                        if (act.xhdpiFlag) {
                            markOffset = 7;
                        } else {
                            markOffset = 2;
                        }
                    }
                } else {
                    markOffset = 2;
                }
                // Which mark goes with odd move numbers depends on the starting side. Example:
                // with referenceBoard.sideToMove nonzero, move 3 gets senteBitmap and move 4 gets
                // goteBitmap.
                if (referenceBoard.sideToMove > 0) {
                    if ((moveNum & 1) > 0) {
                        c.drawBitmap(sente, markX, ypos + markOffset, null);
                    } else {
                        c.drawBitmap(gote, markX, ypos + markOffset, null);
                    }
                } else if ((moveNum & 1) > 0) {
                    c.drawBitmap(gote, markX, ypos + markOffset, null);
                } else {
                    c.drawBitmap(sente, markX, ypos + markOffset, null);
                }
            }

            String moveStr = k.getMoveString(0, k.moveNumber, 0);
            int moveX = labelX + 70;
            if (act.is03Flag) {
                moveX = labelX + 93;
            } else if (act.fhdFlag) {
                moveX = labelX + 152;
            } else if (act.w540) {
                moveX = labelX + 120;
            } else if (act.xhdpiFlag) {
                moveX = labelX + 105;
            }
            String b3;
            // The current move's time is appended only while isGameOver() holds. Example: a time
            // of 125 shows as 2 minutes 5 seconds in Japanese and as "125sec" otherwise when the
            // main line has seconds data, and as 2 minutes without it.
            if (k.isGameOver()) {
                short time;
                if (currentNode != null) {
                    time = currentNode.time;
                } else {
                    time = 0;
                }
                if (time > 0) {
                    boolean special = k.hasSecondsInMainLine();
                    String lang = this.language;
                    if (special) {
                        if (lang.equals("ja")) {
                            if (time >= 60) {
                                b3 = b_2.o(new StringBuilder(" ").append(time / 60).append("\u5206"),
                                        time % 60, "\u79d2");
                            } else {
                                b3 = MiscUtils.buildWithInt(" ", time, "\u79d2").toString();
                            }
                        } else {
                            b3 = MiscUtils.buildWithInt(" ", time, "sec").toString();
                        }
                    } else if (lang.equals("ja")) {
                        b3 = " " + time / 60 + "\u5206";
                    } else {
                        b3 = " " + time / 60 + "min";
                    }
                } else {
                    b3 = "";
                }
            } else {
                b3 = "";
            }
            if (act.showShogiMarks) {
                c.drawText(b2 + k.getMoveString(3, k.moveNumber, 0) + b1 + b3, labelX + 10, textY, infoPaint);
            } else {
                c.drawText(MiscUtils.concat3(moveStr, b1, b3).toString(), moveX, textY, infoPaint);
            }
        }

        // 右側 対局者名
        KifuNode node1 = k.getNode(k.moveNumber);
        Paint paint3 = b_2.i(true);
        int spacing = x0;
        int handX = sqX * 9 + left + spacing;
        int nameX = handX + 10;
        if (act.is03Flag) {
            nameX = handX + 13;
        } else if (act.xhdpiFlag) {
            nameX = handX + 20;
        }
        int yop;
        if (act.w540) {
            yop = -10;
        } else if (act.fhdFlag) {
            yop = -30;
        } else {
            yop = 0;
        }
        String b4;
        if (flipped) {
            if (!act.showShogiMarks) {
                c.drawBitmap(gote, nameX, top + yop, null);
            }
            String name = k.goteShortName;
            if (name != null && name.length() > 0) {
                b4 = k.goteShortName;
            } else {
                b4 = k.goteBareName;
            }
            if (node1 != null && node1.added) {
                b4 = "\u5f8c\u624b";  // 後手
            }
        } else {
            if (!act.showShogiMarks) {
                c.drawBitmap(sente, nameX, top + yop, null);
            }
            String name = k.senteShortName;
            if (name != null && name.length() > 0) {
                b4 = k.senteShortName;
            } else {
                b4 = k.senteBareName;
            }
            if (node1 != null && node1.added) {
                b4 = "\u5148\u624b";  // 先手
            }
        }
        int nameSize;
        if (act.w1440Flag) {
            nameSize = 60;
        } else if (!act.is03Flag) {
            if (act.fhdFlag) {
                nameSize = 45;
            } else if (!act.xhdpiFlag) {
                nameSize = 20;
            } else {
                nameSize = 27;
            }
        } else {
            nameSize = 27;
        }
        float fs = nameSize;
        paint3.setTextSize(fs);
        if (node1 != null && node1.added && b.sideToMove != 0) {
            paint3.setColor(Color.rgb(0, 0, 255));
        } else {
            paint3.setColor(Color.rgb(0, 0, 0));
        }
        boolean is03 = act.is03Flag;
        int pitchY = is03 ? 32 : act.w1440Flag ? 60 : act.fhdFlag ? 54 : act.xhdpiFlag ? 36 : 24;
        int line_y;
        if (is03) {
            line_y = top + 24;
        } else if (act.w810) {
            line_y = top + 28;
        } else {
            line_y = top + 18;
        }
        if (act.w540 || act.fhdFlag) {
            nameX += 6;
        }
        if (act.showShogiMarks) {
            if (flipped) {
                c.drawText("\u2616", nameX, line_y, paint3);
            } else {
                c.drawText("\u2617", nameX, line_y, paint3);
            }
        }
        int len = b4.length();
        // At most three characters are drawn, one below another; a five-character name shows only
        // its first three, pitchY apart.
        for (int e = 0; e < 3 && e < len; e++) {
            line_y += pitchY;
            c.drawText(b4.substring(e, e + 1), nameX, line_y, paint3);
        }

        // 左側 対局者名 (180度回転して描画)
        c.save();
        // The left name is drawn on a canvas rotated 180 degrees about the origin, so rx and ry
        // are the negatives of the intended screen position and the text reads upside down.
        // restore below undoes the rotation before the heading is drawn.
        c.rotate(180.0F);
        Paint paint4 = new Paint();
        paint4.setAntiAlias(true);
        paint4.setTextSize(fs);
        if (node1 != null && node1.added && b.sideToMove == 0) {
            paint4.setColor(Color.rgb(0, 0, 255));
        } else {
            paint4.setColor(Color.rgb(0, 0, 0));
        }
        int edge = left - spacing;
        int rx = -(edge - 10);
        boolean is03b = act.is03Flag;
        if (is03b) {
            edge -= 13;
            rx = -edge;
        } else if (act.xhdpiFlag) {
            edge -= 20;
            rx = -edge;
        }
        int row8 = sqY * 8 + top;
        int ryBase = -(row8 + 50);
        if (is03b) {
            row8 += 67;
            ryBase = -row8;
        }
        int ry = (act.xhdpiFlag ? -MiscUtils.multiplyAdd(sqY, 9, top, 12) : ryBase) - margin;
        String name2;
        if (flipped) {
            if (!act.showShogiMarks) {
                c.drawBitmap(sente, rx, ry, null);
            }
            String name = k.senteShortName;
            if (name != null && name.length() > 0) {
                name2 = k.senteShortName;
            } else {
                name2 = k.senteBareName;
            }
            if (node1 != null && node1.added) {
                name2 = "\u5148\u624b";
            }
        } else {
            if (!act.showShogiMarks) {
                c.drawBitmap(gote, rx, ry, null);
            }
            String name = k.goteShortName;
            if (name != null && name.length() > 0) {
                name2 = k.goteShortName;
            } else {
                name2 = k.goteBareName;
            }
            if (node1 != null && node1.added) {
                name2 = "\u5f8c\u624b";
            }
        }
        int ly = ry + pitchY;
        if (act.w540 || act.fhdFlag) {
            rx += 5;
        }
        if (act.showShogiMarks) {
            if (flipped) {
                c.drawText("\u2617", rx, ly, paint4);
            } else {
                c.drawText("\u2616", rx, ly, paint4);
            }
        }
        int len2 = name2.length();
        for (int e = 0; e < 3 && e < len2; e++) {
            ly += pitchY;
            c.drawText(name2.substring(e, e + 1), rx, ly, paint4);
        }
        c.restore();

        drawGameInfo(c);

        Log.w("Kakinoki", "app.time_graph=" + act.timeGraphEnabled);
        // The graph is drawn only when it is enabled and the activity reports this layout as a
        // graph target.
        if (act.timeGraphEnabled && act.isTimeGraphTarget()) {  // 消費時間グラフ
            drawSpendGraph(c);
        }

        // The frame around the graph area uses fixed positions per layout. Several layouts return
        // early and draw no frame, which also ends onDraw, since this is its last step.
        if (act.isTimeGraphTarget() && !act.compactLayout && !act.nexusFlag && !act.isW580) {
            boolean flag = PreferenceManager.getDefaultSharedPreferences(act.getApplicationContext())
                    .getBoolean("pref_time_graph_checkbox", true);
            int frameY = sqY * 9 + top + margin + gap + labelH;
            int frameRight = getWidth() - 4;
            if (!act.tabletLayout && !act.foldLayout) {
                int h;
                if (act.w810) {
                    // flag is the time-graph preference; when it is on, the frame starts lower and
                    // is shorter. Example on w810: it starts 74 px down and is 361 tall, against 8
                    // px down and 406 tall when the preference is off.
                    if (flag) {
                        frameY += 74;
                        h = 361;
                    } else {
                        frameY += 8;
                        h = 406;
                    }
                } else if (act.w1440Flag) {
                    return;
                } else if (act.wideTablet) {
                    if (flag) {
                        frameY = 1230;
                        h = 438;
                    } else {
                        frameY = 1143;
                        h = 528;
                    }
                } else if (act.w1200Flag || act.w1200Tall) {
                    return;
                } else if (act.largeScreen) {
                    if (flag) {
                        frameY += 97;
                        h = 551;
                    } else {
                        frameY += 9;
                        h = 641;
                    }
                } else if (act.fhdFlag) {
                    return;
                } else if (act.w540) {
                    if (flag) {
                        frameY = 815;
                        h = 284;
                    } else {
                        frameY = 750;
                        h = 342;
                    }
                } else if (act.w800x1280) {
                    return;
                } else if (act.nexusFlag) {
                    if (!flag) {
                        frameY = 691;
                        h = 340;
                    } else {
                        h = 284;
                        frameY = 751;
                    }
                } else if (!act.xhdpiFlag) {
                    if (act.w480Tall || act.isAquos || !act.smallScreen) {
                        return;
                    }
                    if (flag) {
                        frameY += 56;
                        h = 179;
                    } else {
                        frameY += 4;
                        h = 231;
                    }
                } else if (!flag) {
                    frameY = 693;
                    h = 426;
                } else {
                    h = 372;
                    frameY = 751;
                }
                // 時間グラフの枠
                Paint paintTmp = new Paint();
                paintTmp.setAntiAlias(true);
                paintTmp.setStrokeWidth(4.0F);
                paintTmp.setStyle(Paint.Style.STROKE);
                int frameBottom = h + frameY;
                Rect rec1 = new Rect(2, frameY, frameRight, frameBottom);
                paintTmp.setStyle(Paint.Style.STROKE);
                paintTmp.setColor(Color.rgb(242, 192, 119));
                c.drawRect(rec1, paintTmp);
                paintTmp.setStrokeWidth(1.0F);
                paintTmp.setColor(Color.rgb(103, 73, 33));
                float lineY = frameBottom + 3;
                c.drawLine(0.0F, lineY, frameRight, lineY, paintTmp);
            }
        }
    }

    /**
     * In watch mode, horizontal flicks jump to the ends of the record. A flick counts when it
     * travels at least 60 px sideways and its sideways travel is at least 2.9 times its vertical
     * travel. A rightward flick goes to the latest move when more moves exist, and a leftward
     * flick goes to the start when moveNumber is above 0; both beep and consume the event.
     */
    @Override
    public final boolean onFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        float rate = Math.abs(velocityX) / Math.abs(velocityY);
        int startY = (int) me1.getY();
        float lenX = me2.getX() - me1.getX();
        float absX = Math.abs(lenX);
        float lenY = Math.abs(me2.getY() - me1.getY());
        float rate_len = absX / lenY;
        Log.d("Kakinoki", "onFling velocityX=" + velocityX + " velocityY=" + velocityY + "rate=" + rate);
        Log.d("Kakinoki", "lenx=" + lenX + " leny=" + lenY + " rate_len=" + rate_len);
        // verticalRate is 0 when there is no sideways travel; vertical flicks are only logged.
        float verticalRate = absX != 0.0F ? lenY / absX : 0.0F;
        me2.getY();
        me1.getY();
        if (absX >= 60.0F && rate_len >= 2.9F) {
            Log.d("Kakinoki", "*Horizontal Flick Detect!");
            if (playMode == 0) {
                KansenActivity act = activity;
                if (act != null && !act.boardTouchEnabled) {
                    Log.d("Kakinoki", "*checkboxTouch off");
                    return false;
                }
                if (act != null && act.busy) {
                    Log.d("Kakinoki", "*http_doing!");
                    return false;
                }
                // Flicks that start below the first five rows of the board are consumed without
                // any action.
                if (startY > sq_size_y * 5 + y0) {
                    Log.d("Kakinoki", "*Y \u304c\u7bc4\u56f2\u5916");
                    return true;
                }
                Kifu k = kifu;
                if (lenX > 0.0F) {
                    if (k != null && k.isGameOver()) {
                        goToLatest();
                        playBeepSound();
                        return true;
                    }
                } else if (k != null && k.moveNumber > 0) {
                    resetToStart();
                    playBeepSound();
                    return true;
                }
            }
        }
        if (lenY >= 60.0F && verticalRate >= 2.9F) {
            Log.d("Kakinoki", "*Vertical Flick Detect!");
        }
        return false;
    }

    /**
     * Acts only in mode 0 with board touch enabled, and reads the last touch point. The corners
     * open the player panel, the right third starts continuous forward replay, the left third
     * continuous backward replay when moves exist, and the central region toggles the flip
     * preference. The corner and replay actions set longPressed, so the rest of the gesture is
     * ignored.
     */
    @Override
    public final void onLongPress(MotionEvent me) {
        Log.d("Kakinoki", "onLongPress");
        KansenActivity act = activity;
        if (act.boardTouchEnabled && playMode == 0) {
            int sqX = sq_size_x;
            int left = BOARD_LEFT;
            int sqY = sq_size_y;
            int top = y0;
            // Right of the board and within its top three rows.
            if (lastTouchX >= sqX * 9 + left && lastTouchY <= sqY * 3 + top) { // 将棋盤右上
                Log.i("Kakinoki", "#\u53f3\u4e0a");
                if (act.hasPlayerPanel()) {
                    act.showPlayerPanel();
                    longPressed = true;
                    return;
                }
            }
            if (lastTouchX <= left) {
                int touchY = lastTouchY;
                // Left of the board, from row six down to the bottom margin.
                if (touchY >= sqY * 6 + top && touchY <= sqY * 9 + top + BOARD_MARGIN_Y) { // 将棋盤左下
                    Log.i("Kakinoki", "#\u5de6\u4e0b");
                    if (act.hasPlayerPanel()) {
                        act.showPlayerPanel();
                        longPressed = true;
                        return;
                    }
                }
            }
            int touchX = lastTouchX;
            int rightThird = sqX * 6 + left;
            Kifu k = kifu;
            if (touchX >= rightThird) { // 将棋盤右側
                // At the end of a game with 30 or more moves, and with freeTrialMode above 0, the
                // buy/trial popup is shown first.
                if (!k.isGameOver() && k.moveNumber >= 30 && act.freeTrialMode > 0) {
                    act.loadMoreMoves();
                }
                Log.d("Kakinoki", "replay_go_repeat");
                // Setting replayDirection hands the stepping to ReplayTimerTask, and the button
                // bar is swapped for the moving layout until replay stops.
                act.boardView.replayDirection = 1;
                act.container.removeView(act.buttonLayout);
                act.showMovingLayout();
                longPressed = true;
                return;
            }
            int leftThird = sqX * 3 + left;
            if (touchX <= leftThird) { // 将棋盤左側
                if (k.moveNumber > 0) {
                    Log.d("Kakinoki", "replay_bak_repeat");
                    act.boardView.replayDirection = -1;
                    act.container.removeView(act.buttonLayout);
                    act.showMovingLayout();
                    longPressed = true;
                    return;
                }
            } else if (touchX >= leftThird && touchX <= rightThird) {
                int touchY = lastTouchY;
                // The middle third on both axes.
                if (touchY >= sqY * 3 + top && touchY <= sqY * 6 + top) {  // 将棋盤中央部
                    // 盤面の先後を入れ替える
                    playBeepSound();
                    Log.d("Kakinoki", "flip");
                    // Only the preference changes here, and onDraw reads it on the next draw.
                    // Shown player photos are removed, because their names were picked for the old
                    // orientation.
                    SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(act);
                    boolean wasFlipped = spref.getBoolean(act.getString(R.string.pref_flip_checkbox), false);
                    SharedPreferences.Editor editor = spref.edit();
                    editor.putBoolean(act.getString(R.string.pref_flip_checkbox), !wasFlipped);
                    editor.apply();
                    act.boardView.invalidate();
                    act.updateBranchView();
                    KansenView view = act.boardView;
                    if (view.rightImageShown) {
                        view.activity.rootLayout.removeView(view.rightImageView);
                        view.rightImageShown = false;
                    }
                    KansenView view2 = act.boardView;
                    if (view2.leftImageShown) {
                        view2.activity.rootLayout.removeView(view2.leftImageView);
                        view2.leftImageShown = false;
                    }
                }
            }
        }
    }

    /**
     * Logs only, and returns false so scrolls are not consumed.
     */
    @Override
    public final boolean onScroll(MotionEvent me1, MotionEvent me2, float distanceX, float distanceY) {
        if (me1 == null) {
            return false;
        }
        me1.getY();
        Log.d("Kakinoki", "onScroll distanceX=" + distanceX + " distanceY=" + distanceY
                + " rate=" + Math.abs(distanceX) / Math.abs(distanceY));
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent me) {
        Log.d("Kakinoki", "onShowPress");
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent me) {
        Log.d("Kakinoki", "onSingleTapConfirmed");
        return false;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent me) {
        Log.d("Kakinoki", "onSingleTapUp");
        return false;
    }

    /**
     * Runs the gesture detector first and handles the raw event only when the detector did not
     * consume it and no long press is active. An ACTION_UP within 20 px of the press counts as a
     * tap. With dragState set, the tap runs the mode 2 target logic; otherwise it is dispatched by
     * region and playMode. Always returns true, so the view keeps receiving the gesture.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent me) {
        // 長押し中は何もしない
        if (!gestureDetector.onTouchEvent(me) && !longPressed) {
            lastTouchX = (int) me.getX();
            lastTouchY = (int) me.getY();
            int action = me.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                // A new press records the start point for the tap test.
                touchDownX = lastTouchX = (int) me.getX();
                touchDownY = lastTouchY = (int) me.getY();
                b_2.w(new StringBuilder("onTouchDown x=").append(lastTouchX).append(" y="), lastTouchY,
                        "Kakinoki");
                longPressed = false;
            }
            if (action == MotionEvent.ACTION_POINTER_3_DOWN) {
                Log.d("Kakinoki", "ACTION_POINTER_3_DOWN");
            }
            if (action == MotionEvent.ACTION_MOVE) {
                lastTouchX = (int) me.getX();
                lastTouchY = (int) me.getY();
            }
            if (action == MotionEvent.ACTION_UP) {
                lastTouchX = (int) me.getX();
                lastTouchY = (int) me.getY();
                b_2.w(new StringBuilder("onTouchUp x=").append(lastTouchX).append(" y="), lastTouchY,
                        "Kakinoki");
                int dx = Math.abs(lastTouchX - touchDownX);
                int dy = Math.abs(lastTouchY - touchDownY);
                tap:
                {
                    // Example: a press at (100, 200) released at (115, 190) is a tap, while one
                    // released at (125, 200) is not.
                    if (dx <= 20 && dy <= 20) {
                        b_2.w(new StringBuilder("Tap mode="), playMode, "Kakinoki");
                        int drag = dragState;
                        KansenActivity act = activity;
                        CounterRecord selected = selectedMove;
                        Board currentBoard = board;
                        KansenActivity parent = parentActivity;
                        if (drag > 0) {
                            int touchX = lastTouchX;
                            int touchY = lastTouchY;
                            Log.d("Kakinoki", "DragEnd");
                            dragState = 0;
                            // In mode 2 the tapped point is the target for selected.left.
                            if (playMode == 2) {
                                Log.d("Kakinoki", "ModePlay2Proc");
                                short sq = selected.left;
                                int s = xyToSquare(touchX, touchY, sq);
                                // A result of 0 leaves the selection as it is, and -1 or a tap on
                                // the selected square cancels back to mode 1.
                                if (s != 0) {
                                    if (s >= 0 && s != sq) {
                                        short target = currentBoard.pieceAt(s);
                                        // Tapping another piece of the side to move switches the
                                        // selection instead of moving.
                                        if (target != 0 && (target & 0x80) == currentBoard.sideToMove) {
                                            // 同じ側の駒を再選択
                                            invalidateSquare(sq);
                                            selected.left = (short) s;
                                            playMoveSound();
                                            selected.right = currentBoard.pieceAt(s);
                                            invalidateSquare(s);
                                        } else {
                                            // f gives the promotion choice for this move: 2 forces
                                            // promotion by adding 0x80 to the destination, 1
                                            // offers it, and 0 allows none. With autoPromote on,
                                            // kinds 1, 6 and 7 promote without a dialog.
                                            int f = Board.validateDestination(sq, s, selected.right);
                                            if (f == 2) {
                                                s |= 0x80;  // 成り
                                            } else if (f == 1) {
                                                int piece_i = currentBoard.pieceAt(sq) & 0xf;
                                                if (act.autoPromote && (piece_i == 1 || piece_i == 7 || piece_i == 6)) {
                                                    s |= 0x80;
                                                    f = 2;
                                                }
                                            }
                                            selected.top = (short) s;
                                            short from = selected.left;
                                            int side = currentBoard.sideToMove;
                                            short[] squares = currentBoard.squares;
                                            int err;
                                            // 指し手の合法性チェック
                                            check:
                                            {
                                                // The checks below set err to the first rule broken,
                                                // and 0 means legal. Source codes below 11 are
                                                // invalid (3), 11 to 99 are board squares, and codes
                                                // above 99 are stand codes whose 0x10 bit selects
                                                // owner 0x80.
                                                if (from < 11) {
                                                    err = 3;
                                                } else {
                                                    int pf;
                                                    if (from < 100) {
                                                        pf = squares[from];
                                                    } else if ((from & 0x10) != 0) {
                                                        pf = from & 7 | 0x80;
                                                    } else {
                                                        pf = from & 7;
                                                    }
                                                    if (pf == 0) {
                                                        err = 4;
                                                    } else if ((pf & 0xc0) == side) {
                                                        System.out.println("tstlgl at=" + side + " fk=" + pf);
                                                        int promote;
                                                        // A destination with 0x80 is a promotion, and a drop
                                                        // cannot promote (9).
                                                        if (s > 127) {
                                                            if (from > 99) {
                                                                err = 9;
                                                                break check;
                                                            }
                                                            s &= 0x7f;
                                                            promote = 1;
                                                        } else {
                                                            promote = 0;
                                                        }
                                                        int file = s / 10;
                                                        int rank;
                                                        // A file or rank of 0 is not a square (14).
                                                        if (file != 0 && (rank = s % 10) != 0) {
                                                            short dest = squares[s];
                                                            // A piece of the mover's own side on the destination
                                                            // gives 6, and a kind-8 piece there gives 16.
                                                            if (dest != 0 && (dest & 0x80) == side) {
                                                                err = 6;
                                                            } else if ((dest & 0xf) == 8) {
                                                                err = 16;
                                                            } else {
                                                                legal:
                                                                {
                                                                    if (from > 99) {  // 駒打ち
                                                                        if (dest != 0) {
                                                                            err = 7;
                                                                            break check;
                                                                        }
                                                                        if ((pf & 0x80) != side) {
                                                                            err = 5;
                                                                            break check;
                                                                        }
                                                                        if (s >= 11 && s <= 99) {
                                                                            int kind = pf & 0xf;
                                                                            // Drop ranks: kinds 1 and 2 may not land on the far
                                                                            // rank and kind 3 not on the far two, seen from the
                                                                            // mover's side. Example: side 0 dropping kind 3 on
                                                                            // rank 8 fails with 8, while side 128 needs a rank
                                                                            // above 2.
                                                                            if (kind <= 2 ? side == 0 ? rank < 9 : rank > 1
                                                                                    : kind != 3 || (side == 0 ? rank < 8 : rank > 2)) {
                                                                                if (kind == 1) {  // 二歩
                                                                                    // Scans the nine squares of the destination file for
                                                                                    // the same side's kind-1 code. Example: destination
                                                                                    // 53 checks squares 51 to 59.
                                                                                    int pawn = side | 1;
                                                                                    file++;
                                                                                    int end = file * 10;
                                                                                    for (int d = end - 9; d < end; d++) {
                                                                                        if (squares[d] == pawn) {
                                                                                            err = 13;
                                                                                            break check;
                                                                                        }
                                                                                    }
                                                                                }
                                                                                break legal;
                                                                            }
                                                                        }
                                                                        err = 8;
                                                                        break check;
                                                                    }
                                                                    // Board moves must agree with the promotion rule:
                                                                    // promoting where none is allowed gives 9, and not
                                                                    // promoting where it is forced gives 10.
                                                                    int kindCheck = Board.validateDestination(from, s, pf);
                                                                    if (kindCheck == 0) {
                                                                        if (promote != 0) {
                                                                            err = 9;
                                                                            break check;
                                                                        }
                                                                    } else if (kindCheck == 2 && promote == 0) {
                                                                        err = 10;
                                                                        break check;
                                                                    }
                                                                    scan:
                                                                    {
                                                                        // A kind-3 piece moving between ranks 1 and 9 is
                                                                        // rejected with 11 without a search. Otherwise the
                                                                        // destination must appear among the generated moves,
                                                                        // whose count is in moves[0].
                                                                        if ((pf & 0xf) == 3) {
                                                                            int fromRank = from % 10;
                                                                            if (fromRank == 1 && rank == 9 || fromRank == 9 && rank == 1) {
                                                                                break scan;
                                                                            }
                                                                        }
                                                                        int[] moves = new int[30];
                                                                        currentBoard.generateMoves(from, side, moves);
                                                                        for (int d = 1; d <= moves[0]; d++) {
                                                                            if (s == moves[d]) {
                                                                                break legal;
                                                                            }
                                                                        }
                                                                    }
                                                                    err = 11;
                                                                    break check;
                                                                }
                                                                // 王手放置は 12、打ち歩詰めは 2、それ以外は 0
                                                                err = currentBoard.checkMove(selected);
                                                            }
                                                        } else {
                                                            err = 14;
                                                        }
                                                    } else {
                                                        err = 5;
                                                    }
                                                }
                                            }
                                            // On a rejected move, three of the errors get a toast,
                                            // all of them play the error sound when sound is on,
                                            // and the view returns to mode 1, where onDraw no
                                            // longer shows the selection.
                                            if (err != 0) {
                                                b_2.t("err=", err, "Kakinoki");
                                                String lang = this.language;
                                                if (err == 12) {
                                                    Toast.makeText(parent,
                                                            lang.equals("ja") ? "\u738b\u624b\u3067\u3059\u3002" : "Check",
                                                            Toast.LENGTH_LONG).show();
                                                } else if (err == 13) {
                                                    Toast.makeText(parent,
                                                            lang.equals("ja") ? "\u4e8c\u6b69\u3067\u3059\u3002" : "Two Pawns.",
                                                            Toast.LENGTH_LONG).show();
                                                } else if (err == 2) {
                                                    Toast.makeText(parent,
                                                            lang.equals("ja") ? "\u6253\u6b69\u8a70\u3067\u3059\u3002"
                                                                    : "Drop Pawn mate.", Toast.LENGTH_LONG).show();
                                                }
                                                if (PreferenceManager.getDefaultSharedPreferences(getContext())
                                                        .getBoolean(getContext().getString(R.string.pref_sound_checkbox), true)) {
                                                    int style = soundIds[2];
                                                    soundPool.play(style, 1.0F, 1.0F, 0, 0, 1.0F);
                                                }
                                                playMode = 1;
                                                invalidate();
                                            } else if (f == 1) {
                                                Activity context = (Activity) getContext();
                                                Log.d("Kakinoki", "showPromoteDialog");
                                                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                                                dialog.setTitle(R.string.dialog_promote_title);
                                                if (act.language.equals("ja")) {
                                                    int sideToMove = currentBoard.sideToMove;
                                                    String[] sym = Kifu.pieceNames;
                                                    String[] rankNames = Kifu.kanjiNumerals;
                                                    String[] fileNames = Kifu.fullWidthDigits;
                                                    // The Japanese message names the side mark, the
                                                    // destination square and the piece kind, taken from
                                                    // the three tables in Kifu.
                                                    dialog.setMessage(sideToMove != 0
                                                            ? b_2.o(new StringBuilder("\u2617")
                                                            .append(fileNames[selected.top / 10]).append(rankNames[selected.top % 10]),
                                                            sym[selected.right & 7], "\u3000\u6210\u308a\u307e\u3059\u304b\uff1f")
                                                            : b_2.o(new StringBuilder("\u2616")
                                                            .append(fileNames[selected.top / 10]).append(rankNames[selected.top % 10]),
                                                            sym[selected.right & 7], "\u3000\u6210\u308a\u307e\u3059\u304b\uff1f"));
                                                } else {
                                                    dialog.setMessage(R.string.dialog_promote_message);
                                                }
                                                dialog.setIcon(R.drawable.icon);
                                                dialog.setPositiveButton(R.string.dialog_yes, new PromoteYesListener(this));
                                                dialog.setNegativeButton(R.string.dialog_no, new PromoteNoListener(this));
                                                dialog.setOnCancelListener(new PromoteCancelListener(this));
                                                dialog.create();
                                                dialog.show();
                                                playMode = 1;
                                            } else {
                                                startPlayerMove();
                                            }
                                        }
                                    } else {
                                        Log.i("Kakinoki", "cancel the selection");
                                        playMode = 1;
                                        invalidateSquare(sq);
                                    }
                                }
                                // If the view is still in mode 2 after the tap, for example after
                                // a reselection or a 0 result, dragState 2 sends the next tap
                                // through this branch again.
                                if (playMode == 2) {
                                    dragState = 2;
                                }
                            }
                        } else {
                            int touchY = lastTouchY;
                            int sqY = sq_size_y;
                            int top = y0;
                            int boardBottom = sqY * 9 + top;
                            int labelX = INFO_LABEL_X;
                            // A tap within 100 px below the board opens the link view when it
                            // lands right of the label's left edge, and acts as the second menu
                            // button when it lands left of it.
                            if (touchY >= boardBottom && touchY <= boardBottom + 100) {
                                // 指し手表示欄
                                if (lastTouchX >= labelX) {
                                    act.showLinkView();
                                } else {
                                    act.onClick(act.menuButton2);
                                }
                            } else {
                                int mode = playMode;
                                Kifu k = kifu;
                                int sqX = sq_size_x;
                                int left = BOARD_LEFT;
                                if (mode == 0) {
                                    int touchX = lastTouchX;
                                    boolean showImage = showPlayerImage;
                                    // In mode 0, the top-right corner toggles the player panel if
                                    // the activity has one; otherwise, with player photos enabled,
                                    // it adds the right photo once.
                                    if (touchX >= sqX * 9 + left && touchY <= sqY * 3 + top) {
                                        Log.i("Kakinoki", "#\u53f3\u4e0a");
                                        if (act.hasPlayerPanel()) {
                                            act.togglePlayerPanel();
                                            break tap;
                                        }
                                        if (showImage) {
                                            Log.d("Kakinoki", "### showRightImage");
                                            if (!rightImageShown) {
                                                PlayerImageInfo imageInfo =
                                                        new PlayerImageInfo(3);
                                                try {
                                                    imageInfo.load(parent);
                                                } catch (Exception e) {
                                                    Log.w("Kakinoki", "*** showRightImage playerImageinfo.load " + e);
                                                }
                                                // The right photo uses sente's name normally and
                                                // gote's when flipped, matching the right-hand name
                                                // in onDraw.
                                                String path = flipped
                                                        ? imageInfo.getImagePath(k.goteBareName, k.goteRank, k.kisen, false)
                                                        : imageInfo.getImagePath(k.senteBareName, k.senteRank, k.kisen, false);
                                                AssetManager assets = getResources().getAssets();
                                                rightImageView = new ImageView(act.getApplicationContext());
                                                rightImageView.setY(0.0F);
                                                rightImageView.setScaleType(ImageView.ScaleType.CENTER);
                                                rightImageView.setOnTouchListener(act);
                                                try {
                                                    // The @2x image is shown at its own size. If it
                                                    // cannot be opened or decoded, the plain image is
                                                    // loaded and doubled instead. Either way the view is
                                                    // aligned to the right edge of the screen.
                                                    Bitmap bitmap = decodeAsset(assets, path + "@2x.jpg");
                                                    int width = bitmap.getWidth();
                                                    int height = bitmap.getHeight();
                                                    rightImageView.setX(act.screenWidth - width);
                                                    LinearLayout.LayoutParams params =
                                                            new LinearLayout.LayoutParams(width, height);
                                                    rightImageView.setLayoutParams(params);
                                                    rightImageView.setImageBitmap(bitmap);
                                                    act.rootLayout.addView(rightImageView);
                                                    rightImageShown = true;
                                                } catch (Exception e) {
                                                    Log.w("Kakinoki", "*** getImagePath Exception " + e);
                                                    try {
                                                        Bitmap bitmap = decodeAsset(assets, path + ".jpg");
                                                        int width = bitmap.getWidth() * 2;
                                                        int height = bitmap.getHeight() * 2;
                                                        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                                                        rightImageView.setX(act.screenWidth - width);
                                                        LinearLayout.LayoutParams params =
                                                                new LinearLayout.LayoutParams(width, height);
                                                        rightImageView.setLayoutParams(params);
                                                        rightImageView.setImageBitmap(scaled);
                                                        act.rootLayout.addView(rightImageView);
                                                        rightImageShown = true;
                                                    } catch (Exception e1) {
                                                        Log.w("Kakinoki", "*** getImagePath Exception 2 " + e1);
                                                    }
                                                }
                                            }
                                        }
                                        break tap;
                                    }
                                    // The bottom-left corner uses the same toggle or photo logic,
                                    // with the left photo's bottom aligned to the lower board
                                    // margin.
                                    if (touchX <= left && touchY >= sqY * 6 + top) {
                                        int bottomY = boardBottom + BOARD_MARGIN_Y;
                                        if (touchY <= bottomY) {
                                            Log.i("Kakinoki", "#\u5de6\u4e0b");
                                            if (act.hasPlayerPanel()) {
                                                act.togglePlayerPanel();
                                                break tap;
                                            }
                                            if (showImage) {
                                                Log.d("Kakinoki", "### showLeftImage");
                                                if (!leftImageShown) {
                                                    PlayerImageInfo imageInfo =
                                                            new PlayerImageInfo(3);
                                                    try {
                                                        imageInfo.load(parent);
                                                    } catch (Exception e) {
                                                        b_2.B(e, "*** showRightImage playerImageinfo.load ", "Kakinoki");
                                                    }
                                                    String path = !flipped
                                                            ? imageInfo.getImagePath(k.goteBareName, k.goteRank, k.kisen, true)
                                                            : imageInfo.getImagePath(k.senteBareName, k.senteRank, k.kisen, true);
                                                    AssetManager assets = getResources().getAssets();
                                                    leftImageView = new ImageView(act.getApplicationContext());
                                                    leftImageView.setX(0.0F);
                                                    leftImageView.setScaleType(ImageView.ScaleType.CENTER);
                                                    leftImageView.setOnTouchListener(act);
                                                    try {
                                                        Bitmap bitmap = decodeAsset(assets, path + "@2x.jpg");
                                                        int width = bitmap.getWidth();
                                                        int height = bitmap.getHeight();
                                                        leftImageView.setY(bottomY - height);
                                                        LinearLayout.LayoutParams params =
                                                                new LinearLayout.LayoutParams(width, height);
                                                        leftImageView.setLayoutParams(params);
                                                        leftImageView.setImageBitmap(bitmap);
                                                        act.rootLayout.addView(leftImageView);
                                                        leftImageShown = true;
                                                    } catch (Exception e) {
                                                        b_2.B(e, "*** getImagePath Exception ", "Kakinoki");
                                                        try {
                                                            Bitmap bitmap = decodeAsset(assets, path + ".jpg");
                                                            int width = bitmap.getWidth() * 2;
                                                            int height = bitmap.getHeight() * 2;
                                                            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                                                            leftImageView.setY(bottomY - height);
                                                            LinearLayout.LayoutParams params =
                                                                    new LinearLayout.LayoutParams(width, height);
                                                            leftImageView.setLayoutParams(params);
                                                            leftImageView.setImageBitmap(scaled);
                                                            act.rootLayout.addView(leftImageView);
                                                            leftImageShown = true;
                                                        } catch (Exception e1) {
                                                            b_2.B(e1, "*** getImagePath Exception ", "Kakinoki");
                                                        }
                                                    }
                                                }
                                            }
                                            break tap;
                                        }
                                    }
                                }
                                // In mode 1, a tap on a usable piece or stand code selects it,
                                // highlights it and enters mode 2 with dragState 1.
                                if (mode == 1) {
                                    int touchX = lastTouchX;
                                    Log.d("Kakinoki", "ModePlay1Proc");
                                    int sq = xyToSquare(touchX, touchY, 0);
                                    System.out.println("hand_x=" + touchX);
                                    if (sq > 0) {
                                        selected.left = (short) sq;
                                        selected.right = currentBoard.pieceAt(sq);
                                        Log.d("Kakinoki", "DragStart");
                                        dragState = 1;
                                        playMode = 2;
                                        invalidateSquare(sq);
                                        playMoveSound();
                                    }
                                } else if (mode != 3 && mode == 0) {
                                    // In mode 0, a running replay is stopped first. Otherwise the
                                    // label strip and the board's right and left thirds act like
                                    // the navigation buttons.
                                    if (replayDirection != 0) {
                                        // 連続で戻っているときは無条件で止める
                                        act.boardView.replayDirection = 0;
                                        act.container.removeView(act.movingLayout);
                                        act.restoreMainLayout();
                                    } else if (touchY >= boardBottom && touchY <= boardBottom + 100) {
                                        if (lastTouchX >= labelX) {
                                            act.showLinkView();
                                        } else {
                                            act.onClick(act.menuButton2);
                                        }
                                    } else if (act.boardTouchEnabled && touchY <= boardBottom) {
                                        int touchX = lastTouchX;
                                        // The right third steps forward while isGameOver() holds.
                                        // Otherwise, with 30 or more moves and the trial mode
                                        // above 0, it asks the activity to load more moves.
                                        if (touchX >= sqX * 6 + left) { // 将棋盤右側
                                            if (!k.isGameOver()) {
                                                if (k.moveNumber >= 30 && act.freeTrialMode > 0) {
                                                    act.loadMoreMoves();
                                                }
                                            } else {
                                                replayNext();
                                                act.updateMoveList();
                                            }
                                        } else if (touchX <= sqX * 3 + left && k.moveNumber > 0) { // 将棋盤左側
                                            Log.d("Kakinoki", "### replay_back");
                                            replayBack();
                                            act.updateMoveList();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (action == MotionEvent.ACTION_CANCEL) {
                lastTouchX = (int) me.getX();
                lastTouchY = (int) me.getY();
                b_2.w(new StringBuilder("onTouchCancel x=").append(lastTouchX).append(" y="), lastTouchY,
                        "Kakinoki");
            }
        }
        return true;
    }

    /**
     * Moves the record to move number target, treating a negative target as 0. Forward steps run
     * silently while isGameOver() holds and stop at an entry with a destination from 1 to 10;
     * backward steps use backMove. Afterwards the turn timer resets, the view and the activity's
     * lists refresh, and a finished record is marked as read.
     */
    public final void jumpToMove(int target) {
        b_2.t("### --- jump ", target, "Kakinoki");
        if (target < 0) {
            target = 0;
        }
        Kifu k = kifu;
        int num = k.moveNumber;
        if (num < target) {
            while (k.moveNumber < target && k.isGameOver()) {
                CounterRecord m = k.getNextMove();
                short to = m.top;
                if (to <= 10 && to != 0) {
                    break;
                }
                excuteMove(ExeMode.EXE_MODE_SILENT, m, 0);
            }
        } else if (num > target) {
            while (k.moveNumber > target) {
                backMove(0, 0);
            }
        }
        nowSpendSec = 0L;
        invalidate();
        KansenActivity act = activity;
        act.updateMoveList();
        act.updateNavButtons();
        act.updateBranchView();
        // A record with a result is marked as read when no further move is available or when the
        // position has reached countMainBranches().
        if (k.endsWithResult()) {
            if (!k.isGameOver()) {
                AppPrefs.setKifuReadMark(act.getApplicationContext(), act.gameId, 2);
            }
            if (k.moveNumber >= k.countMainBranches()) {
                AppPrefs.setKifuReadMark(act.getApplicationContext(), act.gameId, 2);
            }
        }
        act.showRealTime();
    }

    /**
     * Rebuilds the position at target: it rewinds the record and the board to the start, then
     * searches the tree depth-first. If the target is not found, the search has undone every trial
     * move, so the board is left at the start position.
     */
    public final void jumpToNode(KifuNode target) {
        Log.d("Kakinoki", "### --- jump_to_index ");
        Kifu k = kifu;
        k.rewindToStart();
        board.copyFrom(referenceBoard);
        if (searchNode(target, k.rootNode) != 0) {
            Log.d("Kakinoki", "*** --- jump_to_index error");
        }
    }

    // 指し手を進めながら target の局面を探す (見つかれば0)
    public final int searchNode(KifuNode target, KifuNode node) {
        // Depth-first search that keeps board and kifu in step. Each candidate child is executed
        // silently, searched, and undone with backMove if the target is not below it. The main
        // child is tried first unless its destination is from 1 to 10, then each branch sibling in
        // turn. Returns 0 with the board at the target, or -1 after restoring the starting
        // position; the recursion goes as deep as the target's move number.
        if (node == target) {
            b_2.w(new StringBuilder("\u691c\u51fa f=").append(node.from).append(" t="), node.to, "Kakinoki");
            return 0;
        }
        // The child is taken from kifu.currentNode rather than from node, so the move leading to
        // node must already have been executed.
        KifuNode child = kifu.currentNode.next;
        if (child != null) {
            CounterRecord m = child.toMove();
            // A child whose source and destination are both 0 ends this level with -1, and its
            // siblings are not tried.
            if (m.left != 0 || m.top != 0) {
                short to = m.top;
                if (to == 0 || to >= 11) {
                    excuteMove(ExeMode.EXE_MODE_SILENT, m, 0);
                    if (searchNode(target, child) == 0) {
                        return 0;
                    }
                    backMove(0, 0);
                }
                KifuNode sibling = child.branch;
                while (true) {
                    if (sibling == null) {
                        return -1;
                    }
                    CounterRecord m1 = sibling.toMove();
                    excuteMove(ExeMode.EXE_MODE_SILENT, m1, 0);
                    if (searchNode(target, sibling) == 0) {
                        break;
                    }
                    backMove(0, 0);
                    sibling = sibling.branch;
                }
                return 0;
            }
        }
        return -1;
    }

    @Override
    public final void run() {
    }

    /**
     * Plays slot 1 only when the sound preference, which defaults to on, is enabled.
     */
    public final void playNoticeSound() {
        if (!PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean(getContext().getString(R.string.pref_sound_checkbox), true)) {
            return;
        }
        int style = soundIds[1];
        soundPool.play(style, 1.0F, 1.0F, 0, 0, 1.0F);
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        Log.d("Kakinoki", "surfaceCreated");
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Plays slot 1 after the same preference check; used after real moves and by navigation.
     */
    public final void playBeepSound() {
        if (!PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean(getContext().getString(R.string.pref_sound_checkbox), true)) {
            return;
        }
        int style = soundIds[1];
        soundPool.play(style, 1.0F, 1.0F, 0, 0, 1.0F);
    }

    /**
     * Plays slot 0 when a piece is picked or reselected, after the same preference check.
     */
    public final void playMoveSound() {
        if (!PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean(getContext().getString(R.string.pref_sound_checkbox), true)) {
            return;
        }
        int style = soundIds[0];
        soundPool.play(style, 1.0F, 1.0F, 0, 0, 1.0F);
    }

    /**
     * Takes one step back with a beep and a redraw, then resets the turn timer and refreshes the
     * activity.
     */
    public final void replayBack() {
        if (kifu.moveNumber <= 0) {
            return;
        }
        backMove(1, 1);
        nowSpendSec = 0L;
        updateDisplay();
    }

    // 最後の手まで進める
    public final void goToLatest() {
        // Executes the following moves silently while isGameOver() holds, stopping after the first
        // entry whose destination is below 11. It then clears the highlight and continuous replay
        // and refreshes once, and marks a record with a result as read.
        Kifu k;
        CounterRecord m;
        do {
            k = kifu;
            if (!k.isGameOver()) {
                break;
            }
            m = k.getNextMove();
            excuteMove(ExeMode.EXE_MODE_SILENT, m, 0);
        } while (m.top >= 11);
        highlightCurrent = false;
        replayDirection = 0;
        updateDisplay();
        if (k.endsWithResult()) {
            KansenActivity act = activity;
            AppPrefs.setKifuReadMark(act.getApplicationContext(), act.gameId, 2);
        }
    }

    /**
     * Plays the next move with sound and a redraw when one is available. An entry with destination
     * 1 is skipped, and other entries with a destination of 10 or less run only if their source is
     * above 0. The real-time display refreshes, the highlight is cleared at the last node, and a
     * finished record is marked as read.
     */
    public final void replayNext() {
        Kifu k = kifu;
        if (k.isGameOver()) {
            CounterRecord m = k.getNextMove();
            b_2.w(new StringBuilder("replay_next f=").append(m.left).append(" t="), m.top, "Kakinoki");
            short to = m.top;
            KansenActivity act = activity;
            if (to > 10 || to != 1 && m.left > 0) {
                excuteMove(ExeMode.EXE_MODE_REPLAY, m, 1);
                invalidate();
                act.updateMoveList();
                act.updateNavButtons();
                act.updateBranchView();
            }
            act.showRealTime();
            if (k.moveNumber >= k.countNodes()) {
                highlightCurrent = false;
            }
            if (k.endsWithResult()) {
                if (!k.isGameOver()) {
                    AppPrefs.setKifuReadMark(act.getApplicationContext(), act.gameId, 2);
                }
                if (k.moveNumber >= k.countMainBranches()) {
                    AppPrefs.setKifuReadMark(act.getApplicationContext(), act.gameId, 2);
                }
            }
        }
    }

    // 初期局面に戻す
    public final void resetToStart() {
        // Copies the starting position into board and rewinds the record, then stops the turn
        // timer and continuous replay and refreshes.
        board.copyFrom(referenceBoard);
        kifu.rewindToStart();
        nowSpendSec = 0L;
        replayDirection = 0;
        updateDisplay();
    }

    /**
     * Redraws the view, then refreshes the activity's move list, navigation, branch view and
     * real-time display, in that order.
     */
    public final void updateDisplay() {
        invalidate();
        KansenActivity act = activity;
        act.updateMoveList();
        act.updateNavButtons();
        act.updateBranchView();
        act.showRealTime();
    }

    // 指し手の実行モード
    public enum ExeMode {
        EXE_MODE_PLAY,      // 指し継ぎで指した手（棋譜に追加する）
        EXE_MODE_REPLAY,    // 再生（音と再描画あり）
        EXE_MODE_SILENT     // 音・再描画なし
    }

    /**
     * 100ms ごとに回り、連続再生中（replayDirection が 0 以外）は replayInterval ミリ秒ごとに1手進める・戻す。
     * 端に着いたら連続再生を止める。
     */
    public static final class ReplayTimerTask extends TimerTask {
        /**
         * The view this task drives. The task runs on the timer's thread and posts each step to
         * view.handler.
         */
        public final KansenView view;

        public ReplayTimerTask(KansenView view) {
            this.view = view;
        }

        @Override
        public final void run() {
            final KansenView v = view;
            v.replayTimerCount += 100;
            // Example: with replayInterval 500, a step is posted on every fifth tick while
            // replayDirection is nonzero.
            if (v.replayDirection == 0 || v.replayTimerCount < v.replayInterval) {
                return;
            }
            v.replayTimerCount = 0;
            v.handler.post(new Runnable() {
                @Override
                public void run() {
                    KansenActivity act = v.activity;
                    // Forward replay continues while isGameOver() holds, and backward while
                    // moveNumber is above 0. The first posted step that can do neither ends
                    // continuous replay and restores the activity's layout.
                    if (v.replayDirection > 0 && v.kifu.isGameOver()) {
                        v.replayNext();
                    } else if (v.replayDirection < 0 && v.kifu.moveNumber > 0) {
                        v.replayBack();
                    } else if (v.replayDirection != 0) {
                        // 端に着いた
                        v.replayDirection = 0;
                        act.container.removeView(act.movingLayout);
                        act.restoreMainLayout();
                    }
                }
            });
        }
    }

    /**
     * 1秒ごとに回り、現在の手番の経過秒を進める。updateTimerCount が 30 に達するごとに棋譜の自動更新を行う。
     */
    public static final class UpdateTimerTask extends TimerTask {
        /**
         * The view this task drives; all its work is posted to view.handler.
         */
        public final KansenView view;

        public UpdateTimerTask(KansenView view) {
            this.view = view;
        }

        @Override
        public final void run() {
            final KansenView v = view;
            v.handler.post(new Runnable() {
                @Override
                public void run() {
                    // 経過秒は最新の局面を表示中に showRealTime が設定したときだけ進める
                    if (v.nowSpendSec > 0L) {
                        v.nowSpendSec++;
                        // Redraws once per full minute so the minute figures in the time graph
                        // stay current.
                        if (v.nowSpendSec % 60L == 0L) {
                            v.invalidate();
                        }
                    }
                    // Example: from the starting value of 26 the update fires on the fourth tick,
                    // and after that every 30 ticks.
                    if (++v.updateTimerCount >= 30) {
                        v.updateTimerCount = 0;
                        v.activity.autoUpdate();
                    }
                }
            });
        }
    }
}
