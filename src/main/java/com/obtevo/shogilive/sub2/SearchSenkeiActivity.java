/*
 * Shows a single-choice list of opening strategies with labels in Japanese or English by device
 * language, and preselects the row whose Japanese name equals the "senkei" extra. The Japanese
 * names are static and the English names are per instance, with one shared index. The result is
 * set to RESULT_CANCELED here, and row clicks go to ListRowClickListener with 14. Only the up
 * button is handled in the options menu, and no menu resource is inflated.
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
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import java.util.Locale;

public class SearchSenkeiActivity extends AppCompatActivity {

	public LinearLayout rootLayout;
	public ListView list;

	public String language;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("Kakinoki", "\n SearchSenkeiActivity onCreate");

		// Window features must be requested before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_PROGRESS);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootLayout = (LinearLayout) inflater.inflate(R.layout.search_senkei, null, false);
		setContentView(rootLayout);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		} else {
			Log.e("Kakinoki", "*** actionBar = null");
		}

		setTitle(R.string.search_senkei_title);

		Log.d("Kakinoki", "### watched=" + FreeTrial.loadWatched(this));

		list = (ListView) findViewById(R.id.listview);
		list.setItemsCanFocus(false);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		Locale locale = Locale.getDefault();
		language = locale.getLanguage();   // 日本語環境の場合には「ja」が返される
		Log.d("Kakinoki", "Language=" + language);

		// Back or up navigation reports cancelled unless another handler sets a result.
		setResult(RESULT_CANCELED);

		String str;

		Intent intent = getIntent();
		String senkeiStr = intent.getStringExtra("senkei");
		Log.d("Kakinoki", "senkei=" + senkeiStr);

		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.checked_textview_list_item);

		Log.d("Kakinoki", "senkeiStr.length=" + senkeiNamesJa.length);

		// The loop bound comes from senkeiNamesJa, so senkeiNamesEn needs at least as many entries
		// in the same order.
		for (int i = 0; i < senkeiNamesJa.length; i++) {

			if (language.equals("ja")) {
				str = senkeiNamesJa[i];
			} else {
				str = senkeiNamesEn[i];
			}

			adapter.add(str);
		}

		list.setAdapter(adapter);

		Log.d("Kakinoki", " getPosition ");
		int position = 0;
		// The extra is compared with the Japanese names regardless of display language; null or an
		// unknown name keeps row 0, the unspecified row.
		if (senkeiStr != null) {
			for (int i = 0; i < senkeiNamesJa.length; i++) {

				if (senkeiStr.equals(senkeiNamesJa[i])) {

					position = i;
					break;
				}
			}
		}

		Log.d("Kakinoki", "position=" + position);

		list.setItemChecked(position, true);

		list.setOnItemClickListener(new ListRowClickListener(this, 14));

		// Android 15 以上の場合
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {

			// EdgeToEdge 導入
			View decorView = getWindow().getDecorView();
			// The insets listener is installed only on API 35 and later.
			ViewCompat.setOnApplyWindowInsetsListener(decorView, new InsetsMarginListener2(this, 1));
		}

	}

//********************************************************************************************************************************
// 	戦型の定義 - 日本語

	public static final String[] senkeiNamesJa = {
			"指定なし",
			"矢倉",
			"横歩取り全般",
			"横歩取り△３三角型",
			"横歩取りその他",
			"角換わり全般",
			"角換わり腰掛け銀",
			"一手損角換わり",
			"角換わりその他",
			"雁木",
			"振り飛車全般",
			"中飛車全般",
			"中飛車",
			"ゴキゲン中飛車",
			"三間飛車",
			"四間飛車",
			"向かい飛車",
			"角交換型振り飛車",
			"相振り飛車",
			"相掛かり",
			"その他の戦型"
	};

//	戦型の定義 - 英語

	public final String[] senkeiNamesEn = {
			"Unspecified",
			"Yagura Opening",
			"General Side Pawn Picker",
			"Side Pawn Picker B-3c",
			"Side Pawn Picker Other",
			"General Bishop Exchange",
			"Bishop Exchange Reclining Silver",
			"One Move Loss Bishop Exchange",
			"Bishop Exchange Other",
			"Gangi",
			"General Ranging Rook",
			"General Central Rook",
			"Central Rook",
			"Gokigen Central Rook",
			"3rd-file Rook",
			"4th-file Rook",
			"Opposing Rook",
			"Bishop Exchange Ranging Rook",
			"Double Ranging Rook",
			"Double Wing Attack",
			"Other Opening"
	};

//********************************************************************************************************************************
// 	オプションメニューのメニュー項目選択時の処理

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {

		// Up finishes the activity; every item reports as handled.
		if (item.getItemId() ==  android.R.id.home) {
			finish();
		}

		return true;
	}

//*****************************************************************************************************************
// 　オプションメニュー作成時の処理

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		// No menu is inflated, so only the up button appears; super is called twice and the second
		// result is returned.
		super.onCreateOptionsMenu(menu);

		Log.d("Kakinoki", "onCreateOptionsMenu");

		return super.onCreateOptionsMenu(menu);
	}

}
