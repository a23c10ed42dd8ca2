package response;

import callbacks.ActivityCallback;

/**
 * Stand-in for outside library code (the Vimeo config extractor's response callback; the library
 * is not served by any registry). Only the called members.
 */
public final class ResponseHandler {
    public ActivityCallback callback;
}
