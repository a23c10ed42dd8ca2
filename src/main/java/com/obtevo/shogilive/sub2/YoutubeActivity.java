/*
 * Plays a YouTube video whose ID comes from default shared preferences under today_youtube_id.
 * onCreate sets a locale-dependent title, inflates the layout, derives the API key and starts
 * player initialization with a YoutubeInitListener. That listener later stores the ready player in
 * the player field, and onDestroy releases it.
 */
package com.obtevo.shogilive.sub2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.Locale;

public class YoutubeActivity extends YouTubeBaseActivity {

	public YouTubePlayerView playerView;
	public YouTubePlayer player;
	/**
	 * Lets the listener reach this activity as a Context.
	 */
	public YoutubeActivity self;
	public LinearLayout layout;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("K","YoutubeActivity onCreate --------------");

		self = this;

		Intent i = getIntent();
		String video_url = i.getStringExtra("video_url");
		Log.d("K", "### video_url=" + video_url);

		boolean ja_flg = false;
		// The Japanese title is used only when the default locale's language is ja; every other
		// language gets the English title.
		if (Locale.getDefault().getLanguage().equals("ja")) {
			ja_flg = true;
		}

		if (ja_flg) {
			setTitle("動画配信");
		} else {
			setTitle("Video");
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		layout = (LinearLayout) inflater.inflate(R.layout.activity_youtube, null, false);
		setContentView(layout);

		String string = "]V&@O*`^<tQuB+hi-?n`^eR3q:nYgtM@6MprpBC";
		String YouTube_API_Key = "";
		for (int k = 0; k < string.length(); k++) {
			char ch = string.charAt(k);
			int code = ch;
			// Character k becomes ((k % 13) + 126 - code) % 95 + 32, so the shift depends on the
			// position modulo 13.
			int value = (k % 13) + 126 - code;
			char decoded = (char) (value % 95 + 32);
			YouTube_API_Key += String.valueOf(decoded);
		}

		final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		int today_game_id = sharedPref.getInt("today_game_id", 0);
		// Empty when nothing was saved; it is passed to the player unchanged.
		String today_youtube_id = sharedPref.getString("today_youtube_id", "");
		Log.d("K", "### today_youtube_id=" + today_youtube_id);

		playerView = layout.findViewById(R.id.youtube_player);
		// Without a player view, initialization never starts and player stays null.
		if (playerView != null) {

			// videoId and activity must be set before initialize, since both callbacks cast and
			// read them.
			YoutubeInitListener listener = new YoutubeInitListener(0);
			listener.videoId = today_youtube_id;
			listener.activity = this;

			playerView.initialize(
					YouTube_API_Key,
					listener);
		}
		else {
			Log.d("K", "*** youtubePlayerView == null");
		}

	}

	@Override
	public final void onPause(){
		super.onPause();
		Log.d("K","YoutubeActivity onPause---");
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		Log.d("K","--- YoutubeActivity onDestroy ---");
		Log.d("K","## === close_YouTube === " );

		// player is set only after a successful initialization; release frees it, and nulling it
		// stops later use.
		if(player != null) {
			player.release();
		}
		player = null;
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		Log.d("K","onCreateOptionsMenu");

		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {


		// Every item is reported as handled, with no action taken.
		return true;
	}

}
