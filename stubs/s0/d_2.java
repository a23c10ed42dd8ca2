package s0;

/**
 * Stand-in for an obfuscated pointer input node (its library is not on the classpath) that
 * WrappedTarget dispatches to: m handles no event (false), z.a is its pointer count, y.l whether it
 * is still attached; v() (keep) and w() (cancel) do nothing. Nothing in the app makes one or calls
 * the WrappedTarget methods that walk the node list.
 */
public class d_2 {
    public final Counter z = new Counter();
    public final State y = new State();

    public boolean m(r.l_2 event, w0.b_2 batch, ra.b_2 info, boolean consumed) {
        return false;
    }

    public void v() {
    }

    public void w() {
    }

    public static final class Counter {
        public int a;
    }

    public static final class State {
        public boolean l;
    }
}
