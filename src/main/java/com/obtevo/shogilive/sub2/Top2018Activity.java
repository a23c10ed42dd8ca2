/*
 * Shows today's and this week's games from two GameList objects, opens a KansenActivity viewer for
 * a chosen game, and offers a navigation drawer and an options menu. onCreate loads both lists
 * from files. It then either starts LoadGamesTask through reloadGames or only redraws through
 * populateGameList, depending on whether the stored update time is more than 30 minutes old;
 * onResume repeats that check each time the screen returns. populateGameList builds one flat row
 * list mixing today's games, fixed link rows and week games, positioned by todayGames.count.
 * onPause and onResume share the scroll fields and the paused flag, and openKansenFree hands its
 * result back to onActivityResult.
 */
package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.b_2;
import androidx.drawerlayout.widget.DrawerLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Top2018Activity extends Activity implements ActionCallback {
    /**
     * Set to this in onCreate; the runnables and the static helpers reach the activity and its
     * context through it.
     */
    public Top2018Activity activeInstance;
    /**
     * Used as the id 0, the request code of openKansenFree, the epoch for a Date and the index of
     * the first visible child.
     */
    public static final int ZERO = 0;
    /**
     * Created in onCreate with the drawer layout; onOptionsItemSelected reads its drawerLayout to
     * open or close the left drawer.
     */
    public DrawerToggleListener drawerToggle;
    public ListView gameListView;
    /**
     * Read by the game_id runnable in onCreate, which waits while it is true before looking the
     * game up.
     */
    public boolean isLoading;
    /**
     * Game that onComplete opens once a subscription is confirmed still valid; starts at 0.
     */
    public int currentGameId = ZERO;
    /**
     * Device language code set in onCreate; "ja" selects the Japanese state labels in
     * populateGameList, and any other value selects the English ones.
     */
    public String language;
    /**
     * Refreshed in onCreate and onResume; while false, formatGameTitle prefixes games that
     * FreeTrial records as watched.
     */
    public boolean isSubscribed;

    /**
     * Today's games, loaded from "today.dat". Its count fixes where every link and week row falls
     * in populateGameList, and its lastUpdate drives the 30-minute refresh check.
     */
    public final GameList todayGames = new GameList(100);
    /**
     * This week's games, loaded from "week.dat"; they fill the rows that follow the week header
     * row.
     */
    public final GameList weekGames = new GameList(100);

    public int savedSelection;
    public String errorMessage;
    /**
     * Added to the review-watched tally in onResume after a pause, for subscribed users only.
     */
    public int pendingCount;
    /**
     * Saved in onPause as the first visible row and that row's top offset in pixels. onResume
     * restores them through setSelectionFromTop so the list reopens where it was left.
     */
    public int listScrollPosition;
    public int listScrollOffset;

    /**
     * Loads the cached lists, decides between a reload and a plain redraw, opens a game passed as
     * a game_id extra, and builds the drawer.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("K", "=== Top2018Activity onCreate ===");

        // requestWindowFeature has to run before setContentView, otherwise the framework throws;
        // it enables the indeterminate progress indicator.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        activeInstance = this;

        isSubscribed = AppPrefs.hasOrderedSubscription(this);

        Log.d("K", "# watched=" + FreeTrial.loadWatched(activeInstance));

        setContentView(R.layout.top2018_screen_dl);

        gameListView = ( ListView ) findViewById(R.id.game_list_view);
        language = Locale.getDefault().getLanguage();
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // Starts at the epoch, so a failed load of today's list leaves a time already in the past,
        // and that forces a reload below.
        Date last = new Date(ZERO);
        try {
            // Each list is prepared with persistRanks and then filled from its own file. Each list
            // has its own try block, so a failure in one does not stop the other from loading.
            todayGames.persistRanks(Top2018Activity.this);
            todayGames.load(Top2018Activity.this, "today.dat");
            // lastUpdate plus 1,800,000 ms, which is 30 minutes, is the moment the cached list
            // turns stale. For example, a list updated at 10:00 is reused until 10:30 and reloaded
            // after that.
            last = new Date(todayGames.lastUpdate + 1800000L);
        } catch (Exception ex) {
            b_2.s(ex, "*** gameList.load", "K");
        }
        try {
            weekGames.persistRanks(Top2018Activity.this);
            weekGames.load(Top2018Activity.this, "week.dat");
        } catch (Exception ex) {
            b_2.s(ex, "*weekGameList.load ", "K");
        }
        Date now = new Date();
        Log.d("K", "Now=" + df.format(now));
        // Only the age of today's list decides; a failed week load on its own does not trigger a
        // reload.
        if (now.after(last)) {
            Log.d("K", "* past 30 min");
            reloadGames();
        } else {
            Log.d("K", "* less than 30 min");
            populateGameList();
        }
        // The game list gets listener mode 0, and the drawer list below gets mode 1.
        gameListView.setOnItemClickListener(new ListItemClickListener(this, 0));

        // Open selected game
        String game_id = getIntent().getStringExtra("game_id");
        b_2.u("#call_game_id=", game_id, "K");
        // A game_id extra opens that game directly. The work is posted to a Handler, so it runs
        // after onCreate has returned and the list and drawer are set up. A non-numeric id makes
        // parseInt throw, and the catch then shows the exception in a toast.
        if (game_id != null) {
            new Handler().post(new Runnable() {
            int waitCount = 0;
            @Override
            public void run() {
            try {
                int game_i_id = Integer.parseInt(game_id);
                Log.d("K", "## game_id=" + game_i_id + " Sleep");
                // Polls isLoading by posting again every 200 ms, at most 50 times, about 10
                // seconds, leaving the main thread free for onPostExecute. It continues whether
                // or not loading has finished.
                if (isLoading && waitCount < 50) {
                    Log.d("K", "## Waiting...");
                    waitCount++;
                    new Handler().postDelayed(this, 200);
                    return;
                }
                // Today's list is searched first, and the week list only when the id is absent
                // there; idx stays -1 when neither list holds the id.
                int idx = -1;
                int todayGamesCount = Top2018Activity.this.todayGames.count;
                for (int i = 0; i < todayGamesCount; i++) {
                    GameInfo curGame = Top2018Activity.this.todayGames.getGame(i);
                    if (curGame.gameId == game_i_id) {
                        idx = i;
                        break;
                    }
                }
                boolean isFreeGame = false;
                if (idx >= 0) {
                    // A game counts as free when its kisen text contains the fixed marker string;
                    // a null kisen or a game that was not found leaves isFreeGame false.
                    String title = Top2018Activity.this.todayGames.getGame(idx).kisen;
                    if (title != null && title.indexOf("\u3010\u7121\u6599\u3011") >= 0)
                        isFreeGame = true;
                }
                if (idx == -1) {
                    // Not found in todayGames, try weekGames
                    int weekGamesCount = Top2018Activity.this.weekGames.count;
                    for (int i = 0; i < weekGamesCount; i++) {
                        GameInfo curWeekDayGame = Top2018Activity.this.weekGames.getGame(i);
                        if (curWeekDayGame.gameId == game_i_id) {
                            idx = i;
                            break;
                        }
                    }
                    if (idx >= 0) {
                        String title = Top2018Activity.this.weekGames.getGame(idx).kisen;
                        if (title != null && title.indexOf("\u3010\u7121\u6599\u3011") >= 0)
                            isFreeGame = true;
                    }
                }
                // Viewer choice: a game already watched, a free game or a subscribed user goes to
                // openKansen. Every other case goes through openKansenFree, whose result returns
                // to onActivityResult. An id found in neither list still opens, just never as
                // free.
                if (FreeTrial.isWatched(game_i_id)) {
                    Top2018Activity.this.openKansen(game_i_id);
                } else {
                    // Subscription is read afresh here rather than taken from isSubscribed, since
                    // this runs after loading may have waited up to about 10 seconds.
                    boolean subscribed = AppPrefs.hasOrderedSubscription(getApplicationContext());
                    if (isFreeGame || subscribed) {
                        Top2018Activity.this.openKansen(game_i_id);
                    } else {
                        Top2018Activity.this.openKansenFree(game_i_id);
                    }
                }
            } catch (Exception e) {
                b_2.s(e, "*** call_game_id ", "K");
                Toast.makeText(activeInstance, "" + e, Toast.LENGTH_LONG).show();
            }
            }
            });
        }

        // ActionBar
        getActionBar().setLogo(R.drawable.ic_menu_menu2);
        // Drawer entries come from the navi_dr_menu string array, one simple text row each.
        String[] a3 = this.getResources().getStringArray(R.array.navi_dr_menu);
        DrawerLayout drawerLayout3 = ( DrawerLayout ) findViewById(R.id.drawer_layout);
        ListView drawerList3 = ( ListView ) findViewById(R.id.left_drawer);
        drawerList3.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, a3));
        drawerList3.setOnItemClickListener(new ListItemClickListener(this, 1));
        this.drawerToggle = new DrawerToggleListener ( this, drawerLayout3, ZERO );
        this.drawerToggle.syncState();
        drawerLayout3.setDrawerListener(this.drawerToggle);
        // With the home button enabled, a tap on the logo reaches onOptionsItemSelected as
        // android.R.id.home, which toggles the drawer.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
    }

    /**
     * The value returned comes from the second super call, made after top2018_menu is inflated
     * into the menu.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        Log.d("K", "onCreateOptionsMenu");

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.top2018_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }  // onCreateOptionsMenu

    /**
     * Home toggles the drawer and returns true. Otherwise id 0 opens PreferenceActivity2, id 1 and
     * menu_update reload, id 2 opens HelpView, and menu_search opens GameListActivity2; unknown
     * ids also return true.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean drawerResult = false;
        DrawerToggleListener drawerToggle1 = this.drawerToggle;
        if (item != null && item.getItemId() == android.R.id.home) {
            // Toggle the navigation drawer unless its lock mode forbids it
            DrawerLayout drawerLayout = drawerToggle1.drawerLayout;
            int lockMode = drawerLayout.getDrawerLockMode(Gravity.START);
            // A drawer that is only partly visible, for example mid-slide, counts as open and is
            // therefore closed.
            drawerResult = drawerLayout.isDrawerVisible(Gravity.START);
            // closeDrawer/openDrawer throw "No drawer view found with gravity" when there is none
            if (drawerResult && lockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN) {
                drawerLayout.closeDrawer(Gravity.START);
            } else if (lockMode != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
                drawerLayout.openDrawer(Gravity.START);
            }
            // Set to true even when the lock mode blocked any change, so a home tap never falls
            // through to the id checks below.
            drawerResult = true;
        }
        if (drawerResult) {
            return true;
        }

        int itemId = item.getItemId();
        if (itemId == 0) {
            startActivity(new Intent(this, PreferenceActivity2.class));
            return true;
        } else if (itemId != 1) {
            if (itemId != 2) {
                if (itemId == android.R.id.home) {
                    Log.d("K", "### onOptionsItemSelected home");
                } else if (itemId == R.id.menu_search) {
                    startActivity(new Intent(activeInstance, GameListActivity2.class));
                } else if (itemId == R.id.menu_update) {
                    reloadGames();
                }
            } else {
                Intent test_activity = new Intent(this, HelpView.class);
                startActivity(test_activity);
            }
            return true;
        }
        reloadGames();
        return true;
    }

    /**
     * Starts a LoadGamesTask and then runs populateGameList right after execute returns, so the
     * list at once shows the games currently held.
     */
    public final void reloadGames() {
        Log.d("K", "---Update--- ");
        new LoadGamesTask(this, 0).execute(new String[0]);
        populateGameList();
    } // reloadGames

    /**
     * Builds a row title as the short start time followed by kisen, e.g. "9/15 07:30 " plus the
     * title text. For a user without a subscription, a game FreeTrial records as watched gets a
     * mark in front. Then every occurrence of one fixed text in the title is replaced by a single
     * symbol.
     */
    public final String formatGameTitle(GameInfo game) {
        String title = formatStartTimeShort ( game ) + game.kisen;
        if (! isSubscribed && FreeTrial.isWatched(game.gameId))
            title = "\u2714 " + formatStartTimeShort ( game ) + game.kisen;
        title = title.replaceAll("\uFF08\u521D\u5FC3\u8005\uFF09", "\uD83D\uDD30");
        return title;
    }

    /**
     * When true, populateGameList replaces two marker characters in each senkei string with two
     * other symbols. onResume sets it to the inverse of the pref_shogi_mark_checkbox preference,
     * so an unset preference leaves it true.
     */
    public boolean showShogiMark = true;

    /**
     * Rebuilds the game list adapter from todayGames and weekGames. The pref_show_senkei_checkbox
     * preference, true when unset, chooses between GameListItem rows with a senkei column for
     * GamesAdapter2 and TodayListItem rows for GamesAdapter. Both branches use the same row order.
     */
    public final void populateGameList() {
        StringBuilder logBuilder = b_2.p(new StringBuilder("---setList "), this.todayGames.count, "K", "setList week=");
        Log.d("K", logBuilder.append(this.weekGames.count).toString());
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean showSenkei = pref.getBoolean("pref_show_senkei_checkbox", true);
        b_2.v("ShowSenkei=", "K", showSenkei);
        if (showSenkei) {
            // setList_senkei
            ArrayList items = new ArrayList();
            items.clear();
            // A "-" row always comes first, ahead of every loop row.
            items.add(new GameListItem("-", "", "", 0, ""));
            // With no games today a message row follows it, and the loop still emits the
            // separator, the links and the week rows.
            if (this.todayGames.count == 0) {
                items.add(new GameListItem(this.getString(R.string.message_no_game), "", "", 0, ""));
            }
            int weekCount = this.weekGames.count;
            int todayCount = this.todayGames.count;
            // With base equal to today's count, loop index i maps to rows as follows: 0 to base-1
            // are today's games, base is a separator, base+1 to base+3 are links, base+4 is the
            // week header, and the week games follow, ending with searchRow as a second search
            // link. With 2 today and 3 week games: 0-1 games, 2 separator, 3-5 links, 6 header,
            // 7-9 week games 0-2, 10 search; rowCount is 11.
            int searchRow = todayCount + 5 + weekCount;
            int rowCount = searchRow + 1;
            for (int i = 0; i < rowCount; i++) {
                String state = "";
                // A state is worked out only for today's games; link and header rows keep the
                // empty string, and week rows later get "week".
                if (i < this.todayGames.count) {
                    GameInfo info = this.todayGames.getGame(i);
                    // A result above 0 is shown as an outcome: 2 and 3 give Draw, 4 and 5 End, 6
                    // Time over, 7 and 8 Default, and any other positive value End, each in
                    // Japanese when language is "ja". A result of 0 or below goes to the
                    // start-time check.
                    if ((int) info.result > 0) {
                        if ((int) info.result == 2) {
                            if (language.equals("ja"))
                                state = "\u5343\u65e5\u624b";
                            else {
                                state = "Draw";
                            }
                        } else if ((int) info.result == 3) {
                            if (language.equals("ja"))
                                state = "\u6301\u5C06\u68CB";
                            else {
                                state = "Draw";
                            }
                        } else if ((int) info.result == 4) {
                            if (language.equals("ja"))
                                state = "\u7D42\u3000\u5C40";
                            else {
                                state = "End";
                            }
                        } else if ((int) info.result == 5) {
                            if (language.equals("ja"))
                                state = "\u7D42\u3000\u5C40";
                            else {
                                state = "End";
                            }
                        } else if ((int) info.result == 6) {
                            if (language.equals("ja"))
                                state = "\u6642\u9593\u5207\u308C";
                            else {
                                state = "Time over";
                            }
                        } else if ((int) info.result == 7) {
                            if (language.equals("ja"))
                                state = "\u4E0D\u6226\u5C40";
                            else {
                                state = "Default";
                            }
                        } else if ((int) info.result == 8) {
                            if (language.equals("ja"))
                                state = "\u4E0D\u6226\u5C40";
                            else {
                                state = "Default";
                            }
                        } else {
                            if (language.equals("ja"))
                                state = "\u7D42\u3000\u5C40";
                            else {
                                state = "End";
                            }
                        }
                    } else {
                        // A game with no result shows Before while the current time is earlier
                        // than its start time, and Playing from the start time onward.
                        Date date_now = new Date();
                        String st = formatStartDateTime ( info );
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
                        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                        try {
                            // The text from formatStartDateTime matches this pattern exactly. It
                            // is parsed in Japan time (Asia/Tokyo). A parse failure shows a blank
                            // placeholder instead of a state.
                            Date date_start = sdf.parse(st);
                            if (date_now.before(date_start)) {
                                if (language.equals("ja"))
                                    state = "\u5BFE\u5C40\u524D";
                                else {
                                    state = "Before";
                                }
                            } else {
                                if (language.equals("ja"))
                                    state = "\u5BFE\u5C40\u4E2D";
                                else {
                                    state = "Playing";
                                }
                            }
                        } catch (Exception e) {
                            b_2.s(e, "parse ", "K");
                            state = "\u3000\u3000\u3000\u3000";
                        }
                    }
                }
                int base = this.todayGames.count;
                int weekHeaderRow = base + 4;
                String title;
                String players;
                String senkei;
                int mark;
                // Special rows are tested before game rows because their indexes overlap those
                // ranges. The week header must match ahead of i > weekHeaderRow, and searchRow
                // lies beyond the week games, so it must match before the week branch.
                if (i == weekHeaderRow) {
                    players = "week";
                    title = "-";
                    senkei = "";
                    mark = 0;
                } else if (i == base + 1) {
                    // Link rows get mark 3 and an empty title; their labels follow
                    // AppPrefs.romanizeNames, not the device language.
                    players = !AppPrefs.romanizeNames ? "\u672c\u65e5\u306e\u4e2d\u7d99\u30d6\u30ed\u30b0" : "Today's blog";
                    title = "";
                    senkei = "";
                    mark = 3;
                } else if (i == base + 2) {
                    players = !AppPrefs.romanizeNames ? "\u30e2\u30d0\u30a4\u30eb\u4e2d\u7d99\u4e88\u5b9a" : "Relayed games coming 7 days";
                    title = "";
                    senkei = "";
                    mark = 3;
                } else if (i == base + 3 || i == searchRow) {
                    players = !AppPrefs.romanizeNames ? "\u68cb\u8b5c\u4e00\u89a7\u3001\u691c\u7d22" : "All Games, Search";
                    title = "";
                    senkei = "";
                    mark = 3;
                } else if (i > weekHeaderRow) {
                    // i - (base + 5) turns the loop index into a week index, so the header row's
                    // next index maps to week game 0. A null game adds no row, so the list gets
                    // shorter rather than keeping a gap.
                    GameInfo row_d = this.weekGames.getGame(i - (base + 5));
                    if (row_d == null) {
                        Log.d("K", "*** info == null");
                        continue;
                    }
                    title = this.formatGameTitle(row_d);
                    // Three name styles. Without romanizing, each player's family name, name and
                    // title are joined and the two players are separated by a line character. With
                    // romanizing and both titles empty, each full name goes through romanizeName.
                    // Otherwise the names stay as they are and only the titles go through
                    // romanizeRank.
                    if (!AppPrefs.romanizeNames) {
                        players = row_d.family1 + row_d.name1 + row_d.title1 + " \u2500 " + row_d.family2 + row_d.name2 + row_d.title2;
                    } else if (row_d.title1.length() == 0 && row_d.title2.length() == 0) {
                        players = AppPrefs.romanizeName(row_d.family1 + row_d.name1) + " - " + AppPrefs.romanizeName(row_d.family2 + row_d.name2);
                    } else {
                        StringBuilder builder = new StringBuilder();
                        builder.append(new StringBuilder().append(row_d.family1).append(row_d.name1).toString());
                        builder.append(" ");
                        builder.append(AppPrefs.romanizeRank(row_d.title1));
                        builder.append(" - ");
                        builder.append(new StringBuilder().append(row_d.family2).append(row_d.name2).toString());
                        builder.append(" ");
                        builder.append(AppPrefs.romanizeRank(row_d.title2));
                        players = builder.toString();
                    }
                    // Each game's read mark comes from AppPrefs, looked up by game id.
                    mark = AppPrefs.getKifuReadMark(this.activeInstance, row_d.gameId);
                    senkei = row_d.senkei;
                    // A null senkei becomes an empty string, so the adapter never receives null in
                    // that field.
                    if (senkei != null && showSenkei) {
                        if (this.showShogiMark) {
                            senkei = senkei.replaceAll("\u25b2", "\u2617").replaceAll("\u25b3", "\u2616");
                        }
                    } else {
                        senkei = "";
                    }
                    state = "week";
                } else if (i == base) {
                    title = "-";
                    players = "";
                    senkei = "";
                    mark = 0;
                } else {
                    // The remaining indexes are all below base, so they index todayGames directly.
                    GameInfo info = this.todayGames.getGame(i);
                    if (info == null) {
                        b_2.t("*** info == null \u672C\u65E5 i=", i, "K");
                        continue;
                    }
                    title = this.formatGameTitle(info);
                    if (!AppPrefs.romanizeNames) {
                        players = info.family1 + info.name1 + info.title1 + " \u2500 " + info.family2 + info.name2 + info.title2;
                    } else if (info.title1.length() == 0 && info.title2.length() == 0) {
                        players = AppPrefs.romanizeName(info.family1 + info.name1) + " - " + AppPrefs.romanizeName(info.family2 + info.name2);
                    } else {
                        StringBuilder builder = new StringBuilder();
                        builder.append(new StringBuilder().append(info.family1).append(info.name1).toString());
                        builder.append(" ");
                        builder.append(AppPrefs.romanizeRank(info.title1));
                        builder.append(" - ");
                        builder.append(new StringBuilder().append(info.family2).append(info.name2).toString());
                        builder.append(" ");
                        builder.append(AppPrefs.romanizeRank(info.title2));
                        players = builder.toString();
                    }

                    // 棋譜未読マーク
                    mark = AppPrefs.getKifuReadMark(this.activeInstance, info.gameId);
                    senkei = info.senkei;
                    if (senkei != null && showSenkei) {
                        if (this.showShogiMark) {
                            senkei = senkei.replaceAll("\u25b2", "\u2617").replaceAll("\u25b3", "\u2616");
                        }
                    } else {
                        senkei = "";
                    }
                }
                items.add(new GameListItem(title, players, state, mark, senkei));
            }
            // The unread count and both list sizes go to the adapter together with the rows.
            int kifCount = this.todayGames.getUnreadCount(this.getApplicationContext());
            this.gameListView.setAdapter(new GamesAdapter2(this, items, false, kifCount, todayCount, weekCount));
        } else {
            // setList_no_senkei
            Log.d("K", b_2.p(new StringBuilder("---setList_no_senkei "), this.todayGames.count, "K", "week=").append(this.weekGames.count).toString());
            // Same row layout as the senkei branch. These rows carry no senkei column, and the
            // state goes in the last field of TodayListItem.
            ArrayList items = new ArrayList();
            items.clear();
            items.add(new TodayListItem(ZERO, "-", "", ""));
            int todayCount = this.todayGames.count;
            if (todayCount == 0) {
                items.add(new TodayListItem(0, this.getString(R.string.message_no_game), "", ""));
            }
            int weekCount = this.weekGames.count;
            int searchRow = this.todayGames.count + 5 + weekCount;
            int rowCount = searchRow + 1;
            // Indexes map to rows exactly as in the senkei branch above.
            for (int i = 0; i < rowCount; i++) {
                String state2 = "";
                if (i < this.todayGames.count) {
                    GameInfo info2 = this.todayGames.getGame(i);
                    // Same result-to-label mapping as the senkei branch.
                    if ((int) info2.result > 0) {
                        if ((int) info2.result == 2) {
                            if (language.equals("ja"))
                                state2 = "\u5343\u65e5\u624b";
                            else {
                                state2 = "Draw";
                            }
                        } else if ((int) info2.result == 3) {
                            if (language.equals("ja"))
                                state2 = "\u6301\u5C06\u68CB";
                            else {
                                state2 = "Draw";
                            }
                        } else if ((int) info2.result == 4) {
                            if (language.equals("ja"))
                                state2 = "\u7D42\u3000\u5C40";
                            else {
                                state2 = "End";
                            }
                        } else if ((int) info2.result == 5) {
                            if (language.equals("ja"))
                                state2 = "\u7D42\u3000\u5C40";
                            else {
                                state2 = "End";
                            }
                        } else if ((int) info2.result == 6) {
                            if (language.equals("ja"))
                                state2 = "\u6642\u9593\u5207\u308C";
                            else {
                                state2 = "Time over";
                            }
                        } else if ((int) info2.result == 7) {
                            if (language.equals("ja"))
                                state2 = "\u4E0D\u6226\u5C40";
                            else {
                                state2 = "Default";
                            }
                        } else if ((int) info2.result == 8) {
                            if (language.equals("ja"))
                                state2 = "\u4E0D\u6226\u5C40";
                            else {
                                state2 = "Default";
                            }
                        } else {
                            if (language.equals("ja"))
                                state2 = "\u7D42\u3000\u5C40";
                            else {
                                state2 = "End";
                            }
                        }
                    } else {
                        // The start time is parsed in Asia/Tokyo as above, and a parse failure
                        // gives the blank placeholder state.
                        Date date_now = new Date();
                        String st = formatStartDateTime ( info2 );
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
                        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                        try {
                            Date date_start = sdf.parse(st);
                            if (date_now.before(date_start)) {
                                if (language.equals("ja"))
                                    state2 = "\u5BFE\u5C40\u524D";
                                else {
                                    state2 = "Before";
                                }
                            } else {
                                if (language.equals("ja"))
                                    state2 = "\u5BFE\u5C40\u4E2D";
                                else {
                                    state2 = "Playing";
                                }
                            }
                        } catch (Exception e) {
                            b_2.s(e, "parse ", "K");
                            state2 = "\u3000\u3000\u3000\u3000";
                        }
                    }
                }
                int base = this.todayGames.count;
                int weekHeaderRow = base + 4;
                String state3;
                String moves2;
                int mark;
                // Same special-row order as above; here state3 carries the title text and moves2
                // the players or link label.
                if (i == weekHeaderRow) {
                    moves2 = "week";
                    state3 = "-";
                    mark = 0;
                } else if (i == base + 1) {
                    moves2 = !AppPrefs.romanizeNames ? "\u672c\u65e5\u306e\u4e2d\u7d99\u30d6\u30ed\u30b0" : "Today's blog";
                    state3 = "";
                    mark = 3;
                } else if (i == base + 2) {
                    moves2 = !AppPrefs.romanizeNames ? "\u30e2\u30d0\u30a4\u30eb\u4e2d\u7d99\u4e88\u5b9a" : "Relayed games coming 7 days";
                    state3 = "";
                    mark = 3;
                } else if (i == base + 3 || i == searchRow) {
                    moves2 = !AppPrefs.romanizeNames ? "\u68cb\u8b5c\u4e00\u89a7\u3001\u691c\u7d22" : "All Games, Search";
                    state3 = "";
                    mark = 3;
                } else if (i > weekHeaderRow) {
                    GameInfo row_d = this.weekGames.getGame(i - (base + 5));
                    if (row_d == null) {
                        Log.d("K", "*** info == null");
                        continue;
                    }
                    state3 = this.formatGameTitle(row_d);
                    if (!AppPrefs.romanizeNames) {
                        moves2 = row_d.family1 + row_d.name1 + row_d.title1 + " \u2500 " + row_d.family2 + row_d.name2 + row_d.title2;
                    } else if (row_d.title1.length() == 0 && row_d.title2.length() == 0) {
                        moves2 = AppPrefs.romanizeName(row_d.family1 + row_d.name1) + " - " + AppPrefs.romanizeName(row_d.family2 + row_d.name2);
                    } else {
                        StringBuilder builder = new StringBuilder();
                        builder.append(new StringBuilder().append(row_d.family1).append(row_d.name1).toString());
                        builder.append(" ");
                        builder.append(AppPrefs.romanizeRank(row_d.title1));
                        builder.append(" - ");
                        builder.append(new StringBuilder().append(row_d.family2).append(row_d.name2).toString());
                        builder.append(" ");
                        builder.append(AppPrefs.romanizeRank(row_d.title2));
                        moves2 = builder.toString();
                    }
                    mark = AppPrefs.getKifuReadMark(this.activeInstance, row_d.gameId);
                    // Week rows show "week" in place of a game state.
                    state2 = "week";
                } else if (i == base) {
                    state3 = "-";
                    moves2 = "";
                    mark = 0;
                } else {
                    GameInfo info2 = this.todayGames.getGame(i);
                    if (info2 == null) {
                        b_2.t("*** info == null \u672C\u65E5 i=", i, "K");
                        continue;
                    }
                    state3 = this.formatGameTitle(info2);
                    if (!AppPrefs.romanizeNames) {
                        moves2 = info2.family1 + info2.name1 + info2.title1 + " \u2500 " + info2.family2 + info2.name2 + info2.title2;
                    } else if (info2.title1.length() == 0 && info2.title2.length() == 0) {
                        moves2 = AppPrefs.romanizeName(info2.family1 + info2.name1) + " - " + AppPrefs.romanizeName(info2.family2 + info2.name2);
                    } else {
                        StringBuilder builder = new StringBuilder();
                        builder.append(new StringBuilder().append(info2.family1).append(info2.name1).toString());
                        builder.append(" ");
                        builder.append(AppPrefs.romanizeRank(info2.title1));
                        builder.append(" - ");
                        builder.append(new StringBuilder().append(info2.family2).append(info2.name2).toString());
                        builder.append(" ");
                        builder.append(AppPrefs.romanizeRank(info2.title2));
                        moves2 = builder.toString();
                    }

                    // 棋譜未読マーク
                    mark = AppPrefs.getKifuReadMark(this.activeInstance, info2.gameId);
                }
                items.add(new TodayListItem(mark, state3, moves2, state2));
            }
            int kifCount = this.todayGames.getUnreadCount(this.getApplicationContext());
            this.gameListView.setAdapter(new GamesAdapter(this, items, kifCount, todayCount, weekCount));
        }
    } // setList
    
    /**
     * Opens KansenActivity for the game with today_flg "0" as a plain start that expects no
     * result. It is used for watched, free and subscribed cases and after the "to_trial" result.
     */
    public final void openKansen(int game_id) {
        Log.d("K", " moveKansen ");

        Intent n1 = new Intent(this, KansenActivity.class);
        try {
            n1.putExtra("game_id", "" + game_id);
            n1.putExtra("today_flg", "0");
        } catch (Exception e) {
            b_2.s(e, "putExtra ", "K");
        }

        this.startActivity(n1);
    }
    
    /**
     * Opens the same viewer with today_flg "1", started for a result with request code ZERO.
     * onActivityResult can then switch to openKansen when the viewer answers "to_trial".
     */
    public final void openKansenFree(int game_id) {
        Log.d("K", " moveKansenFree ");

        Intent n1 = new Intent(this, KansenActivity.class);
        try {
            n1.putExtra("game_id", "" + game_id);
            n1.putExtra("today_flg", "1");
        } catch (Exception e) {
            b_2.s(e, "putExtra ", "K");
        }

        this.startActivityForResult(n1, ZERO);
    }

    /**
     * Acts only on request code ZERO with RESULT_OK. When the returned extras carry ResultValue
     * "to_trial", the returned game_id string is parsed and that game opens through openKansen.
     * Any other ResultValue does nothing, and a non-numeric game_id makes parseInt throw.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        b_2.q(requestCode, resultCode, "# onActivityResult requestCode=", " resultCode=", "K");
        // Any other result, or another request code, is ignored.
        if (requestCode != ZERO || resultCode != Activity.RESULT_OK) {
            return;
        }
        Bundle extras = data.getExtras();
        if (extras != null) {
            String sResultValue =  extras.getString("ResultValue");
            b_2.u("onActivityResult  ResultValue=", sResultValue, "K");
            if (sResultValue != null) {
                if (sResultValue.equals("to_trial")) {
                    String pendingNo = extras.getString("game_id");
                    int i = Integer.parseInt(pendingNo);
                    Log.d("K", "game_id=" + i);
                    this.openKansen(i);
                }
                return;
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        Log.d("K", "GamesActivity3 onStart---");
    }

    /**
     * Runs after onCreate on every start and each time the screen comes back. It reloads
     * FreeTrial's watched set and refreshes isSubscribed and showShogiMark, then repeats the
     * 30-minute check, restores the scroll position and handles the review prompt.
     */
    @Override
    public final void onResume() {
        super.onResume();

        Log.d("K", "GamesActivity3 onResume---");

        Log.d("K", "## watched=" + FreeTrial.loadWatched(activeInstance));

        isSubscribed = AppPrefs.hasOrderedSubscription(this);

        Date last = new Date(todayGames.lastUpdate + 1800000L);
        Date now = new Date();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        this.showShogiMark = ! sp.getBoolean ( getString(R.string.pref_shogi_mark_checkbox), false );
        // onCreate has just made the same check, so a first start runs populateGameList or
        // reloadGames a second time here.
        if (now.after(last)) {
            Log.d("K", "* past 30 min");
            this.reloadGames();
        } else {
            Log.d("K", "* less than 30 min");
            this.populateGameList();
        }
        if ( ! AppPrefs.hasOrderedSubscription ( this.getApplicationContext ( ) ) ) {
            FreeTrial.getRemaining();
            String year;
            if ( ! AppPrefs.romanizeNames ) {
                year = this.activeInstance.getString(R.string.play_title);
            } else {
                year = this.activeInstance.getString(R.string.play_title);
            }
        } else {
            String card = this.activeInstance.getString(R.string.play_title);
        }
        this.setTitle(this.activeInstance.getString(R.string.top_title2018));

        // Restore the saved scroll position
        try {
            // Puts the saved row at the saved pixel offset from the top; both values are 0 until
            // the first pause.
            this.gameListView.setSelectionFromTop(this.listScrollPosition, this.listScrollOffset);
        } catch (Exception e) {
            b_2.s(e, "listView", "K");
        }

        // Only after a pause and only for subscribed users: the review-watched data is loaded,
        // pendingCount is added, and doReview runs once reviewWatchedCount reaches 20 or more.
        if (this.paused && AppPrefs.hasOrderedSubscription(this.getApplicationContext())) {
            AppPrefs.loadReviewWatched(activeInstance);
            AppPrefs.addReviewWatchedGame(activeInstance, this.pendingCount );
            int n = AppPrefs.reviewWatchedCount;
            b_2.t("# Review n=", n, "K");
            if (n >= 20)
                AppPrefs.doReview(activeInstance);
        }
    }

    /**
     * Becomes true in the first onPause and is never set back to false in this class, so every
     * later onResume checks the review count when the user is subscribed.
     */
    public boolean paused = false;

    @Override
    public final void onPause() {
        super.onPause();
        
        try {
            if (this.gameListView != null) {
                this.listScrollPosition = this.gameListView.getFirstVisiblePosition ( );
                // getChildAt returns null when the list has no visible children, and the resulting
                // exception is caught. The position has already been stored by then, and only the
                // offset keeps its earlier value.
                this.listScrollOffset = this.gameListView.getChildAt ( ZERO ).getTop ( );
            }
        }
        catch ( Exception ex ) {
            b_2.s ( ex, "listView", "K" );
        }

        this.paused = true;
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        Log.d("K", "GamesActivity3 onRestart---");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Log.d("K", "---onDestroy---");
    }

    /**
     * Reads the subscription expiry text and time from AppPrefs and returns without action when
     * the time is 0 or the text is null. While the expiry is still ahead it shows the expiry in a
     * toast and opens currentGameId through openKansen. Otherwise it shows an expired dialog, with
     * Japanese text when the device language is "ja".
     */
    @Override
    public final void onComplete ( ) {
        Log.d("K", "###   onGetSubscriptionComplete ");
        try {
            String expire_date = AppPrefs.getSubscriptionExpireText(Top2018Activity.this);
            long expire_long = AppPrefs.getSubscriptionExpireLong(Top2018Activity.this);
            if (expire_long == 0L || expire_date == null)
                return;
            Locale loc = Locale.getDefault();
            String lang = loc.getLanguage();
            Date date_now = new Date();
            Date date_expire = new Date(expire_long);
            if (date_now.before(date_expire)) {
                Log.d("K", "\u6709\u52B9");
                if (lang.equals("ja"))
                    Toast.makeText(Top2018Activity.this, "\u6709\u52B9\u65E5\u6642\uFF1A" + expire_date, Toast.LENGTH_LONG).show();
                else {
                    Toast.makeText(Top2018Activity.this, "Expire: " + expire_date, Toast.LENGTH_LONG).show();
                }
                this.openKansen(this.currentGameId);
            } else {
                Log.d("K", "*** \u671F\u9650\u5207\u308C");
                if (lang.equals("ja"))
                    AppPrefs.showMessageDialog(Top2018Activity.this, "\u671F\u9650\u5207\u308C", expire_date + " \u306B\u671F\u9650\u5207\u308C");
                else {
                    AppPrefs.showMessageDialog(Top2018Activity.this, "Expire", "Expired on " + expire_date);
                }
            }
        } // try
        catch ( Exception ex ) {
            b_2.s ( ex, "*** onGetSubscriptionComplete ", "K" );
        }
    } // onComplete

    /**
     * Stores a one-day blog range in preferences, with BlogStartDate and BlogEndDate both set to
     * the same yyyyMMdd integer and BlogTodayFlg set to 1, then starts BlogTodayActivity. The day
     * is formatted in the device's default time zone, while the hour that decides the 06:00 cutoff
     * is read in Asia/Tokyo.
     */
    public static void startBlogToday ( Top2018Activity activeInstance ) {
        Intent intent = new Intent(activeInstance, BlogTodayActivity.class);
        int startDate = ZERO;
        try {
            Date now = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);
            String date_now_s = sdf.format(now);
            startDate = Integer.parseInt(date_now_s);
            Log.d("K", "start_date=20100101");

            // Get time zone
            TimeZone tz = TimeZone.getTimeZone("Asia/Tokyo");

            // Get time
            SimpleDateFormat tokyoHourFormat = new SimpleDateFormat("HH", Locale.JAPAN);

            // Set time zone
            tokyoHourFormat.setTimeZone(tz);
            String hhs = tokyoHourFormat.format(now);
            int hh = Integer.parseInt(hhs);
            Log.d("K", "hh=" + hh);
            // Before 06:00 the previous day is used: 20180405 becomes 20180404.
            if (hh < 6) // Before 6:00, start_date=yesterday
                startDate = Integer.parseInt(sdf.format(new Date(now.getTime() - 24L * 60L * 60L * 1000L)));
        } catch (Exception ex) {
            // A failure is shown in a toast, and whatever startDate holds at that point, possibly
            // ZERO, is still stored and the activity still starts.
            String s3 = MiscUtils.logAndFormatError("Exception ", ex, "K", "date error 2 ", ex);
            Toast tt = Toast.makeText(activeInstance, s3, Toast.LENGTH_LONG);
            tt.show();
        }
        AppPrefs.putIntPref(activeInstance.getApplicationContext(), "BlogStartDate", startDate);
        AppPrefs.putIntPref(activeInstance.getApplicationContext(), "BlogEndDate",  startDate);
        AppPrefs.putIntPref(activeInstance.getApplicationContext(), "BlogTodayFlg", 1);
        activeInstance.startActivity(intent);
    }
    
    /**
     * Does nothing for a subscribed user. Otherwise, and only when user_name, password and
     * purchaseToken are all stored, it checks the purchase state for the stored SubscriptionID, or
     * for a fixed default ID when none is stored. activeInstance.activeInstance is the activity's
     * own field, so the first two arguments are normally the same activity.
     */
    public static void startSubscription ( Top2018Activity activeInstance ) {
        boolean hasOrderedSubscription = AppPrefs.hasOrderedSubscription(activeInstance.activeInstance);
        if ( ! hasOrderedSubscription ) {
            String email = AppPrefs.getStringPref(activeInstance.activeInstance, "user_name");
            String code = AppPrefs.getStringPref(activeInstance.activeInstance, "password");
            String token = AppPrefs.getStringPref(activeInstance.activeInstance, "purchaseToken");
            b_2.u("purchaseToken=", token, "K");
            if (email != null && code != null && token != null ) {
                String subscriptionID = AppPrefs.getStringPref(activeInstance.activeInstance, "SubscriptionID");
                if (subscriptionID == null)
                    subscriptionID = "monthly_subscription2";

                AppPrefs.checkPurchaseState(activeInstance, activeInstance.activeInstance, subscriptionID);
            }
        }
    }

    /**
     * Expects startDate to hold at least 12 digits in year, month, day, hour and minute order;
     * shorter text makes substring throw. Characters 4 to 11 become "MM/dd HH:mm " with a trailing
     * space, and the month's leading zero is dropped: month 09, day 15 and 07:30 give "9/15 07:30
     * ". The day keeps its zero.
     */
    public static String formatStartTimeShort(GameInfo info) {
        String startTime = info.startDate;
        StringBuilder sb1 = new StringBuilder();
        sb1.append(startTime.substring(4, 6)).append("/");
        sb1.append(startTime.substring(6, 8)).append(" ");
        sb1.append(startTime.substring(8, 10)).append(":");
        sb1.append(startTime.substring(10, 12)).append(" ");
        String str = sb1.toString();
        if (str.startsWith("0")) {
            str = str.substring(1);
        }
        return str;
    }

    /**
     * Uses the same character positions as formatStartTimeShort but adds the year and ":00"
     * seconds, giving "yyyy/MM/dd HH:mm:ss". populateGameList parses this text with a pattern of
     * exactly that form.
     */
    public static String formatStartDateTime(GameInfo gameInfo) {
        String s = gameInfo.startDate;
        StringBuilder sb1 = new StringBuilder();
        sb1.append(s.substring(0, 4)).append("/");
        sb1.append(s.substring(4, 6)).append("/");
        sb1.append(s.substring(6, 8)).append(" ");
        sb1.append(s.substring(8, 10)).append(":");
        sb1.append(s.substring(10, 12)).append(":00");
        String str = sb1.toString();
        return str;
    }
}
