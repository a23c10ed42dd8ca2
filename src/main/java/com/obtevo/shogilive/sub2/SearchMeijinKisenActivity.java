/*
 * Lets the user pick a tournament category and a season from two single-choice lists, preselecting
 * rows from the "kisen" and "year" intent extras. Category labels follow the device language, but
 * matching and the returned value always use the Japanese names, so both name arrays share one
 * index. The season list has an unspecified row followed by seasons from the current season year
 * down to 2005. The result stays RESULT_CANCELED unless the set menu item is chosen, which returns
 * "ResultValue" and "year". Row clicks go to SearchItemClickListener with 0 for the category list
 * and 1 for the season list.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SearchMeijinKisenActivity extends AppCompatActivity {

    public LinearLayout rootLayout;
    public ListView list, list2;

    public int year;
    public String language;

    public static final int DEFAULT_INDEX = 0;

    /**
     * Index into kisenNamesJa of the checked category; DEFAULT_INDEX (0) is the unspecified row
     * and makes the set action return the search_not_set string instead of a name.
     */
    public int kisenIndex = DEFAULT_INDEX;

    /**
     * Row order and length must match kisenNamesEn: onCreate reads kisenNamesEn[i] for each i up
     * to kisenNamesJa.length, so a shorter English array throws for non-Japanese locales.
     */
    public final String[] kisenNamesJa = {
            "指定なし",
            "名人戦",
            "順位戦",
            "順位戦Ａ級",
            "順位戦Ｂ級１組",
            "順位戦Ｂ級２組",
            "順位戦Ｃ級１組",
            "順位戦Ｃ級２組",
    };

    public final String[] kisenNamesEn = {
            "Unspecified",
            "Meijinsen",
            "Jyunisen",
            "Jyunisen Ａ Class",
            "Jyunisen Ｂ Class １",
            "Jyunisen Ｂ Class ２",
            "Jyunisen Ｃ Class １",
            "Jyunisen Ｃ Class ２",
    };

//********************************************************************************************************************************
//	シーズンの開始年

    public static int getSeasonYear() {

        // Calendar.MONTH is zero-based, hence the +1 below.
        Date date = new Date();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;

        // January to April belong to the previous season, e.g. March 2024 gives month 3 and
        // returns 2023, while May 2024 returns 2024.
        if (month <= 4) {
            year--;
        }

        return year;
    }

//*****************************************************************************************************************
// 	読み込み時の処理

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("Kakinoki", "\n SearchMeijinKisenActivity onCreate");

        // Window features must be requested before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_PROGRESS);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootLayout = (LinearLayout) inflater.inflate(R.layout.search_kisen_meijin, null, false);
        setContentView(rootLayout);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            Log.e("Kakinoki", "*** actionBar = null");
        }

        setTitle(R.string.search_kisen_title);

        Log.d("Kakinoki", "## watched=" + FreeTrial.loadWatched(this));

        list = (ListView) findViewById(R.id.listview);
        list.setItemsCanFocus(false);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        list2 = (ListView) findViewById(R.id.listview2);
        list2.setItemsCanFocus(false);
        list2.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        Locale locale = Locale.getDefault();
        language = locale.getLanguage();   // 日本語環境の場合には「ja」が返される
        Log.d("Kakinoki", "Language=" + language);

        // Back or up navigation then reports cancelled; only the set menu item overrides this with
        // RESULT_OK.
        setResult(RESULT_CANCELED);

        String str;

        Intent intent = getIntent();
        String kisenStr = intent.getStringExtra("kisen");
        Log.d("Kakinoki", "kisen=" + kisenStr);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.checked_textview_list_item);

        Log.d("Kakinoki", "kisenStr.length=" + kisenNamesJa.length);

        for (int i = 0; i < kisenNamesJa.length; i++) {

            if (language.equals("ja")) {
                str = kisenNamesJa[i];
            } else {
                str = kisenNamesEn[i];
            }

            adapter.add(str);
        }
        list.setAdapter(adapter);

        Log.d("Kakinoki", " getPosition ");
        int position = 0;
        // The extra is compared with the Japanese names even in English, so callers must pass the
        // Japanese form; null or an unknown name keeps row 0, the unspecified row.
        if (kisenStr != null) {
            for (int i = 0; i < kisenNamesJa.length; i++) {

                if (kisenStr.equals(kisenNamesJa[i])) {

                    position = i;
                    break;
                }
            }
        }

        Log.d("Kakinoki", "position=" + position);

        list.setItemChecked(position, true);
        // Keeps kisenIndex in step with the preselected row so the set action works without a
        // click.
        kisenIndex = position;
        list.setOnItemClickListener(new SearchItemClickListener(this, 0));

//--------------------------------------------------------

        year = intent.getIntExtra("year", 0);
        Log.d("Kakinoki", "year=" + year);

        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this, R.layout.checked_textview_list_item);

        int season2 = getSeasonYear();
        if (language.equals("ja")) {
            adapter2.add("指定なし");
        } else {
            adapter2.add("Unspecified");
        }

        int period2;
        // Adds one row per season from the current season year down to 2005; the term number is
        // season minus 1941, e.g. 2024 gives 第83期（2024年度）, and 2005 gives 64.
        while (season2 >= 2005) {
            period2 = season2 - 1941;

            if (language.equals("ja")) {

                str = "第" + period2 + "期（" + season2 + "年度）";

            } else {
                 // The English label always uses the "th" suffix, e.g. "83th（2024）".
                 str = period2 + "th（" + season2 + "）";
            }

            adapter2.add(str);

            season2--;
        }
        list2.setAdapter(adapter2);

        Log.d("Kakinoki", " getPosition2 ");
        int position2 = 0;
        // Row for a season is firstSeason - season + 1 because row 0 is unspecified, e.g. first
        // season 2024 and year 2022 give row 3; a year of 0 or outside 2005..first season keeps
        // row 0.
        if (year != 0) {
            int firstSeason = getSeasonYear();
            int season = firstSeason;
            while (season >= 2005) {

                if (season == year) {

                    // 先頭は「指定なし」なので 1 から
                    position2 = firstSeason - season + 1;
                    break;
                }
                season--;
            }
        }

        Log.d("Kakinoki", "position2=" + position2);

        list2.setItemChecked(position2, true);
        list2.setOnItemClickListener(new SearchItemClickListener(this, 1));

        // Android 15 以上の場合
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {

            // EdgeToEdge 導入
            View decorView = getWindow().getDecorView();
            // The insets listener is installed only on API 35 and later.
            ViewCompat.setOnApplyWindowInsetsListener(decorView, new InsetsMarginListener(this, 29));
        }
    }

//*****************************************************************************************************************
// 　オプションメニュー作成時の処理

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        Log.d("Kakinoki", "onCreateOptionsMenu");

        //---------------

        MenuInflater inflater = getMenuInflater();
        // Supplies menu_set, the item that returns the selection.
        inflater.inflate(R.menu.menu_meijin_kisen, menu);

        return super.onCreateOptionsMenu(menu);
    }

//********************************************************************************************************************************
// 	オプションメニューのメニュー項目選択時の処理

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        Intent intent;

        if (item.getItemId() ==  android.R.id.home) {
            finish();
        }

        //-----------------------

        if (itemId ==  R.id.menu_set) {

            String kisen;

            // Row 0 is mapped to the search_not_set string rather than kisenNamesJa[0], so the
            // caller gets that resource text for "no filter".
            if (kisenIndex == DEFAULT_INDEX) {

                kisen = getString(R.string.search_not_set);

            } else {
                kisen = kisenNamesJa[kisenIndex];
            }

            intent = new Intent();
            intent.putExtra("ResultValue", kisen);
            intent.putExtra("year", year);

            // Sent only on this path, replacing the RESULT_CANCELED set in onCreate.
            setResult(RESULT_OK, intent);

            finish();
        }

        //-----------------------

        return true;
    }

}
