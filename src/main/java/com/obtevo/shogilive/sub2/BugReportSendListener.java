/*
 * On a dialog click, builds an ACTION_SENDTO mail intent carrying the stored subject and body.
 * Kind 0 leaves the recipient empty, and every other kind fills in a fixed one; the three-argument
 * constructor always uses kind 1.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * 「送信」ボタン：件名と本文を入れたメール作成画面を開く。
 * 0 = パスワードメール（宛先は利用者が入れる）、1 = バグレポート、2 = サポートメール。
 */
public final class BugReportSendListener implements DialogInterface.OnClickListener {

	public final Context context;
	public final String subject;
	public final StringBuilder body;
	public final int kind;

	// バグレポート
	public BugReportSendListener(String item, StringBuilder body, Context context) {
		this(context, item, body, 1);
	}

	public BugReportSendListener(Context context, String subject, StringBuilder body, int kind) {
		this.context = context;
		this.subject = subject;
		this.body = body;
		this.kind = kind;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Log.d("LiveApp", "--- send mail kind=" + kind);
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		if (kind == 0) {
			intent.setData(Uri.parse("mailto:"));
		} else {
			intent.setData(Uri.parse("mailto:developer@mail.example"));
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// The body is read only when the button is clicked, so text appended to the StringBuilder
		// after construction is still sent.
		intent.putExtra(Intent.EXTRA_TEXT, body.toString());
		// If starting the activity fails, for example because no mail app handles the intent, the
		// error is only logged.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e("LiveApp", "*** send mail " + e);
		}
	}
}
