/*
 * Shows a single-choice list of player names loaded from a data file, with a heading row whenever
 * the first character of the reading changes, and preselects the row whose key equals the "player"
 * extra. When the "meijin" extra equals "meijin", it loads a different file plus assets and leaves
 * out players whose flags equal 2. buildPlayerList fills two lists with matching indices: display
 * rows for the adapter and playerItems, whose names are the keys used for matching. If the loaded
 * data was not updated today, a SyncTask is started; otherwise the list is rebuilt so the adapter
 * gets the matched position. Row clicks go to ListRowClickListener with 13.
 */
package com.obtevo.shogilive.sub2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import app.sync.SyncTask;

import java.util.ArrayList;
import java.util.Locale;

public class SearchPlayerActivity2 extends AppCompatActivity {

	public LinearLayout rootLayout;
	public ListView list;

    public SearchPlayerActivity2 activity;
	public boolean loaded;
	public boolean meijinOnly;

	/**
	 * Passed to PlayerListAdapter when it is built; it is still 0 during the first buildPlayerList
	 * call and holds the matched row only for later rebuilds.
	 */
	public int selectedPosition;
	public PlayerNameInfo playerNameList;
	/**
	 * Holds PlayerListItem objects at the same indices as the adapter rows, but each player's name
	 * is the unseparated label+value key rather than the display text.
	 */
	public ArrayList playerItems;
    public ProgressDialog progressDialog;

	public String language;

	public static final int DEFAULT_POSITION = 0;

//********************************************************************************************************************************
// 	リスト作成（３）

    public final void buildPlayerList() {

        Log.d("Kakinoki", "--- list2 ---");

        ArrayList<PlayerListItem> list2 = new ArrayList<>();
        playerItems = new ArrayList<>();

        //---------------------

        list2.clear();
        playerItems.clear();

        String str = getString(R.string.search_not_set);
        // Row 0 means "no player" and uses a full-width space as its group, matching
        // DEFAULT_POSITION.
        PlayerListItem item0 = new PlayerListItem(str, 0, "　");
        list2.add(item0);
        playerItems.add(item0);

        SavedState player;
        String family, family_yomi, key;
        String family_str0 = "";

        for (int i=0 ; i<playerNameList.count ; i++) {

            if (i >= 0 && i < playerNameList.count) {
                player = playerNameList.players[i];
            } else {
                player = null;
            }

            // In meijin-only mode players with flags 2 are skipped; otherwise every loaded player
            // is listed.
            if (!meijinOnly || player.flags != 2) {

                // The first character of the reading is the group key, so the data must be sorted
                // by reading for each group to appear once.
                family_yomi = player.tag;

                if (family_yomi != null) {

                    family = family_yomi.substring(0, 1);

                    // family_str0 starts empty, so the first player always gets a heading; e.g.
                    // readings あ, あ, い produce headings あ and い. A null reading adds no heading,
                    // and the row keeps the previous group.
                    if (!family.equals(family_str0)) {

                        PlayerListItem item = new PlayerListItem("-", player.flags, family);
                        list2.add(item);
                        playerItems.add(item);
                    }

                    family_str0 = family;

                } else {
                    Log.d("Kakinoki", "*** family_yomi=null  family=" + player.label + player.value + "　");
                }

                // The display text separates label and value with a full-width space, or uses a
                // romanized form when that preference is on.
                if (!AppPrefs.romanizeNames) {
                    str = player.label + "　" + player.value;
                } else {
                    str = AppPrefs.romanizeName(player.label + player.value);
                }

                PlayerListItem item = new PlayerListItem(str, player.flags, family_str0);
                list2.add(item);

                // The matching key has no separator, so the "player" extra must be label and value
                // joined directly.
                key = player.label + player.value;
                item = new PlayerListItem(key, player.flags, family_str0);

                playerItems.add(item);
            }
        }

        //---------------------------------------------------------------

        PlayerListAdapter adapter = new PlayerListAdapter(this, list2, selectedPosition);

        list.setAdapter(adapter);
    }

//*****************************************************************************************************************
// 	読み込み時の処理

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		Log.d("Kakinoki", "\n=== SearchPlayerActivity2 onCreate ===");

		ActionBar actionBar = getSupportActionBar(); 
		if (actionBar != null) {
			
			actionBar.setDisplayHomeAsUpEnabled(true);
			
		} else {
			Log.e("Kakinoki", "*** actionBar = null");
		}
		
		//=========================

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootLayout = (LinearLayout) inflater.inflate(R.layout.search_player, null, false);
        setContentView(rootLayout);

        Intent intent = getIntent();

        if (intent != null) {

            // Only the exact string "meijin" turns on meijin-only mode; null or anything else
            // keeps the full list.
            String meijin2 = intent.getStringExtra("meijin");

            if (meijin2 != null) {
                if (meijin2.equals("meijin")) {

                    meijinOnly = true;
                }
            }
            Log.d("Kakinoki", "### call meijin=" + meijin2);
        }

        String player = intent.getStringExtra("player");
        Log.d("Kakinoki", "player=" + player);

		setTitle(R.string.search_player_title);

        activity = this;

        playerNameList = new PlayerNameInfo(this);
		
		Log.d("Kakinoki", "### watched=" + FreeTrial.loadWatched(this));

		list = (ListView)findViewById(R.id.listview);
		list.setItemsCanFocus(false);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		//=========================================================

		Locale locale = Locale.getDefault(); 
		language = locale.getLanguage();   // 日本語環境の場合には「ja」が返される
		Log.d("Kakinoki", "Language=" + language);
		
		//------------------------------------------------------------------------------------------------------

		setResult(RESULT_CANCELED);

        //-----------------------------------------------------------------------------------------------

        long lastUpdate = 0;

        // If loading throws, the error is only logged and lastUpdate stays 0, which makes the
        // same-day check below fail and starts a sync.
        try {
            if (meijinOnly) {
                // Meijin mode reads player_m.dat and then also loads from assets; the full list
                // reads only player.dat.
                playerNameList.loadFromText(this, "player_m.dat");
                playerNameList.loadFromAssets(this);
            } else {
                playerNameList.loadFromText(this, "player.dat");
            }

            lastUpdate = playerNameList.lastUpdate;

        } catch (Exception e) {
            Log.e("Kakinoki", "* playerNameInfo  list" + e);
        }

        //-----------------------------------------------------------------------------------------------

        buildPlayerList();

        //-----------------------------------------------------------------------------------------------

        int position = 0;

        // Linear search over the keys; the first exact match wins, and a null extra or no match
        // leaves row 0 selected.
        if (playerItems != null) {

            if (player == null) {
                Log.e("Kakinoki", "*** player == null");
            } else {

                for (int i = 0; i < playerItems.size(); i++) {

                    PlayerListItem item = (PlayerListItem) playerItems.get(i);
                    String str = item.name;

                    if (str == null) {
                        Log.e("Kakinoki", "*** str == null");
                    } else {

                        if (player.equals(str)) {

                            position = i;
                            break;
                        }
                    }
                }
            }
        }

        //-----------------------------------------------------------------------------------------------

        selectedPosition = position;

		Log.d("Kakinoki", "selected_position=" + selectedPosition);

        // selectedPosition is an index into playerItems, which lines up with the adapter rows
        // because headings sit at the same index in both lists.
        list.setItemChecked(selectedPosition, true);

// 		日付による自動バージョンアップ

        boolean sameday = AppPrefs.isSameDay(lastUpdate);

        // A last update not on the same day triggers SyncTask with code 9; on the same day the
        // list is rebuilt so the adapter is created with the matched selectedPosition.
        if (!sameday) {
            Log.d("Kakinoki", "Update2 ");

            new SyncTask(this, 9).execute();

        } else {
            buildPlayerList();
        }

        // Clicks go to ListRowClickListener with 13, which is installed after the list is filled.
        list.setOnItemClickListener(new ListRowClickListener(this, 13));

        // Android 15 以上の場合
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {

            // EdgeToEdge 導入
            View decorView = getWindow().getDecorView();
            // The insets listener is installed only on API 35 and later.
            ViewCompat.setOnApplyWindowInsetsListener(decorView, new InsetsMarginListener2(this, 0));
        }
    }

//********************************************************************************************************************************
// 	オプションメニューのメニュー項目選択時の処理
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {

		Log.d("Kakinoki", "### onOptionsItemSelected  ");

		// Up navigation finishes with the RESULT_CANCELED set in onCreate; every item reports as
		// handled.
		if (item.getItemId() ==  android.R.id.home) {

			finish();
		}

		//-----------------------

		return true;
	}
}
