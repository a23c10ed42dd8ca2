package api;

import java.io.IOException;

import http.HttpCall;

/**
 * Stand-in for outside library code that R8 merged away (the Vimeo config extractor's request
 * builder; the library is not served by any registry). Only the called members. The video's
 * identifier was in code that is lost, so the call it builds has no video to ask for.
 */
public final class ApiClient {
    public final int kind;

    public ApiClient(int kind) {
        this.kind = kind;
    }

    public static HttpCall createCall() throws IOException {
        return new HttpCall();
    }
}
