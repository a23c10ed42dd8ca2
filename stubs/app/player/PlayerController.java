package app.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the YouTube player library's local player controller (the library is not served
 * here): started, pending and the pending callbacks are its state; updateFullscreen, refresh and
 * dispatch (which would update its views) do nothing. Their only caller, MediaHolder.setFullscreen,
 * is called by nothing in the app.
 */
public class PlayerController {
    public boolean started;
    public boolean pending;
    public final List<PendingCallback> pendingCallbacks = new ArrayList<>();

    public void updateFullscreen(boolean fullscreen) {
    }

    public void refresh() {
    }

    public void dispatch() {
    }
}
