/*
 * Timer tasks that hand their work to the owner's handler, so ShogiView or MeijinActivity state is
 * changed on that handler's thread rather than the timer thread; kind chooses the job and which
 * owner type target is cast to.
 */
package com.obtevo.shogilive.sub2;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import java.util.TimerTask;

/**
 * Timer ticks, run on the owner's handler. kind 0: ShogiView replay tick (100 ms), kind 1:
 * ShogiView update countdown (1 s), any other kind: MeijinActivity 5-minute reload.
 */
public final class DelayedPost extends TimerTask {
	public final int kind;
	public final KeyEvent.Callback target;

	public DelayedPost(KeyEvent.Callback target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void run() {
		Runnable runnable;
		switch (kind) {
			default:
				// 5分ごとに本日の対局を読み直す
				runnable = () -> {
					((MeijinActivity) target).handler.post(() -> {
						((MeijinActivity) target).startUpdate(false);
					});
				};
				break;
			case 1:
				// 1秒ごとに数え、0になったら棋譜を読み直す
				runnable = () -> {
					((ShogiView)target).handler.post(() -> {
							ShogiView view = (ShogiView) target;
							// updateLimit counts seconds down, and each tick while it is above 0
							// only decrements it.
							if (view.updateLimit > 0) {
								view.updateLimit--;
								return;
							}
							// The wait follows pref_auto_update as in the viewer: 90 s, 67 s for 2, 45 s for 3.
							SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(view.getContext());
							int update = Integer.parseInt(pref.getString("pref_auto_update", "1"));
							// The countdown is rearmed before the checks below, so with updates
							// off or a finished game it keeps cycling without loading.
							view.updateLimit = (update == 2) ? 67 : (update == 3) ? 45 : 90;
							if (update == 0 || view.kifu.endsWithResult())
								return;
							view.loadKifu();
						});
				};
				break;
			case 0:
				// 連続再生中は再生間隔（pref_speed）ごとに1手進める・戻す
				runnable = () -> {
					((ShogiView)target).handler.post(() -> {
							ShogiView view = (ShogiView) target;
							if (view.repeatCount == 0)
								return;
							int speed = PreferenceManager.getDefaultSharedPreferences(view.getContext()).getInt("pref_speed", 15);
							// replayCounter gains 100 per tick and is compared with (speed+10)*20;
							// the default speed 15 gives 500, so one step every fifth tick.
							view.replayCounter += 100;
							if (view.replayCounter < (speed + 10) * 20)
								return;
							view.replayCounter = 0;
							// A positive repeatCount calls replayNext when kifu.isGameOver()
							// holds, a negative one steps back while moveNumber is above 0, and
							// any other case switches repeat off with setRepeat(0).
							if (view.repeatCount > 0 && view.kifu.isGameOver())
								view.replayNext();
							else if (view.repeatCount < 0 && view.kifu.moveNumber > 0)
								view.stepBack();
							else
								view.setRepeat(0);
						});
				};
				break;
		}
		runnable.run();
	}

}
