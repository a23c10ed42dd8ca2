// Stand-in for the YouTube Android Player API (not served by any registry here): the activity
// type that hosts a YouTubePlayerView. It adds nothing to Activity.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
