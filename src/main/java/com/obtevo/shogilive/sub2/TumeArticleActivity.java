/*
 * Shows one entry of tume.dat in a WebView, with buttons to step through the entries and to switch
 * between the "body" and "answer" text. onCreate takes the start index from the "position_call"
 * extra, or else from the saved "TumePosition" pref, and then calls loadQuestion. loadQuestion
 * reads the file text once into data and parses it once into jsonRoot, sets count to the last
 * valid index, and builds an HTML page. Images listed in QuestionImage are downloaded into
 * files/images when they are missing or when the menu asks for a refresh. updateNavButtons depends
 * on count, so it is called after loadQuestion.
 */
package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TumeArticleActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Zero-based index into the "data" array, saved as "TumePosition" each time the step buttons
	 * change it.
	 */
	public int position;			// 保存値から取得＆Buttonを押して変更
	public boolean showAnswer;		// 正解を表示するか

	public JSONObject jsonRoot = null;

	public ImageButton backButton;
	public ImageButton nextButton;
	public Button toggleButton;
	public WebView webView;
    
	/**
	 * Set by loadQuestion to the root "count" minus 1, the highest index; for example, a count of
	 * 30 gives 29, so position runs from 0 to 29.
	 */
	public int count;				// 問題の数（0から）
	
	/**
	 * onCreate clears this for two device models, which leaves ▲ and △ unchanged on those devices.
	 */
	public boolean replaceSymbol = true;

	@Override
	public final void onClick(View v) {
		// Flips showAnswer and redraws the same position; the label switches between
		// button_problem and button_answer to match.
		if(v ==toggleButton){
			if (showAnswer==false) {
				showAnswer = true;
				loadQuestion(position, false);	// 問題番号、ネットからデータ読み込んでないフラグで表示
				toggleButton.setText(R.string.button_problem);
			} else {
				showAnswer = false;
				loadQuestion(position, false);	// 問題番号、ネットからデータ読み込んでないフラグで表示
				toggleButton.setText(R.string.button_answer);
			} 	
		}
		
		if(v ==backButton){	//一つ後を表示
			// Steps toward higher indexes up to count. Each step saves the new position, returns
			// to the body view, updates the enabled state of both buttons and redraws.
			if (position<count) {
				position = position + 1;		// 前の問題へ
				AppPrefs.putIntPref(getApplicationContext(), "TumePosition", position);			// 番号（０から）保存
			
				showAnswer = false;
				toggleButton.setText(R.string.button_answer);
				updateNavButtons();
				loadQuestion(position, false);	// 問題番号、ネットからデータ読み込んでないフラグで表示
			} 
		}

		if(v ==nextButton){	//一つ前を表示
			// Steps toward lower indexes, stopping at 0, with the same reset, save and redraw as
			// the other direction.
			if (position>0){
				position = position-1;			// 次の問題へ
				AppPrefs.putIntPref(getApplicationContext(), "TumePosition", position);			// 番号（０から）保存
				 
				showAnswer = false;
				toggleButton.setText(R.string.button_answer);
				updateNavButtons();
				loadQuestion(position, false);	// 問題番号、ネットからデータ読み込んでないフラグで表示
			} 
		}

    	// Android passes the clicked view to this method, so this branch runs only when onClick is
    	// called directly with null.
    	if(v == null) {		// HOMEに戻る
			Intent intent = new Intent(this, GamesActivity3.class);
			intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	// 保持データ
	public String data=null;
	
	/**
	 * netload true downloads every image again even if its file exists. data and jsonRoot are
	 * cached for the life of the activity, so a later change to tume.dat is seen only after the
	 * activity is created again.
	 */
	public final void loadQuestion(int position, boolean netload) {
		Log.d("K","\n--load---");
		long c = System.currentTimeMillis();

		if (data==null) {
			String path="tume.dat";
			data = AppPrefs.readFileOrNull(this, path);
	 	long b = System.currentTimeMillis();
	    	MiscUtils.appendLongAndLog(new StringBuilder("loadFile "), b-c, "ms", "K");
		}
		// If the file can't be read, the method returns without touching the WebView or count.
		if (data==null) {
			Log.d("K","* no data");
			return;
		}
       
        try {
        if (jsonRoot == null) {
        	jsonRoot  = new JSONObject(data);		//　トプレベルのオブジェクト
        	long b2 = System.currentTimeMillis();
	    	Log.d("K", "rootObject生成 "+(b2-c)+"ms");
        }
			int total = jsonRoot.getInt("total");					//　全件数
        	Log.d("K","total="+total);
   			int count = jsonRoot.getInt("count");
			int remain = jsonRoot.getInt("remain");
			Log.d("K","count="+count);
			Log.d("K","remain="+remain);
			// this.count gets the last index, while the bound check below uses the local root
			// count. A position inside that bound but past the end of "data" makes getJSONObject
			// throw JSONException, which is caught at the end.
			this.count=count-1;		// 使いまわし
			if (position<count) {
				JSONArray jsonArray = jsonRoot.getJSONArray("data");	// データの配列
				int count2 = jsonArray.length();
				Log.d("K","count2="+count2);
				JSONObject jsonObject = jsonArray.getJSONObject(position);	// 指定番号の１個を取り出す
				JSONObject jsonObject2 = jsonObject.getJSONObject("Question");
				
				// start_date
				String start_date = jsonObject2.getString("start_date");
				// The 10-character date is used both in the page header and as the key passed to
				// markTumeRead.
				String strStart_date = start_date.substring(0, 10);	// 日付の部分をとりだし
				Log.d("K", "start_date="+start_date);
				
				String title = "";
				String body1 = "";
				
				// 既読
				AppPrefs.markTumeRead(getApplicationContext(), strStart_date);
								
				// title 出力
				title = jsonObject2.getString("title");
				Log.d("K","title="+title);
				// body 出力
				
				if (showAnswer) {
					body1 = jsonObject2.getString("answer");
				} else {
					body1 = jsonObject2.getString("body");
				} 
				
				if (replaceSymbol) {
					// ▲、△を駒台付に変換
					body1 = body1.replaceAll("▲","☗");	// 先手の記号
					body1 = body1.replaceAll("△","☖");
				}
				// Only CRLF pairs become <BR>; a lone \n stays in the text and HTML shows it as a
				// space.
				body1 = body1.replaceAll("\r\n","<BR>");	// 改行
				
				// 画像あり
				String imgTag="";
				// Without a "QuestionImage" key imgTag stays empty and the page has no image row.
				if(jsonObject.has("QuestionImage")){	// 画像は無い場合があるので対策
					JSONArray jsonArray2 = jsonObject.getJSONArray("QuestionImage");
					count2 = jsonArray2.length();
					JSONObject[] arrayObject2= new JSONObject[count2];
					imgTag = "";
					String[] fileName = new String[count2];
					
					for (int j=0; j<count2; j++){
						arrayObject2[j] = jsonArray2.getJSONObject(j);
						String name = arrayObject2[j].getString("name");
						int type = arrayObject2[j].getInt("type");
						
						String nameFile320="";
						String nameURL="";
						
						// Type 1, 2 and 3 map to .jpg, .gif and .png, and any other value maps to
						// ".err". For example, name "abc" with type 2 gives "abc.gif" for the
						// download and "abc.320.gif" for the local file.
						String ext = ".err";
						if (type==1) {
							ext=".jpg";
						} else if (type==2) {
							ext=".gif";
						} else if (type==3) {
							ext=".png";
						}

						// URLの画像名
						nameURL = name+ext;
						nameFile320= name+".320"+ext;		// 出力するファイル名
						fileName[j] = nameFile320;
					    Context context = getApplicationContext() ;
						
						File dirsFile=context.getFilesDir();
						String fileS = dirsFile.getAbsolutePath()+"/images/";

						// A name that resolves outside the images directory is logged and not
						// downloaded.
						if (!isInsideDir(new File(fileS), nameFile320)) {
							Log.d("K", "* invalid image name="+nameFile320);
							continue;
						}

		          		boolean fileExists = (new File(fileS+nameFile320)).exists();
						if (!fileExists || netload) {
							// A failed download is logged, and the loop goes on to the next image.
							try {
								AppPrefs.downloadImage(getApplicationContext(), 2, nameURL, 0, nameFile320);
							} catch (Exception e) {
								Log.d("K","* httpImage.load "+e);
								e.printStackTrace();
							}
						} else {
							Log.d("K", "ある savePath="+nameFile320);
						}
					}  // for j
					
					StringBuilder    sb2 = new StringBuilder();	// StringBuilderを使う
					
					// One IMG tag per listed image, in array order, followed by a single <BR>
					// separating them from the body.
					for (int j=0; j<count2; j++){
						sb2.append("<IMG src=\"");
						sb2.append(fileName[j]);
						sb2.append("\" border=\"0\" hspace=\"2\" vspace=\"2\" >");
					}
					sb2.append("<BR>");  // 画像をはさんだらBR
					imgTag=sb2.toString();
				} else {
					Log.d("K", "画像なし");
				} // end of if have image
				
				// 成型
				String css = "<STYLE type=\"text/css\"> <!-- "
				        +"@font-face { font-family: \"myIPA\"; src: url('file:///android_asset/ipag.ttf'); }"
				        +"BODY{ font-family : 'myIPA';}"
				        +"H1 {font-size : 14pt;   background-color : #f3f1a7  }"
				        +"--> </STYLE>";
				Log.d("K", "css="+css);

				
				String dateTag="<P align=\"center\">"+strStart_date+"</P>";
				String titleTag="<H1 align=\"center\">"+title+"</H1>";
				
				String html1 = "<html><head>" +
						"<meta http-equiv=\"content-type\" content=\"text/html;charset=UTF-8\">" +
						css
						+"</head>"
						+"<body>"
						+dateTag
						+"<BR>"
						+titleTag
						+imgTag		// 画像はなかったらEmptyタグになる
						+body1
						+"</body></html>";
				
			    Context context = getApplicationContext() ;
				
				File dirsFile=context.getFilesDir();
				String fileS = dirsFile.getAbsolutePath()+"/images/";
				// Using the images directory as the base URL lets each IMG tag's bare file name
				// resolve to the downloaded file.
				String baseUrl = "file://"+fileS;
				Log.d("K", "baseUrl="+baseUrl);

				
				webView.loadDataWithBaseURL(baseUrl, html1, "text/html", "utf-8", null);
                
                long d = System.currentTimeMillis();
            	Log.d("K", "load "+(d-c)+"ms");
			} else {
				Log.d("K", "*** position over");
			}
                            
        } catch (JSONException e) {
            Log.d("K","*JSONException "+e);
        }  
			
	}  // load

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		Log.d("K", "onCreateOptionsMenu");
		menu.add(0, 1, 0, R.string.menu_update).setIcon(android.R.drawable.ic_menu_view);
		return true;
	}

	@Override
    public final boolean onOptionsItemSelected(final MenuItem menuItem) {
        final int id = menuItem.getItemId();
        if (id == 1) {
            // jsonRoot and data stay cached, so this redraws the same entry and only the images
            // are fetched again.
            loadQuestion(position,true);		// trueで、画像を取り直す
        }
 		return true;
	}

	
    /** アクティビティ破棄時処理 */
    @Override 
    public final void onDestroy() { 
        super.onDestroy();
        Log.d("K","---onDestroy---");
    }

	 /** アクティビティ一時停止処理 */
    @Override 
    public final void onPause() { 
        super.onPause();  
    }
    
	@Override
    public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Must be requested before setContentView further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);	// タイトルバーを非表示
        
	    Log.d("K","TumeArticleActivity---");

	    String model = android.os.Build.MODEL;
	    Log.d("K","android.os.Build.MODEL="+model);
	    // contentEquals needs an exact match of the whole model string.
	    if (model.contentEquals("GALAXY_Tab")) {
	    	replaceSymbol = false;
	    } else if (model.contentEquals("001HT")) {
	    	replaceSymbol = false;
	    }
	    		
		// 保持データ	前問の番号
		Context context = getApplicationContext() ;
		// The extra wins when present; otherwise the last saved position is used, and 0 if none
		// was saved.
		position = getIntent().getIntExtra("position_call", AppPrefs.getIntPref(context , "TumePosition", 0));
		androidx.activity.b_2.t("position_call=", position, "K");
		

	    // count starts at 0. If loadQuestion finds no data, it stays 0 and the step toward higher
	    // indexes stays disabled.
	    count = 0;
	    showAnswer=false;
	    
        setContentView(R.layout.blog_article);

        toggleButton = (Button) findViewById(R.id.button_large);
        toggleButton.setOnClickListener(this);
        toggleButton.setText(R.string.button_answer);
        
        backButton = (ImageButton) findViewById(R.id.imageButtonBack);
        backButton.setOnClickListener(this);
        nextButton = (ImageButton) findViewById(R.id.imageButtonNext);
        nextButton.setOnClickListener(this);
        
        webView = findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setSupportZoom(true);
		
	    loadQuestion(position, false);
	    updateNavButtons();
	}	// Activity onCreate

	/**
	 * Resolves both paths with getCanonicalPath, which removes ".." segments and follows links,
	 * and requires the child path to start with the directory path plus a separator. For example,
	 * "../x.320.png" resolves to the parent directory and returns false. The added separator keeps
	 * a sibling such as "images2" from matching "images". An IOException also returns false.
	 */
	private static boolean isInsideDir(File dir, String name) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return new File(dir, name).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * nextButton moves to a lower index and is enabled only above 0; backButton moves to a higher
	 * index and is enabled only below count.
	 */
	public final void updateNavButtons() {
		if (position > 0) {
			nextButton.setEnabled(true);
		} else {
			nextButton.setEnabled(false);
		}
		if (position < count) {
			backButton.setEnabled(true);
		} else {
			backButton.setEnabled(false);
		}
	}
    
}  // class
