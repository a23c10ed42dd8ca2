package app.player;

/**
 * Stand-in for the YouTube player library's queued callback (the library is not served here):
 * invoke runs it.
 */
public interface PendingCallback {
    void invoke();
}
