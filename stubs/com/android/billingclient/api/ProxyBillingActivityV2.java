package com.android.billingclient.api;

import android.os.ResultReceiver;

import androidx.activity.ComponentActivity;

/**
 * Stand-in for Play Billing's proxy activity for external offers (the served billing
 * 4.0.0 has none): w receives the result. CallbackAdapter finishes it once the result is in.
 */
public class ProxyBillingActivityV2 extends ComponentActivity {
    public ResultReceiver w;
}
