package http;

import java.io.IOException;

import response.ResponseHandler;

/**
 * Stand-in for outside library code (the Vimeo config extractor's HTTP call; the library is not
 * served by any registry). Only the called members. With no video identifier there is nothing to
 * fetch: the handler gets the extractor's "not found" failure, on a worker thread as the real call
 * answers.
 */
public final class HttpCall {
    public void enqueue(final ResponseHandler handler) {
        new Thread(() -> handler.callback.onFailure(new IOException("Video could not be found"))).start();
    }
}
