/*
 * A white custom View that draws a win-rate graph: grid lines, axis labels, a thick blue line at
 * the current move and a red dot for each move whose rate the AiData source gives. Every onDraw
 * recomputes scale, originX, centerY, stepX and stepY from the activity's screen width and the
 * fixed view height. rateToY, the tap handler and showSeekBar all read those values, so they match
 * the picture only after a draw. Touches go through a GestureDetector: a single tap near the
 * current move shows or hides a SeekBar in the supplied container, and a tap elsewhere asks the
 * activity to jump to that move.
 */
package com.obtevo.shogilive.sub2;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.util.Locale;

public final class CommentOverlay extends View implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

	public final KansenActivity activity;

	public final GestureDetector gestureDetector;
	/**
	 * Ratio of screen width to a 480-pixel baseline; a 1080-pixel-wide screen gives 2.25.
	 */
	public float scale = 1.0f;
	public float originX = 20;		// スケール後の原点座標
	public float centerY = 200;	// スケール後の50%座標
	public float length_50 = 480;	// スケール後の50%の長さ
	public float stepX = 3;		// スケール後の手間幅
	public float stepY = 10;		// スケール後の勝率

	public final Kifu kifu;
	public final AiData rateSource;

	public final FrameLayout container;
	public final int viewHeight;	// View の高さ
	public final int mode;
	public boolean seekBarShown;
	public SeekBar seekBar;

	/**
	 * The constructor uses `a` for the screen width, the preferences and the stored activity
	 * field; the separate `activity` argument only serves as the View's context for super.
	 */
	public CommentOverlay(KansenActivity a, KansenActivity activity, Kifu kifu, AiData rateSource,
				   int height, FrameLayout container, int mode) {
		super(activity);
		Log.d("AppLog", "--- KeiseiGraphView2 construct ---");

		this.scale = a.screenWidth / 480.0f;
		Log.d("AppLog", "scale=" + this.scale);

		this.viewHeight = height;

		Log.d("AppLog", "_vew_height=" + this.viewHeight);

		this.activity = a;
		this.kifu = kifu;
		this.rateSource = rateSource;
		this.mode = mode;

		Locale.getDefault().getLanguage();

		this.gestureDetector = new GestureDetector(this);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(a);
		sp.getBoolean(a.getString(R.string.pref_shogi_mark_checkbox), false);

		// 背景色を白に
		setBackgroundColor(Color.rgb(255, 255, 255));

		this.container = container;
	}

	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public final boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public final boolean onDown(MotionEvent e) {
		Log.d("AppLog", "KeiseiGraphView2 onDown");
		return true;
	}

	@Override
	public final void onDraw(Canvas c) {
		if (this.kifu == null) {
			Log.e("AppLog", "*** KeiseiGraphView2.onDraw kifu == null");
			return;
		}
		// maxTesu keeps the move axis at least 30 moves wide, so a 12-branch record is still laid
		// out as if it had 30 moves.
		int kifuSize = this.kifu.countBranches();
		androidx.activity.b_2.t("get_kifu_size=", kifuSize, "AppLog");
		int maxTesu = Math.max(kifuSize, 30);

		scale = activity.screenWidth / 480.0f;		// デバイス幅480 より大きい時 拡大
		length_50 = 480.0f * scale;

		originX = 30 * scale;
		// Worked example: a view height of 550 gives stepY 5, so 0–100% spans 500 pixels and
		// centerY is 250 + 10*scale; in mode 2 the graph is raised a further 10 pixels.
		stepY = this.viewHeight / 110.0f;
		centerY = 50 * stepY + 10 * scale;
		if (this.mode == 2) {
			centerY -= 10.0f;
		}
		// With width 480, scale 1, originX 30 and maxTesu 30, stepX is 450 / 35 ≈ 12.86 pixels per
		// move; the extra 5 leaves room past the last move.
		stepX = (activity.screenWidth - originX) / (maxTesu + 5);

		Paint p = androidx.activity.b_2.i(true);

		// 補助線_H
		p.setColor(Color.rgb(0, 255, 255));
		for (int y = 0; y <= 100; y += 10) {
			float yy = rateToY(y);
			if (y == 50) continue;			// y=50 は次で描くので省略
			c.drawLine(originX, yy, originX + length_50, yy, p);
		}

		// 文字_H
		p.setColor(Color.rgb(32, 32, 32));
		p.setTextSize(16 * scale);
		int dy = 10;
		if (this.mode == 2) dy = 20;
		// Mode 2 labels only every 20% instead of every 10%.
		for (int y = 0; y <= 100; y += dy) {
			String str = String.format(Locale.JAPAN, "%2d", y);
			// "%2d" pads to two characters, so 0 gets an explicit three-character string, and 100
			// is moved a further 2*scale left because it has three digits.
			if (y == 0) str = "  0";
			float xx = originX;
			xx -= (27 * scale);
			if (y == 100) xx -= (2 * scale);
			float yy = rateToY(y);
			c.drawText(str, xx, yy + 8 * scale, p);
		}

		// 補助線_V
		p.setColor(Color.rgb(0, 255, 255));
		// Vertical lines run every 10 moves up to 600 regardless of record length; every multiple
		// of 50 is drawn twice as thick.
		for (int x = 10; x <= 600; x += 10) {
			if (x % 50 == 0) {
				p.setStrokeWidth(2.0f);
			} else {
				p.setStrokeWidth(1.0f);
			}
			float xx = originX + x * stepX;
			c.drawLine(xx, rateToY(0), xx, rateToY(100), p);
		}

		p.setStrokeWidth(1.0f);
		// 50% 線
		p.setColor(Color.rgb(0, 0, 0));
		c.drawLine(originX, centerY, originX + length_50, centerY, p);

		c.drawLine(originX, rateToY(0), originX, rateToY(100), p);
		c.drawLine(originX, rateToY(0), originX + length_50, rateToY(0), p);
		c.drawLine(originX, rateToY(100), originX + length_50, rateToY(100), p);

		// 文字_V
		p.setColor(Color.rgb(32, 32, 32));
		for (int x = 20; x <= 600; x += 20) {
			float xx = originX + x * stepX;
			// Three-digit move labels are shifted further left than two-digit ones so each label
			// stays roughly centred on its grid line.
			if (x >= 100) {
				xx -= 10 * scale;
			} else {
				xx -= 8 * scale;
			}
			String str = MiscUtils.concatInt(x, "");
			c.drawText(str, xx, 16 * scale + centerY, p);
		}
		p.setColor(Color.rgb(40, 40, 200));
		c.drawText("手数", originX + 2.0f, 14 * scale + centerY, p);
		c.drawText("先手勝率 ％", originX + 5.0f, 8 * scale + rateToY(95), p);

		// 現局面で縦線
		int tx = (int) (originX + kifu.moveNumber * stepX);
		p.setColor(Color.rgb(0, 0, 255));
		p.setStrokeWidth(4.0f);
		c.drawLine(tx, rateToY(0), tx, rateToY(100), p);

		// 勝率描画
		int kyoku_tesuu = kifuSize + (kifu.endsWithResult() ? 1 : 0);

		for (int tesu = 0; tesu <= kyoku_tesuu; tesu++) {
			int rate = this.rateSource.getRate(tesu);

			// 勝敗がついているか
			if (rate < 0 && tesu > 0) {
				KifuNode kp = this.kifu.getNode(tesu);
				if (kp == null) {
					break;
				}
				int from = kp.from;
				int to = kp.to;
				if (from != 1 || to >= 11) continue;
				// 終局の手は直前の勝率を使う
				Log.d("AppLog", " 手数=" + tesu + " 終局　rate=" + rate);
				rate = this.rateSource.getRate(tesu - 1);
			}

			// A rate that is still negative is not drawn, for example at move 0 or when the
			// previous move also had none.
			if (rate < 0) continue;

			KifuNode kp = this.kifu.getNode(tesu);
			// Unlike the check above, a missing node here stops drawing every remaining dot.
			if (kp == null) {
				androidx.activity.b_2.q(tesu, rate, "*** kp=null 手数=", " rate=", "AppLog");
				return;
			}

			float x = originX + tesu * stepX;
			float y = rateToY(rate);

			p = androidx.activity.b_2.i(true);
			p.setColor(Color.rgb(255, 0, 0));
			c.drawCircle(x, y, 8.0f, p);
		}
	}

	// 勝率を画面Yに変換
	public final float rateToY(int rate) {
		// Rate 50 maps to centerY and each point above 50 moves up by stepY; with stepY 5, rate 80
		// lands 150 pixels above centerY.
		return (centerY - (rate - 50) * stepY);
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public final void onLongPress(MotionEvent e) {
		Log.d("AppLog", "onLongPress");
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public final void onShowPress(MotionEvent e) {
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		Log.d("AppLog", "onSingleTapConfirmed");
		return false;
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		Log.d("AppLog", "# onSingleTapUp");

		final float x = e.getX();
		final float y = e.getY();

		// rateToY(1000) lies far above the view's top, so in practice this only requires the tap
		// to be at or above the 0% line.
		if (y <= this.rateToY(0) && y >= this.rateToY(1000)) {

			// Truncation picks the move column; with stepX 12.86 and originX 30, a tap at x=160
			// gives 130 / 12.86 ≈ 10.1, so move 10, and taps left of the origin clamp to 0.
			int tesu = (int) ((x - originX) / stepX);
			if (tesu < 0) tesu = 0;
			androidx.activity.b_2.t(" tesuu=", tesu, "AppLog");

			// 現局面付近のタップで SeekBar の表示を切り替える
			if (tesu >= (kifu.moveNumber - 5) && tesu <= (kifu.moveNumber + 5)) {
				Log.d("AppLog", "### SEEK_BAR Tap");
				if (seekBarShown) {
					// ViewからSeekBarをremove
					this.container.removeView(seekBar);
					seekBarShown = false;
				} else {
					showSeekBar();
				}
			} else if (tesu != this.kifu.moveNumber) {
				activity.jumpToMove(tesu);
				if (seekBarShown) {
					// Keeps an open seek bar's thumb in step with the move jumped to.
					seekBar.setProgress(tesu);
				}
			}

			// Every tap inside the band is reported as handled, even when it changes nothing.
			return true;
		}

		return false;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent e) {
		// タッチイベント
		gestureDetector.onTouchEvent(e);
		// Always returns true so this view keeps receiving the rest of each gesture's events.
		return true;
	}

	//
	// グラフに表示する SeekBar
	//
	public final void showSeekBar() {
		Log.d("AppLog", "# showSeekBar");

		int max = 0;

		// Removing the old bar first keeps the container from holding two seek bars at once.
		if (seekBarShown) {
			Log.d("AppLog", "*** seekBar 表示済み");
			// ひとまず removeして 作り直し
			this.container.removeView(this.seekBar);
		}

		this.seekBar = new SeekBar(activity);
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		int r_margin = (int) (activity.screenWidth * 0.05);
		androidx.activity.b_2.t("showSeekBar r_margin=", r_margin, "AppLog");

		params.setMargins(2, 30, r_margin, 30);
		this.seekBar.setLayoutParams(params);

		this.seekBar.setBackgroundColor(Color.argb(80, 128, 255, 128));

		// Places the bar at the 40% line, using layout values from the last draw.
		this.seekBar.setY(rateToY(40));
		this.seekBar.setX(originX - 40);

		int kifu_size = kifu.countBranches();
		androidx.activity.b_2.t("showSeekBar 最大値 kifu_size=", kifu_size, "AppLog");
		// Uses the same 30-move floor as the graph's move axis.
		max = kifu_size > 30 ? kifu_size : 30;
		this.seekBar.setMax(max);

		Log.d("AppLog", "get_kifu_size=" + kifu_size);
		this.seekBar.setProgress(kifu.moveNumber);
		androidx.activity.b_2.w(new StringBuilder("kifu.move_no="), kifu.moveNumber, "AppLog");

		// Thumb changes are passed to MoveSeekBarListener together with this overlay.
		this.seekBar.setOnSeekBarChangeListener(new MoveSeekBarListener(this, 1));

		// Viewに追加
		this.container.addView(this.seekBar);
		// onSingleTapUp and the next showSeekBar call read this flag to decide whether to remove
		// the bar.
		this.seekBarShown = true;
	}
	
}
