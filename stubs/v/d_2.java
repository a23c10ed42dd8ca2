package v;

/**
 * Stand-in for an obfuscated growable vector (its library is not on the classpath) that
 * WrappedTarget walks: r the items, t the size, n(i) removes item i.
 */
public final class d_2 {
    public Object[] r;
    public int t;

    public d_2(Object[] items) {
        this.r = items;
    }

    public Object n(int index) {
        Object item = r[index];
        System.arraycopy(r, index + 1, r, index, t - index - 1);
        t--;
        r[t] = null;
        return item;
    }
}
