package androidx.room;

/**
 * Stand-in for an R8-merged library Runnable under this obfuscated name (not in the Room library
 * the registry serves): MediaHolder posts it with a font that was found; it hands nothing on here.
 */
public class v_2 implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;

    public v_2(int kind, Object target, Object value, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public void run() {
    }
}
