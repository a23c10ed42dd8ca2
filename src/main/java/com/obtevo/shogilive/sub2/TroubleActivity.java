/*
 * Shows a troubleshooting screen with a help button and a button that opens the store's
 * subscription page. onCreate inflates the layout, reads the system language, routes both buttons
 * to this activity's onClick, and swaps textView2's text for Japanese instructions when the
 * language is "ja". onClick picks the store URL from stored preferences: whether a subscription
 * was ordered and which subscription ID was bought last. The action bar's up arrow finishes the
 * activity.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.view.ViewCompat;

import java.util.Locale;

public class TroubleActivity extends AppCompatActivity implements View.OnClickListener {
		
    public Button		editButton;
    public Button		helpButton;

    /**
     * Two-letter language code of the default locale, set in onCreate; only the value "ja" changes
     * what the screen shows.
     */
    public String language;		// システムの言語を見る

	public static final int NONE = 0;

	public LinearLayout rootLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("AppLog","--- TroubleActivity onCreate ---");
        
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent so the root LinearLayout can be kept in rootLayout and
        // handed whole to setContentView.
        rootLayout = (LinearLayout) inflater.inflate(R.layout.activity_trouble, null, false);
        setContentView(rootLayout);


        Locale locale=Locale.getDefault();		// システムの言語をみる
        language = locale.getLanguage();		// ja=日本　、　en=その他

        // アクションバーへの「戻る」ボタンの表示
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // Without an action bar no up arrow is shown, so onOptionsItemSelected never receives
        // android.R.id.home.
        if (actionBar != null) {
        	actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
        	Log.e("AppLog","*** actionBar = null");
        }

    	helpButton = findViewById(R.id.button_help);	// 使い方
    	helpButton.setOnClickListener(this);

        editButton = findViewById(R.id.button_edit);	// 定期購入画面を開く
        editButton.setOnClickListener(this);

        TextView textView2 = findViewById(R.id.textView2);
        // For every other language textView2 keeps the text from the layout resource.
        if (language.equals("ja")){
        		String text2 = "Play ストア アプリで、次の操作によって、定期購入の状況や購入履歴を調べることができます。\n"
            	+"1. 左上の三をタップ\n"
            	+"2. 定期購入をタップ：定期購入の状況を表示\n"
            	+"3. アカウント情報－購入履歴をタップ：購入履歴を表示";
        		textView2.setText(text2);
        }
        
        // API 35 以上ではウィンドウインセットのリスナーを設定する
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			// The listener is attached to the decor view so it receives the insets for the whole
			// window; below this API level none is attached.
			View decorView = getWindow().getDecorView();
			ViewCompat.setOnApplyWindowInsetsListener(decorView, new InsetsMarginListener2(this, 3));
		}
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem menuItem) {
        final int id = menuItem.getItemId();
        // Returning true after finish() marks the up press as handled; every other item is passed
        // to the superclass.
        if (id == android.R.id.home) {
            finish();	// アクションバーの「戻る」ボタンで閉じる
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }
    
    @Override
	public final void onClick(View v) {
	    // Both checks compare by reference against the stored buttons and are independent ifs, so
	    // a view matching neither does nothing.
	    if(v ==helpButton) {
	    	startActivity(new Intent(this, HelpView.class));
	    }
      	
        if(v ==editButton) {
          	  Log.d("AppLog","editSubscriptions");
        	  Uri uri;
        	  // Three outcomes: no ordered subscription opens the general subscriptions list; a
        	  // stored last purchase ID equal to "monthly_subscription3" opens that SKU's page;
        	  // any other ID, null included, opens the "monthly_subscription2" page.
        	  if (AppPrefs.hasOrderedSubscription(this)) {
      	  		String packageName = getPackageName();
          		
      	  		 String lastPurchaseID = AppPrefs.getStringPref(this, "SubscriptionID");
      	  		 androidx.activity.b_2.u("## getLastPurchaseID=", lastPurchaseID, "AppLog");

            		if (lastPurchaseID != null &&
                				lastPurchaseID.equals("monthly_subscription3")) {
            			Log.d("AppLog", "## 新購読購入中");
            			// The package name is appended so the store page is tied to this app's
            			// subscription.
            			String u3 = "https://play.google.com/store/account/subscriptions?sku=monthly_subscription3" +
            							"&package=" + packageName;
            			uri = Uri.parse(u3);
    				
            			// An implicit VIEW intent, so whichever installed app handles the URL
            			// opens it.
            			startActivity(new Intent("android.intent.action.VIEW", uri));
            		} else {
            			Log.d("AppLog", "## 旧購読購入中");
            			String u2 = "https://play.google.com/store/account/subscriptions?sku=monthly_subscription2" +
            							"&package=" + packageName;
            			uri = Uri.parse(u2);
    				
            			startActivity(new Intent("android.intent.action.VIEW", uri));
            		}  // if
            	} else {
            		String u = "https://play.google.com/store/account/subscriptions";
            		uri = Uri.parse(u);
            		startActivity(new Intent("android.intent.action.VIEW", uri));
            	} // if
        }
	}  // onClick
    
        
}  // class
