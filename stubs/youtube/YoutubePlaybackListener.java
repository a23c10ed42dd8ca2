package youtube;

/**
 * Stand-in for the YouTube player library's playback event listener that MediaHolder registers
 * (the library is not served here). No members are used.
 */
public interface YoutubePlaybackListener {
}
