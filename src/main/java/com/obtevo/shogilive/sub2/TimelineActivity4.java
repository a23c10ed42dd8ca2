/*
 * Searches Twitter for a hashtag query and shows the results, without retweets, as a scrolling
 * list, with menu entries to switch queries, refresh, or open a web tweet page. onCreate builds
 * the first query from the "names" and "kisen" intent extras and calls searchAsync, which runs a
 * TimelineTask. That task stores the search result in the shared field gresult on a background
 * thread, and its onPostExecute then calls setList2 on the UI thread to turn each status into a
 * TimelineItem for a new adapter. The field hashtags holds the current query, so refresh, update
 * and tweet reuse whatever a menu choice last set.
 */
package com.obtevo.shogilive.sub2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

import twitter4j.MediaEntity;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.URLEntity;

/**
 *   RecyclerView版：タイムライン表示
 */

public class TimelineActivity4 extends Activity {
	
	private TextView no_tweet_text_view = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Twitter twitter;
    private QueryResult gresult;
    private RecyclerView recyclerView = null;
    private String hash1 = "",hash2 ="";
    private String kisen = "";
    private String names = "";
    private String tesuu = "";
    private String hashtags;
    private String tweet_msg = hashtags + " ";
	private int todays_games;
	private String Language;
    private static final int OPTION_MENU_UPDATE = 0;
    private static final int OPTION_MENU_HASH1 = 1;
    private static final int OPTION_MENU_HASH4 = 2;
    private static final int OPTION_MENU_HASH5 = 3;
    private static final int OPTION_MENU_TWITTER = 4;
    final boolean ACTIONBAR_BACK = true;

    // 引数に文字列を含む URL を抜き出し、リストで返す
    public static String[] extractLinks(String text) {
        // Matches are collected in the order Patterns.WEB_URL finds them; text with no URL gives
        // an empty array.
        List<String> links = new ArrayList<String>();
        Matcher m = Patterns.WEB_URL.matcher(text);
        while (m.find()) {
            String url = m.group();
            Log.d("K","URL extracted: " + url);
            links.add(url);
        }
        return links.toArray(new String[links.size()]);
    }
	
	private void menu_twitter() {
		Log.d("K","## === menu_twitter ===");
		
        // Rebuilt here from the current hashtags so the posted text follows the latest menu
        // choice.
        tweet_msg = hashtags + " ";
		new AsyncTask<Void, Void, String>() {
			// バックグラウンド処理
			public String doInBackground(Void... params) {
				String result = null;
				String msg = tweet_msg;
				try {
                    // Runs on the background thread because it is a network call; a failure is
                    // only logged and null is returned either way.
                    twitter.updateStatus(msg);
				} catch (TwitterException e) {
					Log.d("K","*** menu_twitter " + e);
                    e.printStackTrace();
				}
				return result;
			}
		}.execute();
    }
	
	// Web のツイート画面を開く
	private void menu_twitter3() {
		Log.d("K","## === menu_twitter3 ===");

		// The tweet text is the current query plus a trailing space, URL-encoded into the web
		// intent's text parameter.
		String result = hashtags + " ";
		String encodedResult = URLEncoder.encode(result);
		Log.d("K","encodedResult="+encodedResult);
		String urlStr = "http://twitter.com/intent/tweet?text=" + encodedResult;
	    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr)));					
        
        // After the browser is launched, the same query is searched again so the list can be
        // refreshed when the user comes back.
        searchAsync(hashtags);
    	return;
    }
	
	/*************************/	
	
	// 非同期処理TimelineTaskを作成して実行
	String timeline_query;
	private void searchAsync(String s) {
		Log.d("K", "# searchAsync " + s);
		// Remembers the last query in timeline_query; each call creates a fresh task, because an
		// AsyncTask can be executed only once.
		timeline_query = s;
		TimelineTask t = new TimelineTask(s);
		t.execute();
	}
	
	// 非同期ブロック
	public class TimelineTask extends AsyncTask<String, Long, Integer> {
	    private boolean doing;
	    private ProgressDialog mTimelineProgressDialog;
	    private String queryStr;
	    private boolean dialogFlg = true;
	    private String error_msg;  	
	    
	    public TimelineTask(String s) {
	    	Log.d("K","=== TimelineTask ===");
	    	queryStr = s;
	    	doing = false;
	    }
	    
		@Override
		public void onPreExecute() {
	    	if (doing) {
	    		Log.d("K","*** TimelineTask onPreExecute doing");
	    		return;
	    	}
	    	doing = true;
	    	//---初期化---
			no_tweet_text_view.setText("");
	    	// The window title shows the query being searched while the task runs.
	    	setTitle(queryStr);
	    	setProgressBarIndeterminateVisibility(true);
	    	dialogFlg = false;	// ダイアログを出さない
		}
	
		@Override
		public Integer doInBackground(String... params) {
			// Result codes: 0 success, -3 when the search throws TwitterException, -2 when another
			// exception's formatted message contains the network-unreachable text, -1 for any
			// other exception.
			long t0 = System.currentTimeMillis();	
			try {
			    Query query = new Query(queryStr);
			    try {
				    // Asks for up to 100 tweets in one page; only that page is shown.
				    query.setCount(100);	// 何ツイート読み込むか
					// gresult is written here on the worker thread and read later by onPostExecute
					// and setList2 on the UI thread.
					gresult = twitter.search(query);
					Log.d("K","ヒット数 : " + gresult.getTweets().size());
				} catch (TwitterException e) {
					error_msg = ""+e;
					e.printStackTrace();
					String msg = "*** TimelineTask " + e;
				    Log.d("K",msg);
					return -3;	// 取得失敗
				}
			    long t1 = System.currentTimeMillis();	
			    Log.d("K","Twitter search " + (t1-t0) + "ms");	
			} catch (Exception e) {
				error_msg = MiscUtils.logAndFormatError("TimelineTask ", e, "K", "", e);
				String NETWORK_FLAG = "Network is unreachable";	// 電波なし
				// A match anywhere in the formatted error text selects -2 over -1.
				int i = error_msg.indexOf(NETWORK_FLAG);
				if (i >= 0) {
					return -2;	// 電波なし
				} else {
					return -1;	// 取得失敗
				}
			}
			return 0;
		}
		
		@Override
		public void onPostExecute(Integer result) {
			Log.d("K","TimelineTask onPostExecute ---");

		    if (result == 0) {	// 正常
				// With zero hits the list is made transparent and the notice shown, but setList2
				// still runs, so an empty adapter replaces the old rows.
				if (gresult.getTweets().size() == 0) {
					no_tweet_text_view.setText(getString(R.string.no_tweet_on_timeline));
					no_tweet_text_view.setTextColor(Color.BLACK);
					recyclerView.setAlpha(0);
				} else {
					recyclerView.setAlpha(1);
				}

				setList2();
		    }

			setProgressBarIndeterminateVisibility(false);
	        if (mTimelineProgressDialog != null && mTimelineProgressDialog.isShowing()) {
	            mTimelineProgressDialog.dismiss();
	            mTimelineProgressDialog = null;
	        }

		    // Any negative code shows the error text both as a toast and in red in the notice
		    // view, and hides the list.
		    if (result < 0) {
    			Toast.makeText(TimelineActivity4.this, "取得に失敗しました。" + error_msg, Toast.LENGTH_LONG).show();
    			no_tweet_text_view.setText("取得に失敗しました。");
    			no_tweet_text_view.setTextColor(Color.RED);
    			recyclerView.setAlpha(0);
    		}
    		
	    	doing = false;
		}

	}
	
	
	/** タイムライン (RTは表示しない)*/
	private int setList2() {
		ArrayList<TimelineItem> items =  new ArrayList<TimelineItem>();
		items.clear();

		Log.d("K", "--- setList2 size=" + gresult.getTweets().size());
		if (twitter == null) {
			Log.d("K", "*** twitter == null");
			return -1;
		}

		if (gresult == null) {
			Log.d("K", "*** gresult == null");
			return -1;
		}		
	
		String name,screenName,profileImageUrl;
		Date createdAt;
		String image1,image2,image3;
		boolean todaysgames_flg = false;
		// Each non-retweet status becomes one TimelineItem; retweets are skipped entirely, so the
		// list can be shorter than the hit count.
		for (Status status : gresult.getTweets()) {	// 1ツイートごと繰り返し
			Log.d("K", "-----------" + "\n"); 
			
			screenName = "@" + status.getUser().getScreenName();         			// ＠アカウント
			name = status.getUser().getName();          						// ユーザ名
		    Log.d("K", name + " " + screenName + ":");	
			
		    profileImageUrl = status.getUser().get400x400ProfileImageURL();
		            
		    boolean rt = status.isRetweet();
		    Log.d("K", "rt=" + rt);
			if (!rt) {						// RTはリストに表示しない
	            String message = status.getText();								// ツイートのメッセージ
	            Log.d("K",message);
	            boolean[] image_flg = new boolean[20];
	            
	            createdAt = status.getCreatedAt(); 
	            
	            image1 = null;	// 画像
	            image2 = null;	// 画像
	            image3 = null;	// 画像
	            
	            // Only media URLs ending in .jpg or .png count as images; they fill image1,
	            // image2, image3 in order and further images only raise n. For example media
	            // [a.jpg, b.mp4, c.png] gives image1=a.jpg, image2=c.png, n=2.
	            MediaEntity[] me = status.getMediaEntities();
	            int n=0;	// 画像取得の数
	            for (int i=0,j=0;i<me.length; j++,i++) {
	            	MediaEntity m = me[i];
	            	String s = m.getMediaURL();
	            	Log.d("K", n + " " + m.getType() + ": " + s);
	            	if (s.endsWith(".jpg") || s.endsWith(".png")) {
		            	if (n == 0) {
		            		image1 = s;
		            	} else if  (n == 1){
		            		Log.d("K","image2=" + s);
		            		image2 = s;
		            	} else if (n == 2){
		            		Log.d("K","image2=" + s);
		            		image3 = s;
		            	}
		            	image_flg[j] = true;
		        		n++;
	            	} else {
	            		image_flg[j] = false;
	            	}
	            }
	            Log.d("K","n="+n);
				//-------------------------------------------------------------------------			
				// 以下、TL表示時にツイートから画像urlを消す（自分で画像表示するため） 
	            
	            URLEntity[] u = status.getURLEntities();
	            int j = u.length;
	            Log.d("K", "urls len=" + j);
	            if (j > 0) {
		            for (int k=0; k < j; k++) {
		            	URLEntity ue = u[k];
		            	Log.d("K", "l=" + k + " " + ue.getURL() + " | " + ue.getExpandedURL());
		            	message = message.replace(ue.getURL(), ue.getExpandedURL());	
		            }
	            }
	            
	            // Only when an image was found: every link in the text that is not one of the
	            // expanded URL entities is removed, because the image is shown separately. For
	            // example text with one expanded page link and one media short link keeps the page
	            // link and drops the media link.
	            if (n > 0) {
	    			String[] l = extractLinks(message);
	    			for (int li=0; li<l.length; li++) {
	    				String url1 = l[li];
	    				Log.d("K", "link i=" + li + " " + url1);	
	    				boolean urlFlag = false;
	    				for (int a=0; a < j; a++) {
	    					String url2 = u[a].getExpandedURL();
	    					if (url1.equals(url2)) {
	    						Log.d("K","この link は URL");
	    						urlFlag = true;
	    					}
	    				}
		    			if (urlFlag == false) {
		    				message = message.replace(url1, "");
		    				Log.d("K", "->" + message);
		    			}
	    			}
	            }
	            
	            Log.d("K","image=" + image1);
				//-------------------------------------------------------------------------			

				String TODAYS_GAMES_FLAG = "本日の中継局！";
				
	            // The marker text alone is not enough; the tweet must also carry exactly one image
	            // for the today's-games count to be attached.
	            if (message.contains(TODAYS_GAMES_FLAG) && n==1) {
	            	todaysgames_flg = true;
	            	Log.d("K","### TODAYS_GAMES=" + (todays_games));
	            } else {
	            	todaysgames_flg = false;	// 本日の対局 だが画像枚数 が1枚以外の時
	            }
	            
				TimelineItem item = new TimelineItem();
				item.name = name;
				item.screenName = screenName;
				item.text = message;
				item.profileImageUrl = profileImageUrl;
				item.createdAt = createdAt;
				item.image1 = image1;
				item.image2 = image2;
				item.image3 = image3;
				// todaysGames gets the stored count from preferences for a matching tweet and 0
				// for every other tweet.
				if (todaysgames_flg) {
					item.todaysGames = todays_games;
				} else {
					item.todaysGames = 0;
				}
				items.add(item);
	        } // end if !rt
		} // end for 1ツイート
		
        // Adapterを設定 RecyclerView系
		TimelineAdapter adapter = new TimelineAdapter(items);
        // A new adapter is set on every search, so the previous list is fully replaced rather than
        // appended to.
        recyclerView.setAdapter(adapter);
		
		return 0;
		
	}				

    /**
     * Uses the English title when the romanize preference is on, otherwise the Japanese one.
     */
    private void setTitle() {
	    // The title language follows the romanize preference.
	    String title = AppPrefs.romanizeNames ?
				"Time Line" :  "タイムライン";
	    setTitle(title);
    }
    
    /**
     * Removes URLs from text recursively: finds the first "http:" (or "https:" only if no "http:"
     * exists), cuts it at the earliest space, ")", newline, full-width ")" or "<", and keeps the
     * text before it plus the processed remainder. For example "see http:x y" gives "see " plus "
     * y".
     */
    private String url_link(String s) {
    	int i1,i2,i3,i4,i5,i6,i7;
    	String before,after,url,ret;
   		String t2 ="";
    	if (s == null) {
   			Log.d("K","*** null");
    		return s;
    	}
		i1 = s.indexOf("http:");
		i7 =s.indexOf("https:"); 
		// "http:" is preferred whenever present, even if an "https:" occurs earlier in the text.
		if (i1 < 0) {
    		  i1 = i7;
		}
		if (i1 >= 0) {
    		before = s.substring(0, i1);
    		Log.d("K","before='" + before + "'");
    		url = s.substring(i1);
    		i2 = url.indexOf(" ");  // URLは半角空白で終わることとする
    		i3 = url.indexOf(")");  // 半角の閉じ括弧
    		i4 = url.indexOf("\n");  // 改行
			if (i2 < 0) {
				if (i3 >= 0) {
					i2 = i3;		// 半角)がある
				} else if (i4 >= 0) {
					i2 = i4;
				}							// 半角)がない
			} else {	// i2>=0 半角空白があった場合 i3(半角)),i4(\n）があれば
				if (i3 >= 0) {
					if (i3 < i2) {		// "\lp\png)"の場合
						i2 = i3;
					}
				}
				if (i4 >= 0) {
					if (i4 < i2) {		// "\lp\png\n"場合
						i2 = i4;
					}
				}
			}
			i6 = url.indexOf("）");  // 全角の閉じ括弧
			if (i2 < 0) {
				if (i6 >= 0) {
					i2 = i6;		// URLが全角")"で終わっている場合
				}
			} else {		// ")"あり i2:空白
				if (i6 >= 0) {
					if (i6 < i2) {
						i2 = i6;
					}
				}
				
			}
			i5 = url.indexOf("<");  // '<'で終わる場合もある
			Log.d("K", "index5=" + i5 + " index2=" + i2 + " index6=" + i4);
			if (i2 < 0) {
				if (i5 >= 0) {
					i2 = i5;		// ')'がない
				}			
			} else {		// ')'あり i2:空白
				if (i5 >= 0) {
					if (i5 < i2) {
						i2 = i5;
					}
				}
			}
    		
    		// The terminator itself starts the remainder, so it stays in the result, and the
    		// recursion removes any later URLs.
    		if (i2 >= 0) {
    			after = url.substring(i2);
	    		Log.d("K","after='" + after + "'");
	    		t2 = url_link(after);	//再帰的に処理
	    		Log.d("K","url='"+url.substring(0,i2)+"'");
    			
    		} else {
    			// When no terminator follows the URL, the whole input is returned unchanged, URL
    			// included.
    			Log.d("K","*** url の終わりが検出できない:" + url);
    			after="";
    			return s;
   		
    		}
    		ret	= before + "" + t2;
    		Log.d("K","str='" + ret + "'");

    		return ret;
		}
		return s;
    }


	/** メニューボタンが押された時の処理を記述する
	 * 基本クラスのメソッド(onCreateOptionsMenu)をオーバーライドする
	 * @param menu メニューオブジェクト
	 * @return メニューにアイテムを表示する場合は true
	 */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		//メニューバーにアイテムを追加する
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_timeline, menu);
    	menu.add(0, OPTION_MENU_HASH1, 0, "#ShogiLive");
    	// The names/kisen query item is added only when both extras are present; the tesuu item
    	// also needs tesuu.
    	if (names != null) {
    		if (kisen != null) {
		    	menu.add(0, OPTION_MENU_HASH4, 0, "#ShogiLive " + names + " " + kisen);
    		}
    	}
    	if (names != null) {
    		if (kisen != null && tesuu != null) {
		    	menu.add(0, OPTION_MENU_HASH5, 0, "#ShogiLive #" + tesuu + " " + names + " " + kisen);
    		}
    	}
    	MenuItem item = menu.add(0, OPTION_MENU_TWITTER, 0, R.string.menu_twitter);
    	item.setIcon(android.R.drawable.ic_menu_edit);
		return true;
    }
	
    /** アイテムが選択されたときの処理を記述する
	 * 基本クラスのメソッド(onOptionsItemSelected)をオーバーライドする
	 * @param item 選択されたメニューのアイテム
	 * @return 処理した場合は true
	 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	case android.R.id.home:  // actionbar
			finish();
			return true;
    	case OPTION_MENU_HASH1: // "#ShogiLive"
    		// Each query choice first stores its query in hashtags so later refresh, update and
    		// tweet actions use it.
    		hashtags = "#ShogiLive";
    		searchAsync("#ShogiLive");
            return true;
		case OPTION_MENU_HASH4: 	// "#ShogiLive names kisen"   		
    		hashtags = "#ShogiLive " + names + " " + kisen;
    		searchAsync(hashtags);
            return true;
    	case OPTION_MENU_HASH5: // "#ShogiLive #tesuu names kisen"
    		hashtags = "#ShogiLive #" + tesuu + " " + names + " " + kisen;
    		searchAsync(hashtags);
            return true;
    	// The numeric update id and the inflated update action share one path that searches the
    	// current query again.
    	case OPTION_MENU_UPDATE: // "更新 Update"
    	case R.id.action_update:
    		searchAsync(hashtags);
            return true;
    	case OPTION_MENU_TWITTER:		// "ツイート"
    		menu_twitter3();
    		return true;    	
        case R.id.action_settings:
        	Intent i = new Intent(this,PreferenceActivity2.class);
            startActivity(i);
            return true;	
    	case R.id.menu_help:
   	    	Intent h = new Intent(this,HelpView.class);
			startActivity(h);
			return true;        
    	}    	    	
        return super.onOptionsItemSelected(item);
    }
    
	
	/**
	 * Pull-to-refresh searches the current query again and stops the refresh spinner at once;
	 * progress is then shown by the task through the title bar indicator.
	 */
	private final SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
          	Log.d("K","### OnRefreshListener ");
    		searchAsync(hashtags);
    		swipeRefreshLayout.setRefreshing(false);
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("K","### === TimelineActivity4 onCreate ");
		
		long t0 = System.currentTimeMillis();	// 参考処理時間(ms)
		
		// With the back flag set, the action bar home button is shown and onOptionsItemSelected
		// finishes the activity when it is pressed.
		if (ACTIONBAR_BACK) {
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}
		setContentView(R.layout.activity_timeline4b);

		{	// サイズ調べ
			Display disp = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			Log.d("K", "width=" + disp.getWidth() + " height=" + disp.getHeight());
		}

		setTitle();
		AppPrefs.logFirebaseSelectContent(this,"Timeline Activity");
		
        // Uses the library's shared Twitter instance, so its credentials must be configured before
        // this screen is used.
        twitter = TwitterFactory.getSingleton();
        if (twitter == null) {
        	Log.d("K","*** twitter == null");
        }
        long t1 = System.currentTimeMillis();	// 参考処理時間(ms)
        MiscUtils.appendLongAndLog(new StringBuilder("Twitter.initialize "), t1-t0, "ms", "K");
        
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        
        // Layout Manager を設定
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setBackgroundColor(Color.WHITE);
        
        // 区切り線を設定
		DividerItemDecoration dividerItemDecoration =
				new DividerItemDecoration(recyclerView.getContext(), new LinearLayoutManager(this).getOrientation());
		// The divider drawable is required; a missing resource stops creation with an exception
		// rather than drawing the list without dividers.
		Drawable d = ContextCompat.getDrawable(this, R.drawable.divider);
		if (d == null) {
			throw new IllegalArgumentException("Drawable cannot be null.");
		}
		dividerItemDecoration.setDrawable(d);
        recyclerView.addItemDecoration(dividerItemDecoration);
        
		no_tweet_text_view = (TextView) findViewById(R.id.no_tweet);
		no_tweet_text_view.setText("");

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiped_layout);
        swipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.TRANSPARENT);
        // Both spinner colors are transparent, so the swipe gesture shows no visible indicator of
        // its own.
        swipeRefreshLayout.setColorSchemeColors(Color.TRANSPARENT); //ドラッグ中の色を 透明にした
        
		Intent intent = getIntent();
		hash1 = intent.getStringExtra("hash1");
		hash2 = intent.getStringExtra("hash2");
		kisen = intent.getStringExtra("kisen");
		names = intent.getStringExtra("names");
		tesuu = intent.getStringExtra("tesuu");
		Log.d("K", "kisen=" + kisen);
		// The today's-games count comes from preferences with default 0 and is attached only to
		// matching tweets in setList2.
		todays_games = AppPrefs.getIntPref(this, "TODAYS_GAMES", 0);	// 本日のゲーム数
		Log.d("K", "### todays_games=" + todays_games);
		// The initial query appends each present extra in turn; with names "N" and kisen "K" it
		// becomes "#ShogiLive N K", and with neither it stays "#ShogiLive".
		hashtags = "#ShogiLive";
		if (names != null) {
			hashtags += " " + names;
		}
		if (kisen != null) {
			hashtags += " " + kisen;
		}
		searchAsync(hashtags);

	}	
	
}
