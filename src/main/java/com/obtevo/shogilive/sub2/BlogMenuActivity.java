/*
 * Shows a fixed list of shogi-related sites and opens the tapped one with an ACTION_VIEW intent,
 * so an external app displays it. Three parallel arrays share one index: the list shows
 * japaneseTitles when the default locale's language is "ja" and englishTitles otherwise, and the
 * tapped position selects from blogUrls. The list contents are fixed when onCreate runs.
 */
package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import java.util.Locale;

public class BlogMenuActivity extends AppCompatActivity {
	public static final int DEFAULT_INDEX = 0;
	public ListView listView;
	public LinearLayout rootLayout;
	public String language;
	/**
	 * Entry i of japaneseTitles, englishTitles and blogUrls describes the same site, so any entry
	 * must be added or removed in all three at the same index.
	 */
	public final String[] japaneseTitles = {
			"サンプル協会 X(Twitter)",
			"サンプル協会",
			"サンプル協会公式 YouTube",
			"サンプル協会インスタグラム（アプリが必要）",
			"竜王戦中継 plus",
			"叡王戦中継ブログ",
			"お～いお茶杯王位戦中継ブログ",
			"王座戦中継Blog",
			"ヒューリック杯棋聖戦中継 plus",
			"棋王戦コナミグループ杯中継 plus",
			"ALSOK杯王将戦中継ブログ",
			"新人王戦中継ブログ",
			"加古川青流戦中継ブログ",
			"ヒューリック杯白玲戦・女流順位戦中継ブログ",
			"大成建設杯清麗戦中継ブログ",
			"マイナビ女子オープン",
			"リコー杯女流王座戦中継ブログ",
			"女流名人戦中継ブログ",
			"女流王位戦中継Blog",
			"大山名人杯倉敷藤花戦中継Blog"
			};
	public final String[] englishTitles = {
			"Sample Federation X(Twitter)",
			"Sample Federation",
			"Sample Federation YouTube",
			"Sample Federation Instagram",
			"Ryuo-sen Live plus",
			"Eio-sen Blog",
			"Oui-sen Live blog",
			"Oza-sen Live blog",
			"Hulic Kisei-sen Live plus",
			"Kio-sen Live plus",
			"Osho-sen Live blog",
			"Shinjino blog",
			"Kakogawa Seiryu-sen blog",
			"Hulic Hakurei blog",
			"Seirei blog",
			"Mynavi Ladies Open blog",
			"Richo Jyoryu Oza blog",
			"Jyoryu Meijin blog",
			"Jyoryu Oui blog",
			"Kurashiki Tohka blog"
	};
	/**
	 * Indexed directly by the tapped list position.
	 */
	public final String[] blogUrls = {
			"https://twitter.com/example_fed_app",
			"https://www.federation.example/",
			"https://www.youtube.com/user/ExampleFederation",
			"https://www.instagram.com/example_fed/",
			"https://blog.federation.example/ryuou/",
			"https://blog.federation.example/eiou/",
			"https://blog.federation.example/oui/",
			"https://blog.federation.example/ouza/",
			"https://blog.federation.example/kisei/",
			"https://blog.federation.example/kiou/",
			"https://blog.federation.example/ousho/",
			"https://blog.federation.example/shinjin/",
			"https://blog.federation.example/seiryu/",
			"https://blog.federation.example/hakurei/",
			"https://blog.federation.example/seirei/",
			"http://mynavi-open.jp/weblog/",
			"https://blog.federation.example/joryu_ouza/",
			"https://blog.federation.example/joryumeijin/",
			"https://blog.federation.example/joryuoui/",
			"https://blog.federation.example/kurashikitouka/"
	};

	/** 起動時に呼び出される */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w("AppLog","\n --- BlogMenuActivity onCreate");

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		} else {
			Log.e("AppLog", "*** actionBar = null");
		}

		int watched = FreeTrial.loadWatched(this);
		Log.d("AppLog","# watched="+watched);

		LayoutInflater linflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		rootLayout = (LinearLayout) linflater.inflate(R.layout.blog_menu, null, false);
		setContentView(rootLayout);

        setTitle(R.string.blog_menu_title);

		listView = (ListView)findViewById(R.id.listview);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// 言語を取得
		Locale loc = Locale.getDefault();
        language = loc.getLanguage();
        Log.d("AppLog","Language="+ language);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        int len;
        len = japaneseTitles.length;
        Log.d("AppLog", "kisenStr.length=" + len);
        // The loop bound comes from japaneseTitles alone, so englishTitles must be at least as
        // long for non-Japanese devices.
        for (int i = 0; i < len; i++) {
			if(language.equals("ja")){
				adapter.add(japaneseTitles[i]);
			} else{
				adapter.add(englishTitles[i]);
			}
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was filled in array order, so the list position maps straight to the
                // URL index.
                String url = blogUrls[position];
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			View view = getWindow().getDecorView();
			InsetsMarginListener cusListener = new InsetsMarginListener(this, 3);
			ViewCompat.setOnApplyWindowInsetsListener(view, cusListener);
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home arrow is handled, by closing the activity; every item is reported as
		// consumed.
		if (item.getItemId() == android.R.id.home) {
			// 戻るボタンの処理
			finish();
		}
        return true;
    }

    /** 破棄時に呼び出される */
	@Override
	public void onDestroy() {
		super.onDestroy();
        Log.d("AppLog","---onDestroy---");
	}
}
