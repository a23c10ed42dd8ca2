/*
 * Opens a video screen, sets its title from the locale, and starts an HTTP request whose outcome
 * goes to an ActivityCallback bound to this activity. The shared RequestManager instance is
 * created on first use, and an ApiClient is constructed. Then a call is built and enqueued with a
 * ResponseHandler that carries the callback. An IOException while building the call is reported
 * through the same callback's onFailure.
 */
package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.Locale;

import api.ApiClient;
import callbacks.ActivityCallback;
import http.HttpCall;
import request.RequestManager;
import response.ResponseHandler;

public class VimeoActivity extends Activity {
	    public static final int NONE = 0;
		
	    @Override
	    public final void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        Log.d("K","--- VimeoActivity onCreate ");
	        setContentView(R.layout.activity_vimeo);

	        // Vimeo 配信画面のタイトルを変更する
	        Locale locale=Locale.getDefault();
	        String language = locale.getLanguage();		// ja=日本　、　en=その他
	        
	        // Any language other than "ja" gets the English title.
	        if (language.equals("ja")){
	        	setTitle("Vimeo 動画配信");
		    } else {
		    	setTitle("Video");
		    }

	        // Created only when absent, so an existing instance stays in place when the activity
	        // is created again.
	        if (RequestManager.instance == null) {
	        	RequestManager.instance = new RequestManager();
	        }
	        ActivityCallback callback = new ActivityCallback(this, 28);
	        new ApiClient(15);
	        // リクエストを開始し、失敗時はコールバックに通知する
	        try {
	        	HttpCall call = ApiClient.createCall();
	        	ResponseHandler handler = new ResponseHandler();
	        	handler.callback = callback;
	        	call.enqueue(handler);
	        } catch (IOException e) {
	        	callback.onFailure(e);
	        	e.printStackTrace();
	        }
	    }
	    
		@Override
		public final void onDestroy() {
			super.onDestroy();
			Log.d("K","--- VimeoActivity onDestroy ---");
		}
	    
	}
