/*
 * Lets the user build a game search from several conditions, each chosen on its own picker screen
 * and shown back here, then returns them all to the caller. Each moveX handler starts a picker
 * with startActivityForResult under its own request code: 0 and 1 for the players, 2 for the
 * kisen, 3 and 4 for the start and end dates, 5 for the senkei. onActivityResult stores each
 * answer in searchParams and relabels the matching view. The done button copies searchParams and
 * the sengo switch into the result Intent. Every other exit leaves RESULT_CANCELED.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.b_2;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import androidx.core.view.ViewCompat;

import java.util.Locale;

public class SearchActivity2 extends AppCompatActivity implements View.OnClickListener
{
	/**
	 * Views start gray and turn blue once their condition holds a real value; onActivityResult
	 * sets them back to gray when "not set" comes back.
	 */
	public static final int COLOR_GRAY = Color.rgb(85, 85, 85);

	public static final int COLOR_BLUE = Color.rgb(34,  34,170);

	public LinearLayout	rootLayout;

	public String			language;

	public TextView		kisenView;

	public TextView		player1View;

	public TextView		player2View;

	public TextView		startDateView;

	public TextView		endDateView;

	public TextView	senkeiView;

	public TextView player1TitleView;

	public TextView player2TitleView;

	public Button  doneButton;

	/**
	 * Mirrors the sengo switch through its listener and is sent unchanged as the "sengo" extra on
	 * done.
	 */
	public boolean sengo;

	/**
	 * Set only when the launching Intent carries the extra "meijin" with the value "meijin". It
	 * chooses the meijin kisen picker and is passed on to both player pickers.
	 */
	public boolean meijin;

	/**
	 * Holds every chosen condition: title is the kisen, level the year, url player 1, description
	 * player 2, imageUrl the senkei, and startDate/endDate the dates as yyyymmdd.
	 */
	public final ListItemData searchParams = new ListItemData();

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d("ShogiApp", "SearchActivity2 onCreate");

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		else
		{
			Log.e("ShogiApp", "*** actionBar = null");
		}
		// 無料体験フラグ読み込み
		int tmpWatched = FreeTrial.loadWatched(this);
		b_2.t("### watched=", tmpWatched, "ShogiApp");

		// Reset on each creation, so it holds false until the switch is toggled.
		sengo = false;

		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootLayout = (LinearLayout)inflater.inflate(R.layout.search2_screen ,null,false);
		setContentView(rootLayout);

		Intent intent = getIntent();
		if (intent != null)
		{
			String call = intent.getStringExtra("meijin");

			if ((call != null) && call.equals("meijin"))
			{
				meijin = true;
			}
			b_2.u("### call meijin=", call, "ShogiApp");
		}
		setTitle(R.string.search_title);
		// Set before any user action, so finishing through the home button or back yields a
		// cancel, not a half-built search.
		setResult(RESULT_CANCELED);

		Locale locale = Locale.getDefault();
		language = locale.getLanguage();

		kisenView    = (TextView)findViewById(R.id.textViewKisen);
		player1View  = (TextView)findViewById(R.id.textViewPlayer1);
		player2View  = (TextView)findViewById(R.id.textViewPlayer2);
		startDateView= (TextView)findViewById(R.id.textViewStart);
		endDateView  = (TextView)findViewById(R.id.textViewEnd);
		senkeiView   = (TextView)findViewById(R.id.textViewSenkei);

		// Every condition starts unset, so every value view starts gray.
		kisenView  .setTextColor(COLOR_GRAY);
		player1View.setTextColor(COLOR_GRAY);
		player2View.setTextColor(COLOR_GRAY);
		startDateView.setTextColor(COLOR_GRAY);
		endDateView  .setTextColor(COLOR_GRAY);
		senkeiView  .setTextColor(COLOR_GRAY);

		doneButton = (Button)findViewById(R.id.button_done);
		doneButton.setOnClickListener(this);

        player1TitleView = findViewById(R.id.textviewP1title);
        player2TitleView = findViewById(R.id.textviewP2title);

        Switch         sengoSwitch  = (Switch)findViewById(R.id.switch_sengo);
        // The lambda only stores the new checked state; nothing reads it until the done button is
        // pressed.
        sengoSwitch.setOnCheckedChangeListener((v, tf) -> sengo = tf);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
        {
            View                decor  = getWindow().getDecorView();
            InsetsMarginListener marker = new InsetsMarginListener(this, 26);
            ViewCompat.setOnApplyWindowInsetsListener(decor, marker);
        }
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		Log.d("ShogiApp", "SearchActivity2 onPause ---");

	}
	@Override
	public final void onResume()
	{
		super.onResume();
		Log.d("ShogiApp", "SearchActivity2 onResume ---");
	}

	//-----------------------------------//
	public void moveSenkei(View v){
		Log.d("ShogiApp", "moveSenkei");

		// The current senkei is passed so the picker can show it; the answer comes back under
		// request code 5.
		Intent it = new Intent(this,SearchSenkeiActivity.class);
		it.putExtra("senkei",searchParams.imageUrl);
		startActivityForResult(it,5);
	}
	//-----------------------------------//
	public void moveDateStart(View v){
		Log.d("ShogiApp", "moveDateStart");

		Intent it = new Intent(this,SearchDateActivity.class);
		// The stored long goes out as text, so an unset date becomes "0", which the date screen
		// treats as no value. The start_flg extra only selects the start title there.
		it.putExtra("start",""+searchParams.startDate);
		Log.d("ShogiApp", "start="+searchParams.startDate);
		it.putExtra("start_flg","1");
		startActivityForResult(it,3);
	}
	//-----------------------------------//
	public void moveDateEnd(View v){
		Log.d("ShogiApp", "moveDateEnd");

		Intent it = new Intent(this,SearchDateActivity.class);
		// No start_flg is sent, so the same date screen shows its end-date title; the answer comes
		// back under code 4.
		it.putExtra("start",""+searchParams.endDate);
		Log.d("ShogiApp", "start="+searchParams.endDate);
		startActivityForResult(it,4);
	}
	//-----------------------------------//
	public void moveKisen(View v){
		Log.d("ShogiApp", "moveKisen");

		// Both branches reply under request code 2, so onActivityResult handles them in one block.
		// Only the meijin picker receives the current year.
		if (meijin)
		{
			Intent it = new Intent(this,SearchMeijinKisenActivity.class);
			it.putExtra("kisen",searchParams.title);
			it.putExtra("year", searchParams.level);
			startActivityForResult(it,2);
		}
		else
		{
			Intent it = new Intent(this,SearchKisenActivity.class);
			it.putExtra("kisen",searchParams.title);
			startActivityForResult(it,2);
		}
	}
	//-----------------------------------//
	public void movePlayer1(View v){
		Log.d("ShogiApp", "movePlayer1");

		Intent it = new Intent(this,SearchPlayerActivity2.class);
		// Concatenation turns a null player into the literal text "null" before it is sent.
		it.putExtra("player",""+searchParams.url);
		if (meijin)
		{
			it.putExtra("meijin", "meijin");
		}
		startActivityForResult(it,0);
	}
	//-----------------------------------//
	public void movePlayer2(View v){
		Log.d("ShogiApp", "movePlayer2");

		Intent it = new Intent(this,SearchPlayerActivity2.class);
		it.putExtra("player",""+searchParams.description);
		if (meijin)
		{
			it.putExtra("meijin", "meijin");
		}
		startActivityForResult(it,1);
	}
	//-----------------------------------//
	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		Log.d("ShogiApp",  "### onOptionsItemSelected  ");

		// Only home does anything. True is returned for every item, so no item falls through to
		// the default handling.
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
		}

		return true;
	}
	//-----------------------------------//
	@Override
	public final void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		String notSet = getString(R.string.search_not_set);
		boolean condition;
		int year;
		int month;
		int day;
		int tmp;
		long date;
		String dateStr;
		Bundle bundle;
		String retKisen;
		String retSenkei;
		String retDate;
		String retPlayer;
		// Each block checks both the request code and RESULT_OK, so a cancelled picker leaves its
		// condition unchanged.
		if ((requestCode == 2) && (resultCode == RESULT_OK))
		{
			bundle  = data.getExtras();
			if (bundle != null)
			{
				retKisen  = bundle.getString("ResultValue");
				b_2.u("onActivityResult  kisen=", retKisen, "ShogiApp");
				searchParams.title = retKisen;
				// Bundle.getInt gives 0 when no "year" is present, and the non-meijin kisen picker
				// sends none. Picking there therefore clears any earlier year.
				year = bundle.getInt("year");
				b_2.t("onActivityResult  year=", year, "ShogiApp");
				searchParams.level = year;
				if (year == 0)
				{
					kisenView.setText(retKisen);
				}
				else
				{
					// Turns the year into a term number, e.g. 2024 - 1941 = 83, shown as 第83期 with
					// the kisen name appended unless it is the not-set text.
					int period = year - 1941;
					if ((retKisen != null) && !retKisen.equals(notSet))
					{
						kisenView.setText("第"+period+"期"+retKisen);
					}
					else
					{
						kisenView.setText("第"+period+"期");
					}
				}
				// Blue when a real kisen was chosen, or when only a year was set; a null name
				// stays gray even with a year.
				condition = (retKisen != null) && (!retKisen.equals(notSet) || (year != 0));
				kisenView.setTextColor(condition?COLOR_BLUE:COLOR_GRAY);
			}
		}
		if ((requestCode == 5) && (resultCode == RESULT_OK))
		{
			bundle  = data.getExtras();
			if (bundle != null)
			{
				retSenkei  = bundle.getString("ResultValue");
				b_2.u("onActivityResult  senkei=", retSenkei, "ShogiApp");
				searchParams.imageUrl = retSenkei;
				senkeiView.setText(retSenkei);
				condition = (retSenkei != null) && !retSenkei.equals(notSet);
				senkeiView.setTextColor(condition?COLOR_BLUE:COLOR_GRAY);
			}
		}
		if ((requestCode == 3) && (resultCode == RESULT_OK))
		{
			bundle  = data.getExtras();
			if (bundle != null)
			{
				retDate  = bundle.getString("ResultValue");
				Log.d("ShogiApp", "onActivityResult  date="+retDate);
				// Long.parseLong throws on a null or non-numeric string. The date screen sends
				// only yyyymmdd digits or "0".
				searchParams.startDate = date = Long.parseLong(retDate);
				// Splits yyyymmdd arithmetically, e.g. 20240315 gives tmp 315, month 3, day 15,
				// and the text "2024/3/15".
				tmp   = (int)(date % 10000);
				month =       tmp / 100;
				day   =       tmp % 100;
				dateStr = date / 10000+"/"+month+"/"+day;
				// 0 is the date screen's "no date" answer, so the split text is replaced by the
				// not-set label.
				if (date == 0)
				{
					dateStr = notSet;
					startDateView.setTextColor(COLOR_GRAY);
				}
				else
				{
					startDateView.setTextColor(COLOR_BLUE);
				}
				startDateView.setText(dateStr);
			}
		}
		if ((requestCode == 4) && (resultCode == RESULT_OK))
		{
			bundle  = data.getExtras();
			if (bundle != null)
			{
				retDate  = bundle.getString("ResultValue");
				Log.d("ShogiApp", "onActivityResult  date="+retDate);
				searchParams.endDate = date = Long.parseLong(retDate);
				tmp   = (int)(date % 10000);
				month =       tmp / 100;
				day   =       tmp % 100;
				dateStr = date / 10000+"/"+month+"/"+day;
				if (date == 0)
				{
					dateStr = notSet;
					endDateView.setTextColor(COLOR_GRAY);
				}
				else
				{
					endDateView.setTextColor(COLOR_BLUE);
				}
				endDateView.setText(dateStr);
			}
		}
		if ((requestCode == 0) && (resultCode == RESULT_OK))
		{
			bundle  = data.getExtras();
			if (bundle != null)
			{
				retPlayer  = bundle.getString("ResultValue");
				b_2.u("onActivityResult  retPlayer=", retPlayer, "ShogiApp");
				searchParams.url = retPlayer;
				// Only the displayed text is romanized; searchParams keeps the name exactly as
				// returned.
				if (!AppPrefs.romanizeNames)
					player1View.setText(retPlayer);
				else
					player1View.setText(AppPrefs.romanizeName(retPlayer));
				condition = (retPlayer != null) && !retPlayer.equals(notSet);
				player1View.setTextColor(condition?COLOR_BLUE:COLOR_GRAY);
			}
		}
		if ((requestCode == 1) && (resultCode == RESULT_OK))
		{
			bundle  = data.getExtras();
			if (bundle != null)
			{
				retPlayer  = bundle.getString("ResultValue");
				b_2.u("onActivityResult  retPlayer=", retPlayer, "ShogiApp");
				searchParams.description = retPlayer;
				if (!AppPrefs.romanizeNames)
					player2View.setText(retPlayer);
				else
					player2View.setText(AppPrefs.romanizeName(retPlayer));
				condition = (retPlayer != null) && !retPlayer.equals(notSet);
				player2View.setTextColor(condition?COLOR_BLUE:COLOR_GRAY);
			}
		}
	}
	//=====================================================================//
	@Override
	public final void onClick(View onClickView)
	{
		// Sends every condition, set or not, under fixed extra names, then finishes with
		// RESULT_OK.
		if (onClickView == doneButton)
		{
			Intent intent = new Intent();
			intent.putExtra("Kisen"   , searchParams.title);
			intent.putExtra("year"    , searchParams.level);
			intent.putExtra("Player1" , searchParams.url);
			intent.putExtra("Player2" , searchParams.description);
			// Dates go out as yyyymmdd text, with "0" meaning unset; year goes out as an int.
			intent.putExtra("Start"   , ""+searchParams.startDate);
			intent.putExtra("End"     , ""+searchParams.endDate);
			intent.putExtra("Senkei"  , searchParams.imageUrl);
			intent.putExtra("sengo"   , sengo);
			MiscUtils.appendBoolAndLog(new StringBuilder("  sengo="), sengo, "ShogiApp");
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
