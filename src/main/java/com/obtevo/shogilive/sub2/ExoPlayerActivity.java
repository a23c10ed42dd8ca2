/*
 * Plays the URL from the "video_url" extra with a Media3 ExoPlayer shown in a PlayerView. onCreate
 * builds the player, restores the volume from the "video_volume" preference and starts playback.
 * The options menu switches between mute and full volume, and onPrepareOptionsMenu shows whichever
 * of the two items applies. onPause records whether playback was requested and pauses, onResume
 * restarts only in that case, and onDestroy releases the player and sets the field to null.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import java.util.Locale;

/**
 *
 * exoPlayer
 *
 *
 */
public class ExoPlayerActivity extends AppCompatActivity{

    public final static int DEFAULT_VALUE= 0;
    public FrameLayout playerContainer;

    public ExoPlayer player;
    /**
     * Also acts as the mute flag for onPrepareOptionsMenu, where any value above 0 counts as sound
     * on.
     */
    public float volume = 1.0f;
    /**
     * Set in onPause so that onResume restarts only a video that was meant to be playing.
     */
    private boolean wasPlaying = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("K","--- ExoPlayerActivity onCreate ---");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            Log.e("K", "*** actionBar = null");
        }

        Intent intent = getIntent();
        String video_url = intent.getStringExtra("video_url");
        Log.d("K","### video_url="+video_url);

        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // The title depends only on the device language: "ja" gets the Japanese title and every
        // other language gets "Video".
        if(language.equals("ja")) {
            setTitle("動画配信");
        }else{
            setTitle("Video");
        }

        playerContainer = new FrameLayout(this);
        setContentView(playerContainer);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout video_player = (LinearLayout) inflater.inflate(R.layout.activity_exo_player, null, false);

        playerContainer.addView(video_player);

        try{
            SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
            // If reading the preference throws, volume keeps its 1.0 default.
            volume = sharedPreference.getFloat("video_volume", 1.0f);
        }catch(Exception e){ MiscUtils.logError(e,"*** video_volume ","K");	}

        ExoPlayer.Builder builder = new ExoPlayer.Builder(this);
        // With this set, playback pauses when audio output becomes noisy, for example when
        // headphones are unplugged.
        builder.setHandleAudioBecomingNoisy(true);
        player = builder.build();
        PlayerEventListener playerListener = new PlayerEventListener(this);
        player.addListener(playerListener);
        Uri his_uri = null;
        // A null or empty URL leaves his_uri null, so no media item is set or prepared. The player
        // is still created and play() is requested, but there is nothing to play.
        if(video_url!=null && video_url.length() > 0){
            his_uri = Uri.parse(video_url);
        }
        Log.d("K","### his_uri="+his_uri);

        PlayerView playerView = findViewById(R.id.video);
        playerView.setPlayer( player);
        if (his_uri != null) {
            MediaItem mediaItem = MediaItem.fromUri(his_uri);
            player.setMediaItem( mediaItem);
            player.prepare();
        }
        player.setVolume(volume);
        Log.i("K","### exoPlayer.play()");
        player.play();

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View rootLayout = getWindow().getDecorView();
            ViewCompat.setOnApplyWindowInsetsListener(rootLayout, (v, windowInset) -> {

                Insets safeInsets = windowInset.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                v.setPadding(safeInsets.left, safeInsets.top, safeInsets.right, safeInsets.bottom);
                return WindowInsetsCompat.CONSUMED;
            });
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(@NonNull Menu menu) {
        super.onCreateOptionsMenu(menu);
        Log.d("K","# onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.menu_video,menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Log.d("K","# onOptionsItemSelected="+item.getItemId());
        // Home finishes the activity. Because it is neither sound item, it is then also passed to
        // super, and that call's result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        if (item.getItemId() == R.id.action_sound_off) {
            Log.d("K","# action_sound_off");
            volume = 0f;
            player.setVolume(volume);
            // This makes the system call onPrepareOptionsMenu again, which swaps the visible sound
            // item to match the new volume.
            invalidateOptionsMenu();
        }else if (item.getItemId() == R.id.action_sound_on) {
            volume = 1f;
            player.setVolume(volume);
            invalidateOptionsMenu();
        }else{
            return super.onOptionsItemSelected(item);
        }
        if (item.getItemId() == R.id.action_help) {
        }
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        Log.d("K","ExoPlayerActivity onPause ---");
        // getPlayWhenReady reports whether playback was requested, not whether frames were
        // actually playing, such as during buffering.
        wasPlaying = player.getPlayWhenReady();
        player.pause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (wasPlaying) {
            player.play();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Log.d("K","--- ExoPlayerActivity onDestroy ---");
        player.release();
        player = null;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        Log.d("K","# onPrepareOptionsMenu");
        Log.d("K","audioVolume="+volume);
        // A stored volume such as 0.5 also counts as on here, so the "sound off" item is the one
        // shown.
        if(volume > 0) {
            Log.d("K","# audioVolume > 0");
            menu.findItem(R.id.action_sound_off).setVisible(true);
            menu.findItem(R.id.action_sound_on).setVisible(false);
        } else{
            menu.findItem(R.id.action_sound_off).setVisible(false);
            menu.findItem(R.id.action_sound_on).setVisible(true);
      }

        return super.onPrepareOptionsMenu(menu);
    }



}
