package youtube;

/**
 * Stand-in for the YouTube player library's internal player type that MediaHolder implements (the
 * library is not served here; the app itself uses com.google.android.youtube.player.YouTubePlayer).
 * No members are used.
 */
public interface YoutubePlayer {
}
