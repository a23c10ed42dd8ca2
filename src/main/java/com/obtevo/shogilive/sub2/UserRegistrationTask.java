/*
 * An AsyncTask that registers a user name and password through UserRegistrar in the background,
 * then reports the result on the UI thread. A negative code clears the activity's stored
 * credentials and shows an error dialog chosen by that code. A non-negative code saves the
 * activity's credential fields to preferences, starts a UserRegTask and shows a completion dialog.
 * If sendMail was set, it then offers to send the name and password by mail through
 * BugReportSendListener. The success path reads activity.userName and activity.password, not this
 * task's copies, so the activity must already hold the submitted values.
 */
package com.obtevo.shogilive.sub2;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.util.Log;

/**
 *  ユーザ登録
 */
public final class UserRegistrationTask extends AsyncTask<String, Long, Integer > {

	public final BillingActivity5 activity;
	public final String userName;
	public final String password;
	/**
	 * When true, a successful registration is followed by the mail-offer dialog.
	 */
	public final boolean sendMail;

	public UserRegistrationTask(final BillingActivity5 a, final String un, final String pw, final boolean send) {
		this.activity = a;
		this.userName = un;
		this.password = pw;
		this.sendMail = send;
	}

	@Override
	public final Integer doInBackground(String... keys) {
		BillingActivity5 activity = this.activity;

		try {
			// The varargs keys are ignored; the credentials come from the constructor and the
			// device id from the activity.
			return UserRegistrar.register(this.userName, this.password, activity.deviceId);
		} catch (Exception e) {
			activity.userName = null;
			activity.password = null;
			// The returned text is searched for the unreachable-network message to produce -102;
			// any other exception produces -101.
			String t = androidx.activity.b_2.m("*** HttpUserRegTask ", e, "AppLog", "", e);
			if (t.indexOf("Network is unreachable") >= 0) return -102;
			return -101;
		}
	}

	@Override
	public final void onPreExecute() {
	}

	@Override
	public final void onPostExecute(Integer result) {
		Log.d("AppLog", "HttpUserRegTask onPostExecute--- result=" + result);

		int res = result;
		BillingActivity5 activity = this.activity;

		// Clears the credentials again here so that negative codes from register itself, not only
		// exceptions, leave the activity without them.
		if (res < 0) {
			activity.userName = null;
			activity.password = null;

			if (res == -11) {		// ユーザー名重複
				// エラーダイアログ
				String title =  activity.getString(R.string.dialog_error);
				String msg = activity.getString(R.string.dialog_usernamet_duolicate_message);

				// Only this branch checks isFinishing before building its dialog.
				if (activity.isFinishing()) {
					Log.d("AppLog", "*** isFinishing ");
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(title);
				builder.setMessage(msg);
				builder.setIcon(R.drawable.icon);
				builder.setPositiveButton("OK", new PurchaseDialogClickListener(activity, 2));
				builder.create();
				builder.show();
			} else if (res == -40 || res == -41) {		// サーバ混雑
				String title =  activity.getString(R.string.dialog_error);
				String msg = activity.getString(R.string.dialog_server_busy_message);

				AppPrefs.showMessageDialog(activity, title, msg);

			} else if (res == -10 || res == -50) {		// サーバエラー
				String title =  activity.getString(R.string.dialog_error);
				String msg = activity.getString(R.string.dialog_server_error_message);

				// ダイアログ
				AppPrefs.showMessageDialog(activity, title, msg);

			} else {
				String title =  activity.getString(R.string.dialog_error);
				String msg = activity.getString(R.string.dialog_error);
				AppPrefs.showMessageDialog(activity, title, msg);
			}
		} else {		// res >= 0 成功

			// 成功したら user_name と password をデバイスに保存
			AppPrefs.putStringPref(activity.activity, "user_name", activity.userName);
			AppPrefs.putStringPref(activity.activity, "password", activity.password);
			activity.showUserName();

			new UserRegTask(activity, 1).execute();

			// ダイアログ
			if (activity.language.equals("ja")) {
				BillingActivity5.showUserRegisterOKDialog(activity,"ユーザ登録完了", "ユーザ登録が完了しました。");
			} else {
				BillingActivity5.showUserRegisterOKDialog(activity,"Completion", "The user registration was completed.");
			}

			// パスワードメール送信 ダイアログの表示
			// メール本文
			if (this.sendMail) {
				String userN = activity.userName;
				String passwd = activity.password;

				Log.d("AppLog", "--- passwordMail --- ");
				StringBuilder text = new StringBuilder();

				if (activity.language.equals("ja")) {
					text.append("ユーザ名を登録しました。\n\nアプリ名：ライブ中継アプリ Android 新月額版\n");
				} else {
					text.append("Registered Username.\n\nAPP Name: Shogi Live Android New Subscription\n");
				}

				if (activity.language.equals("ja")) {
					text.append("ユーザ名：");
				} else {
					text.append("User name: ");
				}
				text.append(userN);
				text.append("\n");
				if (activity.language.equals("ja")) {
					text.append("パスワード：");
				} else {
					text.append("Password: ");
				}
				text.append(passwd).append("\n");

				String title;
				if (activity.language.equals("ja")) {
					title = "ライブ中継アプリ Android 新月額版　パスワード";
				} else {
					title = "Shogi Live Android New Subscription Password";
				}

				AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
				dialog.setIcon(R.drawable.icon);

				// タイトル
				dialog.setTitle(R.string.passwd_mail_dialog_title);
				// メッセージ
				dialog.setMessage(R.string.passwd_mail_dialog_message);

				// 送信
				dialog.setPositiveButton(R.string.supprot_mail_dialog_positive_button,
						new BugReportSendListener(activity, title, text, 0));

				// 送信しない
				dialog.setNegativeButton(R.string.supprot_mail_dialog_negative_button,
						new DismissClickListener(2));
				dialog.show();
			}
		}
	}
}
