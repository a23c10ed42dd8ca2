package com.google.android.gms.internal.measurement;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Stand-in for an obfuscated Handler (a Play services internal, not exposed) that
 * KifuStats' unused Picasso-Stats constructor creates on its thread: it handles no messages.
 */
public class f0_2 extends Handler {
    public final int kind;

    public f0_2(Looper looper, int kind, boolean async) {
        super(looper);
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
