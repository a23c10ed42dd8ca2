/*
 * Shows a single-choice list of kisen names and returns the tapped name under "ResultValue". The
 * names come from two parallel arrays, Japanese or English by the device language. The incoming
 * "kisen" extra preselects a row, and a tap finishes at once with RESULT_OK. Leaving through home
 * keeps RESULT_CANCELED.
 */
package com.obtevo.shogilive.sub2;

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
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.activity.b_2;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.Locale;

public class SearchKisenActivity extends AppCompatActivity
{
	// 数値初期値
	public static final int NO_VALUE = 0;

	public LinearLayout	rootLayout;

	public String			language;

	public ListView		listView;

	/**
	 * The two arrays must stay index-aligned: row i shows kisenNamesJa[i] or kisenNamesEn[i], and
	 * the loop sizes the list from this array alone.
	 */
	public final String[]	kisenNamesJa =
	{
		"指定なし",
		"竜王戦",
		"名人戦",
		"順位戦",
		"叡王戦",
		"伊藤園お～いお茶杯王位戦",
		"王座戦",
		"ヒューリック杯棋聖戦",
		"棋王戦コナミグループ杯",
		"ALSOK杯王将戦",
		"朝日杯将棋オープン戦",
		"将棋日本シリーズ",
		"達人戦立川立飛杯",
		"新人王戦",
		"YAMADAチャレンジ杯",
		"加古川青流戦",
		"ヒューリック杯白玲戦・女流順位戦",
		"大成建設杯清麗戦",
		"マイナビ女子オープン",
		"リコー杯女流王座戦",
		"女流名人戦",
		"女流王位戦",
		"霧島酒造杯女流王将戦",
		"大山名人杯倉敷藤花戦",
		"YAMADA女流チャレンジ杯",
		"ABEMAトーナメント",
		"SUNTORY将棋オールスター東西対抗戦",
		"白瀧あゆみ杯",
		"花みず木女流オープン",
		"電王戦",
		"無料",
		"名局探訪",
		"好局振り返り",
		"定跡探検隊"
	};

	public final String[]	kisenNamesEn =
	{
		"Unspecified",
		"Ryuo",
		"Meijin",
		"Jyuni",
		"Eio",
		"Oui",
		"Oza",
		"Kisei",
		"Kio",
		"ALSOK Osho",
		"Asahi Open",
		"JT Nihon Series",
		"Tatsujin",
		"Shinjinou",
		"YAMADA Challenge Cup",
		"Kakogawa",
		"Women's Ranking",
		"Seirei",
		"Mynavi Ladies Open",
		"Richo Jyoryu Oza",
		"Jyoryu Meijin",
		"Jyoryu Oui",
		"Jyoryu Osho",
		"Kurashik",
		"YAMADA Jyoryu Challenge Cup",
		"ABEMA Tournament",
		"SUNTORY All Star",
		"Shirataki Ayumi Cup",
		"Hanamizuki Jyoryu Open",
		"Dennousen",
		"Free",
		"Search Fine Games",
		"Look back Good Gamesり",
		"Opening Expedition"
	};

	//-----------------------------------//
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d("ShogiApp", "\n SearchKisenActivity onCreate");

		// Window features must be requested before setContentView, so this call has to stay ahead
		// of the inflation.
		requestWindowFeature(Window.FEATURE_PROGRESS);

		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootLayout = (LinearLayout)inflater.inflate(R.layout.search_senkei ,null,false);
		setContentView(rootLayout);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		else
		{
			Log.e("ShogiApp", "*** actionBar = null");
		}
		setTitle(R.string.search_kisen_title);
		// 無料体験フラグ読み込み
		int tmpWatched = FreeTrial.loadWatched(this);
		Log.d("ShogiApp", "## watched=" + tmpWatched);

		listView = (ListView)findViewById(R.id.listview);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode (ListView.CHOICE_MODE_SINGLE);

		Locale locale = Locale.getDefault();
		language = locale.getLanguage();
		Log.d("ShogiApp", "Language="+language);

		setResult(RESULT_CANCELED);

		Intent intent  = getIntent();
		String kisen   = intent.getStringExtra("kisen");
		Log.d("ShogiApp", "kisen="+kisen);

		ArrayList<StringHolder> array = new ArrayList<>();
		b_2.w(new StringBuilder("kisenStr.length="), kisenNamesJa.length, "ShogiApp");
		// Indexes kisenNamesEn by the Japanese array's length, so the English array needs at least
		// as many entries.
		for (int i=0; i < kisenNamesJa.length; i++)
		{
			// Only the language code "ja" gets Japanese names; any other locale gets the English
			// ones, and that text is also what gets returned.
			String kisenS = (language.equals("ja")) ? kisenNamesJa[i] : kisenNamesEn[i];
			StringHolder holder = new StringHolder();
			holder.value = kisenS;
			array.add(holder);
		}
		KisenListAdapter madapter = new KisenListAdapter(this, array);
		listView.setAdapter(madapter);
		Log.d("ShogiApp", " getPosition ");
		int position = NO_VALUE;
		// Only the Japanese names are matched. An English name, an unknown name or null keeps
		// position at 0, the first row.
		if (kisen != null)
		{
			for (int i=0; i < kisenNamesJa.length; i++)
			{
				if (kisen.equals(kisenNamesJa[i])) {
					position = i;
					break;
				}
			}
		}
		b_2.t("position=", position, "ShogiApp");
		// With single-choice mode this highlights exactly one row as the current selection.
		listView.setItemChecked(position, true);

		// Returns the row's displayed text with no "year" extra, so the caller reads year as 0.
		listView.setOnItemClickListener((parent,view,position2,id) -> {
			Log.d("ShogiApp", "position2="+position2);

			KisenListAdapter adapter = (KisenListAdapter)listView.getAdapter();

			StringHolder holder   = (StringHolder)adapter.getItem(position2);
			String retKisen = holder.value;
			Log.d("ShogiApp", "retKisen="+retKisen);

			Intent intent2 = new Intent();
			intent2.putExtra("ResultValue"     , retKisen);
			setResult(RESULT_OK, intent2);
			finish();
		});

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
        {
            View                decor  = getWindow().getDecorView();
            InsetsMarginListener marker = new InsetsMarginListener(this, 28);
            ViewCompat.setOnApplyWindowInsetsListener(decor, marker);
        }
	}
	//-----------------------------------//
	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		Log.d("ShogiApp", "onCreateOptionsMenu");
		return super.onCreateOptionsMenu(menu);
	}
	//-----------------------------------//
	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		// Only home finishes; every item reports as handled.
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
		}

		return true;
	}
}
