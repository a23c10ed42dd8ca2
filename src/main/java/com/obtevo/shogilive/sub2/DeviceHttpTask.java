/*
 * Runs one of three network jobs off the main thread, chosen by taskType: fetching device status
 * through DeviceSubscriptionFetcher, saving a subscription id through DeviceIdSaver, or fetching
 * subscription data through a SubscriptionChecker held as owner. The fetch jobs return 0 on
 * success or -1 on failure and put the response text in result. The save job returns the code from
 * saveDeviceId. onPostExecute runs on the main thread and, for both fetch jobs, refreshes the
 * BillingActivity5 reached through the owner's state or store field.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

/** デバイス情報・SUBSCRIPTION_ID用のAsyncTask */
public final class DeviceHttpTask extends AsyncTask {

	private static final String TAG = "ShogiLive";

	/**
	 * Selects the branch in both doInBackground and onPostExecute; owner must be the class that
	 * branch casts to, or the cast throws.
	 */
	public final int taskType; // 0=デバイス情報, 1=SUBSCRIPTION_ID保存, それ以外=ユーザ情報
	public final Object owner;
	public final Context context;
	public final String url;
	public final String token;
	/**
	 * Serves as both input and output: for type 1 it carries the item to save, and for the other
	 * types it receives the response text.
	 */
	public String result;

	public DeviceHttpTask(final Object act, final Context ctx, final String _url, final String token, final int type) {
		taskType = type;
		owner = act;
		context = ctx;
		url = _url;
		this.token = token;
		result = null;
	}
	
	/** SUBSCRIPTION_ID保存 */
	public DeviceHttpTask(final DeviceIdSaver act, final GamesActivity3 ctx, final String _url, final String token, final String item ) {
		taskType = 1;
		owner = act;
		context = ctx;
		url  = _url;
		this.token = token;
		result = item;
	}

	@Override
	public final void onPreExecute() { }

	@Override
	public final Object doInBackground(Object[] urls) {
		if (taskType == 0) {
			/** デバイス情報取得 */
			final String urlStr = url;
			// -1 marks a failed fetch and 0 a successful one; onPostExecute only logs this value.
			int result_2 = -1;
			
			try {
				final String response = DeviceSubscriptionFetcher.fetchDeviceStatus(context, urlStr, token);
				result = response;
				
				result_2 = 0;
			}
			catch(Exception e) {
				Log.e(TAG, "*** HttpGetTask " + e);
			}
			
			return result_2;

		} else if (taskType == 1) {
			/** SUBSCRIPTION_ID保存 */
			
			final String urlStr = url;
			final String token2 = token;
			final GamesActivity3 ctx2 = (GamesActivity3)context;
			int r = -1;
			
			try {
				r = DeviceIdSaver.saveDeviceId((DeviceIdSaver)owner, ctx2, urlStr, token2, result);
				Log.d(TAG, "### HttpSaveDeviceID post r=" + r);

				// The saved flag is written only for code 0, so any other code leaves
				// deviceIDSaved as it was.
				if (r == 0) {
					AppPrefs.putIntPref(ctx2, "deviceIDSaved", 1);
				}
			}
			catch(Exception e) {
				Log.e(TAG, "*** HttpSaveDeviceID " + e);
			}
			
			return r;

		} else {
			/** ユーザ情報取得 */
			
			final String urlStr = url;
			final String token2 = token;
			int r = -1;
			
			try {
				final String response = ((SubscriptionChecker)owner).fetchSubscription(context, urlStr, token2);
				result = response;

				r = 0;
			}
			catch(Exception e) {
				Log.e("K", "*** HttpGetTask " + e);
			}
		
			return r;
		}
	}

	@Override
	public final void onPostExecute(Object result2) 
	{
		if (taskType == 0) { // デバイス情報
			Integer r2 = (Integer)result2;
			Log.d(TAG, "### HttpGetTask onPostExecute--- result=" + r2);
			
			// Widgets are refreshed whatever the result, so the screen also updates after a failed
			// fetch.
			final DeviceSubscriptionFetcher devact = (DeviceSubscriptionFetcher)owner;
			final BillingActivity5 act = (BillingActivity5)devact.state;
			Log.d(TAG, "###  onGetDeviceComplete ");
			act.setupWidgets();
			
		} else if (taskType == 1) { // SUBSCRIPTION_ID保存
			Integer result2_i = (Integer)result2;

			Log.d(TAG, "HttpSaveDeviceIDTask onPostExecute--- result=" + result2_i);

		} else {
			Integer result2_i = (Integer)result2;

			Log.d("K", "HttpGetTask onPostExecute--- result=" + result2_i);
			
			final StringBuilder info = new StringBuilder("# ret subscription_id=");
			final SubscriptionChecker act2 = (SubscriptionChecker)owner;
			androidx.activity.b_2.x(info, act2.subscriptionId, "K");
				
			// As in the device branch, setupWidgets runs regardless of the result code.
			final BillingActivity5 act3 = (BillingActivity5)act2.store;
			Log.d(TAG, "##  onHttpUserGetComplete ");
			act3.setupWidgets();
		}
	}

}
