/*
 * Lets the user pick one date, or clear it, and returns it as yyyymmdd text under "ResultValue".
 * onCreate decodes an incoming "start" value into the DatePicker and picks the start or end title.
 * onClick encodes the picker back into an integer or returns "0" for no date.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import androidx.activity.b_2;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import androidx.core.view.ViewCompat;

import java.util.Locale;

public class SearchDateActivity extends AppCompatActivity implements View.OnClickListener
{
	// 数値初期値
	public static final int NO_VALUE = 0;

	public LinearLayout	rootLayout;

	public String			language;

	public DatePicker		datePicker;

	public Button			setButton;

	public Button			noButton;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d("ShogiApp", "\n SearchDateActivity onCreate");

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		else
		{
			Log.e("ShogiApp", "*** actionBar = null");
		}
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootLayout = (LinearLayout)inflater.inflate(R.layout.search_date ,null,false);
		setContentView(rootLayout);

		setResult(RESULT_CANCELED);

		// 無料体験フラグ読み込み
		int tmpWatched = FreeTrial.loadWatched(this);
		Log.d("ShogiApp", "## watched=" + tmpWatched);

		datePicker = (DatePicker)findViewById(R.id.datePicker);

		setButton = (Button)findViewById(R.id.button_set);
		setButton.setOnClickListener(this);

		noButton  = (Button)findViewById(R.id.button_no);
		noButton.setOnClickListener(this);

		Locale locale = Locale.getDefault();
		language = locale.getLanguage();
		Log.d("ShogiApp", "Language="+language);

		Intent intent  = getIntent();
		String startStr  = intent.getStringExtra("start");
		// Integer.parseInt throws on non-numeric text. A missing extra falls back to NO_VALUE.
		int start = (startStr != null) ?
				Integer.parseInt(startStr) :
				NO_VALUE;

		b_2.t("start=", start, "ShogiApp");
		// A value of 0 leaves the picker on its own default date. Otherwise 20240315 splits into
		// year 2024, tmp 315, month 3 and day 15.
		if (start != NO_VALUE)
		{
			int year  =       start / 10000;
			int tmp   =       start % 10000;
			int month =       tmp   /   100;
			int day   =       tmp   %   100;
			// DatePicker months count from 0, so month 3 is passed as 2.
			datePicker.updateDate(year, month-1, day);
		}

		String startFlg  = intent.getStringExtra("start_flg");
		// Only the presence of start_flg matters, not its value.
		if (startFlg != null)
		{
			setTitle(R.string.search_date_start_title);
		}
		else
		{
			setTitle(getString(R.string.search_date_end_title));
		}

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
        {
            View                decor  = getWindow().getDecorView();
            InsetsMarginListener marker = new InsetsMarginListener(this, 27);
            ViewCompat.setOnApplyWindowInsetsListener(decor, marker);
        }
	}
	//-----------------------------------//
	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		Log.d("ShogiApp",  "### onOptionsItemSelected  ");

		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
		}

		return true;
	}
	//=====================================================================//
	@Override
	public final void onClick(View onClickView)
	{
		if (onClickView == setButton)
		{
			// Reverses the decoding in onCreate, e.g. 2024, month index 2 and day 15 give
			// 2024*10000 + 3*100 + 15 = 20240315.
			int date  = datePicker.getYear() *    10000
					  + (datePicker.getMonth() + 1)*      100
					  + datePicker.getDayOfMonth();

			String dateStr = ""+ date;
			Log.d("ShogiApp", "date="+dateStr);

			Intent intent = new Intent();
			intent.putExtra("ResultValue" , dateStr);
			setResult(RESULT_OK, intent);
			finish();
		}
		if (onClickView == noButton)
		{
			Intent intent = new Intent();
			// "0" is still sent with RESULT_OK so the caller clears the date instead of ignoring
			// the answer.
			intent.putExtra("ResultValue","0");
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
