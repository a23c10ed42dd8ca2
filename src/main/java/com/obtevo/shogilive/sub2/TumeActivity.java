/*
 * Lists entries read from the JSON file tume.dat and opens TumeArticleActivity for the tapped row.
 * onCreate compares the calendar date of the stored "TumeUpdate" time with today: on a different
 * day it calls updateFromServer, which starts a SyncTask and then reloads the list; on the same
 * day it only reloads from the file. onPause saves the scroll position in savedIndex and
 * savedOffset, and onResume reloads the list and restores it. The options menu offers an update, a
 * full update that clears the timestamp first, and a jump to GamesActivity3. listView must be
 * assigned in onCreate before loadList can run.
 */
package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.sync.SyncTask;

public class TumeActivity extends Activity implements View.OnClickListener
{
	public TumeActivity self;
	public int savedIndex;			// 一番上に見えている位置
	public int savedOffset;			// その行の上端オフセット
	
	public boolean pending=false;
	public ProgressDialog pdialog;

	
	/**
	 * Stored under "tume_max" after each successful load.
	 */
	public int tumeMax = 100;

	public ListView listView;

	public static final int NONE = 0;

	/**
	 * Starts the sync task, then parses whatever tume.dat holds at that moment. A result of 0
	 * records the current time in "TumeUpdate", so a later onCreate on the same day skips the
	 * update. A failure stores 0, which formats as a date around 1970 and never equals today, so
	 * the next onCreate updates again.
	 */
	public final void updateFromServer(){

		Log.d("K","-Update-");
		
		new SyncTask(this, 10).execute();
		try {
			int result = loadList();
			if (result==0) {
				Date date=new Date();
				long time = date.getTime();
				AppPrefs.putLongPref(getApplicationContext(), "TumeUpdate", time);	// 日時を保存
				AppPrefs.putLongPref(getApplicationContext(), "tume_max", tumeMax);	// データ数を保存
			} else {
				AppPrefs.putLongPref(getApplicationContext(), "TumeUpdate", 0);
			}
		} catch(Exception e) {
			androidx.activity.b_2.s(e, "httpTume.load ", "K");
		}
	}
	

	/**
	 * Parses tume.dat and installs a new BlogListAdapter with one StringPair3 per element of
	 * "data", built from Question.start_date (first 11 characters) and Question.title. Returns 0
	 * on success and -1 on JSONException. A start_date shorter than 11 characters throws
	 * StringIndexOutOfBoundsException, which leaves this method; every caller here wraps the call
	 * in catch (Exception).
	 */
	public final int loadList() {

		Log.d("K","-setList-");
		long a = System.currentTimeMillis();

		//	JSONデータ読み込み
			String path="tume.dat";
			String jsonData = AppPrefs.readFileOrNull(this, path);
	 	long b = System.currentTimeMillis();
	    	MiscUtils.appendLongAndLog(new StringBuilder("loadFile "), b-a, "ms", "K");
        
        String start_date ="";

        try {
        	JSONObject jsonObjectRoot  = new JSONObject(jsonData);		//　トプレベルのオブジェクト
        	// total, count and remain are only logged, but getInt throws if any of them is
        	// missing, so all three must be present for the list to load.
        	int total = jsonObjectRoot.getInt("total");					//　全件数
        	Log.d("K","total="+total);
   			int count = jsonObjectRoot.getInt("count");
			int remain = jsonObjectRoot.getInt("remain");
			Log.d("K","count="+count);
			Log.d("K","remain="+remain);
			JSONArray jsonArray = jsonObjectRoot.getJSONArray("data");	// データの配列
			// The row count comes from the length of the "data" array, not from the "count" field.
			int count2 = jsonArray.length();
			Log.d("K","count2="+count2);

        	// 各次レベルのオブジェクト
			JSONObject[] jsonObject= new JSONObject[count2];
			List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();		// HashMapのListviewの場合。ListViewのデータ格納
			List<StringPair3> items2 = new ArrayList<StringPair3>();		// customAdapterのListviewの場合。ListViewのデータ格納
        	for (int i=0; i<count2; i++){
				jsonObject[i] = jsonArray.getJSONObject(i);
				JSONObject jsonObject2 = jsonObject[i].getJSONObject("Question");
				
				String s = jsonObject2.getString("title");
				start_date = jsonObject2.getString("start_date");
				start_date = start_date.substring(0, 11);	// 日付の部分をとりだし
				String topic1 = start_date;

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("top", topic1);
				map.put("title", s);
   				items.add(map);
				
				StringPair3  items3 = new StringPair3(topic1, s);
				items2.add(items3);
        	}
			BlogListAdapter adapter = new BlogListAdapter(this, (ArrayList) items2);
			listView.setAdapter(adapter);

	    	long c = System.currentTimeMillis();
	    	Log.d("K", "setList "+(c-a)+"ms");
	    	
            return (0);
		} catch (JSONException e) {
	        	Log.d("K","*JSONException "+e);
		}
        return (-1);
	}


	@Override
	public final void onCreate(Bundle savedInstanceState) { 
		
		Log.d("K","\n-TumeActivity-");
		super.onCreate(savedInstanceState); 
    
	    // requestWindowFeature has to come before setContentView on the next line, or the
	    // framework throws.
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);	// circle	クルクルプログレスバー表示を有効化
	    setContentView(R.layout.blog2);
        
		listView = findViewById(R.id.listview);
		
	    // Kept so the item-click lambda can start the article screen and use it as the Context.
	    self = this;
		
	    TextView title = findViewById(R.id.title_dashboard); title.setText(R.string.tume_title);
	    	
	    	// 記録されている最新日時（ミリ秒）
	        long t1 = AppPrefs.getLongPref(getApplicationContext(), "TumeUpdate", 0);
	    	Log.d("K","Update="+t1);

	        Date DateFile = new Date(t1);		// 記録された日時
	        
	        // Locale.JAPAN only sets the formatting symbols; both dates are formatted in the
	        // device's default time zone.
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
	        String StrDateFile = sdf.format(DateFile);
	    	Log.d("K","DateFile="+StrDateFile);
	        
	        // 2.日付まで
	        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
	        String strDateFile = sdf2.format(DateFile);
	        
	        Date currentDate = new Date();		// 現在の日時情報で初期化
	        String StrToday = sdf2.format(currentDate);
	        
	        Log.d("K","DateFile="+strDateFile);
	        Log.d("K","Now="+StrToday);

	        // Only the yyyy/MM/dd parts are compared, so the update runs on the first open of each
	        // calendar day. For example, a save at 23:59 followed by an open at 00:01 the next day
	        // gives different strings and triggers an update.
	        if (!strDateFile.equals(StrToday)) {
	        	Log.d("K","* not same day");
	        		// 日付が違うとき
	        	updateFromServer();
	        	
	        } else {
	        	// 日付が同じとき
	        	Log.d("K","* same day");
				try {
					loadList();
				} catch (Exception e) {
					androidx.activity.b_2.s(e, "load ", "K");
				}  // try
			}  // if

	    // The tapped position is sent as "position_call", and TumeArticleActivity uses it as an
	    // index into the same "data" array, so row order has to match array order.
	    listView.setOnItemClickListener((parent, view, position, id) -> {
		  int pos = listView.getFirstVisiblePosition(); 

		  int index = position;//position は全体の位置
			
		  // Activityを起動する
		  Intent intent2 = new Intent(self, TumeArticleActivity.class);
		  intent2.putExtra("position_call", index);
		  // With CLEAR_TOP plus SINGLE_TOP, a running instance of the article screen is brought
		  // forward with the activities above it cleared, instead of a second one being stacked.
		  intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		  self.startActivity(intent2);

		});

	}


	@Override
	public final void onClick(View v) {  }
	
	
    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
	    Log.d("K","onCreateOptionsMenu");
		
		// Item IDs 1 to 3 are the values matched in onOptionsItemSelected.
		menu.add(0, 1, 0, R.string.menu_update).setIcon(R.drawable.ic_menu_refresh);
		menu.add(0, 2, 0, R.string.menu_update_complate).setIcon(R.drawable.ic_menu_refresh);
		menu.add(0, 3, 0, R.string.menu_top).setIcon(R.drawable.ic_menu_home);

        return true;
    }
	

    @Override
    public final boolean onOptionsItemSelected(final MenuItem menuItem) {
        final int id = menuItem.getItemId();
        if (id == 1) {
            updateFromServer();
			return true;
        } else if (id == 2) {
            // Item 2 differs from item 1 only by resetting "TumeUpdate" to 0 before the same
            // update call.
            AppPrefs.putLongPref(getApplicationContext(), "TumeUpdate", 0);
            updateFromServer();
			return true;
        } else if (id == 3) {
			Intent intent3 = new Intent(this, GamesActivity3.class);
			// Returns to GamesActivity3, clearing any activities above an existing instance of it.
			intent3.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );
			startActivity(intent3);
        } else {
            return true;
        }
		return true;
    }

	
	 /** アクティビティ一時停止処理 */
    @Override
    public final void onPause() {

        super.onPause();

        try {
            if (listView != null) {
                // savedIndex is stored before getChildAt(0) is read. With an empty list that call
                // yields null and the exception is caught, so savedOffset keeps its previous
                // value.
                int index = listView.getFirstVisiblePosition();
                savedIndex = index;
                // Pixel top of the first visible row, negative when that row is partly scrolled
                // off; setSelectionFromTop uses it to restore the exact spot.
                int y = listView.getChildAt(0).getTop();
                savedOffset = y;
            }
        } catch (Exception e) {
            androidx.activity.b_2.s(e, "listView", "K");		// NPE回避
        }
    }
    
    
    /** アクティビティ再開処理 */
    @Override
    public final void onResume() {

        super.onResume();
	    Log.d("K", " onResume---");

		try {
			// Also runs right after onCreate, so the file is parsed a second time on first open.
			loadList();
		} catch (Exception e) {
			androidx.activity.b_2.s(e, "setList ", "K");
		}

		try {
			// Must follow loadList, because setting a new adapter moves the list back to the top.
			listView.setSelectionFromTop(savedIndex, savedOffset);
		} catch (Exception e) {
			androidx.activity.b_2.s(e, "listView", "K");		// NPE回避
		}
    }
    
}
