package com.obtevo.shogilive.sub2;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.DebugLog;
import androidx.media3.ui.PlayerView;

import exoplayer.ExoPlayerImpl;
import exoplayer.PlayerBuilder;

import mediautil.Assertions;

import media.MediaItem;

class KansenActivity$18 implements DialogInterface.OnClickListener {
	final KansenActivity activity;

	public KansenActivity$18(KansenActivity kansenactivity0) {
		activity = kansenactivity0;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		// The checkbox value is saved before branching, so the choice persists even when no video
		// opens.
		activity.videoFullScreen = activity.videoFullScreenCheckBox.isChecked();
		SharedPreferences.Editor editor =
				PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
		editor.putBoolean("video_full_flg", activity.videoFullScreen);
		editor.apply();
		if (activity.useYoutubeVideo) {
			KansenActivity.openYoutubeVideo(activity);
		} else {
			Log.d("Kakinoki", "## === menu_aws_video === " + activity.videoFullScreen);
			String s = PreferenceManager.getDefaultSharedPreferences(activity).getString("today_video_url", "");
			DebugLog.logString("### today_video_url=", s, "Kakinoki");
			// A missing or empty URL only logs an error, and no player or layout is created.
			if (s == null || s.isEmpty()) {
				Log.e("Kakinoki", "*** today_video_url=" + s);
			} else if (activity.videoFullScreen) {
				// Full-screen playback hands the URL to ExoPlayerActivity instead of building an
				// inline player.
				AppPrefs.logFirebaseSelectContent(activity, "AWS全画面動画");
				AppPrefs.logFirebaseSelectContent(activity, "AWS全画面動画 " + activity.getAnalyticsLabel());
				Intent intent = new Intent(activity, ExoPlayerActivity.class);
				intent.putExtra("video_url", s);
				activity.startActivity(intent);
			} else {
				AppPrefs.logFirebaseSelectContent(activity, "AWS動画");
				AppPrefs.logFirebaseSelectContent(activity, "AWS動画 " + activity.getAnalyticsLabel());
				Rect rect = new Rect();
				activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
				int j = rect.bottom - rect.top;
				float f = (rect.right - rect.left);
				Log.d("Kakinoki", "# DecorViewHeight=" + j + " DecorViewWidth=" + f);
				Log.d("Kakinoki", "# DecorView 高さ=" + (rect.bottom - rect.top));
				float f1 = 0.0F;
				View view = activity.replayLayout;
				if (view != null) {
					Log.d("Kakinoki", "# replayLayout y=" + view.getY());
					if (activity.buttonLayout != null) {
						f1 = activity.buttonLayout.getHeight();
						Log.d("Kakinoki", "# button_h=" + f1);
					}
				}
				// The video area starts 5 px below the board.
				int k = activity.boardView.getBottomY() + 5;
				Log.d("Kakinoki", "# video_y=" + k);
				DebugLog.appendAndLog(new StringBuilder("# comment_height="), activity.commentHeight, "Kakinoki");
				// Height left for video is the visible height minus the video start, the button
				// bar and a 14 px margin, so 1800 - 805 - 120 - 14 = 861.
				int l = (rect.bottom - rect.top - k - ((int) f1)) - 14;
				DebugLog.logInt("# video_height=", l, "Kakinoki");
				// Width-to-height ratio of that area, so 1080 / 861 is about 1.25.
				float f2 = f / (float) l;
				Log.d("Kakinoki", "## comm_rate=" + f2);
				new SurfaceView(activity);
				LayoutInflater layoutinflater = (LayoutInflater) activity.getSystemService("layout_inflater");
				// Below 1.776, roughly 16:9, the log labels this as comments under the video; an l
				// of 0 gives Infinity or NaN and falls to the else branch.
				if (f2 < 1.776F) {
					Log.d("Kakinoki", "## 動画の下にコメント");
					activity.videoLayout = (LinearLayout) layoutinflater.inflate(R.layout.video_layout2, null, false);
					activity.playerView = (PlayerView) activity.videoLayout.findViewById(R.id.playerView);
					// view1 is a spacer k pixels tall that keeps the video below the board.
					activity.videoLayout.findViewById(R.id.view1).setLayoutParams(new LinearLayout.LayoutParams(-1, k));
					// Full width, with a height of the visible height minus heightOffset.
					LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(-1, j - activity.heightOffset);
					activity.videoLayout.setLayoutParams(layoutparams);
				} else {
					activity.videoLayout = (LinearLayout) layoutinflater.inflate(R.layout.video_layout, null, false);
					activity.playerView = (PlayerView) activity.videoLayout.findViewById(R.id.playerView);
					activity.videoLayout.findViewById(R.id.view1).setLayoutParams(new LinearLayout.LayoutParams(-1, k));
					LinearLayout.LayoutParams layoutparams1 = new LinearLayout.LayoutParams(-1, j - activity.heightOffset);
					activity.videoLayout.setLayoutParams(layoutparams1);
				}
				activity.commentScrollView = (ScrollView) activity.videoLayout.findViewById(R.id.ScrollView01);
				activity.commentScrollView.setBackgroundResource(R.drawable.kansen_comment_frame_style);
				activity.commentTextView = (TextView) activity.videoLayout.findViewById(R.id.textview_comment);
				activity.commentTextView.setTextColor(Color.rgb(0, 0, 0));
				activity.commentTextView.setBackgroundColor(-1);
				activity.updateCommentView();
				if (activity.playerView == null) {
					Log.d("Kakinoki", "*** playerView == null");
				}
				activity.boardView.invalidate();
				// The board layout is removed before the video layout is added, so only one of
				// them is attached to the root.
				activity.rootLayout.removeView(activity.kansenLayout);
				activity.rootLayout.addView(activity.videoLayout);
				PlayerBuilder playerbuilder = new PlayerBuilder(activity);
				// checkState guards each change to the builder, and setting built marks it as used
				// once.
				Assertions.checkState(!playerbuilder.built);
				playerbuilder.featureEnabled = true;
				Assertions.checkState(!playerbuilder.built);
				playerbuilder.built = true;
				activity.exoPlayer = new ExoPlayerImpl(playerbuilder);
				// This listener mutes audio whenever playback speed is not normal.
				activity.exoPlayer.listeners.add(new KansenActivity$20(activity));
				Uri uri = null;
				// s is non-empty in this branch, so uri is always parsed.
				if (s.length() > 0) {
					uri = Uri.parse(s);
				}
				activity.playerView.setPlayer(activity.exoPlayer);
				activity.exoPlayer.setMediaItem(MediaItem.fromUri(uri));
				activity.exoPlayer.prepare();
				ExoPlayerImpl exoplayerimpl = activity.exoPlayer;
				// checkThread guards the play-state update that follows.
				exoplayerimpl.checkThread();
				exoplayerimpl.updatePlayState(1, true);
				activity.onVideoLayoutShown();
			}
		}
	}
}
