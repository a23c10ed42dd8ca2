package androidx.appcompat.app;

/**
 * The app's board slot of the "today's all games" screens (MultiActivity.slots,
 * MeijinMultiActivity.gameSlots): s = the game shown in the slot, r = shown (true) or hidden.
 */
public final class y0_2 {
    public Object s;
    public boolean r;

    public y0_2(int kind) {
    }

    /** The spinner-navigation delegate WrappedTarget holds: nothing to select here. */
    public y0_2() {
    }

    public void c(int position) {
    }
}
