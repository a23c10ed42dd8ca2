package androidx.appcompat.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Stand-in for an obfuscated Handler (Picasso's stats handler, merged under an AppCompat name) that
 * KifuStats' unused Picasso-Stats constructor stores as its moveTimes: it handles no messages.
 */
public class l_2 extends Handler {
    public final Object owner;
    public final int kind;

    public l_2(Looper looper, Object owner, int kind) {
        super(looper);
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
