/*
 * Shows the user's favorite games and a favorites ranking as two pages of a ViewPager, with one
 * ActionBar tab per page. The activity reads the "meijin" intent extra into meijinFlag, loads both
 * lists and builds the tabs from the adapter's page titles. Each GameListFragment reads its
 * section number: section 1 lists the user's bookmarks newest first, and section 2 lists up to 100
 * ranking entries. Tapping a row leads to moveToKansen, which opens KansenActivity only when
 * meijinFlag is set or a subscription is held. The activity's inset margins and meijinFlag are
 * shared state that the fragments read when they build their views.
 */
package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * BookmarkActivity3
 *
 * お気に入り一覧のメイン表示。
 * 「あなたのお気に入り」と「ランキング」を
 * ActionBar のタブで切り替えて表示する。
 */
public class BookmarkActivity3 extends AppCompatActivity {
	public SectionPagerAdapter pagerAdapter;
	public ViewPager viewPager;
	// 対局情報表示フラグ
	public boolean meijinFlag;
	/**
	 * Loaded in onCreate and reloaded in updateTabTitle, so its count is what the first tab title
	 * shows.
	 */
	public BookMarkList gameList;
	public RankBookmark rankingList;
	public String userName;
	public int selectedPosition;
	/**
	 * Index of the tab whose title updateTabTitle rewrites, which is the first tab.
	 */
	public final static int DEFAULT_VALUE =   0;
	// Insets
	public int marginTop = 0;
	/**
	 * These margins are read by GameListFragment.onCreateView and applied to each page's list on
	 * newer API levels; they stay 0 unless something assigns them.
	 */
	public int marginBottom = 0;
	public int marginLeft = 0;
	public int marginRight = 0;

///// 初期処理(start)
	/**
	 * Called whenever the activity is first created.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("Kakinoki", "=== BookmarkActivity3 onCreate ===");
		Log.d("Kakinoki", "selectedPosition=" + selectedPosition);
		final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ConstraintLayout constraintLayout = (ConstraintLayout) layoutInflater.inflate(R.layout.activity_bookmark3, null, false);
		setContentView(constraintLayout);
		// バック矢印を出すための設定
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		} else {
			Log.e("Kakinoki", "*** actionBar = null");
		}
		Locale.getDefault().getLanguage();
		userName = AppPrefs.getStringPref(this, "user_name");
		Intent it = getIntent();
		// A missing extra reads as 0, so meijinFlag is true only for a positive "meijin" value.
		int meijin = it.getIntExtra("meijin", 0);
		if (meijin > 0) {
			meijinFlag = true;
		} else {
			meijinFlag = false;
		}
		Log.d("Kakinoki", "### meijin=" + meijin + " meijin_flg=" + meijinFlag);
		gameList = new BookMarkList(meijinFlag);
		rankingList = new RankBookmark(meijinFlag);
		// The adapter must exist before setAdapter below and before the tab loop, which asks it
		// for its page count and titles.
		pagerAdapter = new SectionPagerAdapter(this, getFragmentManager());
		// ViewPager を取得して PagerAdapter (カスタマイズクラス使用) を設定する。
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(pagerAdapter);
		// MultiTask starts only if loadMyBookmark returns normally; a thrown exception is logged
		// and skips the task.
		try {
			gameList.loadMyBookmark(this);
			new MultiTask(this, userName, meijinFlag).execute();
		} catch (Exception e) {
			Log.e("Kakinoki", "*** BookmarkActivity3 load " + e.getMessage());
		}
		// Kept in its own try so the ranking still loads when the bookmark load above fails.
		try {
			rankingList.loadRankBookmark(this);
		} catch (Exception e) {
			Log.e("Kakinoki", "*** load " + e.getMessage());
		}
		if (actionBar != null) {
			// Tab navigation mode is set before the loop below adds the tabs.
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		} else {
			Log.e("Kakinoki", "*** actionBar = null");
		}
		// ActionBarへのページ切り替えイベントを定義
		viewPager.setOnPageChangeListener(new PageChangeListener(this, actionBar));
		// ActionBar のアクションタブの追加
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			// アクションタブを追加する。
			BookmarkTabListener2 listener = new BookmarkTabListener2(this);
			ActionBar.Tab tab = actionBar.newTab();
			// タブタイトル
			tab.setText(pagerAdapter.getPageTitle(i));
			// タブ選択時の処理
			tab.setTabListener(listener);
			actionBar.addTab(tab);		// 追加
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			// エッジ ツー エッジ対応: インセットのリスナーを設定
			View decorView = getWindow().getDecorView();
			// Registered only on API level VANILLA_ICE_CREAM or later; the listener is passed this
			// activity and the value 6.
			ViewCompat.setOnApplyWindowInsetsListener(decorView, new InsetsMarginListener(this, 6));
		}
	}
///// 初期処理(end)

	// アクションバーのアクションボタンを生成する
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		Log.d("Kakinoki", "onCreateOptionsMenu");
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_bookmark, menu);
		return true;
	}
	/**
	 * MenuItem選択イベントの処理
	 * MenuItemが選択されるとこのメソッドが呼ばれる
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// For the home id, finish() runs and control still falls through; home matches neither
		// menu id below, so the call ends in the superclass handler.
		int id = item.getItemId();
		// ActionBar の左上の戻るアイコンイベント処理
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		}
		if (id == R.id.action_settings) {
			Intent intent = new Intent(this, PreferenceActivity2.class);
			startActivity(intent);
			return true;
		} else if (id == R.id.menu_help) {
			Intent intent = new Intent(this, HelpView.class);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	///// onPause
	@Override
	public final void onPause() {
		super.onPause();
		Log.d("Kakinoki", "--- BookmarkActivity3 onPause ---");
	}

	/**
	 * 画面復帰時にページ、タイトル、タブタイトルを更新する
	 */
	@Override
	public final void onResume() {
		super.onResume();
		Log.i("Kakinoki", "--- BookmarkActivity3 onResume ---");
		// Tells the pager its data changed, so pages can be rebuilt after returning from another
		// screen.
		pagerAdapter.notifyDataSetChanged();
		String titleText;
		// romanizeNames picks English text over Japanese, both here and in updateTabTitle.
		if (!AppPrefs.romanizeNames) {
			titleText = "お気に入り";
		} else {
			titleText = "Favorite";
		}
		setTitle(titleText);
		updateTabTitle();
	}

	public final void updateTabTitle() {
		// Reloads from storage so the count in the title follows bookmarks added or removed
		// elsewhere, for example a count of 5 gives "Your Favorite (5)".
		gameList.loadMyBookmark(this);
		String titleText;
		if (!AppPrefs.romanizeNames) {
			titleText = "あなたのお気に入り (" + gameList.count + ")";
		} else {
			titleText = "Your Favorite (" + gameList.count + ")";
		}
		Log.d("Kakinoki", "#--- updateTabTitle --- " + titleText);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBar.Tab tab = actionBar.getTabAt(DEFAULT_VALUE);
			if (tab != null) {
				tab.setText(titleText);
			}
		} else {
			Log.e("Kakinoki", "*** actionBar = null");
		}
	}


	// フラグメント(各セクション)毎の処理クラス
	public static class GameListFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		// Context
		public Activity context;
		// ゲームリスト
		public BookMarkList myList;
		public RankBookmark rankingList;
		public String language;
		// 表示リスト番号
		public int sectionNumber;
		// 対局情報表示フラグ
		public boolean meijinFlag;
		// AI対局リスト
		public final AiGameList aiGameList = new AiGameList();
		public ListView listView;
		public int deleteIndex;
		public final static int DEFAULT_VALUE =   0;

		@Override
		public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The fragment must be created with an arguments bundle, because getArguments() is
			// read without a null check.
			sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
			Log.i("Kakinoki", "--- onCreateView section=" + sectionNumber);
			language = Locale.getDefault().getLanguage();
			View convertView = inflater.inflate(R.layout.fragment_bookmark3, container, false);
			listView = (ListView) convertView.findViewById(R.id.game_list_view);
			context = getActivity();
			if (context == null) {
				Log.e("Kakinoki", "* onCreateView context == null");
			}
			// The host must be a BookmarkActivity3, since its meijinFlag and margin fields are
			// read directly.
			BookmarkActivity3 activity = (BookmarkActivity3) getActivity();
			meijinFlag = activity.meijinFlag;
			Log.d("Kakinoki", "--- onCreateView meijin_flg=" + meijinFlag);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// AI対局設定取得
			String us = prefs.getString("pref_ai", "1");
			int use_ai = Integer.parseInt(us);
			// AI games are loaded only when pref_ai is positive and either meijin mode is on or
			// AppPrefs reports a positive AI mode.
			if (use_ai > 0) {
				if (meijinFlag || AppPrefs.getAiMode(context) > 0) {
					Log.d("Kakinoki", "### use_ai ");
					try {
						aiGameList.load(context);
					} catch (Exception e) {
						Log.e("Kakinoki", "*** ai_game_list.load " + e.getMessage());
					}
				}
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
				Log.i("Kakinoki", "--- onCreateView エッジ ツー エッジ 対応 marginLeft=" + activity.marginLeft);
				ConstraintLayout.LayoutParams layoutParam = new ConstraintLayout.LayoutParams(
						ConstraintLayout.LayoutParams.MATCH_PARENT,
						ConstraintLayout.LayoutParams.MATCH_PARENT);
				layoutParam.setMargins(activity.marginLeft, activity.marginTop, activity.marginRight, activity.marginBottom);
				listView.setLayoutParams(layoutParam);
			}
			//---マイ・リスト
			if (sectionNumber == 1) {
				myList = new BookMarkList(meijinFlag);
				try {
					myList.loadMyBookmark(context);
				} catch (Exception e) {
					Log.e("Kakinoki", "*** load " + e.getMessage());
				}
				Log.d("Kakinoki", "--- setMyList " + myList.count);
				// マイお気に入り対局一覧をセット
				Activity context2 = getActivity();
				if (context2 == null) {
					Log.e("Kakinoki", "* setMyList() context == null");
				} else {
					// 戦型表記設定取得
					boolean show_senkei = PreferenceManager.getDefaultSharedPreferences(context2)
							.getBoolean("pref_show_senkei_checkbox", true);
					Log.d("Kakinoki", "ShowSenkei=" + show_senkei);
					if (!show_senkei) { // 戦型表記なし
						Log.d("Kakinoki", "- setMyList_no_senkei ");
						us = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_ai", "1");
						use_ai = Integer.parseInt(us);
						int ai_flag = 0;
						if (use_ai > 0) {
							ai_flag = 1;
						}
						ArrayList items = new ArrayList<>();
						// Entries are walked from the last index down, so with count 3 the rows
						// come from entries[2], entries[1], entries[0] and the last stored
						// bookmark is on top.
						for (int i = myList.count - 1; i >= 0; i--) {
							FavoriteEntry e = myList.entries[i];
							String inf3 = e.date + "　" + e.kisen;
							// In meijin mode the AI marker depends on pref_ai; otherwise it
							// depends on the AI mode from AppPrefs. Either way the game must be in
							// aiGameList.
							if (meijinFlag) {
								// AI記号を付ける
								if (ai_flag != 0) {
									if (aiGameList != null && aiGameList.contains(e.gameId)) {
										inf3 = "\uD83D\uDCBB " + inf3;
									}
								}
							} else {
								if (AppPrefs.getAiMode(context) > 0) {
									if (aiGameList != null && aiGameList.contains(e.gameId)) {
										inf3 = "\uD83D\uDCBB " + inf3;
									}
								}
							}
							String inf4 = e.sente + " ─ " + e.gote;
							// Plain rows use GameRowItem and adapter mode 1, while the senkei
							// branch below uses LabeledItem with e.senkei and mode 0.
							items.add(new GameRowItem(inf3, 0, inf4));
						}
						Activity context3 = getActivity();
						if (context3 == null) {
							Log.d("Kakinoki", "* context == null");
						} else {
							GameListAdapter2 adapter = new GameListAdapter2(context3, items, 1);
							listView.setAdapter(adapter);
						}
					} else { // 戦型表記あり
						us = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_ai", "1");
						use_ai = Integer.parseInt(us);
						int ai_flag = 0;
						if (use_ai > 0) {
							ai_flag = 1;
						}
						ArrayList items = new ArrayList<>();
						for (int i = myList.count - 1; i >= 0; i--) {
							FavoriteEntry e = myList.entries[i];
							String inf3 = e.date + "　" + e.kisen;
							if (meijinFlag) {
								// AI記号を付ける
								if (ai_flag != 0) {
									if (aiGameList != null && aiGameList.contains(e.gameId)) {
										inf3 = "\uD83D\uDCBB " + inf3;
									}
								}
							} else {
								if (AppPrefs.getAiMode(context2) > 0) {
									if (aiGameList != null && aiGameList.contains(e.gameId)) {
										inf3 = "\uD83D\uDCBB " + inf3;
									}
								}
							}
							String inf4 = e.sente + " ─ " + e.gote;
							// Same row text as the plain branch, with the entry's senkei added as
							// the extra field.
							items.add(new LabeledItem(0, inf3, inf4, e.senkei));
						}
						GameListAdapter2 adapter = new GameListAdapter2(context2, items, 0);
						listView.setAdapter(adapter);
					}
				}
			}
			//---ランキング・リスト
			if (sectionNumber == 2) {
				// Section 2 shows the stored ranking at once through setRankingList, then starts
				// FavRankTask2 with this fragment.
				rankingList = new RankBookmark(meijinFlag);
				// 表示リスト読込み
				try {
					rankingList.loadRankBookmark(context);
				} catch (Exception e) {
					Log.e("Kakinoki", "*** load " + e.getMessage());
				}
				setRankingList();
				new FavRankTask2(this, context).execute();
			}
			// リスナーを作成する。
			listView.setOnItemClickListener(new BookmarkItemClickListener2(this));
			listView.setOnItemLongClickListener(new BookmarkLongClickListener2(this));
			// 構築したViewを返す。
			Log.i("Kakinoki", "--- onCreateView end section=" + sectionNumber);
			return convertView;
		}

		public final void moveToKansen(FavoriteEntry entry) {
			int game_id = entry.gameId;
			Log.d("Kakinoki", "=== moveKansen " + game_id);
			if (getActivity() == null) {
				return;
			}

			// Access is granted by meijin mode or an ordered subscription; otherwise the purchase
			// prompt is shown and nothing opens.
			if (meijinFlag || AppPrefs.hasOrderedSubscription(getActivity())) {
			} else {
				AppPrefs.showPurchaseRequired(getActivity());

				return;
			}

			Intent kanseiIntent = new Intent(getActivity(), KansenActivity.class);
			try {
				// game_id goes as a string, and today_flg is always "0" here; kif_key is added
				// only in meijin mode.
				kanseiIntent.putExtra("game_id", game_id + "");
				kanseiIntent.putExtra("today_flg", "0");
				if (meijinFlag) {
					// A relative kifKey gets the fixed prefix, so "abc.kif" becomes
					// "/pay/kif/meijinsen/abc.kif". A path that already starts with "/" is used as
					// it is.
					String kif_key = "/pay/kif/meijinsen/" + entry.kifKey;
					if (entry.kifKey.startsWith("/")) {
						kif_key = entry.kifKey;
					}
					Log.d("Kakinoki", "### kif_key=" + kif_key);
					kanseiIntent.putExtra("kif_key", kif_key);
				}
			} catch (Exception e) {
				// A failed putExtra is only logged, and the activity is still started with
				// whatever extras were set.
				Log.e("Kakinoki", "putExtra " + e);
			}
			// 参照戦譜画面へ遷移
			startActivity(kanseiIntent);
		}

		/**
		 * Needs context, which onCreateView sets, and rankingList loaded first; without a context
		 * it returns and leaves the list view unchanged.
		 */
		public final void setRankingList() {
			Log.d("Kakinoki", "- setRankingList ");
			if (context == null) {
				Log.e("Kakinoki", "* setRankingList() context == null");
				return;
			}
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			boolean showsenkei = prefs.getBoolean("pref_show_senkei_checkbox", true);
			Log.d("Kakinoki", "ShowSenkei=" + showsenkei);
			// At most 100 rows are shown: a count of 250 gives 100 rows, and a count of 40 gives
			// 40.
			int maxsize = 100;
			// 戦型表記なし
			if (!showsenkei) {
				Log.d("Kakinoki", "- setRankingList ");
				ArrayList items = new ArrayList<>();
				if (rankingList.count <= 100) {
					maxsize = rankingList.count;
				}
				for (int i = 0; i < maxsize; i++) {
					FavoriteEntry e = rankingList.entries[i];
					// Ranking rows carry their 1-based rank in the label, unlike the bookmark
					// rows.
					String inf3 = formatGameLabel(i, e);
					String inf4 = e.sente + " ─ " + e.gote;
					items.add(new GameRowItem(inf3, 0, inf4));
				}
				Activity context2 = getActivity();
				if (context2 == null) {
					Log.e("Kakinoki", "* context == null");
				} else {
					GameListAdapter2 adapter = new GameListAdapter2(context2, items, 1);
					listView.setAdapter(adapter);
				}
			} else { // 戦型表記あり
				ArrayList items = new ArrayList<>();
				if (rankingList.count <= 100) {
					maxsize = rankingList.count;
				}
				for (int i = 0; i < maxsize; i++) {
					FavoriteEntry e = rankingList.entries[i];
					String inf3 = formatGameLabel(i, e);
					String inf4 = e.sente + " ─ " + e.gote;
					items.add(new LabeledItem(0, inf3, inf4, e.senkei));
				}
				// This branch uses the fragment's stored context and not a fresh getActivity()
				// call.
				GameListAdapter2 adapter = new GameListAdapter2(context, items, 0);
				listView.setAdapter(adapter);
			}
		}

		/**
		 * Builds the first line of a ranking row from its position and the entry's date and kisen.
		 */
		public static String formatGameLabel(int index, FavoriteEntry entry) {
			// The numbering is 1-based, so index 0 gives "1. date kisen".
			String label = (index + 1) + ". " + entry.date + " " + entry.kisen;
			return label;
		}
	}

}
