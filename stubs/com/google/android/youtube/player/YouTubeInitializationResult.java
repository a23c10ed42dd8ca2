// Stand-in for the YouTube Android Player API (not served by any registry here): the result codes.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SERVICE_MISSING
}
