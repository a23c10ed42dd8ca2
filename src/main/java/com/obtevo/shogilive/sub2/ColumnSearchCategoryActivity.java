/*
 * Lets the user pick one column category from a single-choice list and returns it to the caller.
 * Categories come from the column_category file, and the list shows a not-set row first. The row
 * matching the incoming category extra is checked, and a tap returns that row's text as
 * ResultValue with RESULT_OK.
 */
package com.obtevo.shogilive.sub2;

import android.content.Intent;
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

import androidx.activity.b_2;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import java.util.Locale;

public class ColumnSearchCategoryActivity extends AppCompatActivity {

	private final static String TAG = "Kakinoki";
	public LinearLayout rootLayout;

	public ListView categoryList;
	public String[] categories; 
	public int categoryCount=0;
	public static final int DEFAULT_POSITION=0;


	/**
	 * Reads non-empty lines not starting with # into categories, keeping at most 50 and dropping
	 * the rest. The array and count are reset before reading, so a failed read leaves no stale
	 * entries.
	 */
	public final void loadCategories() {
		Log.d(TAG,"\n ---load ");  
		String str = AppPrefs.readFileOrNull(getApplicationContext(),"column_category");
		Log.d(TAG,"load str="+str);      
		String[] lines;  
		int n,i,line0;    
		categories=new String[50];
		categoryCount=0; 
		try {
			lines=str.split("\n");
			n=lines.length;
			Log.d(TAG,"lines.length="+n);    
			for (i=0;i<n;i++) {
				if (lines[i]==null) {
					break;
				}
				line0=lines[i].length();
				if(line0>0)if (!lines[i].startsWith("#")) {
					if (categoryCount>=categories.length) break;
					categories[categoryCount++]=lines[i];
				} 
			}
			Log.d(TAG,"category_n="+categoryCount);
		}catch (NumberFormatException e){
			Log.d(TAG,e.getMessage());
		}    		
	}


	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "\n ----ColumnSearchCategoryActivity onCreate");   

		ActionBar actionBar=getSupportActionBar();
		if (actionBar!=null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}else {
			Log.e(TAG, "*** actionBar = null");
		}

		LayoutInflater layoutInflater =(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		rootLayout=(LinearLayout)layoutInflater.inflate(R.layout.search_player,null,false);
		setContentView(rootLayout);
		setTitle(R.string.column_search_category_title);
		int watched=FreeTrial.loadWatched(this);
		Log.d(TAG,"### watched="+watched);


		categoryList=(ListView)findViewById(R.id.listview);
		categoryList.setItemsCanFocus(false);
		categoryList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);


		Locale.getDefault().getLanguage();
		// The result stays cancelled unless a row is tapped.
		setResult(RESULT_CANCELED);



		String str;        
		str=getIntent().getStringExtra("category");
		Log.d(TAG,"category="+str);

		try {
			loadCategories();
		}catch(Exception e) {
			Log.d(TAG,e.getMessage());
		}


		int i;
		final ArrayAdapter<String> adapter;
		adapter=new ArrayAdapter<String>(this,R.layout.checked_textview_list_item);
		// Row 0 is the not-set label, so category i sits at row i+1.
		adapter.add(getString(R.string.search_not_set));

		Log.w(TAG,"category_n="+categoryCount);
		for (i=0;i<categoryCount;i++) {
			adapter.add(categories[i]);
		}
		categoryList.setAdapter(adapter);
		Log.d(TAG," getPosition ");
		int position=DEFAULT_POSITION;
		// Checks the row whose text equals the incoming category; e.g. text equal to categories[2]
		// checks row 3, and an unknown or missing value leaves row 0 checked.
		if (str!=null) {
			for (i=0;i<categoryCount;i++) {
				if (str.equals(categories[i])) {
					position=i+1; 
					break;
				}
			}
		}

		// 一つもヒットしないとpositionは０のまま。
		b_2.t("position=",position,TAG);

		categoryList.setItemChecked(position,true);				

		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override  
			public void onItemClick(AdapterView<?> parent, View view,int position, long id){
				String str;
				Intent intent;
				Log.d(TAG,"### click position="+position+" id="+id);
				// 項目のテキストを取得    
				str=adapter.getItem(position);
				Log.d(TAG,"name="+str);
				intent=new Intent();
				intent.putExtra("ResultValue",str);
				setResult(RESULT_OK,intent);
				finish();            
			}
		});



		// Android 15以上では装飾ビューにインセットのリスナーを設定する
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) { // Android 15以上
			View root = getWindow().getDecorView();
			ViewCompat.setOnApplyWindowInsetsListener(root, new InsetsMarginListener(this, 10));
		}

	}



	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "### onOptionsItemSelected  ");
		int id=item.getItemId();

		if (id == android.R.id.home) {
			finish();
		}
		return true;     
	}


}
