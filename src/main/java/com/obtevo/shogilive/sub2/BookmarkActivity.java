/*
 * Shows the user's favourite games and a favourites ranking as swipeable tabs, in normal or meijin
 * mode as chosen by the meijin intent extra. onCreate loads both lists, starts a MultiTask, and
 * attaches a BookmarkPagerAdapter to the ViewPager. It then adds one action-bar tab per page, and
 * ActionBarTabSelector and onTabSelected keep tab and page in step. Each page is a
 * GameListFragment that reloads its own copy of the list for its section number, fills its
 * ListView and can open a game in KansenActivity. onResume refreshes the pages and rewrites the
 * first tab's title with the current favourite count.
 */
package com.obtevo.shogilive.sub2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Locale;

public class BookmarkActivity extends Activity implements ActionBar.TabListener {
	public static final int ZERO = 0;
	
	/**
	 * True when the launching intent carried a meijin extra above 0; each fragment copies this in
	 * onCreateView.
	 */
	public boolean is_meijin;
	
	public String userName;
	
	public RankBookmark rankingList;
	public BookMarkList myList;
	
	/**
	 * The pager adapter that provides a fragment for each of the sections.
	 */
	public BookmarkPagerAdapter pagerAdapter;
	
	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	public ViewPager viewPager;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.i("Kakinoki", "=== BookmarkActivity onCreate ===");
		
		requestWindowFeature(android.view.Window.FEATURE_INDETERMINATE_PROGRESS);
		ActionBar actionBar = getActionBar();
		if(actionBar != null){
			actionBar.setDisplayHomeAsUpEnabled(true);  // アイコンからの戻る（<-）を使用可能にする
		}else{
			Log.e("Kakinoki", "*** actionBar = null"); 
		}
		
		Locale.getDefault().getLanguage();

		userName = AppPrefs.getStringPref(this, "user_name");

		Intent intent = getIntent();
		// A missing extra defaults to ZERO, which selects normal mode.
		int meijin_flg = intent.getIntExtra("meijin", ZERO);
		
		if(meijin_flg > 0){
			is_meijin = true;
		}else{
			is_meijin = false;
		}
		
		Log.d("Kakinoki", "### meijin=" + meijin_flg + " meijin_flg=" + is_meijin);
		
		myList = new BookMarkList(is_meijin);
		rankingList =  new RankBookmark(is_meijin);
		
		// loadMyBookmark and the MultiTask start share one try, so an exception while loading also
		// skips the task.
		try {
			myList.loadMyBookmark(this);
			
			MultiTask task = new MultiTask(this, userName, is_meijin);
			task.execute(new String[0]);
		}catch (Exception e) {
			Log.e("Kakinoki", "*** BookmarkActivity load " + e.getMessage());
		}
		
		// The ranking is loaded in its own try, so a failure here does not stop the page setup
		// below.
		try {
			rankingList.loadRankBookmark(this);
		}catch (Exception e) {
			MiscUtils.appendExceptionMessage(e, new StringBuilder("*** load "), "Kakinoki");
		}
		setContentView(R.layout.activity_bookmark);
		
		// Create the adapter that will return a fragment for each of the
		// sections of the activity.
		pagerAdapter = new BookmarkPagerAdapter(this, getFragmentManager());

		// Set up the ViewPager with the sections adapter.
		viewPager = (ViewPager) findViewById(R.id.container);
		viewPager.setAdapter(pagerAdapter);
		 
		if(actionBar != null) {
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		}else{
			Log.e("Kakinoki", "*** actionBar = null"); 
		}
		
		// When swiping between different sections, select the corresponding tab.
		viewPager.setOnPageChangeListener(new ActionBarTabSelector(actionBar));
		
		// For each of the sections in the app, add a tab to the action bar.
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			// Create a tab with text corresponding to the page title defined by
			// the adapter. Also specify this Activity object, which implements
			// the TabListener interface, as the callback (listener) for when
			// this tab is selected.
			actionBar.addTab(
				actionBar.newTab()
					.setText(pagerAdapter.getPageTitle(i))
					.setTabListener(this));
		}

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			View rootView = getWindow().getDecorView();
			ViewCompat.setOnApplyWindowInsetsListener(rootView, new InsetsMarginListener(this, 5));
		}
	}
	/**
	 * Reloads the favourites on each call so the count reflects changes made elsewhere; with
	 * romanized names, 3 entries give "Your Favorite (3)" on tab 0.
	 */
	public final void updateTabTitle() {
		myList.loadMyBookmark(this);
		String tabTitle;
		if(!AppPrefs.romanizeNames) {
			tabTitle = "あなたのお気に入り (" + myList.count + ")";
		}else{
			tabTitle = "Your Favorite (" + myList.count + ")";
		}
		
		Log.d("Kakinoki", "#--- updateTabTitle --- " + tabTitle);
		ActionBar actionBar = getActionBar();
		actionBar.getTabAt(ZERO).setText(tabTitle);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate( R.menu.menu_bookmark, menu );
		
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		if (id == R.id.action_settings)
		{
			Intent intent = new Intent(this, PreferenceActivity2.class);
			startActivity(intent);
				
			return true;
		}else if (id == R.id.menu_help) {
			Intent intent = new Intent(this, HelpView.class);
			startActivity(intent);
				
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
		
		Log.d("Kakinoki", "--- BookmarkActivity onResume ---");
		
		// The pages are refreshed before the title and tab text are rewritten.
		pagerAdapter.notifyDataSetChanged();
		
		setTitle(!AppPrefs.romanizeNames ? "お気に入り" : "Favorite");
		
		updateTabTitle();
	}

	@Override
	public final void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// When the given tab is selected, switch to the corresponding page in
		// the ViewPager.
		viewPager.setCurrentItem(tab.getPosition());
		
		Log.d("Kakinoki", "### - onTabSelected " + tab.getPosition());
		
		// Only position 1 is logged, with a label that depends on meijin mode; other positions
		// just switch the page.
		if(tab.getPosition() == 1){
			if(is_meijin){
				AppPrefs.logFirebaseSelectContent(this, "名人戦お気に入りランキング");
			}else {
				AppPrefs.logFirebaseSelectContent(this, "お気に入りランキング");
			}
				
		}
	}

	@Override
	public final void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public final void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	/**
	 * Fragment showing one section of the bookmark pager.
	 */
	public static class GameListFragment extends Fragment {
		
		/**
		 * Per-fragment lists reloaded in onCreateView, separate from the activity's own copies.
		 */
		public BookMarkList myList;
		public RankBookmark rankingList;
		
		/**
		 * Loaded in onCreateView only when AppPrefs.isAiEnabled is true; favourites whose gameId
		 * it contains get the escaped marker prefix.
		 */
		public final AiGameList aiGameList = new AiGameList();
		
		public ListView gameList;
		public boolean is_meijin;
		/**
		 * The activity captured in onCreateView, which is used for the list loads and the
		 * preference lookups.
		 */
		public Activity hostActivity;
		
		public GameListFragment() {
		}

		/**
		 * Builds a 1-based label: index 0 with date D and kisen K gives "1. D K".
		 */
		public static String entryToDisplayString(int index, FavoriteEntry entry){
			String display = "" + (index + 1) + ". " + entry.date + " " + entry.kisen;
			
			return display;
		}
		
		public final void openKansen(FavoriteEntry item){
			int gameId = item.gameId;
			
			Log.d("Kakinoki", "=== moveKansen " + gameId);

			// A fragment with no attached activity does nothing.
			if (getActivity() == null) return;
			
			
			// Normal-mode games need an ordered subscription; without one, the purchase prompt is
			// shown and nothing opens. Meijin games skip this check.
			if (is_meijin == false && AppPrefs.hasOrderedSubscription(getActivity()) == false) {
				AppPrefs.showPurchaseRequired(getActivity());
				return;
			}
			
			Intent intent = new Intent(getActivity(), KansenActivity.class);
			
			try {
				// The game id is sent as a string, and today_flg is always "0" from here.
				intent.putExtra("game_id", "" + gameId);
				intent.putExtra("today_flg", "0");
				
				if(is_meijin){
					// A relative kifKey gets the meijin path prefix, so abc becomes
					// /pay/kif/meijinsen/abc; a key already starting with / is used as it is.
					String kif_key = "/pay/kif/meijinsen/" + item.kifKey;
					
					if(item.kifKey.startsWith("/")) {
						kif_key = item.kifKey;
					}
					
					Log.d("Kakinoki", "### kif_key=" + kif_key);
					
					intent.putExtra("kif_key", kif_key);
				}
				
			}catch (Exception e) {
				androidx.activity.b_2.B(e, "putExtra ", "Kakinoki");
			}
			startActivity(intent);
		}

		public String language;
		
		/**
		 * 1 means favourites and 2 means ranking; the value is read from the fragment arguments.
		 */
		public int section;
		public int deleteIndex;
		
		public final void  populateRankingList(){
			
			Log.d("Kakinoki", "- setRankingList ");

			// Fills the list from rankingList. With pref_show_senkei_checkbox off (it defaults to
			// on), rows are GameRowItem with adapter mode 1; with it on, rows are LabeledItem
			// carrying the entry's senkei, with mode 0.
			Activity context = getActivity();
			if(context == null){
				Log.e("Kakinoki", "* context == null");
				return;
			}
			
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			
			boolean show_senkei = settings.getBoolean("pref_show_senkei_checkbox", true);

			androidx.activity.b_2.v("ShowSenkei=", "Kakinoki", show_senkei);

			if(!show_senkei) {
				Log.d("Kakinoki", "- setRankingList ");

				final ArrayList listItems = new ArrayList<>();

				// Caps the rows at 100: a count of 150 shows 100 rows, and a count of 40 shows 40.
				int actual = rankingList.count < 100 ? rankingList.count : 100;

				for (int index = 0; index < actual; ++index) {
					FavoriteEntry entry = rankingList.entries[index];
					
					listItems.add(new GameRowItem(
							entryToDisplayString(index, entry),
							0,
							entry.sente + " ─ " + entry.gote));
				}
				
				Activity activity = getActivity();
				
				if(activity == null){
					Log.e("Kakinoki", "* context == null");
					return;
				}

				gameList.setAdapter(new GameListAdapter2(activity, listItems, 1));
			}else {

				final ArrayList listItems = new ArrayList<>();

				int actual = rankingList.count < 100 ? rankingList.count : 100;

				for (int index = 0; index < actual; ++index) {
					FavoriteEntry entry = rankingList.entries[index];

					listItems.add(new LabeledItem(
							0,
							entryToDisplayString(index, entry),
							entry.sente + " ─ " + entry.gote,
							entry.senkei));
				}

				gameList.setAdapter(new GameListAdapter2(context, listItems, 0));
			}
		}

		@Override
		public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
		{
			// The arguments must hold section_number, and the host must be a BookmarkActivity,
			// because is_meijin is read from it through a cast.
			section = getArguments().getInt("section_number");
			
			Log.d("Kakinoki", "--- onCreateView section=" + section);
			
			language = Locale.getDefault().getLanguage();

			View rootView = inflater.inflate(R.layout.fragment_bookmark, container, false);
			
			gameList = (ListView) rootView.findViewById(R.id.game_list_view);
			
			hostActivity = getActivity();
			
			is_meijin = ((BookmarkActivity) getActivity()).is_meijin;
			
			MiscUtils.appendBoolAndLog(new StringBuilder("--- onCreateView meijin_flg="), is_meijin, "Kakinoki");
			
			boolean useAi = AppPrefs.isAiEnabled(hostActivity);
			
			if(useAi){
				Log.d("Kakinoki", "### use_ai or use_real_time ");

				try {
					aiGameList.load(hostActivity);
				}catch (Exception e) {
					androidx.activity.b_2.s(e, "*** ai_game_list.load ", "Kakinoki");
				}
			}
			
			// Favourites are shown starting with the last entry in myList.
			if (section == 1) {
				
				/*
				 * お気に入り
				 */

				myList = new BookMarkList(is_meijin);
				
				try{
					myList.loadMyBookmark(hostActivity);
				}catch (Exception e2) {
					MiscUtils.appendExceptionMessage(e2, new StringBuilder("*** load "), "Kakinoki");
				}
				
				Log.d("Kakinoki", "--- setMyList " + myList.count);
				
				{
					Activity context = getActivity();
					
					if(context == null){
						Log.d("Kakinoki", "* context == null");
					}else{

						SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
						
						boolean show_senkei = settings.getBoolean("pref_show_senkei_checkbox", true);

						androidx.activity.b_2.v("ShowSenkei=", "Kakinoki", show_senkei);
						
						if(!show_senkei){
							Log.d("Kakinoki", "- setMyList_no_senkei ");
							
							SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(hostActivity);
							// Meijin rows decide the marker from pref_ai_checkbox (default true),
							// while normal rows use AppPrefs.isAiEnabled; in both cases only games
							// that aiGameList contains are marked.
							boolean use_ai = pref.getBoolean("pref_ai_checkbox", true);
							
							final ArrayList bookmarkList = new ArrayList<>();

							// Walks backwards, so entry count-1 becomes row 0 and entry 0 becomes
							// the last row.
							for (int i = (myList.count - 1); i >= ZERO; --i) {
								String ai_str;
								
								FavoriteEntry entry = myList.entries[i];
								
								ai_str = entry.date + "　" + entry.kisen;
								
								if(!is_meijin) {
									if(AppPrefs.isAiEnabled(hostActivity) == true) {
										if(aiGameList != null){
											if(aiGameList.contains(entry.gameId)){
												ai_str = "\ud83d\udcbb " + ai_str;
											}
										}
									}
								}else {
									// 名人戦
									if(use_ai) {
										if(aiGameList != null){
											if(aiGameList.contains(entry.gameId)){
												ai_str = "\ud83d\udcbb " + ai_str;
											}
										}
									}
								}
								
								bookmarkList.add(new GameRowItem(
										ai_str,
										0,
										entry.sente + " ─ " + entry.gote));
							}
							// getActivity is checked again before the adapter is built; mode 1
							// matches the plain GameRowItem rows.
							context = getActivity();
							if(context == null){
								Log.d("Kakinoki", "* context == null");
							}else{
								gameList.setAdapter(new GameListAdapter2(context, bookmarkList, 1));
							}
						}else {

							boolean use_ai = settings.getBoolean("pref_ai_checkbox", true);
							
							final ArrayList bookmarkList = new ArrayList<>();

							for (int i = (myList.count - 1); i >= ZERO; --i) {
								String ai_str;
								
								FavoriteEntry entry = myList.entries[i];
								
								ai_str = entry.date + "　" + entry.kisen;
								
								if(!is_meijin) {
									if(AppPrefs.isAiEnabled(context) == true) {
										if(aiGameList != null){
											if(aiGameList.contains(entry.gameId)){
												ai_str = "\ud83d\udcbb " + ai_str;
											}
										}
									}
								}else {
									// 名人戦
									if(use_ai) {
										if(aiGameList != null){
											if(aiGameList.contains(entry.gameId)){
												ai_str = "\ud83d\udcbb " + ai_str;
											}
										}
									}
								}

								// LabeledItem adds the entry's senkei text, and adapter mode 0
								// matches this row type.
								bookmarkList.add(new LabeledItem(
										0,
										ai_str,
										entry.sente + " ─ " + entry.gote,
										entry.senkei));
							}
							gameList.setAdapter(new GameListAdapter2(context, bookmarkList, 0));
						}
					}
				}
			}
			
			// The ranking page first shows the ranking loaded here, then starts FavRankTask with
			// this fragment and the host activity.
			if (section == 2) {
				/*
				 * ランキング
				 */
				rankingList = new RankBookmark(is_meijin);
				
				try{
					Activity context = hostActivity;
					rankingList.loadRankBookmark(context);
				}catch (Exception e2) {
					MiscUtils.appendExceptionMessage(e2, new StringBuilder("*** load "), "Kakinoki");
				}
				
				populateRankingList();

				FavRankTask task = new FavRankTask(this, hostActivity);
				task.execute(new String[0]);
			}

			// The click and long-click listeners are set for every section and are given this
			// fragment.
			gameList.setOnItemClickListener(new BookmarkItemClickListener(this));
			
			gameList.setOnItemLongClickListener(new BookmarkLongClickListener(this));
			return rootView;
		}
	}
}
