package youtube;

import callbacks.ReleaseCallback;

/**
 * Stand-in for a library listener registry that MediaHolder registers with (the library is not on
 * the classpath).
 */
public interface ListenerRegistry {
    void addListener(ReleaseCallback callback);
}
