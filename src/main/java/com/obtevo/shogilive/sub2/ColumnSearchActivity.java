/*
 * Collects a column search filter made of a category and a writer. Each choice is made in a
 * sub-activity started for a result. The returned text is kept in the data object and shown gray
 * when it equals the not-set label, blue otherwise, and the done button hands both values back to
 * the caller.
 */
package com.obtevo.shogilive.sub2;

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
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import java.util.Locale;

public class ColumnSearchActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Gray marks an unset field, blue a chosen one.
	 */
	public static final int COLOR_GRAY=Color.rgb(85,85,85);
	public static final int COLOR_BLUE=Color.rgb(34,34,170);
	public TextView categoryText;
	public TextView writerText;
	public LinearLayout rootLayout;
	public Button doneButton;

	public String language;
	//  項目
	public final YoutubeInitListener data=new YoutubeInitListener();


	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("K", "--- ColumnSearchActivity onCreate");

		ActionBar actionBar=getSupportActionBar();
		if (actionBar!=null) {
			actionBar.setDisplayHomeAsUpEnabled(true);            
		}else {
			Log.e("K", "*** actionBar = null");
		}

		LayoutInflater layoutInflater =(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		rootLayout=(LinearLayout)layoutInflater.inflate(R.layout.column_search,null,false);
		setContentView(rootLayout);
		setTitle(R.string.column_search_title);
		// The result stays cancelled when the user leaves by back or up; only the done button sets
		// RESULT_OK.
		setResult(RESULT_CANCELED);
		int watched=FreeTrial.loadWatched(this);
		Log.d("K","### watched="+watched);

		language=Locale.getDefault().getLanguage();
		Log.d("K","Language="+language);

		categoryText=(TextView)findViewById(R.id.textViewCategory);
		writerText=(TextView)findViewById(R.id.textViewWriter);
		categoryText.setTextColor(COLOR_GRAY);
		writerText.setTextColor(COLOR_GRAY);


		doneButton=(Button)findViewById(R.id.button_done);
		doneButton.setOnClickListener(this);

		// Android 15以上では装飾ビューにインセットのリスナーを設定する
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) { // Android 15以上
			View root = getWindow().getDecorView();
			ViewCompat.setOnApplyWindowInsetsListener(root, new InsetsMarginListener(this, 9));
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		Log.d("K", "### onOptionsItemSelected  ");
		int id=item.getItemId();
		if (id == android.R.id.home) {
			finish();
		}
		return true;     
	}


	// サブアクティビティを呼び出す
	public void moveCategory(View v) {
		Log.d("K", "moveCategory");
		// Request code 0 marks the category reply in onActivityResult. The current value goes
		// along so the list can check it; if the field is still null, string concatenation passes
		// the text null, which matches no category and leaves the not-set row checked.
		Intent intent=new Intent(this,ColumnSearchCategoryActivity.class);
		String str;
		str="";
		str+=(String)data.videoId;
		intent.putExtra("category",str);
		Log.d("K", "category="+(String)data.videoId);
		startActivityForResult(intent, 0);
	}

	// サブアクティビティを呼び出す
	public void moveWriter(View v) {
		Log.d("K", "moveWriter");
		// Request code 1 marks the writer reply; the current writer is passed the same way.
		Intent intent=new Intent(this,ColumnSearchWriterActivity.class);
		String str;
		str="";
		str+=(String)data.activity;
		intent.putExtra("writer",str);
		Log.d("K", "writer="+(String)data.activity);
		startActivityForResult(intent, 1);
	}

	// サブアクティビティから戻ったとき
	@Override
	public final void onActivityResult(int requestCode,int resultCode,Intent intent) {
		super.onActivityResult(requestCode,resultCode,intent);
		String str,not_set;        
		// The sub-activity returns the not-set label itself when that row is picked, so it is
		// compared here to choose the color.
		not_set=getString(R.string.search_not_set); 

		Bundle bundle;        

		//  受け取り
		if (requestCode==0 && resultCode==RESULT_OK){
			bundle=intent.getExtras();
			if (bundle!=null){
				str=bundle.getString("ResultValue");
				Log.d("K", "onActivityResult  category="+str);
				// data.videoId holds the category text.
				data.videoId=str;
				categoryText.setText(str); 
				if (str.equals(not_set)){
					categoryText.setTextColor(COLOR_GRAY);
				}else {
					categoryText.setTextColor(COLOR_BLUE);
				}
			}
		}


		//  受け取り
		if (requestCode==1 && resultCode==RESULT_OK){
			bundle=intent.getExtras();
			if (bundle!=null){
				str=bundle.getString("ResultValue");
				Log.d("K", "onActivityResult  writer="+str);
				// data.activity holds the writer text.
				data.activity=str;
				writerText.setText(str);
				if (str.equals(not_set)){
					writerText.setTextColor(COLOR_GRAY);
				}else {
					writerText.setTextColor(COLOR_BLUE);
				}
			}
		}



	}

	// サブアクティビティ第一レベルを抜ける
	@Override
	public final void onClick(View v) {
		Intent intent;
		String str;

		// Only non-null fields are added, so a field never chosen is absent from the result
		// extras, while a field set to the not-set label is returned as that label.
		if (v==doneButton) {
			intent=new Intent();
			str=(String)data.videoId;
			if (str!=null){
				intent.putExtra("category",str);
			}

			str=(String)data.activity;
			if (str!=null){                
				intent.putExtra("writer",str);
			}

			setResult(RESULT_OK,intent);               
			finish();
		}         
	}

}
