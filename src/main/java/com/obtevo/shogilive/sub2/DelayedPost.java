package com.obtevo.shogilive.sub2;

import android.view.KeyEvent;

import java.util.Timer;
import java.util.TimerTask;

public final class DelayedPost extends TimerTask {
	public final int kind;
	public final KeyEvent.Callback target;

	public DelayedPost(KeyEvent.Callback shogiView, int kind) {
		this.kind = kind;
		this.target = shogiView;
	}

	@Override
	public final void run() {
		Runnable runnable;
		switch (kind) {
			default:
				runnable = () -> {
					((MeijinActivity) target).handlerA.post(() -> {
						if (((MeijinActivity)target).mKifu == null)
							;
						else if (((MeijinActivity)target).mKifu.keyNextPage != 0)
						{
							((MeijinActivity) target).viewPager.setCurrentItem(((MeijinActivity)target).iTabNo + 1);
						} else if (((MeijinActivity)target).mKifu.keyBackPage != 0)
						{
							((MeijinActivity) target).viewPager.setCurrentItem(((MeijinActivity)target).iTabNo - 1);
						}
					});
				};
				break;
			case 1:
				runnable = () -> {
					((ShogiView)target).handler.post(() -> {
							if(((ShogiView)target).mActivity.fast == 0)
							{
								if(((ShogiView)target).mKifu == null)
									;
								else if (((ShogiView)target).mKifu.keyNextPage != 0)
								{
									((ShogiView)target).mActivity.viewPager.setCurrentItem(((ShogiView)target).mActivity.iTabNo + 1);
								} else if (((ShogiView)target).mKifu.keyBackPage != 0)
								{
									((ShogiView)target).mActivity.viewPager.setCurrentItem(((ShogiView)target).mActivity.iTabNo - 1);
								}
								else if(((ShogiView)target).mActivity.mode_j != JosekiActivity1.JOSEKI_MODE_EDIT) {
									if (((ShogiView)target).mActivity.mode_j != JosekiActivity1.JOSEKI_MODE_VIEW)
										((ShogiView)target).mActivity.onPakuri(((ShogiView)target).event, 1);
									ShogiView shogiView = (ShogiView) ((ShogiView)target).mActivity.viewPager.mViews.elementAt(1);
									shogiView.onPakuri(((ShogiView)target).event);
								} else
								{
									ShogiView shogiView = (ShogiView) ((ShogiView)target).mActivity.viewPager.mViews.elementAt(1);
									shogiView.onPakuri(((ShogiView)target).event);
									((ShogiView)target).mActivity.bMode = false;
								}
								for(int k=0;k<((ShogiView)target).mMoves.length;k++)
									if (((ShogiView)target).mMoves[k] != null)
										((ShogiView)target).mMoves[k].turn = 0;
							}
							else if(((ShogiView)target).mActivity.fast == 1)
								((ShogiView)target).onPakuri(((ShogiView)target).event);
							else if(((ShogiView)target).mActivity.fast == 2) {
								if(((ShogiView)target).mActivity.mKifu == null || ((ShogiView)target).mActivity.mKifu.isLast())
									;
								else
									((ShogiView)target).mActivity.viewPager.setCurrentItem(((ShogiView)target).mActivity.iTabNo + 1);
							}
						});
				};
				break;
			case 0:
				runnable = () -> {
					((ShogiView)target).handler.post(() -> {
							if(!((ShogiView)target).bTimer)
								return;
							if(((ShogiView)target).mKifu == null || ((ShogiView)target).mode != ShogiView.VIEW_KIFU)
								return;
							if(((ShogiView)target).mKifu==null || ((ShogiView)target).mKifu.isLast()) {
								((ShogiView)target).fast2nd = 0;
								return;
							}
							if(((ShogiView)target).mActivity.fast == 2) {
								if(((ShogiView)target).mKifu == null)
									;
								else if (((ShogiView)target).mKifu.keyNextPage != 0)
								{
									((ShogiView)target).mActivity.viewPager.setCurrentItem(((ShogiView)target).mActivity.iTabNo + 1);
								}
								else if(((ShogiView)target).mKifu==null || ((ShogiView)target).mKifu.isLast())
									((ShogiView)target).fast2nd = 0;
								else {
									((ShogiView)target).mActivity.viewPager.setCurrentItem(((ShogiView)target).mActivity.iTabNo + 1);
									int interval = 2;
									if(((ShogiView)target).mKifu.koma[((ShogiView)target).mKifu.move.move.sente][0] > 5*60)
										interval = 20;
									else if(((ShogiView)target).mKifu.koma[((ShogiView)target).mKifu.move.move.sente][0] > 3*60)
										interval = 10;
									else if(((ShogiView)target).mKifu.koma[((ShogiView)target).mKifu.move.move.sente][0] > 60)
										interval = 5;
									DelayedPost timerTask = new DelayedPost(((ShogiView)target),0);
									((ShogiView)target).timer = new Timer();
									((ShogiView)target).timer.schedule(timerTask, interval*1000);
									((ShogiView)target).bTimer = true;
								}
							}
						});
				};
				break;
		}
		runnable.run();
	}

}
