/*
 * Clickable text span with two modes set by the constructor. Mode 0 holds a URL string, draws it
 * in a fixed blue without underline, and logs the URL when clicked. Mode 1 holds a ClickTarget,
 * keeps ClickableSpan's default look, and ignores clicks.
 */
package com.obtevo.shogilive.sub2;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import link.ClickTarget;

// リンクspan
// 通常のリンク設定用
public final class LinkSpan extends ClickableSpan {

	/**
	 * The runtime type follows kind: a String for kind 0 and a ClickTarget for kind 1. onClick
	 * relies on this when it casts.
	 */
	public final Object target;
	public final int kind;

	public LinkSpan(String url) {
		kind = 0;
		target = url;
	}

	public LinkSpan(ClickTarget target) {
		kind = 1;
		this.target = target;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		switch (kind) {
			case 0:
				// デフォルトはURLは青色になり、下線も入るのでそれを否定
				ds.setColor(Color.parseColor("#0085c5"));
				ds.setUnderlineText(false);
				break;
			case 1:
				super.updateDrawState(ds);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (kind) {
			case 0:
				String url = (String) target;
				Log.d("K", "Clicked '" + url + "'");
				break;
			case 1:
				// 何もしない
				break;
		}
	}

}
