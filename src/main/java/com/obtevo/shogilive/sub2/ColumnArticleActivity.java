/*
 * Shows one column article in a WebView and lets the reader step through the articles. loadArticle
 * parses the column JSON once and builds an HTML page from the article at position. It starts a
 * SyncTask to download any image files missing from the local images folder, then loads the page
 * with that folder as base URL so the bare image names resolve to local files. loadViewData reads
 * the ordered positions that back and next walk through, and findViewIndex maps the current
 * position into that order, so the view data must be loaded before updateNavigationButtons runs.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.activity.b_2;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import androidx.core.view.ViewCompat;
import app.sync.SyncTask;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// コラム
public class ColumnArticleActivity extends AppCompatActivity implements View.OnClickListener {

	private final static String TAG = "Kakinoki";

	public WebView webView;
	public Button sizeToggleButton,listButton;
	public ImageButton backButton,nextButton;
	public LinearLayout rootLayout; 
	/**
	 * Index into the JSON data array of the article shown; it is saved under ColumnPosition
	 * whenever back or next moves it, and onCreate restores it from there.
	 */
	public int position;
	/**
	 * Picks the .320 image files instead of the .120 ones when image names are built;
	 * sizeToggleButton flips it.
	 */
	public boolean largeImage;

	/**
	 * Raw text of column.dat, read by the first loadArticle call; rootObject is parsed from it
	 * once and reused by every later call, since both are only filled while null.
	 */
	public String jsonText=null;
	public JSONObject rootObject=null;
	/**
	 * While true, loadArticle does not start another image download.
	 */
	public boolean httpRunning=false;
	public static final int DEFAULT_INDEX=0;
	/**
	 * Set by loadArticle to the JSON count minus one; back only moves while position is below it.
	 */
	public int maxPosition; 


	/**
	 * Article positions in display order as read by loadViewData, stored as shorts; only the first
	 * viewCount entries are valid.
	 */
	public final short[] viewData =new short[1000];
	public int viewCount; 


	//	URLを検知してリンク化
	public static String linkifyUrls (String string) {
		final String http="http:", https="https:";
		int idx2,idx = string.indexOf(http);
		int idxs=string.indexOf(https);
		// Take https when it comes first or when there is no plain http at all.
		if (idx<0 || (idxs>=0 && idxs<idx)) 
			idx=idxs; 
		if (idx>=0) {
			String prev=string.substring(0,idx);
			String after=string.substring(idx); 
			idx2 =after.indexOf(" ");
			// "<" で終了する場合がある
			int idx3 =after.indexOf("<");
			if (idx3>=0 && (idx2<0 || idx3<idx2)) idx2=idx3;
			if (idx2<0) idx2=after.length();
			if (idx2>=0) {
				String rest=after.substring(idx2);
				String linked=linkifyUrls(rest);
				String url=after.substring(0,idx2);
				Log.d(TAG,"url='"+url+"'");
				String t;
				t="<U><FONT color=\"#0000ff\">";
				t+="<a href=\""+url+"\" target=\"_blank\">";
				t+=url;
				t+="</a></FONT></U>"; 
				string=prev+t+linked;    
			}
		}
		return string;
	}

	/**
	 * Linear search over the first viewCount entries; returns the first slot holding position, or
	 * -1 when it is absent.
	 */
	public final int findViewIndex(int position) {
		Log.d(TAG,"get_view_index position="+position);

		int index,i;
		index=-1;
		for (i=0;i<viewCount;i++) {
			if (viewData[i]==position){
				index=i;
				break;
			}
		}
		if (index<0) {
			Log.d(TAG,"*** get_view_index error");
		}
		return index;
	}

	// 記事データを読み込み、指定位置の記事をWebViewに表示する。
	public final int loadArticle(int position,boolean fetchImages,boolean clear) {

		// Returns -1 without touching the view when position is not below the JSON count,
		// otherwise 0, also when a JSONException stops it part way. fetchImages allows a download
		// of missing images, and clear deletes the cached image files first.
		Log.d(TAG,"\n--load---");
		long time0,time1;
		time0=System.currentTimeMillis();


		if (jsonText==null) {
			jsonText=AppPrefs.readFileOrNull(this,"column.dat");
			time1=System.currentTimeMillis();
			Log.d(TAG,"loadFile "+(time1-time0)+"ms");
		}

		int total,remain,index,n;
		String start_date="",path,text,title,name,player_name;
		JSONArray ja;
		JSONObject rowObject,childObject;


		try {
			if (rootObject==null) {
				rootObject=new JSONObject(jsonText);
				Log.d(TAG,"rootObject生成 "+(System.currentTimeMillis()-time0)+"ms");        			
			}
			total=rootObject.getInt("total");
			n=rootObject.getInt("count");
			remain=rootObject.getInt("remain");
			Log.d(TAG,"total="+total+" count="+n+" remain="+remain);
			// The bound comes from count, while the row itself is read from the data array.
			maxPosition=n-1;
			if (position>=n) {
				Log.d(TAG,"*** position over");
				return -1; 
			}
			ja=rootObject.getJSONArray("data");
			n=ja.length();
			Log.d(TAG,"count2="+n);
			rowObject=ja.getJSONObject(position);
			childObject=rowObject.getJSONObject("Article");

			String date=childObject.getString("start_date");
			// Only the first ten characters of start_date are kept; they head the page, mark the
			// column read and label the analytics event.
			start_date=date.substring(0,10);

			Log.d(TAG,"start_date="+date);
			AppPrefs.markColumnRead(getApplicationContext(),start_date);
			title=childObject.getString("title");
			Log.d(TAG,"title="+title);
			String message="",article=""; 
			boolean enableMessage=false; 
			article=childObject.getString("body");
			// The body is plain text with CRLF breaks, turned into HTML line breaks here.
			article=article.replaceAll("\r\n","<BR>");
			if (childObject.has("message")){
				message=childObject.getString("message");
				enableMessage=true; 
			}



			String category_name="";
			childObject=rowObject.getJSONObject("ArticleCategory");
			category_name=childObject.getString("name");


			player_name="";
			String player_name2="";
			// ShogiPlayer is optional; without it the closing paragraph is empty.
			if (rowObject.has("ShogiPlayer")) {
				childObject=rowObject.getJSONObject("ShogiPlayer");
				player_name=childObject.getString("family");
				player_name2=childObject.getString("personal");                                
			}

			String s1="";
			if (!rowObject.has("ArticleImage")) {
				Log.d(TAG,"画像なし"); 
			}else {
				ja=rowObject.getJSONArray("ArticleImage");

				int i,j,image_count;

				image_count=ja.length();
				Log.d(TAG,"image_count="+image_count);

				JSONObject[] images=new JSONObject[image_count];
				StringPair[] pairs=new StringPair[image_count]; 

				String[] paths=new String[image_count];
				boolean flag=false; 
				for (i=0;i<image_count;i++) {
					images[i]=ja.getJSONObject(i);
					name=images[i].getString("name");
					index=images[i].getInt("type");

					String saveName;
					// The local name is name plus size suffix plus extension, while path has no
					// size suffix; e.g. name abc, type 2 and largeImage true give path abc.gif and
					// saveName abc.320.gif.
					if (largeImage) {
						saveName=name+".320";
					}else {
						saveName=name+".120";
					}
					// Types 1, 2 and 3 select jpg, gif and png; any other type gets .err.
					if (index==1) {
						path=name+".jpg";
						saveName+=".jpg";
					}else if (index==2) {
						path=name+".gif";
						saveName+=".gif";
					}else if (index==3) {
						path=name+".png";
						saveName+=".png";
					}else {
						path=name+".err";
						saveName+=".err";
					}
					Log.d(TAG,"path="+path);
					paths[i]=saveName; 
					pairs[i]=new StringPair(path,saveName);

					Context context = this.getApplicationContext();
					File file = context.getFilesDir();
					File file2 = new File(file, "images");
					String dir;
					dir=file2.getAbsolutePath()+"/";               

					File file3=new File(dir+saveName);
					// With clear set, each image is deleted first, so each counts as missing and
					// is fetched again.
					if (clear) {
						file3.delete();
					}
					// flag records that at least one image is not on disk.
					if (!file3.exists()) {
						flag=true;
					}
					if (file3.exists()) {
						Log.d(TAG,"ある savePath="+saveName);
					}
				}


				// One SyncTask gets every pair, present or missing, and only when something is
				// missing, fetching is allowed and httpRunning is false.
				if  (fetchImages) {
					if (flag) {
						if (!httpRunning) {
							new SyncTask(this,6).execute(pairs);
						}else {
							Log.d(TAG,"*** http_doing ");
						}
					}
				}

				for (j=0;j<image_count;j++) {
					s1+="<IMG src=\""+paths[j];
					s1+="\" border=\"0\" hspace=\"2\" vspace=\"2\" >";
				}         
				s1+="<BR>";       
			}

			String s2="";
			s2+="<P align=\"center\">"+start_date+" "+category_name+"</P>";
			s2+="<H1 align=\"center\">"+title+"</H1>";
			if (enableMessage) {
				s2+="<BLOCKQUOTE><FONT color=\"#0057ae\" >"; 
				s2+=message;
				s2+="</FONT> </BLOCKQUOTE>";
			}

			final String css="H1 {font-size : 14pt; background-color : #afeeee }" +
					"BLOCKQUOTE{" +
					"border-width : 1px;"+
					"border-style : solid;"+
					"padding-top : 1px;" +
					"padding-left : 1px;" +
					"padding-right : 1px;" +
					"padding-bottom : 1px;" +
					"margin-top : 5px;" +
					"margin-left : 5px;" +
					"margin-right : 5px;" +
					"margin-bottom : 5px;" +
					"background-color : #ffffd2;" +
					"} ";
			String s3="<P>"+player_name+player_name2+"</P>"; 

			String dir;
			Context context = this.getApplicationContext();
			File file = context.getFilesDir();
			File file2 = new File(file, "images");
			dir="file://"+file2.getAbsolutePath();
			dir+="/";

			String str2="<html><head>"
					+"<meta http-equiv=\"content-type\" content=\"text/html;charset=UTF-8\">"
					+"<STYLE type=\"text/css\"> <!-- "+css+"--> </STYLE>"
					+"</head><body>" 
					+s2+s1+article+s3+"</body></html>";            


			try {
				// Links URLs across the whole page; if this throws, str2 keeps its unlinked text
				// and the page still loads.
				str2=linkifyUrls(str2);
			} catch(Exception e) {
				Log.d(TAG,"*** updateAutoScroll "+e);
			}

			webView.loadDataWithBaseURL(dir,str2,"text/html","utf-8",null);	
			time1=System.currentTimeMillis();
			Log.d(TAG,"load "+(time1-time0)+"ms");

			text=start_date+" "+title;
			AppPrefs.logFirebaseSelectContent(this,
					"コラム "+text);

		}catch (JSONException e) {
			Log.e(TAG, "*JSONException "+e);
		}
		return 0;
	}



	//  データを読んで番号の配列を得る。  
	public final void loadViewData() {
		// Reads column_view_data as one number per line, skipping empty lines and lines starting
		// with #. Any failure ends the read and is logged, keeping the numbers taken so far. A
		// line that is not a number and more than 1000 numbers both stop it this way, and a
		// missing file leaves viewCount as it was.
		Log.d(TAG,"\n ---load_view_data ");  
		String str = AppPrefs.readFileOrNull(getApplicationContext(),"column_view_data");
		String[] lines;
		int n,i,line0;        
		try {
			lines=str.split("\n");
			n=lines.length;
			Log.d(TAG,"lines.length="+n);    
			viewCount=0;
			for (i=0;i<n;i++) {
				if (lines[i]==null) {
					break;
				}
				line0=lines[i].length();
				if(line0>0)if (!lines[i].startsWith("#")) {
					viewData[viewCount]=(short)Integer.parseInt(lines[i]);
					viewCount++;
				} 
			}
			Log.d(TAG,"view_data_n="+viewCount);

		}catch (Exception e){
			Log.d(TAG,"***load "+e.getMessage());
		}

	}




	public final void updateNavigationButtons(){
		int index;
		// Next goes toward the start of viewData and back toward its end. Next is off at the first
		// slot or when position is not found, and back is off at the last slot; e.g. viewCount 3
		// with position in slot 2 enables next and disables back.
		index=findViewIndex(position);

		Log.d(TAG,"mainte index="+index);
		if (index<=0) {
			nextButton.setEnabled(false);
		}else {
			nextButton.setEnabled(true);
		}

		if (index>=viewCount-1) {
			backButton.setEnabled(false);
		}else {
			backButton.setEnabled(true);
		}
	}



	@Override
	public final void onClick(View v) {
		Log.w(TAG,"### onClick");
		if (v==sizeToggleButton) {
			// Flips the image size and reloads with fetching on, so the other size is downloaded
			// if missing, then relabels the button for the new state.
			if (largeImage) {
				largeImage=false;
				loadArticle(position,true,false);
				sizeToggleButton.setText(R.string.button_large);
			}else {
				largeImage=true;        				
				loadArticle(position,true,false);
				sizeToggleButton.setText(R.string.button_small);
			}
		}

		if (v==backButton) {			
			Log.w(TAG,"===button_back position="+position);
			Log.w(TAG,"position_max="+maxPosition);
			// Back takes the next slot in viewData; the position is saved and the buttons updated
			// before the article loads.
			if (position<maxPosition) { 
				int index;
				index=findViewIndex(position);
				Log.d(TAG,"index="+index);     				
				if (index<0) {
					return;
				}
				if (index<viewCount-1) {        					
					position=viewData[index+1];  
					AppPrefs.putIntPref(getApplicationContext(),"ColumnPosition",position);
					updateNavigationButtons();
					loadArticle(position,true,false);
				}
			}
		}

		if (v==nextButton) {
			Log.w(TAG,"position="+position);  

			// Next takes the previous slot, and does nothing at position 0, in the first slot, or
			// when position is not found.
			if (position>0) {
				int index;
				index=findViewIndex(position); 
				Log.d(TAG,"index="+index);     				
				if (index>0) {
					position=viewData[index-1]; 
					AppPrefs.putIntPref(getApplicationContext(),"ColumnPosition",position);
					updateNavigationButtons();
					loadArticle(position,true,false);
				}
			}
		}   

		// A null view opens GamesActivity3 on top of a cleared task, as the top menu item does.
		if (v==null) {
			Intent intent;
			intent = new Intent(this,GamesActivity3.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);			
		}

		if (v==listButton) {
			finish();
		}


	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "\n　--- ColumnArticleActivity　----");
		// requestWindowFeature has to come before setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActionBar actionBar=getSupportActionBar();
		if (actionBar!=null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}else {
			Log.e(TAG, "*** actionBar = null");
		}


		FreeTrial.loadWatched(this);
		CrashReporter.install(this);

		final SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// バグレポートの設定が有効な場合
		if (preferences.getBoolean(getString(R.string.pref_bug_report_checkbox), true)) {
			CrashReporter.showBugReport(this);
		}


		// Restores the article last opened, defaulting to position 0.
		int value = AppPrefs.getIntPref(getApplicationContext(), "ColumnPosition", 0);
		b_2.t("position_call=",value,TAG);

		position=value;
		maxPosition=0;
		largeImage=false;

		LayoutInflater layoutInflater =(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		rootLayout=(LinearLayout)layoutInflater.inflate(
				R.layout.blog_article,null,false);
		setContentView(rootLayout);

		sizeToggleButton=(Button)findViewById(R.id.button_large);
		sizeToggleButton.setOnClickListener(this);        
		backButton=(ImageButton)findViewById(R.id.imageButtonBack);
		backButton.setOnClickListener(this);
		nextButton=(ImageButton)findViewById(R.id.imageButtonNext);
		nextButton.setOnClickListener(this);

		listButton=(Button)findViewById(R.id.button_list);
		listButton.setOnClickListener(this);

		webView=(WebView)findViewById(R.id.web_view);

		final WebSettings settings=webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSavePassword(false);//パスワードは保存しない
		settings.setSaveFormData(false);//フォーム情報は保存しない
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setAllowFileAccess(true);

		// The article loads before the view data, and updateNavigationButtons runs last because it
		// needs viewData filled.
		loadArticle(position,true,false);


		try{
			loadViewData();
		} catch(Exception e){
			e.printStackTrace();
		}

		updateNavigationButtons();



		// Android 15以上では装飾ビューにインセットのリスナーを設定する
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			View root = getWindow().getDecorView();
			ViewCompat.setOnApplyWindowInsetsListener(root, new InsetsMarginListener(this, 8));  
		}



	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		Log.d(TAG,"onCreateOptionsMenu");

		// Item ids 1 and 2 must match ID_UPDATE and ID_TOP in onOptionsItemSelected.
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_update)
				.setIcon(android.R.drawable.ic_menu_view);

		menu.add(Menu.NONE,2,Menu.NONE,R.string.button_top);

		return true;
	}



	@Override 
	public final void onDestroy(){
		super.onDestroy();
		Log.d(TAG,"---onDestroy---");
	} 


	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		final int ID_UPDATE = 1;        
		final int ID_TOP = 2;  
		switch (item.getItemId()) {
		case ID_UPDATE:
			// Update reloads with clear set, deleting the cached images so they are all fetched
			// again.
			loadArticle(position,true,true);
			break;
		case ID_TOP:
			intent = new Intent(this,GamesActivity3.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);				
			break;
		case android.R.id.home:
			finish();
			break;                
		}
		return true;
	}

}
