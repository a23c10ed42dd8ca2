package callbacks;

/**
 * Stand-in for a library release listener that MediaHolder registers (the library is not served
 * here): the owner and a kind.
 */
public final class ReleaseCallback {
    public final Object owner;
    public final int kind;

    public ReleaseCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }
}
