package androidx.viewpager2.widget;

/**
 * Stand-in for an R8-merged library Runnable under this obfuscated name (not in the ViewPager2
 * library the registry serves): MediaHolder posts it with a font request's failure status; it
 * hands nothing on here.
 */
public class l_2 implements Runnable {
    public final int status;
    public final int kind;
    public final Object target;

    public l_2(int status, int kind, Object target) {
        this.status = status;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
    }
}
