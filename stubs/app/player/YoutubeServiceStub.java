package app.player;

/**
 * Stand-in for the YouTube player library's embedded player service interface (the library is
 * not served here). No members are used.
 */
public interface YoutubeServiceStub {
}
