package rpc;

/**
 * Stand-in for Google Play services' RPC continuation that reads a result bundle (the library is
 * not served here): the shared instance.
 */
public final class BundleContinuation {
    public static final BundleContinuation INSTANCE = new BundleContinuation();

    private BundleContinuation() {
    }
}
