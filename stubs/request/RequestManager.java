package request;

/**
 * Stand-in for outside library code that R8 merged away (the Vimeo config extractor's singleton;
 * the library is not served by any registry). Only the called members.
 */
public final class RequestManager {
    public static RequestManager instance;
}
