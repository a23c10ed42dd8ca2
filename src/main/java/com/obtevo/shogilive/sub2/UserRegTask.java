/*
 * Runs one of two account requests for a BillingActivity5, reading its inputs from the activity's
 * fields. Mode 0 emails a password through PasswordSender, using the device's ANDROID_ID and the
 * app's version name, and then shows a success or error dialog chosen by the returned code. Any
 * other mode registers a user through AppPrefs.registerUser; its result is returned but never
 * shown.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;


public final class UserRegTask extends AsyncTask<String,Integer,Integer> {
    // 0: パスワード送信, それ以外: ユーザー登録
    public final int mode;
    public final BillingActivity5 activity;

    public UserRegTask(BillingActivity5 a, int mode){
        this.mode = mode;
        activity = a;
    }

    @Override
    public final void onPreExecute() {

    }

    @Override
    public final Integer doInBackground(String... params) {
        // Registration reads userName, password and deviceId from the activity, so they must be
        // set before execute(). Any exception becomes -1.
        if (mode != 0) {
            Integer result;
            try {
                TelephonyManager tele = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
                result = AppPrefs.registerUser(activity.userName, activity.password, activity.deviceId);
            } catch (Exception e) {
                Log.d("Kakinoki", "*** HttpUserRegPHP " + e);
                result = -1;
            }
            return result;
        }

        // Stays -102 only when an exception message mentions an unreachable network; other
        // exceptions give -101, and otherwise PasswordSender's code is used.
        Integer result = -102;
        try {
            // ANDROID_ID from the secure settings is sent to sendPassword as the device
            // identifier.
            String deviceId = android.provider.Settings.Secure.getString(activity.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            Log.d("Kakinoki", "deviceId=" + deviceId);
            TelephonyManager tele = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);

            // Stays "" if the package lookup throws, and the request is still sent.
            String versionStr1 = "";
            try {
                PackageManager pm = activity.getApplicationContext().getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(activity.getApplicationContext().getPackageName(), 0);
                if (packageInfo != null) {
                    versionStr1 = packageInfo.versionName;
                }
            }catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Log.d("Kakinoki", "*** getPackageInfo error" + e);
            }
            Log.d("Kakinoki","==== versionStr=" + versionStr1);

            // The version string goes to the sender's constructor; the mail address, device id and
            // requested user go to the call.
            int ret = new PasswordSender(versionStr1).sendPassword(activity.mailAddress, deviceId, activity.passwordRequestUser, null);

            // Every branch assigns ret unchanged, so result always equals the sender's code.
            if (ret == 0) {
                result = 0;
            } else if (ret == -21) {
                result = -21;
            } else if (ret == -30) {
                result = ret;
            } else {
                result = ret;
            }
        } catch (Exception e) {
            String msg = "*** HttpPassTask "+e;
            Log.d("Kakinoki", msg, e);
            int pos = msg.indexOf("Network is unreachable");
            if (pos < 0) {
                result = -101;
            }
        }
        return result;
    }

    @Override
    public final void onPostExecute(Integer result) {
        // Only the password-mail mode reports to the user.
        if (mode != 0) {
            return;
        }
        Log.d("Kakinoki","HttpPassTask onPostExecute--- result="+result);

        if (result == 0) {
            // The success text is hard-coded in Japanese or English, chosen by the activity's
            // language, instead of coming from resources.
            if (activity.language.equals("ja")) {
                AppPrefs.showMessageDialog(activity, "完了", "メールを送信しました。");
            } else {
                AppPrefs.showMessageDialog(activity, "Completion", "Email was sent.");
            }
        }
        // -31, -32 and -33 map to the device, no-user and multiple-user messages, and -10 and -50
        // to the server error. Every other negative code, including -21, -101 and -102, gets the
        // generic error text.
        if (result < 0) {
            if (result == -31) {
                AppPrefs.showMessageDialog(activity, activity.getString(R.string.dialog_error), activity.getString(R.string.device_error_message));
            } else if (result == -32) {
                AppPrefs.showMessageDialog(activity, activity.getString(R.string.dialog_error), activity.getString(R.string.no_users_error_message));
            } else if (result == -33) {
                AppPrefs.showMessageDialog(activity, activity.getString(R.string.dialog_error), activity.getString(R.string.multi_users_error_message));
            } else if (result == -10 || result == -50) {
                AppPrefs.showMessageDialog(activity, activity.getString(R.string.dialog_error), activity.getString(R.string.dialog_server_error_message));
            } else {
                AppPrefs.showMessageDialog(activity, activity.getString(R.string.dialog_error), activity.getString(R.string.dialog_error));
            }
        }
    }
}
