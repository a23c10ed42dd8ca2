package com.appsflyer;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obtevo.shogilive.sub2.AppPrefs;
import com.obtevo.shogilive.sub2.BillingActivity5;
import com.obtevo.shogilive.sub2.RestoreRequest;
import com.obtevo.shogilive.sub2.ShogiView;

import java.io.IOException;

/**
 * The app's own background task (not AppsFlyer; several of the app's tasks share this class).
 * Mode 2: restores the account on the subscription screen with the user name and password the
 * user confirmed there, then stores them as registration does.
 * Mode 3: fetches the AI win-rate text of a board's game (ShogiView.updateAi) and shows it.
 */
public final class m_2 extends AsyncTask<String, Long, Integer> {
    public final int mode;
    public final BillingActivity5 activity;
    public ShogiView view;
    public Context context;

    public m_2(BillingActivity5 activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    public m_2(ShogiView view, Context context) {
        this.activity = null;
        this.mode = 3;
        this.view = view;
        this.context = context;
    }

    @Override
    public final Integer doInBackground(String... keys) {
        if (mode == 3) {
            try {
                AppPrefs.downloadAiText(context, view.gameId);
                return 0;
            } catch (IOException e) {
                Log.e("ShogiLive", "*** updateAI " + e);
                return -1;
            }
        }
        RestoreRequest request = new RestoreRequest();
        request.activity = activity;
        return request.sendRestoreRequest(activity.userName, activity.deviceId, activity.password);
    }

    @Override
    public final void onPostExecute(Integer result) {
        if (mode == 3) {
            if (result == 0) {
                view.aiData.load(context);
                view.showAiRates();
            }
            return;
        }
        Log.d("AppLog", "HttpUserRestoreTask onPostExecute--- result=" + result);
        if (result != 0) {
            // 復元できなかったので、保存済みの値に戻す（showUserName がユーザ名を読み直す）
            activity.password = AppPrefs.getStringPref(activity.activity, "password");
            activity.showUserName();
            activity.showDialog(8);		// DIALOG_BILLING_RESTORE_FAILED_ID
            return;
        }
        AppPrefs.putStringPref(activity.activity, "user_name", activity.userName);
        AppPrefs.putStringPref(activity.activity, "password", activity.password);
        activity.showUserName();
        activity.showDialog(10);		// DIALOG_BILLING_RESTORE_COMPLETE_ID
    }
}
