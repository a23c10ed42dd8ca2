/*
 * Draws one shogi board inside a multi-board screen and handles its gestures, its comment panel,
 * its win-rate labels and its timers. The constructor works in either of two hosts:
 * MeijinMultiActivity when one is passed, MultiActivity otherwise. Every method that adds or
 * removes sibling views picks the matching host container. board, savedBoard and kifu are shared
 * with the loader, writer and reader objects built in the constructor. Moves go through applyMove
 * and undoMove, which keep kifu.moveNumber, the kifu node position and the board in step.
 * Navigation methods then invalidate, save the move number through AppPrefs, and refresh the
 * comment and AI labels in that order.
 */
package com.obtevo.shogilive.sub2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

//****************************************************************
// 1局面描画ビュー
//****************************************************************
public final class ShogiView extends View implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    public final MultiActivity activity;
    public final AppCompatActivity baseActivity;
    public final AppCompatActivity displayContext; // MeijinMultiActivity/MultiActivityのどちらか
    /**
     * Set from the constructor argument. When it is non-null, every method here that adds views,
     * sizes the title strip, starts a load or opens the viewer uses this host instead of activity.
     */
    public MeijinMultiActivity meijinActivity = null;

    /**
     * Stays 0 when gameInfo is null. It is the key for the saved replay position, for AiData and
     * for the AI game list lookup in isAiEnabled.
     */
    public int gameId = 0;
    public final int index;
    public final GameInfo gameInfo;
    /**
     * Overwritten from the flip preference at the start of every onDraw, so a direct assignment
     * lasts only until the next draw. getSquareRect, drawPiece and getHandText read whatever value
     * the last draw left here.
     */
    public boolean flipped = false;
    /**
     * Also refreshed on every onDraw, from the inverse of the mark preference. When true, hands,
     * move headers and comments use ☗/☖ instead of ▲/△, and getMoveString is called with option 3
     * instead of 1.
     */
    public boolean showShogiMark = true;

    public final HttpKifuLoader moveEngine;
    public final KifuWriter kifuWriter;
    public final GameListController kifuReader;

    /**
     * The position on screen. applyMove, undoMove and goToStart change it, and the same instance
     * goes to the loader, writer and reader objects, so it must not be replaced.
     */
    public final Board board;
    /**
     * Holds the starting position that goToStart copies back into board. It is shared with the
     * same three helper objects as board.
     */
    public final Board savedBoard;
    public final Kifu kifu;
    public final KifuCache2 kifuCache;

    /**
     * Ratio of the host's base width to a 1080-pixel reference, multiplied by the layout mode
     * factor in setSize. Every pixel constant in the drawing code is multiplied by it.
     */
    public float scale = 1f;
    public int komaSize = 40;          // 駒の大きさ
    public int cell_width = 43;        // セルの幅
    public int cell_height = 43;       // セルの高さ
    public int boardX = 75;
    public int boardY = 120;
    /**
     * Horizontal gap between the board's right edge and the column where the lower player's hand
     * is drawn. setViewX also uses it to place leftRateView.
     */
    public int captureOffset = 40;
    /**
     * Height of the collapsed comment strip. setViewY and toggleComment read it, and this class
     * does not assign it, so it must be set before setViewY runs.
     */
    public int commentHeight;
    /**
     * The upper hand column in onDraw starts this many pixels to the left of boardX.
     */
    public final int labelMargin = 20;

    public final String language;
    /**
     * Indexed 0 through 10. It supplies the Japanese rank labels beside the board and the counts
     * in getHandText.
     */
    public final String[] kanjiNumerals = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /**
     * True only when the host is MultiActivity and AppPrefs reports no ordered subscription. It
     * caps the loader at 30 moves, raises the purchase dialog in showLatestPosition, and sets the
     * today flag in moveKansen.
     */
    public final boolean freeMode;     // 無料モード

    /**
     * Not assigned in this class. They size the comment and title strips, the image-board
     * animation band, and the toast position, so they must be set before setViewY or
     * showLatestPosition runs.
     */
    public int viewWidth;
    public int viewHeight;
    public int offsetX, offsetY;       // setViewX/setViewYで指定されたview上の座標
    public String kifKey;
    public String kifUrl;

    /**
     * Five slots, of which the constructor loads two. playSound plays only slot 1.
     */
    public final int[] sound_ids = new int[5];
    public final SoundPool soundPool;

    /**
     * 0, 1 or any other value, selecting the three size sets in setSize. It also selects the
     * background colour pattern in getBoardColor.
     */
    public final int layoutMode;
    public final int baseSize;

    /**
     * Created by startReplayTimer with a 100 ms period and cleared by stopReplayTimer. The null
     * check in start keeps at most one timer alive.
     */
    public Timer replayTimer = null;
    public int replayCounter;

    public Timer updateTimer = null;
    /**
     * startUpdateTimer sets it to index times 10, so views further down the list get a larger
     * value.
     */
    public int updateLimit;

    public String kifTitle;
    public String kifDate;
    public String lastResponse;        // 前回受信した棋譜（変化の有無を調べる）

    public boolean paused = false;
    public boolean isUpdating;         // 棋譜読み込み中
    public long lastTime;
    public final Handler handler;
    /**
     * 1 repeats forward and -1 repeats backward, as set by onLongPress through setRepeat. 0 means
     * stopped, which a single tap, goToStart and goToEnd restore.
     */
    public int repeatCount = 0;
    public final int longPressDelay = 500; //  msec

    public final boolean imageBoard;
    /**
     * Created lazily the first time showMoveAnimation runs and reused after that. removeAnimation
     * detaches it from the host container but keeps the object.
     */
    public View animationView;
    public final AiGameList aiGameList;
    public final AiData aiData;
    /**
     * Wall-clock milliseconds of the last AI request started by updateAi. It is compared against a
     * 90-second window to skip repeated requests.
     */
    public long lastAiUpdateTime;      // AI 取得した最終時刻
    public final GestureDetector gestureDetector;

    /**
     * The collapsed comment view, attached to the host in the constructor. toggleComment swaps it
     * with commentContainer so that only one of the two is attached at a time.
     */
    public final TextView commentView;
    /**
     * Inflated with no parent and attached only while the comment is expanded. It wraps
     * commentScrollView and commentText.
     */
    public final NestedScrollView commentContainer;
    public final NestedScrollView commentScrollView;
    public final TextView commentText;
    /**
     * True while commentContainer, not commentView, is in the host. toggleComment relies on this
     * to remove the right view.
     */
    public boolean commentExpanded;
    public boolean showCommentAfter = false;   // ※以降のコメントも表示する

    public final TextView titleView;
    /**
     * Switches the title between the event name and the player names in updateTitle. It also
     * enables the tournament header in onDraw.
     */
    public boolean showPlayerNames = true;
    public final TextView leftRateView, rightRateView;

    public ShogiView(MultiActivity activity, MeijinMultiActivity meijin_activity, AppCompatActivity context, GameInfo gameInfo, int index, String kif_key) {
        super( context );

        this.activity = activity;
        this.baseActivity = context;
        // With a null gameInfo, gameId stays 0, and AiData, AI list checks and saved positions use
        // that 0.
        if (gameInfo != null)
            this.gameId = gameInfo.gameId;
        this.gameInfo = gameInfo;
        this.index= index;

        if (meijin_activity != null) {
            this.meijinActivity = meijin_activity;
            this.displayContext = meijin_activity;
            this.imageBoard = meijin_activity.imageBoardFlag;
            this.kifKey = kif_key;
            // The key is appended to a fixed host string. The result is the URL used by the
            // initial MeijinHttpTask and by loadKifu.
            this.kifUrl = "https://member.kifu-service.example" + kif_key;
            androidx.activity.b_2.w(new StringBuilder("=== ShogiView コンストラクタ image_board_flg=")
                    .append(imageBoard).append(" index=").append(index).append(" game_id="), gameId, "ShogiLive");
            // baseSize and layoutMode must be set before getBoardColor and setSize run below,
            // because both read them.
            this.baseSize = meijin_activity.screenWidth;
            this.layoutMode = meijin_activity.boardSizeMode;
        } else {
            this.displayContext = activity;
            imageBoard = activity.imageBoardFlag;
            androidx.activity.b_2.w(new StringBuilder("=== ShogiView  コンストラクタ image_board_flg=")
                    .append(imageBoard).append(" index=").append(index).append(" game_id="), gameId, "ShogiLive");
            this.baseSize = activity.width;
            this.layoutMode = activity.boardSize;
        }

        this.board = new Board();
        this.savedBoard = new Board();
        this.kifu = new Kifu();
        this.kifuCache = new KifuCache2(0, false);
        this.language = Locale.getDefault().getLanguage();

        // getBoardColor depends on imageBoard, layoutMode and index, all assigned above. This call
        // must stay after them.
        setBackgroundColor(getBoardColor());

        // A Meijin host is never in free mode. Otherwise free mode follows the
        // ordered-subscription check.
        if (meijin_activity != null)
            this.freeMode = false;
        else if (!AppPrefs.hasOrderedSubscription(activity))
            this.freeMode = true;
        else
            this.freeMode = false;

        handler = new Handler();

        gestureDetector = new GestureDetector(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(displayContext);
        showCommentAfter = prefs.getBoolean("pref_comment_after_chekbox", true);

        // Runs while commentText is still null, so setSize returns before updateCommentTextSize.
        // The text sizes are applied later, at the updateCommentTextSize call after the frame
        // backgrounds.
        setSize();

        if (meijin_activity != null)
            titleView = new TextView(meijin_activity);
        else
            titleView = new TextView(activity);

        titleView.setTextColor(Color.rgb(0, 0, 200));
        titleView.setGravity(Gravity.CENTER);
        titleView.setClickable(true);
        // The second argument tells the shared click listener which view was tapped: 0 for the
        // title, 1 for the collapsed comment, 2 for the expanded comment text.
        titleView.setOnClickListener(new CommentClickListener(this, 0));
        titleView.setBackgroundResource(R.drawable.shogi_title_style);
        titleView.setOnLongClickListener(new BoardLongClickListener(this));

        if (meijin_activity != null) {
            commentView = new TextView(meijin_activity);
            // The collapsed comment view goes into the host right away, which matches
            // commentExpanded starting as false.
            meijin_activity.boardContainer.addView(commentView);
        } else {
            commentView = new TextView(activity);
            activity.frameLayout.addView(commentView);
        }

        commentView.setTextColor(Color.rgb(0, 0, 0));
        commentView.setOnClickListener(new CommentClickListener(this, 1));
        commentView.setBackgroundColor(getBoardColor());

        LayoutInflater inflater = (LayoutInflater) displayContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching. toggleComment adds this container to the host when the
        // comment is expanded.
        commentContainer = (NestedScrollView)inflater.inflate(R.layout.shogi_view_comment_layout, null, false);
        commentScrollView = (NestedScrollView) commentContainer.findViewById(R.id.CommentScrollView);
        commentScrollView.setNestedScrollingEnabled(false);
        commentText = (TextView) commentContainer.findViewById(R.id.textview_comment);
        commentText.setTextColor(Color.rgb(0, 0, 0));
        commentText.setOnClickListener(new CommentClickListener(this, 2));

        aiGameList = new AiGameList();
        // A load failure is only logged. aiGameList then keeps whatever state the no-argument
        // constructor gave it, and isAiEnabled still queries it.
        try {
            aiGameList.load(displayContext);
        } catch (Exception ex) {
            androidx.activity.b_2.B(ex, "*** ai_game_list.load ", "ShogiLive");
        }

        // Built for every game but loaded from storage only when isAiEnabled passes, so its rates
        // may be empty for other games.
        aiData = new AiData(gameId);
        if (isAiEnabled()) {
            Log.d("ShogiLive", "### AI 対象");
            aiData.load(displayContext);
        }

        // Converts pixels to dp because setTextSize takes sp. For example, komaSize 40 gives 26
        // px, and at densityDpi 480 that is 26 / 3, about 8.67.
        float text_size = komaSize * 0.65f;
        float density = baseActivity.getResources().getDisplayMetrics().densityDpi;
        float text_size_dp = text_size/(density/160f); // dpに変換
        Log.d("ShogiLive", "### AI text_size="+text_size+" text_size_dp="+text_size_dp);

        // Each rate label is 1.7 by 1.1 koma: with komaSize 40, that is 68 by 44 pixels.
        int width = (int)(komaSize*1.7), height=(int)(komaSize*1.1);
        leftRateView = new TextView(displayContext);
        leftRateView.setTextSize(text_size_dp);
        leftRateView.setTextColor(Color.BLACK);
        leftRateView.setGravity(Gravity.CENTER);
        leftRateView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        leftRateView.setBackgroundColor(Color.TRANSPARENT);
        rightRateView = new TextView(displayContext);
        rightRateView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        rightRateView.setTextSize(text_size_dp);
        rightRateView.setTextColor(Color.BLACK);
        rightRateView.setBackgroundColor(Color.TRANSPARENT);
        rightRateView.setGravity(Gravity.CENTER);

        // Image boards frame comments in gray or plain to match the board colour pattern in
        // getBoardColor. With layoutMode 0, indices whose remainder mod 4 is 1 or 2 are gray;
        // otherwise odd indices are gray.
        if (imageBoard) {
            if (layoutMode == 0) {
                if ((index%4) == 1 || (index%4) == 2) {
                    commentView.setBackgroundResource(R.drawable.comment_frame_style_gray);
                    commentScrollView.setBackgroundResource(R.drawable.comment_frame_style_gray);
                } else {
                    commentView.setBackgroundResource(R.drawable.comment_frame_style);
                    commentScrollView.setBackgroundResource(R.drawable.comment_frame_style);
                }
            } else {
                if ((index%2) == 1) {
                    commentView.setBackgroundResource(R.drawable.comment_frame_style_gray);
                    commentScrollView.setBackgroundResource(R.drawable.comment_frame_style_gray);
                } else {
                    commentView.setBackgroundResource(R.drawable.comment_frame_style);
                    commentScrollView.setBackgroundResource(R.drawable.comment_frame_style);
                }
            }
        } else {
            // The background colour is set and then replaced by the drawable on the next line, so
            // the drawable is what shows.
            commentView.setBackgroundColor(Color.rgb(251, 251, 251));
            commentView.setBackgroundResource(R.drawable.comment_frame_style_text);
            commentScrollView.setBackgroundResource(R.drawable.comment_frame_style);
        }

        updateCommentTextSize();

        // Allows up to five sounds to play at once on the music stream. Only the sound in slot 1
        // is ever played, by playSound.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        sound_ids[0] = soundPool.load(getContext(), R.raw.mokin_k, 1);
        sound_ids[1] = soundPool.load(getContext(), R.raw.ke22c, 1);
        // The loader is told the move limit: 30 in free mode, 1000 otherwise.
        int movesLimit = this.freeMode ? 30 : 1000;
        moveEngine = new HttpKifuLoader(kifu, board, savedBoard, movesLimit);
        try {
            kifuCache.load(baseActivity);
        } catch (Exception e) {
            Log.e("ShogiLive", e.getMessage());
        }
        kifuWriter = new KifuWriter(baseActivity, kifu, board, savedBoard);
        kifuReader = new GameListController(kifu, board, savedBoard);

        Log.d("ShogiLive", "最初の棋譜読み込み");
        // The initial load passes -2 as its move argument, where loadKifu passes the current move
        // number. The Meijin host loads through its own HTTP task and URL.
        if (meijin_activity != null)
            new MeijinHttpTask(this,meijin_activity, kifUrl, -2).execute();
        else
            new KifuLoadTask2(this, -2).execute();
        // The replay timer always starts. The update timer starts only when kifu.endsWithResult()
        // is false at this point.
        startReplayTimer();

        if (!kifu.endsWithResult()) {
            startUpdateTimer();
        } else
            Log.d("ShogiLive", "自動更新しない");

    }

    /**
     * 観戦画面で開く
     */
    public static void moveKansen(ShogiView view, int game_id) {
        // Opens the viewer activity for game_id, passing it as a string extra. The today flag is
        // "1" in free mode, and kif_key is added only for a Meijin host. Any exception while
        // starting is logged and swallowed.
        MeijinMultiActivity meijin_activity = view.meijinActivity;
        androidx.activity.b_2.t("### moveKansen ", game_id, "ShogiLive");
        try {
            Intent intent = new Intent(view.displayContext, KansenActivity.class);
            intent.putExtra("game_id", game_id + "");
            if (view.freeMode)
                intent.putExtra("today_flg", "1");
            else
                intent.putExtra("today_flg", "0");

            if (meijin_activity != null) {
                intent.putExtra("kif_key", view.kifKey);
                Log.d("ShogiLive", "putExtra kif_key ");
                meijin_activity.startActivity(intent);
            } else {
                view.activity.startActivity(intent);
            }
        } catch (Exception ex) {
            androidx.activity.b_2.B(ex, "moveKansen ", "ShogiLive");
        }
    }

    /**
     * タイトル部分に対局者を表示
     */
    public static void updateTitle(ShogiView view) {
        final TextView tView = view.titleView;
        final Kifu kifu = view.kifu;

        // When showPlayerNames is true the title shows kifu.kisen. Otherwise it shows sente's
        // name, rank and title, a hyphen, then gote's name, rank and title.
        if (view.showPlayerNames) {  // 表示中タイトル名/対局者をトグル
            tView.setText(kifu.kisen);
        } else {
            StringBuilder names = new StringBuilder();
            names.append(kifu.senteBareName).append(kifu.senteRank).append(kifu.senteTitle).append("-").append(kifu.goteBareName).append(kifu.goteRank);
            names.append(kifu.goteTitle);
            tView.setText(names.toString());
        }
    }

    // 指定位置まで進める
    public static void seekToMove(ShogiView view, int move_no) {
        Kifu kifu = view.kifu;

        // Negative targets clamp to 0. Going forward applies moves silently and stops early at a
        // next move whose top is between 1 and 10. Going back calls undoMove(0,0), which plays no
        // sound and does not redraw for board moves.
        if (move_no < 0) {
            move_no = 0;
        }

        int currentMove = kifu.moveNumber;
        if (currentMove < move_no) {
            while(kifu.moveNumber < move_no && kifu.isGameOver()) {
                CounterRecord move = kifu.getNextMove();
                if (move.top <= 10 && move.top != 0)
                    break;
                view.applyMove(KansenView.ExeMode.EXE_MODE_SILENT, move, 0);
            }
        } else if (currentMove > move_no) {
            while(kifu.moveNumber > move_no) {
                view.undoMove(0,0);
            }
        }
        // A single redraw and a single comment and rate refresh cover the whole jump, instead of
        // one refresh per step.
        view.invalidate();
        view.showComment();
        view.showAiRates();
    }

    public static void showMoveAnimation(ShogiView view) {
        MultiActivity activity = view.activity;
        MeijinMultiActivity meijin_activity = view.meijinActivity;
        boolean image_board_flag = view.imageBoard;

        Kifu kifu = view.kifu;

        CounterRecord prevMove = kifu.getPrevMove();
        // A top value of 0 or less means there is no last move, so the method returns before
        // creating any overlay.
        int to_pos = prevMove.top & 0x7f; //強制成は0x80のフラグをつける
        int index = view.index;

        Log.w("ShogiLive", "### showAnimation " + to_pos + " index=" + index);

        if (to_pos <= 0)
            return;

        Rect d;
        CounterRecord currentMove = kifu.getNextMove();
        // The flash is shown only when the next move's top is below 11, that is, when the view is
        // already at the end of the loaded moves.
        if (currentMove.top >= 11) {
            // 次の手がある場合は実行しない
            Log.w("ShogiLive","### \u9032\u3081\u3089\u308c\u308b "+kifu.moveNumber+"\u624b");
            return;
        }

        // Clears any earlier flash first, so repeated calls reuse the same animationView without a
        // second attachment.
        view.removeAnimation();
        Log.w("ShogiLive", "### アニメ開始 " + to_pos + " index=" + index);

        d = view.getSquareRect(to_pos);

        // Image boards flash a full-width band at the top of the view, sized by the host's gap
        // height, instead of the destination square.
        if (image_board_flag) {
            int gap_height;
            if (meijin_activity != null) {
                gap_height = meijin_activity.getMarginHeight(meijin_activity.boardSizeMode);
                d = new Rect(0, 0, view.viewWidth, gap_height);
            } else {
                gap_height = activity.gapHeight(activity.boardSize);
                d = new Rect(0, 0, view.viewWidth, gap_height);
            }
        }

        if (view.animationView == null)
            view.animationView = new View(view.baseActivity);

        if (image_board_flag) {
            view.animationView.setBackgroundColor(Color.argb(128, 196, 0, 0)); // 薄い赤
        }
        else
            view.animationView.setBackgroundColor(Color.argb(200, 150, 0, 0));
        // The rectangle is in board-view coordinates, so the view's offset is added to place it in
        // the shared host container.
        view.animationView.setX(view.offsetX + d.left);
        view.animationView.setY(view.offsetY + d.top);
        view.animationView.setLayoutParams(new FrameLayout.LayoutParams(d.width(), d.height()));
        ViewGroup parent = (ViewGroup) view.animationView.getParent();
        // If the view is still attached somewhere, it is not added again, and only the fade is
        // restarted.
        if (parent != null) {
            Log.e("ShogiLive", "### parent != null");
        } else {
            if (meijin_activity != null)
                meijin_activity.boardContainer.addView(view.animationView);
            else
                activity.frameLayout.addView(view.animationView);
        }
        // Fades from 30% to fully transparent over 90 seconds. LastMoveFadeListener with argument
        // 2 handles the animation callbacks.
        AlphaAnimation anime = new AlphaAnimation(0.3f, 0.0f);
        anime.setDuration(90000L);
        anime.setAnimationListener(new LastMoveFadeListener(view, 2));
        view.animationView.startAnimation(anime);
    }

    /**
     * AI計算結果を受信する
     */
    public static void updateAi(ShogiView view, int mode) {
        AiData aiData = view.aiData;
        long now = System.currentTimeMillis();
        // Seconds since the last request, truncated. At first call, lastAiUpdateTime is 0, so the
        // result is very large and the 90-second skip never applies.
        long elapsed = (now - view.lastAiUpdateTime) / 1000L;
        androidx.activity.b_2.x(new StringBuilder("## updateAI mode=").append(mode).append(" 前回から ")
                .append(elapsed), "秒", "ShogiLive");

        Kifu kifu = view.kifu;
        // With no branches counted and a rate already stored for the current move, no request is
        // made, whatever the elapsed time.
        if (kifu.countBranches() == 0 && aiData.getRate(kifu.moveNumber) >= 0) {
            Log.d("ShogiLive", "### 棋譜0手で、評価あるので受信不要");
            return;
        }
        // Inside the 90-second window, a request goes out only when the current move has no rate.
        // If the current node is an end marker (from 1, to below 11), a rate on the move before it
        // also counts.
        if (elapsed <= 90) {
            // 前回取得から 90秒以内
            if (aiData.getRate(kifu.moveNumber) >= 0) {
                Log.d("ShogiLive", "** 評価値あり、前回から90秒以下、取得しない");
                return;
            }

            if (kifu.moveNumber > 0) {
                KifuNode move= kifu.getNode(kifu.moveNumber);
                if (move != null && move.from == 1 && move.to < 11) {
                    // 終局、評価値あり
                    if (aiData.getRate(kifu.moveNumber - 1) >= 0) {
                        Log.d("ShogiLive", "** 終局、評価値あり、前回から90秒以下、取得しない");
                        return;
                    }
                }
            }
        }

        // The timestamp is stored before the task starts, so a request that throws still holds
        // back the next one for 90 seconds.
        view.lastAiUpdateTime = now;

        try {
            new com.appsflyer.m_2(view, view.displayContext).execute();
        } catch (Exception ex) {
            Log.e("ShogiLive", "*** updateAI " + ex);
        }
    }

    /**
     * 画面モードに応じて盤の大きさを変更
     */
    public void setSize() {
        androidx.activity.b_2.w(new StringBuilder("### ShogiView setSize index="), index, "ShogiLive");

        // With a 1080-pixel base: mode 0 gives scale 1 and komaSize 40; mode 1 gives 1.4 and 56;
        // any other mode gives 2 and 80. The base width scales these in proportion.
        if (layoutMode == 0) {
            scale = ((float)baseSize*1f / 1080f);
            komaSize = baseSize*40/1080;
        } else if (layoutMode == 1) {
            scale = ((float)baseSize*1.4f / 1080f);
            komaSize = (int)(baseSize*56f/1080f);
        } else {
            scale = ((float)baseSize*2f / 1080f);
            komaSize = (int)(baseSize*80f/1080f);
        }

        Log.d("ShogiLive", "scale="+scale);

        androidx.activity.b_2.w(new StringBuilder("koma_size_x="), komaSize, "ShogiLive");

        // For a 1080 base in mode 0: boardX 70, boardY 110, captureOffset 35, cells 43. Mode 1
        // gives boardX 98, boardY 154, cells 59. Mode 2 gives boardX 140, boardY 220, cells 83.
        boardX = (int)(70*scale);
        // An image board in mode 1 is pushed right to centre a board 70% as wide as the base. For
        // 1080 that adds (1080 - 756) / 2 = 162, making boardX 260.
        if (imageBoard && layoutMode == 1) {
            float ratio = 0.7f;
            boardX += (baseSize-(int)(baseSize*ratio))/2;
        }
        boardY = (int)(110*scale);

        captureOffset = (int)(35*scale);
        // Each cell is three pixels larger than a piece, which leaves a margin around each glyph
        // or bitmap.
        cell_width = komaSize+3;
        cell_height = komaSize+3;

        // Returns when the views do not exist yet, which is the case during construction.
        if (commentText == null)
            return;

        int text_size = (int)(komaSize*0.8f);
        Log.d("ShogiLive", "text_size_px "+text_size);
        updateCommentTextSize();
    }

    /**
     * ビューと付属するビューをx方向に移動する
     * @param x
     */
    public void setViewX(int x) {

        // Moves this view and the comment, title and rate views together, because they are
        // siblings in the host container, not children of this view.
        this.setX(x);
        this.offsetX = x;
        commentScrollView.setX(x);
        commentView.setX(x);        // コメントview
        titleView.setX(x);          // タイトルview
        // x0 is the board's right edge inside the view. leftRateView sits captureOffset beyond it,
        // minus 10, shifted by x.
        float x0 = boardX + cell_width*9;
        leftRateView.setX(x0-10 + captureOffset+x);// ai
        int xx = x;
        // On image boards, rightRateView goes two koma left of the board but not left of the
        // view's own edge. For example, boardX 70 and komaSize 40 give x - 10, which is clamped to
        // x.
        if (imageBoard)  {
            xx = boardX+x -(int)(komaSize*2.0);
            if (xx < x)
                xx = x;
        }
        rightRateView.setX(xx);// ai
    }

    /**
     * ビューと付属するビューをy方向に移動する
     * @param y
     */
    public void setViewY(int y) {
        androidx.activity.b_2.w(new StringBuilder("### ShogiView set_y index=").append(index).append(" y=").append(y)
                .append(" height="), viewHeight, "ShogiLive");

        float y0 = y;
        this.setY(y);
        this.offsetY = y;

        int y1;
        // The comment strip is pinned to the bottom of the view: its top is y + viewHeight -
        // commentHeight, clamped at 0. Both heights must be set before this call.
        y1 = y + viewHeight - commentHeight;
        if (y1 < 0)
            y1 = 0;
        commentScrollView.setY(y1);

        Log.d("ShogiLive", "## ShogiView set_y index="+ index +" commentScrollView.setY="+y1);
        commentScrollView.setLayoutParams(new FrameLayout.LayoutParams(viewWidth, commentHeight));

        commentView.setY(y1);
        commentView.setLayoutParams(new FrameLayout.LayoutParams(viewWidth, commentHeight));
        commentView.setPadding(5,0,5,0);

        // タイトル表示
        int baseHeight;
        // The title strip keeps the host's gap height for the current layout mode and spans the
        // full view width at the view's top.
        if (meijinActivity != null) {
            baseHeight = meijinActivity.getMarginHeight(layoutMode);
        } else {
            baseHeight = activity.gapHeight(layoutMode);
        }
        titleView.setY(y0);
        titleView.setLayoutParams(new FrameLayout.LayoutParams(viewWidth, baseHeight));

        // leftRateView sits one cell above the board's top edge. rightRateView sits at the top of
        // the ninth row, so the two labels bracket the board vertically.
        y0 = y + boardY - cell_height;
        leftRateView.setY(y0);
        y0 = y + boardY + cell_height*8;
        rightRateView.setY(y0);
    }

    public void showAiRates() {
        Kifu kifu = this.kifu;

        // Does nothing unless isAiEnabled passes. The preference flip decides which label gets
        // which side's value.
        if (aiGameList == null) {
            Log.e("ShogiLive", "*** showAI ai_game_list == null");
            return;
        }

        if (isAiEnabled()) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(displayContext);
            boolean rate_flip = prefs.getBoolean(displayContext.getString(R.string.pref_flip_checkbox), false);

            Board board = this.board;
            // When this position test holds, both labels show point totals from board.getPoints
            // instead of rates, and the method returns before AI data is read.
            if (board.piecePositions[39] % 10 <= 3 && board.piecePositions[40] % 10 >=7) {
                // 点数表示
                leftRateView.setBackgroundColor(Color.argb(200, 255, 255, 255));
                rightRateView.setBackgroundColor(Color.argb(200, 255, 255, 255));
                if (rate_flip) {
                    leftRateView.setText(board.getPoints(0) + "点");
                    rightRateView.setText(board.getPoints(128) + "点");
                } else {
                    leftRateView.setText(board.getPoints(128) + "点");
                    rightRateView.setText(board.getPoints(0) + "点");
                }
                return;
            }

            AiData aiData = this.aiData;
            if (aiData == null) {
                Log.e("ShogiLive", "*** showAI ai_data == null");
                return;
            }

            // If the current move has no rate but is an end marker (left 1, top below 11), the
            // rate of the move before it is shown instead.
            int rate = aiData.getRate(kifu.moveNumber);
            if (rate < 0 && kifu.moveNumber > 0) {
                CounterRecord move = kifu.getCurrentMove();
                if (move.left == 1 && move.top < 11) {
                    // 終局の場合、前回の評価値を表示
                    rate = aiData.getRate(kifu.moveNumber-1);
                }
            }
            Log.d("ShogiLive", "### showAI move_no=" + kifu.moveNumber + " rate="+rate);

            // A negative rate clears both labels and makes them transparent, so stale values from
            // an earlier move do not stay on screen.
            if (rate < 0) {
                leftRateView.setText("");
                rightRateView.setText("");
                leftRateView.setBackgroundColor(Color.TRANSPARENT);
                rightRateView.setBackgroundColor(Color.TRANSPARENT);
                return;
            }
            leftRateView.setBackgroundColor(Color.argb(200, 148, 255, 185));
            rightRateView.setBackgroundColor(Color.argb(200, 148, 255, 185));
            // The bands are rate 80 and up, above 60, 40 and up, above 20, and the rest. The
            // greener colour always goes to the side with the larger percentage. For example, rate
            // 70 flipped shows 30% on the left in light red and 70% on the right in light green.
            if (rate_flip) { // 勝率表示方式（視点の逆）
                leftRateView.setText((100 - rate) + "%");
                rightRateView.setText((rate) + "%");

                if (rate >= 80) {
                    rightRateView.setBackgroundColor(Color.argb(200, 148, 255, 175));
                    leftRateView.setBackgroundColor(Color.argb(200, 255, 148, 148));
                } else if (rate > 60) {
                    rightRateView.setBackgroundColor(Color.argb(200, 205, 255, 205));
                    leftRateView.setBackgroundColor(Color.argb(200, 255, 215, 215));
                } else if (rate >= 40) {
                    rightRateView.setBackgroundColor(Color.argb(200, 255, 255, 255));
                    leftRateView.setBackgroundColor(Color.argb(200, 255, 255, 255));
                } else if (rate > 20) {
                    leftRateView.setBackgroundColor(Color.argb(200, 205, 255, 205));
                    rightRateView.setBackgroundColor(Color.argb(200, 255, 215, 215));
                } else {
                    leftRateView.setBackgroundColor(Color.argb(200, 148, 255, 175));
                    rightRateView.setBackgroundColor(Color.argb(200, 255, 148, 148));
                }

            } else { // 通常勝率表示
                // Not flipped, the left label carries the rate itself. For example, rate 70 shows
                // 70% on the left in light green and 30% on the right in light red.
                leftRateView.setText((rate) + "%");
                rightRateView.setText((100 - rate) + "%");

                if (rate >= 80) {
                    leftRateView.setBackgroundColor(Color.argb(200, 148, 255, 175));
                    rightRateView.setBackgroundColor(Color.argb(200, 255, 148, 148));
                } else if (rate > 60) {
                    leftRateView.setBackgroundColor(Color.argb(200, 205, 255, 205));
                    rightRateView.setBackgroundColor(Color.argb(200, 255, 215, 215));
                } else if (rate >= 40) {
                    leftRateView.setBackgroundColor(Color.argb(200, 255, 255, 255));
                    rightRateView.setBackgroundColor(Color.argb(200, 255, 255, 255));
                } else if (rate > 20) {
                    rightRateView.setBackgroundColor(Color.argb(200, 205, 255, 205));
                    leftRateView.setBackgroundColor(Color.argb(200, 255, 215, 215));
                } else {
                    rightRateView.setBackgroundColor(Color.argb(200, 148, 255, 175));
                    leftRateView.setBackgroundColor(Color.argb(200, 255, 148, 148));
                }
            }
        }
    }

    /**
     * コメントを表示する
     */
    public void showComment() {
        String s;
        try {
            // Scrolls the expanded view to the top before the text changes. An exception from
            // getComment is logged and leaves both views unchanged.
            commentScrollView.scrollTo(0, 0); // スクロール位置をTOPに移動
            s = getComment();
        } catch (Exception ex) {
            androidx.activity.b_2.B(ex, "showComment ", "ShogiLive");
            return;
        }
        try {
            if (s != null) {
                // Both the collapsed and the expanded views get the same text, so toggling shows
                // the current comment either way. A null comment becomes an empty string.
                commentText.setText(s);
                commentView.setText(s);
            } else {
                commentText.setText("");
                commentView.setText("");
            }
        } catch (Exception ex) {
            androidx.activity.b_2.B(ex, "showComment ", "ShogiLive");
        }
    }

    /**
     * Reads the flip and mark preferences, then paints in this order: background, last-move
     * highlights, grid, star points, rank and file labels, pieces, both hands, and the header line
     * above the board.
     */
    @Override
    /**
     * 盤面更新
     */
    public void onDraw(Canvas canvas) {
        int x, y;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        flipped = prefs.getBoolean(getContext().getString(R.string.pref_flip_checkbox), false);
        showShogiMark = !prefs.getBoolean(getContext().getString(R.string.pref_shogi_mark_checkbox), false);

        Paint paint = androidx.activity.b_2.i(true);
        final GameInfo info = gameInfo;

        final Kifu kifu = this.kifu;

        if (imageBoard) {
            // 盤画像
            MeijinMultiActivity meijin_activity = meijinActivity;
            // The background bitmap is stretched a quarter cell beyond the grid on every side.
            // With 43-pixel cells, the grid gets a 10-pixel margin.
            if (meijin_activity != null) {
                Rect src = new Rect(0, 0, meijin_activity.boardBackground.getWidth(), meijin_activity.boardBackground.getHeight());
                Rect dst = new Rect(boardX - cell_width / 4, boardY - cell_height / 4,
                        boardX + cell_width * 9 + cell_width / 4, boardY + cell_height * 9 + cell_height / 4);
                canvas.drawBitmap(meijin_activity.boardBackground, src, dst, null);
            } else {
                MultiActivity activity = this.activity;
                Rect src = new Rect(0, 0, activity.img_ban.getWidth(), activity.img_ban.getHeight());
                Rect dst = new Rect(boardX - cell_width / 4, boardY - cell_height / 4,
                        boardX + cell_width * 9 + cell_width / 4, boardY + cell_height * 9 + cell_height / 4);
                canvas.drawBitmap(activity.img_ban, src, dst, null);
            }

        } else if (info.tesuu <= 0 && !kifu.endsWithResult()) {
            // 対局開始前は盤を灰色にする
            Date date = new Date();
            // Before the first move, a text board turns gray only if the start time parsed in
            // Tokyo time is still in the future. Otherwise, or if parsing fails, no fill is drawn.
            String launch_date = formatDate(info);
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN);
            sdf2.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
            try {
                Date date1 = sdf2.parse(launch_date);
                if (date.before(date1)) {
                    paint.setColor(Color.rgb(230, 230, 230));
                    Rect d = new Rect(boardX, boardY, boardX + cell_height * 9, boardY + cell_height * 9);
                    canvas.drawRect(d, paint);
                }
            } catch (Exception ex) {
                androidx.activity.b_2.B(ex, "*** drawBoard parse ", "ShogiLive");
            }

        } else {
            paint.setColor(Color.rgb(240, 240, 240));
            Rect d = new Rect(boardX, boardY, boardX + cell_height * 9, boardY + cell_height * 9);
            canvas.drawRect(d, paint);
        }
        paint.setColor(Color.rgb(0, 0, 128));
        paint.setStrokeWidth(5f);

        // Both board types mark the last move's destination and origin. Image boards pass 0, so
        // the piece is not redrawn over the highlight; text boards pass 1.
        if (imageBoard) {
            CounterRecord prevMove = kifu.getPrevMove();
            int prev_to = prevMove.top & 0x7f; //強制成は0x80のフラグをつける
            if (prev_to > 0) {
                drawMoveHighlight(canvas, prev_to, 0);
                drawFromHighlight(canvas, prevMove.left);
            }
        } else {
            CounterRecord prevMove = kifu.getPrevMove();
            int prev_to = prevMove.top & 0x7f; //強制成は0x80のフラグをつける
            if (prev_to > 0) {
                drawMoveHighlight(canvas, prev_to, 1); // 駒の下にハイライト表示
                drawFromHighlight(canvas, prevMove.left);
            }
        }

        paint.setStrokeWidth(2f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(0, 0, 0));

        // Draws the eight inner lines in each direction. The outer frame below is drawn as one
        // rectangle with a thicker stroke on text boards.
        for (int i = 1; i < 9; i++) {
            paint.setStrokeWidth(2f * scale);
            y = boardY + cell_height * i;
            canvas.drawLine(boardX, y, boardX + cell_width * 9, y, paint);
            x = boardX + cell_width * i;
            canvas.drawLine(x, boardY, x, boardY + cell_height * 9, paint);
        }
        // 外枠
        if (imageBoard) {
            paint.setStrokeWidth(2f * scale);
        } else {
            paint.setStrokeWidth(4f * scale);
        }
        canvas.drawRect(boardX, boardY, boardX + cell_width * 9, boardY + cell_height * 9, paint);

        // 星
        drawStarPoint(canvas, 3, 3);
        drawStarPoint(canvas, 6, 3);
        drawStarPoint(canvas, 3, 6);
        drawStarPoint(canvas, 6, 6);

        // File labels run 1 to 9 from right to left when not flipped, and 9 to 1 when flipped.
        // Rank labels use kanji for a Japanese locale and letters a to i otherwise.
        String[] s0 = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        String[] s3 = {"零", "a", "b", "c", "d", "e", "f", "g", "h", "i"};

        // 数字
        paint = androidx.activity.b_2.i(true);
        paint.setColor(Color.rgb(0, 0, 0));
        String ui_language = this.language;
        if (!flipped) {
            paint.setTextSize(komaSize * 0.5f);

            // 1- 9
            y = boardY - 10;
            for (int i = 1; i <= 9; i++) {
                float font_width = paint.measureText(s0[i]);
                // Centres each file number over its column. For i = 1 with cells 43 and boardX 70,
                // the column starts at 70 + 43 × 8 = 414.
                float text_x = boardX + cell_width * (9 - i) + cell_width / 2 - font_width / 2;
                canvas.drawText(s0[i], text_x, y, paint);
            }

            // a-i
            x = boardX + cell_width * 9 + 8;
            paint.setTextSize(komaSize * 0.5f);
            for (int i = 1; i <= 9; i++) {
                int y_offset = 15;
                y = boardY + (i - 1) * cell_height + cell_height / 2 + y_offset;
                if (ui_language.equals("ja"))
                    canvas.drawText(kanjiNumerals[i], x, y, paint);
                else
                    canvas.drawText(s3[i], x + 2, y, paint);
            }
        } else {
            paint.setTextSize(komaSize * 0.5f);
            y = boardY - 10;
            for (int i = 1; i <= 9; i++) {
                x = boardX + cell_width * (9 - i) + cell_width / 2;
                canvas.drawText(s0[10 - i], x - 4, y, paint);
            }

            x = boardX + cell_width * 9 + 8;
            paint.setTextSize(komaSize * 0.5f);
            for (int i = 1; i <= 9; i++) {
                int y_offset = 5;
                y = boardY + (i - 1) * cell_height + cell_height / 2 + y_offset;
                if (ui_language.equals("ja"))
                    canvas.drawText(kanjiNumerals[10 - i], x, y, paint);
                else
                    canvas.drawText(s3[10 - i], x, y, paint);
            }
        }

        CounterRecord prevMove = kifu.getPrevMove();
        // The square code is col × 10 + row, so 77 means column 7, row 7. The piece on the last
        // move's destination is drawn bold.
        int prev_sq = prevMove.top & 0x7f;
        for (int col = 1; col <= 9; col++) {
            for (int row = 1; row <= 9; row++) {
                int sq = (col * 10) + row;
                short ptyp = board.squares[sq];
                if (sq == prev_sq) {
                    drawPiece(canvas, sq, ptyp, true); // 1手前の駒を強調表示
                } else {
                    drawPiece(canvas, sq, ptyp, false);
                }
            }// for row
        }// for col

        // 持ち駒
        String s = getHandText(128);
        // The lower player's hand runs down one character per line, right of the board,
        // bottom-aligned to the board's bottom edge.
        int cap_x = boardX + cell_width * 9 + captureOffset;

        int capCount = s.length(); // 持ち駒の文字数
        float y_offset0 = komaSize*0.8f+2;
        // For example, komaSize 40 gives a step of 34. A 10-character hand then starts 306 pixels
        // above the bottom and is clamped at boardY if it is longer.
        int y_offset2 = (int)((capCount-1)*y_offset0); // 持ち駒の高さ
        float capture_y = boardY + cell_height * 9 - y_offset2;
        if (capture_y < boardY)
            capture_y = boardY; // 持ち駒が上に飛び出るのを防止

        paint = androidx.activity.b_2.i(true);
        paint.setTextSize(komaSize * 0.8f); // 持ち駒
        for (int i = 0; i < capCount; i++) {
            canvas.drawText(String.valueOf(s.charAt(i)), cap_x, capture_y, paint);
            capture_y += y_offset0;
        }

        // 相手の持ち駒
        s = getHandText(0);
        // After the 180-degree rotation, the negated coordinates put the first character at screen
        // x of boardX minus labelMargin and y of boardY plus (length - 1) steps. The following
        // characters move up to boardY, upside down for the opposite player.
        int text_x = -(boardX- labelMargin);
        float text_y = -((s.length()-1)*y_offset0 + boardY);

        canvas.save();
        canvas.rotate(180);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(komaSize * 0.8f);
        paint.setColor(Color.rgb(0,0,0));
        for (int i = 0; i < s.length(); i++) {
            canvas.drawText(String.valueOf(s.charAt(i)), text_x, text_y, paint);
            text_y += y_offset0;
        }
        canvas.restore();

        // When either player's short name starts with 未定 and names are shown, the header shows
        // both full names instead of the move. Green text is used when kifu.isGameOver() is true.
        if (showPlayerNames && ((kifu.senteShortName != null && kifu.senteShortName.startsWith("未定"))
                || (kifu.goteShortName != null && kifu.goteShortName.startsWith("未定")))) {
            String tournament_text = kifu.senteBareName +
                    kifu.senteRank +
                    kifu.senteTitle + "－" +
                    kifu.goteBareName +
                    kifu.goteRank +
                    kifu.goteTitle;
            {
                paint = androidx.activity.b_2.i(true);
                if(kifu.isGameOver()) {
                    paint.setColor(Color.rgb(0, 100, 0));
                } else {
                    paint.setColor(Color.rgb(0, 0, 0));
                }
                paint.setTextSize((komaSize-2)*0.8f);
                final float move_font_width = paint.measureText(tournament_text);
                canvas.drawText(tournament_text, boardX+(cell_width*9-move_font_width)/2, boardY-(int)(38*scale), paint);
            }
        } else { // 通常対局の場合
            // A null node for the current move number ends the draw with no header.
            KifuNode current = kifu.getNode(kifu.moveNumber);
            if (current == null)
                return;

            String move_text = "";
            // The header depends on the node's to value. At move 0 it shows the start position. 0
            // gives the resignation form, 7 the repetition form, 5 the impasse form, each naming
            // the move before it. Anything else names the current move.
            if (kifu.moveNumber == 0) {
                if (kifu.endsWithResult()) {
                    move_text = "【開始局面（終局）】";
                } else {
                    move_text = "【開始局面】";
                }
            } else if (current.to == 0) {
                int option = 1;
                if (showShogiMark)
                    option=3;
                move_text = "【投了図は"+kifu.getMoveString(option,kifu.moveNumber-1,0)+"まで】";
            }
            else if (current.to == 7) {
                int option = 1;
                if (showShogiMark)
                    option=3;
                move_text = "【"+(kifu.moveNumber-1)+"手"+kifu.getMoveString(option,kifu.moveNumber-1,0)+"まで千日手】";
            }
            else if (current.to == 5) {
                int option = 1;
                if (showShogiMark)
                    option=3;
                move_text = "【"+(kifu.moveNumber-1)+"手"+kifu.getMoveString(option,kifu.moveNumber-1,0)+"まで持将棋】";
            }
            else {
                int option = 1;
                if (showShogiMark)
                    option=3;
                move_text = kifu.getMoveString(option,kifu.moveNumber,0);

                move_text = "【"+kifu.moveNumber+"手" + move_text+"まで】";
            }

            // Before the first move, and while the parsed start time is still ahead, the header
            // becomes a before-game label instead of the move text.
            if (info == null || info.tesuu <= 0) {
                // 対局開始前の表示
                Date date = new Date();
                String launch_date = formatDate(info);
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN);
                sdf2.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                try {
                    Date date1 = sdf2.parse(launch_date);
                    if (date.before(date1)) {
                        if (ui_language.equals("ja"))
                            move_text = "【対局前】";
                        else
                            move_text = "【Before】";
                    }
                } catch (Exception ex) {
                    androidx.activity.b_2.B(ex, "*** drawMoveText parse ", "ShogiLive");
                }


            }
            paint = androidx.activity.b_2.i(true);
            if(kifu.isGameOver()) {
                paint.setColor(Color.rgb(0, 100, 0));
            } else {
                paint.setColor(Color.rgb(0, 0, 0));
            }
            paint.setTextSize((komaSize-2)*0.8f);
            final float move_font_width = paint.measureText(move_text);
            // The header is centred over the nine columns, 38 × scale pixels above the board.
            canvas.drawText(move_text, boardX+(cell_width*9-move_font_width)/2, boardY-(int)(38*scale), paint);
        } //情報表示終わり
    }

    /**
     * Reports the down event as handled only while a repeat is running. onTouchEvent returns true
     * either way.
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return repeatCount != 0;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    /**
     * The board is split into thirds by x. A long press on the right starts forward repeat when
     * kifu.isGameOver() is true, or shows the latest-position toast. On the left it starts
     * backward repeat when past move 0. In the centre square it only plays the sound.
     */
    @Override
    public void onLongPress(MotionEvent motionEvent) {
        Log.d("ShogiLive", "onLongPress()");
        int x = (int)motionEvent.getX();
        int y = (int)motionEvent.getY();
        final int boardX = this.boardX;
        final int cellWidth = this.cell_width;
        if (x >= boardX+cellWidth*6) {
            if (kifu.isGameOver()) {
                setRepeat(1);	// forward
            } else
                showLatestPosition();
        } else if (x <= boardX+cellWidth*3) {
            if (kifu.moveNumber > 0)
                setRepeat(-1); // back
        } else if (x >= boardX+cellWidth*3 && x <= boardX+cellWidth*6 && y>= boardY+cell_height*3 && y<= boardY+cell_height*6) {
            playSound();
        }
    }

    @Override
    /**
     * -ボードタップで棋譜を進める/戻す
     * -盤下タップでコメント表示/消去
     */
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        Log.d("ShogiLive", "onSingleTapConfirmed() x="+motionEvent.getX()+" y="+motionEvent.getY());

        // Any tap while a repeat runs only stops it and does not step the record.
        if (repeatCount != 0) {
            Log.d("ShogiLive", " replay_stop ");
            setRepeat(0);	// replay stop
            return false;
        }

        int x = (int)motionEvent.getX();
        int y = (int)motionEvent.getY();

        // The title strip's height plus 5 pixels. Taps at or above this line are consumed with no
        // action.
        int base_height;
        if (meijinActivity != null) {
            base_height = meijinActivity.getMarginHeight(layoutMode);
        } else {
            base_height = activity.gapHeight(activity.boardSize);
        }
        base_height += 5;	// 微調整

        if ( y <= base_height) {
            // タイトル領域のタップは何もしない
            return true;
        } else if (y >= boardY+cell_height*9) {
            // コメント領域タップ
            Log.d("ShogiLive", "* Comment Tap" + "\n");
            // A tap below the board only toggles the comment and does not step the record.
            toggleComment();
            return true;
        }

        final int boardX = this.boardX;
        final int cellWidth = this.cell_width;

        // Taps on the right third step forward through replayNext, or show the latest-position
        // toast. Taps on the left third step back. The middle third returns false.
        if (x >= boardX+cellWidth*6) {
            final Kifu kifu = this.kifu;
            if (kifu.isGameOver()) {
                replayNext();
                return true;
            }
            showLatestPosition();
        } else if (x <= boardX+cellWidth*3) {
            if (kifu.moveNumber > 0) {
                stepBack();
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        Log.d("ShogiLive", "onDoubleTap()");
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        Log.d("ShogiLive", "onDoubleTapEvent()");

        return false;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float velocityY) {
        Log.d("ShogiLive", "onFling()");

        // rate and from_y feed only the log. The decision uses the distance between the two
        // events.
        float rate = Math.abs(velocityX) / Math.abs(velocityY);

        int from_y = (int) motionEvent.getY();
        float diff_x = motionEvent1.getX() - motionEvent.getX();
        float abs_diff_x = Math.abs(diff_x);
        float diff_y = motionEvent1.getY() - motionEvent.getY();
        float abs_diff_y = Math.abs(diff_y);
        float rate_len = abs_diff_x / abs_diff_y;

        Log.d("ShogiLive", "onFling velocityX=" + velocityX + " velocityY=" + velocityY + "rate=" + rate);
        Log.d("ShogiLive", "lenx=" + diff_x + " leny=" + abs_diff_y + " rate_len=" + rate_len);
        if (motionEvent1.getY() < motionEvent.getY()) {
            // 縦方向のフリックは何もしない
        }

        // A fling counts as horizontal when it moves at least 60 pixels sideways and at least 2.9
        // times as far sideways as vertically. For example, 120 pixels across and 30 down gives
        // 4.0.
        if (abs_diff_x >= 60 && rate_len >= 2.9f) {
            Log.d("ShogiLive", "*Horizontal Flick Detect!");
            // A fling that starts below the board is consumed without moving, so swipes on the
            // comment area do not jump the record.
            if (boardY + 9*cell_height < from_y) {
                Log.d("ShogiLive", "*Y が範囲外");
                return true;
            }

            Kifu kifu = this.kifu;
            // A rightward swipe jumps to the end, and a leftward one jumps to the start. Each
            // clears the flash and plays the sound.
            if (diff_x>0) {
                // スワイプで最終局面へ
                if (kifu != null && kifu.isGameOver()) {
                    removeAnimation();
                    goToEnd();
                    playSound();
                    return true;
                }
            } else if (kifu != null && kifu.moveNumber > 0) {
                // スワイプで開始局面へ
                removeAnimation();
                goToStart();
                playSound();
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i("ShogiLive", "--- onTouchEvent ---");
        // Always returns true, so this view keeps receiving the rest of each gesture even when the
        // detector declines an event.
        if (gestureDetector.onTouchEvent(event)) {
            Log.i("ShogiLive", "gestureDetector true");
            return true;
        }
        Log.i("ShogiLive", "onTouchEvent count=" + event.getPointerCount());
        return true;
    }

    /**
     * 1手戻る（盤面更新と棋譜保存）
     */
    public void stepBack() {
        Kifu kifu = this.kifu;

        // Does nothing at move 0. undoMove(1, 1) plays the sound and redraws for board moves, and
        // the explicit invalidate also covers end-marker nodes.
        if (kifu.moveNumber <= 0)
            return;
        removeAnimation();
        undoMove(1, 1);
        invalidate();
        int gid = gameId;
        int move_no = kifu.moveNumber;
        // The saved move number lets the game reopen at this position. Every navigation method
        // writes it after changing kifu.moveNumber.
        AppPrefs.setGamesKifuReplayTesuu(baseActivity, gid, move_no);
        showComment();
        showAiRates();
    }


    /**
     * Restores the board from savedBoard and then rewinds kifu, instead of undoing each move, so
     * savedBoard must hold the starting position. Any running repeat is also cleared.
     */
    public void goToStart() {
        // 初期盤面に戻す
        board.copyFrom(savedBoard);
        Kifu kifu = this.kifu;

        kifu.rewindToStart();
        invalidate();
        int gid = gameId;
        int move_no = kifu.moveNumber;
        AppPrefs.setGamesKifuReplayTesuu(baseActivity, gid, move_no);
        repeatCount= 0;
        showComment();
        showAiRates();
    }

    public void goToEnd() {
        Kifu kifu = this.kifu;

        // Applies moves silently while kifu.isGameOver() is true. It stops right after applying a
        // move whose top is below 11, so a trailing end marker is applied and counted.
        while(kifu.isGameOver()) {
            CounterRecord move = kifu.getNextMove();
            applyMove(KansenView.ExeMode.EXE_MODE_SILENT, move, 0);
            if (move.top < 11)
                break;
        }
        invalidate();
        int gid = gameId;
        int move_no = kifu.moveNumber;
        AppPrefs.setGamesKifuReplayTesuu(baseActivity, gid, move_no);
        repeatCount = 0;
        showComment();
        showAiRates();
    }

    public void showLatestPosition () {
        MultiActivity activity = this.activity;
        Context context = meijinActivity;
        Kifu kifu = this.kifu;

        // In free mode on a MultiActivity host, at move 30 or later, a purchase dialog is shown.
        // The toast below is still shown as well.
        if (kifu.moveNumber >= 30 && freeMode && context == null) {
            // 無料モードで30手以上の場合、購入を促すダイアログを表示
            Log.d("ShogiLive", "# free30OverDialog");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.free30_over_title));
            builder.setMessage(activity.getString(R.string.free10_over_message));
            builder.setPositiveButton(R.string.free10_over_buy, new BuyDialogListener(activity, 1));
            builder.setNegativeButton(R.string.free30_over_cancel, new DismissClickListener(14));
            builder.create();
            builder.show();
        }

        int actionBarHeight = 0;

        TypedValue tv = new TypedValue();

        // The action bar height is added to the toast's y offset. It stays 0 when the theme does
        // not define one.
        if (context != null) {

            if(context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }
        } else {
            if(activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }
        }

        Toast latest_toast;
        int X_position_offset=-200;

        boolean ja = this.language.equals("ja");
        if(ja){
            latest_toast = Toast.makeText(this.displayContext, "最終局面です。", Toast.LENGTH_SHORT);
        } else {
            latest_toast = Toast.makeText(this.displayContext, "Latest position", Toast.LENGTH_SHORT);
        }

        // The toast goes to the view's centre in host coordinates, shifted 200 pixels left.
        latest_toast.setGravity(Gravity.TOP|Gravity.LEFT, offsetX + viewWidth/2 +X_position_offset ,offsetY + actionBarHeight+viewHeight/2);
        latest_toast.show();

    }

    public void setRepeat(int repeat) {
        androidx.activity.b_2.t(" SetRepeat ", repeat, "ShogiLive");
        repeatCount = repeat;
    }

    public void toggleComment() {
        NestedScrollView commentContainer = this.commentContainer;
        MultiActivity activity = this.activity;
        MeijinMultiActivity meijin_activity = this.meijinActivity;
        // Collapsing restores the strip height and scroll position, then swaps commentContainer
        // out and commentView back into the same host container.
        if (commentExpanded) {
            // コメントを畳む
            commentScrollView.setLayoutParams(new FrameLayout.LayoutParams(viewWidth, commentHeight));
            commentScrollView.scrollTo(0, 0);           // スクロール位置をTOPに移動
            commentScrollView.setNestedScrollingEnabled(false);
            if (meijin_activity != null) {
                meijin_activity.boardContainer.removeView(commentContainer);
                meijin_activity.boardContainer.addView(commentView);
            } else {
                activity.frameLayout.removeView(commentContainer);
                activity.frameLayout.addView(commentView);
            }
            commentExpanded = false;
        } else {
            // コメントを展開する
            String s = getComment();
            // Expanding is refused when there is no comment, so an empty panel is never opened.
            if(s==null || s.isEmpty()) {
                return;
            }
            if (meijin_activity != null) {
                meijin_activity.boardContainer.removeView(commentView);
            } else {
                activity.frameLayout.removeView(commentView);
            }
            // The expanded panel is three strip heights tall and scrolls. Because setViewY placed
            // its top for the collapsed height, it reaches below the view's bottom edge.
            commentScrollView.setLayoutParams(new FrameLayout.LayoutParams(viewWidth, commentHeight*3));
            commentScrollView.setNestedScrollingEnabled(true);
            if (meijin_activity != null) {
                meijin_activity.boardContainer.addView(commentContainer);
            } else {
                activity.frameLayout.addView(commentContainer);
            }
            commentExpanded = true;
        }
    }

    /**
     * 1手前の移動先をハイライト表示
     * @param canvas
     * @param to_pos
     * @param piece_flag
     */
    public void drawMoveHighlight(Canvas canvas, int to_pos, int piece_flag) {
        // A to value below 11 is not a board square, so nothing is drawn. Pieces are redrawn only
        // for codes up to 99.
        if (to_pos < 11)
            return;
        final Board board = this.board;

        Paint paint = androidx.activity.b_2.i(true);
        paint.setStyle(Paint.Style.FILL);
        if (imageBoard) {
            paint.setColor(Color.rgb(204, 158, 111)); // 渋い茶色
        } else {
            paint.setColor(Color.rgb(255, 255, 0));
        }
        Rect dst = getSquareRect(to_pos);
        canvas.drawRect(dst, paint);

        // ハイライトで隠れた駒を再描画
        if(piece_flag > 0 && to_pos <= 99) {
            short piece = board.squares[to_pos];
            drawPiece(canvas, to_pos, piece, true);
        }
        // The star points are drawn again because the fill may cover them. drawStarPoint only
        // draws on image boards in the large layout.
        drawStarPoint(canvas, 3, 3);
        drawStarPoint(canvas, 6, 3);
        drawStarPoint(canvas, 3, 6);
        drawStarPoint(canvas, 6, 6);
    }

    /**
     * 1手前の移動元をハイライト表示
     */
    public void drawFromHighlight(Canvas canvas, int from_pos)
    {
        // Only squares 11 to 99 are highlighted, so drops and special codes in left leave no
        // origin mark. The origin uses a lighter shade than the destination.
        if(from_pos < 11 || from_pos > 99)
            return;

        Paint paint = androidx.activity.b_2.i(true);
        paint.setStyle(Paint.Style.FILL);
        if (imageBoard) {
            paint.setColor(Color.rgb(224, 178, 131));
        } else {
            paint.setColor(Color.rgb(255, 255, 50));
        }
        Rect dst = getSquareRect(from_pos);
        canvas.drawRect(dst, paint);

        drawStarPoint(canvas,3, 3);
        drawStarPoint(canvas,6, 3);
        drawStarPoint(canvas,3, 6);
        drawStarPoint(canvas,6, 6);
    }

    /**
     * 星を書く
     * @param canvas
     * @param col
     * @param row
     */
    public void drawStarPoint(Canvas canvas, int col, int row) {
        // Returns for layout modes 0 and 1 and for text boards. Otherwise it draws an 8-pixel dot
        // at a grid intersection: col 3, row 3 with cells 83 and origin 140, 220 lands at 389,
        // 469.
        if (layoutMode < 2)
            return;
        if (!imageBoard)
            return;


        final int boardX = this.boardX;
        final int boardY = this.boardY;
        Paint paint;

        paint = androidx.activity.b_2.i(true);
        paint.setColor(Color.rgb(0, 0, 0));
        int h = col;
        int v = row;
        int _x = (h) * cell_width + boardX;
        int _y = (v) * cell_height + boardY;
        canvas.drawCircle( _x, _y, 8, paint);
    }

    /**
     * 1つのセルに1駒を描く
     * @param canvas
     * @param sq
     */
    public void drawPiece(Canvas canvas, int sq, short piece, boolean prev) {
        // Piece values 0 and 255 draw nothing. The low four bits select the image or name, and the
        // 0x80 bit selects the side.
        if (piece == 0 || piece == 255)
            return;

        if (imageBoard) {
            // 表示外の駒の場合は処理をとばす
            if (piece == 0 || piece == 255)
                return;

            final boolean flipped = this.flipped;
            final int cell_width = this.cell_width;
            final int cell_height = this.cell_height;
            final int boardX = this.boardX;
            final int boardY = this.boardY;

            // The column is the tens digit and the row the ones digit. Flipping maps both to 10
            // minus the value. Column 9 is at the left edge, so x grows as the column falls.
            int col = ((sq / 10));
            int row = (sq % 10);
            if (flipped) {
                col = 10 - col;
                row = 10 - row;
            }
            int x_pos = cell_width * (9 - col) + boardX + 1;
            int y_pos = cell_height * (row -1) + boardY + 1;
            // A piece with the 0x80 bit uses the upright image set 0. Flipping swaps the set. The
            // bitmap is stretched to fill the whole cell, offset 1 pixel.
            int side = ((piece & 0x80) != 0) ? 0 : 1;
            if (flipped)
                side = 1 - side;

            // 駒画像を表示する
            MeijinMultiActivity meijin_activity = meijinActivity;
            if (meijin_activity != null) {
                Rect s = new Rect(0,0, meijin_activity.pieceBitmaps[side][piece&0x0f].getWidth(), meijin_activity.pieceBitmaps[side][piece&0x0f].getHeight());
                Rect d = new Rect (x_pos, y_pos, x_pos+cell_width, y_pos+cell_height);
                canvas.drawBitmap(meijin_activity.pieceBitmaps[side][piece&0x0f], s, d, null);
            } else {
                Rect s = new Rect(0,0,activity.bmPieces[side][piece&0x0f].getWidth(), activity.bmPieces[side][piece&0x0f].getHeight());
                Rect d = new Rect (x_pos, y_pos, x_pos+cell_width, y_pos+cell_height);
                canvas.drawBitmap(activity.bmPieces[side][piece&0x0f], s, d, null);
            }
            return;
        }

        // On text boards, side 0 draws upright and side 1 draws rotated 180 degrees, with the same
        // flip swap as on image boards.
        int s = ((piece & 0x80) != 0 ) ? 0 : 1;
        int col = ((sq / 10));
        int row = (sq % 10);
        if (flipped) {
            col = 10 - col;
            row = 10 - row;
            s = (s==1) ? 0 : 1;
        }

        if(s == 0) // 正位置で描く駒
        {
            String pstr = Kifu.pieceNames[piece&0x0f];
            Paint paint = androidx.activity.b_2.i(true);
            paint.setTextSize(komaSize - 2);
            if(prev)
                paint.setTypeface(Typeface.create(Typeface.DEFAULT,Typeface.BOLD));
            float text_width = paint.measureText(pstr);

            Paint.FontMetrics fm = paint.getFontMetrics();
            paint.getFontMetrics(null);
            float text_height = fm.ascent;
            //補正値
            final float pp = scale * 6.0f;
            final int cell_width = this.cell_width;
            final int cell_height = this.cell_height;
            final int boardX = this.boardX;
            final int boardY = this.boardY;
            // Centres the name across the cell, with the baseline 6 × scale above the cell's
            // bottom. With cells 43, origin 70, 110 and scale 1, square 77 gets baseline y 405.
            canvas.drawText(pstr, boardX+(9-col)*cell_width+(cell_width-text_width)/2.0f, boardY+row*cell_height-(int)(pp), paint);	// 駒表示
        }
        else
        {
            // 180度回転して描く駒
            final int cell_width = this.cell_width;
            final int cell_height = this.cell_height;
            final int boardX = this.boardX;
            final int boardY = this.boardY;

            // The rotated name is drawn at negated coordinates, so that after the 180-degree turn
            // its anchor lands near the cell's right edge and top. Square 77 with cells 43 gives
            // the anchor 197, 374, inside the cell's 156 to 199 by 368 to 411 area.
            int ww = boardX+(10-col)*cell_width -2;
            int hh = boardY+(row-1)*cell_height+(int)(scale * 6.0f)	; // 補正

            canvas.save();
            canvas.rotate(180);

            String pstr = Kifu.pieceNames[piece&0x0f];
            Paint paint = androidx.activity.b_2.i(true);
            paint.setTextSize(komaSize - 2);
            paint.setColor(Color.rgb(0, 0, 0));
            if(prev)
                paint.setTypeface(Typeface.create(Typeface.DEFAULT,Typeface.BOLD));
            canvas.drawText(pstr, -ww ,-hh , paint);	// 駒表示
            canvas.restore();
        }

    }

    /**
     * 1手進める
     */
    public void applyMove(KansenView.ExeMode mode, CounterRecord move, int sound_flag) {
        Kifu kifu = this.kifu;
        // In PLAY mode the move is applied without kifu.advance. In every other mode it is
        // applied only when advance returns 0.
        if (mode == KansenView.ExeMode.EXE_MODE_PLAY || kifu.advance(move) == 0) {
            // Only moves whose top is above 10 switch the turn and trigger a redraw. End markers
            // still advance moveNumber, which keeps it aligned with kifu's nodes.
            Board board = this.board;
            board.applyMove(move);
            kifu.moveNumber++;
            if (move.top > 10) {
                board.nextTurn();
            }
            if (mode != KansenView.ExeMode.EXE_MODE_SILENT && move.top > 10) {
                invalidate();
            }
            // A non-zero sound_flag plays the sound even in silent mode. Otherwise only non-silent
            // modes play it, and only for board moves.
            if (move.top >= 11) {
                if (sound_flag != 0) {
                    playSound();
                    return;
                }
                if (mode != KansenView.ExeMode.EXE_MODE_SILENT) {
                    playSound();
                }
            }
        }
    }

    // 棋譜を読み込み、現在の手数の位置まで着手する
    public void loadKifu() {
        // Reloads the record for the current move number through the host's loader, so the load
        // can put the view back at the same position.
        Kifu kifu = this.kifu;

        MeijinMultiActivity meijin_activity = meijinActivity;
        final String kif_url = this.kifUrl;
        if (meijin_activity != null) {
            new MeijinHttpTask(this,meijin_activity, kif_url, kifu.moveNumber).execute();
        } else {
            new KifuLoadTask2(this, kifu.moveNumber).execute();
        }
    }

    /**
     * マスの描画矩形を返す。
     */
    public Rect getSquareRect(int sq) {

        // Codes outside 11 to 99 return an empty rectangle, which the highlight code then fills as
        // nothing.
        if (sq < 11) {
            return new Rect(0, 0, 0, 0);
        }
        if (sq > 99) {
            return new Rect(0, 0, 0, 0);
        }
        int col = ((sq / 10));
        int row = (sq % 10);
        if (flipped) {
            col = 10 - col;
            row = 10 - row;
        }
        final int cell_width = this.cell_width;
        final int cell_height = this.cell_height;
        final int boardX = this.boardX;
        final int boardY = this.boardY;
        // The rectangle is inset 2 pixels on each side. Square 77 with cells 43 and origin 70, 110
        // gives left 158 and top 370, or left 330 and top 198 when flipped.
        int left = boardX + cell_width * (9 - col) + 2;
        int top = boardY + cell_height * (row - 1) + 2;
        final Rect result = new Rect(left, top, (left + cell_width - 4), (top + cell_height - 4));
        return result;
    }

    public int getBoardColor() {
        int color1 = Color.rgb(238, 234, 230); // 薄い茶色 #eeeae6
        int color2 = Color.rgb(255, 255, 255); // 白
        // In layout 0, indices 0 to 3 come out white, brown, brown, white. In other layouts, odd
        // indices are brown. Text boards always use the pale gray.
        if (imageBoard) {
            if (layoutMode == 0) {
                if ((index%4) == 1 || (index%4) == 2)
                    return color1;
                else
                    return color2;
            } else {
                if ((index%2) == 1)
                    return color1;
                else
                    return color2;
            }
        }
        return Color.rgb(251, 251, 251); // 薄いグレー
    }

    /**
     * コメント string
     */
    public String getComment() {

        final Kifu kifu = this.kifu;
        String first_line = kifu.getComment(kifu.moveNumber);
        // With no comment on the current node, an end-marker node (left 1, top below 11) shows the
        // previous move's comment.
        if (first_line == null || first_line.isEmpty()) {
            if (kifu.moveNumber > 0) {
                CounterRecord move = kifu.getCurrentMove();
                if (move.left == 1 && move.top < 11)
                {
                    first_line = kifu.getComment(kifu.moveNumber-1);
                }
            }
        }

        if (first_line != null) {
            if (showShogiMark) {
                first_line = first_line.replaceAll("▲", "☗");
                first_line = first_line.replaceAll("△", "☖");
            }
            // Unless showCommentAfter is set, the text is cut at the first ※. For example, "A※B"
            // becomes "A".
            if (!showCommentAfter) {
                int next_line_pos = first_line.indexOf("※");
                if (next_line_pos >= 0)
                    first_line = first_line.substring(0, next_line_pos);
            }
        }

        return first_line;
    }

    public String formatDate(GameInfo info) {
        if (info == null)
            return "";
        if (meijinActivity != null)
            return info.startDate;
        String s1 = info.startDate;
        StringBuilder s2 = new StringBuilder();
        s2.append(s1, 0, 4);
        // Expects startDate as at least twelve digits, year-month-day-hour-minute, and turns it
        // into the "yyyy/MM/dd HH:mm" form that the parsers in onDraw read. A shorter string
        // throws StringIndexOutOfBoundsException. The Meijin list's startDate is already in that
        // form and is returned unchanged.
        s2.append("/").append(s1, 4, 6).append("/").append(s1, 6, 8).append(" ");
        s2.append(s1, 8, 10).append(":").append(s1.substring(10, 12));
        return s2.toString();
    }

    /**
     * @param flag	0=上側の持ち駒
     * @return
     */
    public String getHandText(int flag) {
        final Kifu kifu = this.kifu;
        String s = "";
        // A non-zero flag means the lower hand (onDraw passes 128); 0 means the upper hand.
        // Flipping swaps both the name and the hand read. A missing short name falls back
        // to the bare name.
        if (flag != 0) {
            if (flipped) {
                String title_left = kifu.goteBareName;
                if (kifu.goteShortName != null && !kifu.goteShortName.isEmpty())
                    title_left = kifu.goteShortName;
                if (showShogiMark)
                    s = "☖"+title_left+"　";
                else
                    s = "△"+title_left+"　";
            } else {
                String title_left = kifu.senteBareName;
                if (kifu.senteShortName != null && !kifu.senteShortName.isEmpty())
                    title_left = kifu.senteShortName;
                if (showShogiMark)
                    s = "☗"+title_left+"　";
                else
                    s = "▲"+title_left+"　";
            }
        } else {
            if (flipped) {
                String title_right = kifu.senteBareName;
                if (kifu.senteShortName != null && !kifu.senteShortName.isEmpty())
                    title_right = kifu.senteShortName;
                if (showShogiMark)
                    s = "☗"+title_right+"　";
                else
                    s = "▲"+title_right+"　";
            } else {

                String title_right = kifu.goteBareName;
                if (kifu.goteShortName != null && !kifu.goteShortName.isEmpty())
                    title_right = kifu.goteShortName;
                if (showShogiMark)
                    s = "☖"+title_right+"　";
                else
                    s = "△"+title_right+"　";
            }
        }
        // Line breaks are removed from the name prefix, so a player name cannot break the
        // one-character-per-line column in onDraw.
        s = s.replace("\n","");
        s = s.replace("\r","");

        // flag 128 reads hand 1 and flag 0 reads hand 0. Flipping swaps them, in step with the
        // swapped names above.
        int side;
        if(flag != 0)
            side = 1;
        else
            side = 0;
        if (flipped) {
            side = 1-side;
        }

        final Board board = this.board;
        // Zero in slot 0 shows なし. Otherwise pieces are listed from 7 down to 1, each followed by
        // its count.
        if (board.hands[side][0] == 0) {
            s = s+"なし";
        } else {
            for (int piece=7; piece>=1; piece--){
                int num = board.hands[side][piece];

                if (num != 0) {

                    String nums = "";
                    String text = Kifu.pieceNames[piece&0x0f];
                    s += text;

                    // Counts of 10 or more start with 十, followed by the remainder's kanji (13
                    // gives 十三). For pieces above 1, a count of 2 repeats the name. Other counts
                    // above 1 use one kanji, and a count of 1 adds nothing.
                    if (num >= 10) {
                        s += "十";
                        num -= 10;
                        if (num > 0)
                            s += kanjiNumerals[num];
                    } else if (piece > 1 &&  num == 2) {
                        nums = Kifu.pieceNames[piece&0x0f];
                        s = s + nums;

                    } else if (num > 1) {
                        nums = kanjiNumerals[num];
                        s = s + nums; //数字
                    }
                }
            }
        }
        return s;
    }

    public void replayNext () {
        final Kifu kifu = this.kifu;
        if (kifu.isGameOver()) {
            removeAnimation();
            CounterRecord move = kifu.getNextMove();
            androidx.activity.b_2.w(new StringBuilder("replay_next f=").append(move.left).append(" t="), move.top, "ShogiLive");
            // The move is applied when its top is a board square, or when top is not 1 and left is
            // positive. A sound_flag of 1 plays the sound whatever the mode.
            if (move.top > 10 || (move.top != 1 && move.left > 0)) {
                applyMove(KansenView.ExeMode.EXE_MODE_REPLAY, move, 1);
                invalidate();
                int gid = gameId;
                int move_no = kifu.moveNumber;
                AppPrefs.setGamesKifuReplayTesuu(baseActivity, gid, move_no);
                showComment();
                showAiRates();
            }
        }
    }

    public void updateCommentTextSize() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(displayContext);
        // The preference is a string from 1 to 5 and defaults to 3. Values 1, 2, 4 and 5 scale the
        // size by 0.8, 0.9, 1.1 and 1.2, and anything else leaves it unchanged.
        int comment_size = Integer.parseInt(prefs.getString("multi_pref_comment_size","3"));

        androidx.activity.b_2.t("--- setCommentTextSize --- # comment_size=", comment_size, "ShogiLive");
        // For example, komaSize 40 gives 32 px. At densityDpi 480 that is 32 / 3, about 10.7 dp,
        // or about 12.8 at size 5. The same size goes to all three text views.
        float text_size = (int)(komaSize*0.8f);
        float density = baseActivity.getResources().getDisplayMetrics().densityDpi;

        text_size = text_size/(density/160f); // dpに変換

        if (comment_size == 1) {
            text_size = text_size*0.8f;
        }
        else if (comment_size == 2) {
            text_size = text_size*0.9f;
        }
        else if (comment_size == 4) {
            text_size = text_size*1.1f;
        }
        else if (comment_size == 5) {
            text_size = text_size*1.2f;
        }

        commentText.setTextSize(text_size);
        commentView.setTextSize(text_size);
        titleView.setTextSize(text_size);
    }

    public void playSound() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(baseActivity);
        // The sound preference defaults to on. The call plays slot 1 at full volume with no loop.
        if (!prefs.getBoolean(getContext().getString(R.string.pref_sound_checkbox), true)) {
            return;
        }
        soundPool.play(sound_ids[1], 1f, 1f, 0, 0, 1f);
    }

    public void removeAnimation() {
        // Stops the fade and detaches the overlay from the same host container that
        // showMoveAnimation added it to. The view object is kept for reuse.
        if (animationView != null) {
            animationView.clearAnimation();
            MeijinMultiActivity meijin_activity = meijinActivity;
            if (meijin_activity != null) {
                meijin_activity.boardContainer.removeView(animationView);
            } else {
                activity.frameLayout.removeView(animationView);
            }
            Log.w("ShogiLive", "### removeAnimation index=" + index);
        }
    }

    /**
     * 1手戻る
     */
    public void undoMove(int back_flag, int play_flag) {
        Board board = this.board;
        Kifu kifu = this.kifu;

        if (kifu.moveNumber > 0) {
            KifuNode move_obj = kifu.getNode(kifu.moveNumber);
            // Board moves switch the turn back before the board undo, mirroring applyMove, which
            // switches the turn after applying them.
            if (move_obj.to >= 11) {
                board.nextTurn();
            }
            CounterRecord move = Kifu.toMoveRecord(move_obj);
            board.undo(move);	// 駒を戻す

            kifu.moveNumber--;

            // The node pointer moves to its parent so that kifu's position matches the decremented
            // moveNumber.
            kifu.currentNode = kifu.getParent(kifu.currentNode);
            // End markers redraw and return without sound. For board moves, play_flag plays the
            // sound and redraws, and back_flag alone plays the sound without a redraw.
            if (move_obj.to < 11) {
                invalidate();
                return;
            }
            if (play_flag > 0) {
                playSound();
                invalidate();
                return;
            }
            if (back_flag != 0)
                playSound();
        }
    }

    public boolean isAiEnabled() {
        final MeijinMultiActivity meijin_activity = this.meijinActivity;
        final AppCompatActivity context = this.baseActivity;
        // meijin_activity : ai_mode == 1、それ以外 : 月会員 && ai_mode == 1
        // さらに ai_game_list に含まれていること
        if (meijin_activity != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String ai_sw = prefs.getString("pref_ai", "1");
            if (Integer.parseInt(ai_sw) != 1) {
                return false;
            }
        } else {
            if (!AppPrefs.hasMonthlySubscription(context))
                return false;
            if (AppPrefs.getAiMode(context) != 1)
                return false;
        }

        AiGameList aiGameList = this.aiGameList;
        if (aiGameList.contains(gameId)) {
            return true;
        }
        return false;
    }

    public void startReplayTimer() {
        Log.d("ShogiLive", "startReplayTimer");
        // The null check stops repeated calls from stacking timers. The daemon timer runs
        // DelayedPost mode 0 every 100 ms on its own thread, after a 100 ms delay.
        if (replayTimer == null) {
            DelayedPost command = new DelayedPost(this, 0);
            replayCounter = 0;
            replayTimer = new Timer(true);
            replayTimer.schedule(command, 100, 100);
        }
    }

    public void startUpdateTimer() {
        Log.d("ShogiLive", "startUpdateTimer");
        // Runs DelayedPost mode 1 once a second on a daemon timer thread. updateLimit grows by 10
        // per index step: index 3 gives 30.
        if (updateTimer == null) {
            DelayedPost command = new DelayedPost(this, 1);
            updateLimit = index * 10;
            updateTimer = new Timer(true);
            updateTimer.schedule(command, 1000, 1000); // 1秒ごと

        }
    }

    public void stopReplayTimer() {
        Log.d("ShogiLive", "stopReplayTimer");
        // Cancels the timer and clears the field, so the matching start method can create a new
        // one later.
        if (replayTimer != null){
            replayTimer.cancel();
            replayTimer = null;
        }
    }

    public void stopUpdateTimer() {
        Log.d("ShogiLive", "stopUpdateTimer");
        if (updateTimer != null){
            updateTimer.cancel();
            updateTimer = null;
        }
    }
}
