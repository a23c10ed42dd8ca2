/*
 * Shows every game in the day's list as its own live board, stacked in a scrolling frame. onCreate
 * loads the list from "today.dat" and copies each game into a fixed array of 100 slots. It then
 * slices the shared piece bitmaps, picks a board size and calls rebuildViews. rebuildViews makes a
 * ShogiView for each slot whose r is true and hands off to layoutViews, which sets positions and
 * the scroll extent. The shogiViews and slots arrays run in parallel, indexed by game position;
 * the boards' timers are stopped in onPause and rebuildViews, and this class starts them only in
 * onResume.
 */
package com.obtevo.shogilive.sub2;

import android.app.AlertDialog;
import android.content.Context;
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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MultiActivity extends AppCompatActivity {
    /**
     * Indexed by slot, not by display position. A slot whose r is false keeps whatever view it
     * held before, detached from the frame.
     */
    public ShogiView[] shogiViews;

    /**
     * Parallel to shogiViews. Each entry's s is cast to GameInfo here, and rebuildViews and
     * layoutViews give a board only to slots whose r is true.
     */
    public androidx.appcompat.app.y0_2[] slots;

    public final GameList gameList = new GameList(100);

    public static final int MODE_DEFAULT = 0;

    /**
     * Mirrors the "multi_pref_board_checkbox" preference. In size 1 it makes boards take the full
     * width with no side margin.
     */
    public boolean imageBoardFlag = false;

    /**
     * Restored from "MultiBoardSize" or chosen in onCreate. It also picks the 1x, 1.4x or 2x
     * factor that shogiHeight, gapHeight and commentHeight apply.
     */
    public int boardSize;

    public final DisplayMetrics metrics = new DisplayMetrics();

    /**
     * Filled once in onCreate by the slicing loop there, before any ShogiView is built.
     */
    public final Bitmap[][] bmPieces = new Bitmap[2][16];

    /**
     * Decoded as RGB_565, which keeps no alpha and uses two bytes per pixel.
     */
    public Bitmap img_ban;

    /**
     * Locale language code read in onCreate; only "ja" selects the Japanese titles in updateTitle.
     */
    public String language;

    public ScrollView scrollView;
    public View view;
    public FrameLayout frameLayout;
    /**
     * Null until the size or order menu first opens its dialog; each opening replaces the
     * reference.
     */
    public android.app.AlertDialog sizeDialog = null;
    public android.app.AlertDialog orderDialog = null;

    /**
     * Number of games taken from the list in onCreate; most loops over both arrays stop at it.
     */
    public int gameCount;
    /**
     * Number of slots shown. It equals gameCount after onCreate, and updateTitle shows
     * "shown/total" whenever the two differ.
     */
    public int showNo;
    /**
     * Display size in pixels; width drives every height through the width/1080 scale.
     */
    public int width;
    public int height;
    public int orderDirection = 0;


    /**
     * Invalidates the first gameList.count views so each redraws. Null entries are only logged, so
     * this can run before rebuildViews has filled the array.
     */
    public static void redrawAll(MultiActivity activity) {
        int n = activity.gameList.count;
        for (int i = 0; i < n; i++) {
            ShogiView sv = activity.shogiViews[i];
            if (sv == null) {
                Log.d("LiveBoard", "*** shogiView[" + i + "] == null");
            } else {
                sv.invalidate();
            }
        }
    }


    /**
     * Tears down all boards and builds fresh ones for the shown slots. The first pass stops each
     * board's timers and pulls its views out of the frame, skipping views that are not attached.
     * The second pass builds a new ShogiView for each shown slot and passes k, its position among
     * shown boards: slots 0 and 2 shown with 1 hidden give k 0 and 1. Hidden slots keep their old,
     * stopped and detached view in the array.
     */
    public final void rebuildViews() {
        Log.d("LiveBoard", "=== addShogis show_game_n=" + showNo);

        // This must run before new views overwrite the array entries, or the old boards would be
        // lost before their timers were stopped.
        for (int i = 0; i < gameCount; i++) {
            if (shogiViews[i] == null) continue;
            shogiViews[i].stopUpdateTimer();
            shogiViews[i].stopReplayTimer();
            if (shogiViews[i].getParent() != null) {
                frameLayout.removeView(shogiViews[i].titleView);
                frameLayout.removeView(shogiViews[i].commentContainer);
                frameLayout.removeView(shogiViews[i].leftRateView);
                frameLayout.removeView(shogiViews[i].rightRateView);
                frameLayout.removeView(shogiViews[i].commentView);
                frameLayout.removeView(shogiViews[i]);
            } else {
                Log.d("LiveBoard","*** i="+i+" parent== null");
            }
        }
        int k = 0;
        for (int i = 0; i < gameCount; i++) {
            if (slots[i].r) {
                GameInfo info = (GameInfo) slots[i].s;
                if (info == null) {
                    Log.d("LiveBoard", "*** info == null");
                    continue;
                }
                // Released before the reference is overwritten, as this array is the only place
                // this class keeps the old view.
                if (shogiViews[i] != null) shogiViews[i].soundPool.release();
                shogiViews[i] = new ShogiView(this, null, this, info, k, null);
                frameLayout.addView(shogiViews[i]);
                k++;
            }
        }
        // Title and AI rate views are added in a second pass, after every board (the comment view
        // is added by the ShogiView itself). FrameLayout draws children in insertion order, so
        // these sit above all boards.
        for (int i = 0; i < gameCount; i++) {
            if (slots[i].r) {
                if (shogiViews[i] == null) {
                    Log.d("LiveBoard", "*** shogiView[i] == null");
                    continue;
                }
                frameLayout.addView(shogiViews[i].titleView);
                frameLayout.addView(shogiViews[i].leftRateView);
                frameLayout.addView(shogiViews[i].rightRateView);
            }
        }
        // Positions are set only once every view is in the frame, and the title is refreshed to
        // the current showNo.
        layoutViews();
        updateTitle();
    }


    // size 0: two boards per row, 1: 70% width centered, 2: full width
    public final void layoutViews() {
        // Heights are computed once per call from width and boardSize. Each board gets h_shogi as
        // its slot height, but its layout height leaves out the comment band: at width 1080 and
        // size 1, 812 minus 112 gives 700.
        int h_shogi = shogiHeight();
        int h_comment = commentHeight(boardSize);
        // i2 counts shown boards only, so hidden slots leave no gaps in the grid.
        int i2 = 0;
        for (int i = 0; i < gameCount; i++) {
            if (slots[i].r) {
                if (shogiViews[i] == null) {
                    Log.d("LiveBoard", "*** shogiView[" + i + "] == null");
                    // A missing view stops the whole loop, so any later shown boards keep their
                    // previous positions.
                    break;
                }
                shogiViews[i].viewHeight = h_shogi;
                shogiViews[i].commentHeight = h_comment;
                {
                    if (boardSize == 0) {
                        if (i2 % 2 == 0) {
                            shogiViews[i].setViewX(0);
                        } else {
                            shogiViews[i].setViewX(width / 2);
                        }
                        shogiViews[i].viewWidth = width / 2;
                        // Two boards per row: shown boards 0 and 1 share row 0 at y 0, and board 2
                        // starts row 1 at y h_shogi.
                        int i3 = i2 / 2;
                        shogiViews[i].setViewY(i3 * h_shogi);
                        Log.d("LiveBoard", "# changeSize i=" + i +" j="+ i2 +" i2="+ i3);
                        shogiViews[i].setLayoutParams(new android.widget.FrameLayout.LayoutParams(width / 2, h_shogi - h_comment));
                    } else if (boardSize == 1) {
                        int w70;
                        int xb;
                        int lw;
                        // At width 1080 this gives boards 756 wide starting at x 162, which
                        // centres them. With the image board, the width becomes the full width and
                        // x becomes 0.
                        w70 = (int) (width * 0.7f);
                        xb = (int) (0.3f * width / 2);
                        if (imageBoardFlag) {
                            shogiViews[i].viewWidth = width;
                            xb = 0;
                            lw = width;
                        } else {
                            shogiViews[i].viewWidth = w70;
                            lw = w70;
                        }
                        shogiViews[i].setViewX(xb);
                        shogiViews[i].setViewY(i2 * h_shogi);
                        shogiViews[i].setLayoutParams(new android.widget.FrameLayout.LayoutParams(lw, h_shogi - h_comment));
                        shogiViews[i].viewHeight = h_shogi;
                    } else {
                        shogiViews[i].viewWidth = width;
                        shogiViews[i].setViewX(0);
                        shogiViews[i].setViewY(i2 * h_shogi);
                        shogiViews[i].setLayoutParams(new android.widget.FrameLayout.LayoutParams(width, h_shogi - h_comment));
                        shogiViews[i].viewHeight = h_shogi;
                    }
                    // setSize runs after every size field and layout param is set, so it sees this
                    // call's values.
                    shogiViews[i].setSize();
                    shogiViews[i].invalidate();
                }
                i2++;
            }
        }

        // Counts rows. In two-per-row mode an odd showNo needs one extra row, so 5 shown boards
        // take 3 rows.
        int scroll_height;
        if (boardSize == 0) {
            if (showNo % 2 != 0) {
                scroll_height = showNo / 2 + 1;
            } else {
                scroll_height = showNo / 2;
            }
        } else {
            scroll_height = showNo;
        }
        // Adds two comment bands below the last row. At width 1080 and size 0, 3 rows give
        // 3*580+160 = 1900 pixels for the spacer view.
        scroll_height = scroll_height * h_shogi + h_comment * 2;
        Log.d("LiveBoard", "### scroll_height=" + scroll_height);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scroll_height));
    }


    /**
     * Scales an 80 pixel band at 1080 width to the real width, then multiplies by 1.4 for mode 1
     * or 2 for mode 2; any other mode keeps the base. At width 720, mode 0 yields 53.
     */
    public final int commentHeight(int mode) {
        float comment_height = 80f * ((float) width / 1080.0f);
        if (mode == 1) {
            comment_height = comment_height * 1.4f;
        } else if (mode == 2) {
            comment_height = comment_height * 2;
        }
        Log.d("LiveBoard", "### comment_height=" + comment_height);
        return (int) comment_height;
    }


    /**
     * Full slot height: a board part of 460 at 1080 width, scaled like the comment, plus the
     * comment band and the gap. At width 1080, size 0 gives 460+80+40 = 580 and size 2 gives
     * 920+160+80 = 1160. Comment and gap arrive already truncated to ints, and the float sum is
     * truncated once more.
     */
    public final int shogiHeight() {
        float shogi_height = 460.0f * ((float) width / 1080.0f);
        if (boardSize == 1) {
            shogi_height = shogi_height * 1.4f;
        } else if (boardSize == 2) {
            shogi_height = shogi_height * 2;
        }
        float comment_height = commentHeight(boardSize);
        float gap_height = gapHeight(boardSize);
        shogi_height = shogi_height + comment_height + gap_height;

        Log.d("LiveBoard", "### shogi_height=" + shogi_height);

        return (int) shogi_height;
    }


    /**
     * Gap below each board: 40 at 1080 width, with the same 1.4 and 2 factors, truncated to int.
     */
    public final int gapHeight(int mode) {

        float gap_height = 40.0f * ((float) width / 1080.0f);
        if (mode == 1) {
            gap_height = gap_height * 1.4f;
        } else if (mode == 2) {
            gap_height = gap_height * 2;
        }
        return (int) gap_height;
    }


    /**
     * With some games hidden the title shows shown/total; with all shown it shows only the list
     * count.
     */
    public final void updateTitle() {
        if (showNo != gameCount) {
            if (language.equals("ja")) {
                setTitle("本日の対局一覧 " + showNo + "/" + gameCount);
            } else {
                setTitle("Today's All Games " + showNo + "/" + gameCount);
            }
        } else {
            if (language.equals("ja")) {
                setTitle("本日の対局一覧 " + gameList.count + "局");
            } else {
                setTitle("Today's All Games " + gameList.count + "Games");
            }
        }
    }


    /**
     * Lists the slots that hold a game, in slot order; empty slots add no line.
     */
    public final void showOrderDialog() {
        Log.d("LiveBoard", "showOrderDialog ");
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_multi_order, null);
        final ArrayList<String> items = new ArrayList<>();
        GameInfo info;
        for (int i = 0; i < gameCount; i++) {
            info = (GameInfo) slots[i].s;
            if (info == null) continue;
            String s;
            // Unromanized lines are numbered from 1 by slot index and mark hidden games with a
            // Japanese suffix. Romanized lines carry no number.
            if (!AppPrefs.romanizeNames) {
                s = (i + 1) + " " + info.family1
                        + info.name1 + info.title1 + " ─ " + info.family2 + info.name2 + info.title2;
                if (!slots[i].r) s += "（非表示）";
            } else {
                // With no title on either side, both full names go through romanizeName. Otherwise
                // the names are appended unchanged and only the titles go through romanizeRank.
                if (info.title1.isEmpty() && info.title2.isEmpty()) {
                    s = AppPrefs.romanizeName(info.family1 + info.name1) + " - "
                            + AppPrefs.romanizeName(info.family2 + info.name2);
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append(info.family1).append(info.name1).append(" ");
                    sb.append(AppPrefs.romanizeRank(info.title1));
                    sb.append(" - ").append(info.family2).append(info.name2).append(" ");
                    sb.append(AppPrefs.romanizeRank(info.title2));
                    s = sb.toString();
                }
                if (!slots[i].r) s += "（HIDE）";
            }
            items.add(s);
        }
        ListView listView = view.findViewById(R.id.list_view);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, items);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new MultiItemClickListener(this, 1));

        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
        // The dialog always opens with the up button checked.
        radioGroup.check(R.id.radioButtonUp);
        radioGroup.setOnCheckedChangeListener(new RadioCheckListener(this, view, 1));

        orderDialog = new android.app.AlertDialog.Builder(this)
                .setIcon(R.drawable.icon)
                .setTitle(R.string.dialog_multi_oder_title)
                .setView(view)
                .setPositiveButton("OK", new BuyDialogListener(this, 0))
                .create();
        // Cancelling by back or an outside tap goes to this listener, since the positive button's
        // listener does not see that path.
        orderDialog.setOnCancelListener(new OrderCancelListener(this, 1));
        orderDialog.show();
    }


    /**
     * Setup order matters here. The list is loaded before gameCount is read, slots and bitmaps
     * exist before any ShogiView is built, and boardSize is set before shogiHeight runs.
     * rebuildViews comes last, once the frame is inside the content view.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LiveBoard", "MultiActivity onCreate --------------");
        language = Locale.getDefault().getLanguage();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            Log.e("LiveBoard", "*** actionBar = null");
        }

        Date lastRedrawTime = new Date(0);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Read before any board exists, so the first layout already follows the preference;
        // onResume compares later values against this one.
        imageBoardFlag = sp.getBoolean("multi_pref_board_checkbox", false);
        Log.d("LiveBoard", "image_board_flg=" + imageBoardFlag);

        Log.d("LiveBoard", "MODEL='" + Build.MODEL + "'");
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();
        Log.d("LiveBoard", "width=" + width);
        Log.d("LiveBoard", "height=" + height);

        Display d = wm.getDefaultDisplay();
        d.getMetrics(metrics);
        Log.d("LiveBoard", "density=" + metrics.density);
        Log.d("LiveBoard", "densityDpi=" + metrics.densityDpi);

        // On any failure while loading, the error is logged and setup carries on with whatever the
        // list holds, which may be zero games.
        try {
            gameList.persistRanks(this);
            gameList.load(this, "today.dat");
            Date nextRedrawTime = new Date(gameList.lastUpdate + 1800000L);

        } catch (Exception e) {
            Log.d("LiveBoard", "*** gameList.load", e);
        }

        gameCount = 0;
        if (gameList != null) gameCount = gameList.count;

        // Fixed capacity of 100 games, the list's own. Slots start with no game and r true, so
        // every game is shown at first.
        shogiViews = new ShogiView[100];
        slots = new androidx.appcompat.app.y0_2[100];
        for (int i = 0; i < 100; i++) {
            androidx.appcompat.app.y0_2 slot = new androidx.appcompat.app.y0_2(0);
            slot.s = null;
            slot.r = true;
            slots[i] = slot;
        }

        {
            Resources res = getResources();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            img_ban = BitmapFactory.decodeResource(res, R.drawable.ban, options);

            // The piece sheet is 8 columns x 4 rows; rows 0-1 go to bmPieces[0], rows 2-3 to bmPieces[1]
            Bitmap bmAll = BitmapFactory.decodeResource(res, R.drawable.piece_kansen_w1440);
            // Each piece is one eighth of the sheet's width and one quarter of its height.
            int piece_w = bmAll.getWidth() / 8;
            int piece_h = bmAll.getHeight() / 4;
            int w0 = bmAll.getWidth();
            int h0 = bmAll.getHeight();
            Log.d("LiveBoard", "### ---load_piece piece_w=" + w0 + " piece_h=" + h0);
            Log.d("LiveBoard", "w=" + piece_w + " h=" + piece_h);
            // Columns map to indexes in reverse: column 0 to 0, column 1 to 7, down to column 7 to
            // 1. Rows 1 and 3 use the same index plus 8, with column 0 going to 8. Column 3 (index
            // 5) skips those rows, so index 13 is never filled.
            for (int i = 0; i < 8; i++) {
                int j = 8 - i;
                if (j == 8) j = 0;
                int x = i * piece_w;
                bmPieces[0][j] = Bitmap.createBitmap(bmAll, x, 0, piece_w, piece_h);
                bmPieces[1][j] = Bitmap.createBitmap(bmAll, x, piece_h * 2, piece_w, piece_h);
                if (j != 5) {
                    j += 8;
                    if (j == 16) j = 8;
                    bmPieces[0][j] = Bitmap.createBitmap(bmAll, x, piece_h, piece_w, piece_h);
                    bmPieces[1][j] = Bitmap.createBitmap(bmAll, x, piece_h * 3, piece_w, piece_h);
                }
            }
        }

        Log.d("LiveBoard", "showAll shogi_n=" + gameCount);

        GameInfo game;
        // Games past index 99 are logged and not assigned.
        for (int i = 0; i < this.gameCount; i++) {
            if (i < 100) {
                if (gameList != null && i < gameList.count) {
                    game = gameList.getGame(i);
                } else {
                    game = null;
                }
                if (game == null) Log.d("LiveBoard", "*** showAll info == null");
                slots[i].s = game;
                slots[i].r = true;
            } else {
                Log.e("LiveBoard", "*** showAll KIFU_MAX over ");
                break;
            }
        }
        showNo = gameCount;
        updateTitle();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ScrollView contentView = (ScrollView) inflater.inflate(R.layout.activity_multi, null, false);
        LinearLayout linearLayout = contentView.findViewById(R.id.LinearLayout);
        view = contentView.findViewById(R.id.view);
        // -1 means nothing is saved. One game or none gets full width (2); more games get the 70%
        // size (1).
        int w = sp.getInt("MultiBoardSize", -1);
        if (w < 0) {
            if (gameCount <= 1) {
                boardSize = 2;
            } else {
                boardSize = 1;
            }
        } else {
            boardSize = w;
        }
        int h_shogi = shogiHeight();
        // First spacer height only; layoutViews recomputes it when rebuildViews runs below.
        int scroll_height = (boardSize == 0) ? gameCount * h_shogi / 2 : gameCount * h_shogi;
        Log.d("LiveBoard", "### scroll_height=" + scroll_height);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scroll_height));

        // The scroll view holds one frame. The frame holds the inflated content first and the
        // boards after it, so boards draw over the content, and the spacer view's height is what
        // grows with the number of rows.
        frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new android.widget.FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new android.widget.FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        scrollView.setBackgroundColor(Color.rgb(255, 255, 255));
        scrollView.setFillViewport(true);
        setContentView(scrollView);
        scrollView.addView(frameLayout);
        frameLayout.addView(contentView);
        rebuildViews();

        // The decor view gets an insets listener only from API level VANILLA_ICE_CREAM up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View detailsLayout = getWindow().getDecorView();
            ViewCompat.setOnApplyWindowInsetsListener(detailsLayout, new InsetsMarginListener(this, 22));
        }
    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.multi_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Up in the action bar just finishes this activity.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }

        if (itemId == R.id.menu_size) {
            // The three entries follow boardSize order 0, 1, 2, and the current size gets a check
            // mark.
            final ArrayList<String> list = new ArrayList<>();
            String s = getString(R.string.dialog_size_item_0);
            if (boardSize == 0) {
                s += " ✔";
            }

            list.add(s);
            s = getString(R.string.dialog_size_item_1);
            if (boardSize == 1) {
                s += " ✔";
            }

            list.add(s);
            s = getString(R.string.dialog_size_item_2);
            if (boardSize == 2) {
                s += " ✔";
            }

            list.add(s);
            ListView listView = new ListView(this);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list);
            listView.setAdapter(adapter);
            AdapterView.OnItemClickListener itemClickListener = new MultiItemClickListener(this, 0);
            listView.setOnItemClickListener(itemClickListener);
            sizeDialog = new android.app.AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_size_title)
                    .setPositiveButton(R.string.dialog_cancel, null)
                    .setView(listView)
                    .setIcon(R.drawable.icon)
                    .create();
            sizeDialog.show();
            return true;
        }

        if (itemId == R.id.menu_order) {
            showOrderDialog();
            return true;
        }

        // Multiple-choice list of games, with rows pre-checked for slots shown now. The OK
        // button's listener receives the inflated view.
        if (itemId == R.id.menu_show) {
            Log.d("LiveBoard", "showGamesDialog ");
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.dialog_multi_show, null);
            Button button = view.findViewById(R.id.button_all);
            button.setOnClickListener(new SelectAllClickListener(this, view, 1));

            ListView listView = view.findViewById(R.id.list_view);

            final ArrayList<String> items = new ArrayList<>();
            GameList gl = gameList;

            // Bounded by the list's count rather than gameCount, and slots with no game are
            // skipped.
            int n = gl.count;
            for (int i = 0; i < n; i++) {
                GameInfo info = (GameInfo) slots[i].s;
                if (info == null) continue;
                String s;
                if (!AppPrefs.romanizeNames) {
                    s = info.family1 + info.name1 + info.title1 + " ─ " + info.family2 + info.name2 + info.title2;
                } else {
                    if (info.title1.isEmpty() && info.title2.isEmpty()) {
                        s = AppPrefs.romanizeName(info.family1 + info.name1) + " - "
                                + AppPrefs.romanizeName(info.family2 + info.name2);
                    } else {
                        StringBuilder sb = new StringBuilder();
                        sb.append(info.family1).append(info.name1).append(" ");
                        sb.append(AppPrefs.romanizeRank(info.title1));
                        sb.append(" - ");
                        sb.append(info.family2).append(info.name2).append(" ");
                        sb.append(AppPrefs.romanizeRank(info.title2));
                        s = sb.toString();
                    }
                }
                items.add(s);
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_multiple_choice, items);

            listView.setAdapter(adapter);
            for (int i = 0; i < gameCount; i++) {
                if (slots[i].r) {
                    listView.setItemChecked(i, true);
                }
            }
            AdapterView.OnItemClickListener itemClickListener = new LogItemClickListener(1);
            listView.setOnItemClickListener(itemClickListener);


            new android.app.AlertDialog.Builder(this)
                    .setIcon(R.drawable.icon)
                    .setTitle(R.string.dialog_multi_show_title)
                    .setView(view)
                    .setPositiveButton("OK", new DialogClickListener(this, view, 2))
                    .create().show();


            return true;
        }

        if (itemId == R.id.menu_pref) {
            AppPrefs.logFirebaseSelectContent(this, "本日の対局一覧設定");
            Intent intent = new Intent(this, MultiPref2.class);
            startActivity(intent);
            return true;
        }

        if (itemId == R.id.menu_help) {
            AppPrefs.logFirebaseSelectContent(this, "本日の対局一覧Help");
            startActivity(new Intent(this, HelpView.class));
            return true;
        }

        // Reloads the record of each shown board that has a view; hidden boards are left as they
        // are.
        if (itemId == R.id.menu_update) {
            ShogiView sv;
            int size = gameCount;
            for (int i = 0; i < size; i++) {
                sv = shogiViews[i];
                if ((sv != null) && slots[i].r) {
                    sv.loadKifu();
                }
            }

            return true;
        }
        // Unknown items are still reported as handled.
        return true;
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
        Log.d("LiveBoard", "---onDestroy---");
        for (int i = 0; i < gameCount; i++) {
            if (shogiViews[i] != null) shogiViews[i].soundPool.release();
        }
    }


    @Override
    public final void onPause() {
        super.onPause();
        Log.d("LiveBoard", "=== MultiActivity onPause ===");

        for (int i = 0; i < gameCount; i++) {
            if (shogiViews[i] == null) continue;
            shogiViews[i].stopUpdateTimer();
            shogiViews[i].stopReplayTimer();
        }

        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.d("LiveBoard", "clear FLAG_KEEP_SCREEN_ON");
    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.d("LiveBoard", "=== MultiActivity onResume ===");

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The speed value is only logged here; the default 15 logs (15+10)*20 = 500 ms.
        int speed = sp.getInt("pref_speed", 15);
        Log.d("LiveBoard", "speed=" + speed);
        Log.d("LiveBoard", "=" + ((speed + 10) * 20) + "ms");

        if (sp.getBoolean("pref_unlock_checkbox", false)) {
            Window window = this.getWindow();
            int FLAG = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            window.addFlags(FLAG);
            Log.d("LiveBoard", "FLAG_KEEP_SCREEN_ON");
        }

        // A change made in the preference screen while paused rebuilds every board. This runs
        // before the loop below, so the new views are the ones that loop starts.
        boolean flag = sp.getBoolean("multi_pref_board_checkbox", false);
        if (flag != imageBoardFlag) {
            Log.d("LiveBoard", "### 変わった image_board_flg=" + imageBoardFlag);
            imageBoardFlag = flag;
            rebuildViews();
        }
        Log.d("LiveBoard", "image_board_flg=" + imageBoardFlag);

        Log.d("LiveBoard", "--- setCommentTextSize ---");
        {
            // Bounded by the list's count; null entries are logged and skipped.
            int size = gameList.count;
            for (int i = 0; i < size; i++) {
                ShogiView sv = shogiViews[i];
                if (sv == null) {
                    Log.d("LiveBoard", "*** shogiView[" + i + "] == null");
                    continue;
                }
                sv.updateCommentTextSize();
            }
        }

        ShogiView sv;

        // Restarts timers for every non-null view, then invalidates each so it redraws at once.
        for (int i = 0; i < gameCount; i++) {
            sv = shogiViews[i];
            if (sv == null) continue;
            sv.startUpdateTimer();
            sv.startReplayTimer();
            sv.invalidate();
        }
    }


}
