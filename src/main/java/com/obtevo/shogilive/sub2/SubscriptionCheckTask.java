/*
 * Checks a subscription's expiry in the background while the constructor's progress dialog is
 * shown, if the task was created on the main thread. doInBackground reads the stored purchase
 * token and loads the subscription through SubscriptionLoader. It saves the expiry, initiation
 * time and auto-renew state in AppPrefs, reports them through UserApiClient, and returns TRUE only
 * when a positive expiry was loaded. onPostExecute dismisses the dialog, calls the optional
 * callback, and shows an error dialog for loader error codes other than 0 and 410. The canceled
 * flag is read only once, at the start of doInBackground.
 */
package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.util.Date;
import java.util.Locale;

public final class SubscriptionCheckTask extends AsyncTask {
    public final Activity activity;
    public boolean canceled;
    public final String language;
    public final String subscriptionId;
    /**
     * Optional. When set before the task completes, it is called on every completion, whether the
     * result is TRUE or FALSE.
     */
    public ActionCallback callback = null;
    /**
     * Stays null when doInBackground returns before creating the loader, and in that case
     * onPostExecute shows no error dialog.
     */
    public SubscriptionLoader queryResult;
    public ProgressDialog progressDialog;


    public SubscriptionCheckTask(Activity activity, String subscription_id) {
        Log.d("Kakinoki", "### === GetSubscriptionAsyncTask === " + subscription_id);
        this.activity = activity;
        this.subscriptionId = subscription_id;
        this.language = Locale.getDefault().getLanguage();
        String wait_cancel = activity.getString(R.string.dialog_cancel);
        this.progressDialog = null;
        Log.d("Kakinoki", "### isCurrent=" + Thread.currentThread().equals(Looper.getMainLooper().getThread()));
        // The progress dialog can only be shown from the main thread
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            try {
                ProgressDialog progressDialog = new ProgressDialog(activity);
                this.progressDialog = progressDialog;
                if (this.language.equals("ja")) {
                    progressDialog.setMessage("購入状況を確認中...");
                } else {
                    progressDialog.setMessage("Confirming the purchase situation ...");
                }
                progressDialog.setButton(wait_cancel, new DialogButtonListener(this, 2));
                progressDialog.show();
            } catch (Exception e) {
                androidx.activity.b_2.B(e, "*** GetSubscriptionAsyncTask ", "Kakinoki");
            }
        }
    }

    @Override // android.os.AsyncTask
    public final Object doInBackground(Object[] params) {
        Object[] voids = params; // execute() は Object[] を渡す
        Log.d("Kakinoki", "\n=doInBackground");
        // The flag has effect only if it is set before the background work starts, because it is
        // not checked again later.
        if (this.canceled) {
            Log.d("Kakinoki", "canceled");
            return Boolean.FALSE;
        }
        Activity activity = this.activity;
        String purchaseToken = AppPrefs.getStringPref(activity, "purchaseToken");
        String subscription_id = this.subscriptionId;
        Log.d("Kakinoki", "subscription_id=" + subscription_id);
        Log.d("Kakinoki", "purchaseToken=" + (purchaseToken != null ? "***" : null));
        // Without a stored token there is nothing to query, so the task returns FALSE early.
        if (purchaseToken == null) {
            Log.d("Kakinoki", "*** purchaseToken == null");
            return Boolean.FALSE;
        }
        try {
            String userName = AppPrefs.getStringPref(activity, "user_name");
            String deviceId = Settings.Secure.getString(activity.getContentResolver(), "android_id");
            Log.d("Kakinoki", "deviceId=" + deviceId);
            SubscriptionLoader subscriptionLoader = new SubscriptionLoader();
            subscriptionLoader.autoRenewing = Boolean.FALSE;
            subscriptionLoader.initiationTime = 0L;
            subscriptionLoader.context = activity;
            this.queryResult = subscriptionLoader;
            long expireTime = subscriptionLoader.loadSubscription(subscription_id, purchaseToken, userName, deviceId);
            SubscriptionLoader loader = this.queryResult;
            Boolean autoRenewing = (Boolean) loader.autoRenewing;
            // getClass() throws NullPointerException if the loader left autoRenewing null. The
            // catch below turns that into FALSE.
            autoRenewing.getClass();
            int renewing = autoRenewing.booleanValue() ? 1 : 0;
            // The auto-renew state is stored before the cancelled/expiry check, so it is saved
            // even when the result is FALSE.
            AppPrefs.putIntPref(activity, "SubscriptionAutoRenewing", renewing);
            if (loader.cancelled || expireTime <= 0) {
                return Boolean.FALSE;
            }
            String expireDateStr = AppPrefs.formatDateTime(expireTime);
            // Saves the expiry, the time of this check, and the initiation time. The initiation
            // date is also passed to setPurchase.
            AppPrefs.putLongPref(activity, "SubscriptionExpireLong", expireTime);
            Date date = new Date();
            AppPrefs.putLongPref(activity, "GetSubscriptionExpireDate", date.getTime());
            AppPrefs.putLongPref(activity, "SubscriptionInitiationTime", this.queryResult.initiationTime);
            String initiationDateStr = AppPrefs.formatDateTime(this.queryResult.initiationTime);
            AppPrefs.setPurchase(activity, initiationDateStr, null);
            // The subscription id is saved only while the expiry is still in the future. An
            // expired result is only logged, but it still returns TRUE.
            if (new Date().before(new Date(expireTime))) {
                Log.d("Kakinoki", "有効");
                AppPrefs.saveSubscriptionId(activity, subscription_id);
            } else {
                Log.d("Kakinoki", "*** 期限切れ");
            }
            new UserApiClient(activity).postUserApi(userName, purchaseToken, expireDateStr, initiationDateStr, this.subscriptionId, deviceId);
            // Only monthly_subscription3 stores the loaded initiation-to-expiry range in
            // SubscriptionDates.
            if (subscription_id.equals("monthly_subscription3")) {
                LongPair longPair = new LongPair(0);
                longPair.startTime = this.queryResult.initiationTime;
                longPair.endTime = expireTime;
                SubscriptionDates.registerAndSave(activity, longPair);
            }
            return Boolean.TRUE;
        } catch (Exception e) {
            androidx.activity.b_2.B(e, "*** GetSubscriptionAsyncTask ", "Kakinoki");
            return Boolean.FALSE;
        }
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(Object obj) {
        Boolean bool = (Boolean) obj;
        Activity activity = this.activity;
        ProgressDialog progressDialog = this.progressDialog;
        // Dismisses only a dialog that is still showing, and only while the activity is alive.
        if (progressDialog != null && progressDialog.isShowing() && activity != null && !activity.isFinishing()) {
            Log.d("Kakinoki", "* dismiss ");
            progressDialog.dismiss();
        }
        if (bool.booleanValue()) {
            AppPrefs.getSubscriptionExpireText(activity);
        }
        ActionCallback subscriptionListener = this.callback;
        if (subscriptionListener != null) {
            subscriptionListener.onComplete();
        }
        SubscriptionLoader subscriptionLoader = this.queryResult;
        if (subscriptionLoader != null) {
            int i = subscriptionLoader.errorCode;
            // Error codes 0 and 410 are treated as no error. Any other code shows its number and
            // message in a dialog titled in Japanese or English.
            if (i == 0 || i == 410) {
                return;
            }
            String str = "code=" + this.queryResult.errorCode + "\n" + ((String) this.queryResult.errorMessage);
            if (this.language.equals("ja")) {
                AppPrefs.showMessageDialog(activity, "期限取得エラー", str);
            } else {
                AppPrefs.showMessageDialog(activity, "Get expire date error", str);
            }
        }
    }
}
