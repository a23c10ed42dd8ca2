/*
 * Stand-in for the Firebase app object whose sender-id lookup R8 merged into GameListLoader;
 * Firebase cannot be had here. Only the members GameListLoader reads.
 */
package token;

public final class TokenSource {
    public final Options options;

    public TokenSource(Options options) {
        this.options = options;
    }

    /** The Firebase app throws here once deleted; this one is never deleted. */
    public void ensureActive() {
    }

    public static final class Options {
        public final String applicationId;
        public final String senderId;

        public Options(String applicationId, String senderId) {
            this.applicationId = applicationId;
            this.senderId = senderId;
        }
    }
}
