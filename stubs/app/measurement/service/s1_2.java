package app.measurement.service;

import android.os.Bundle;

/**
 * Stand-in for the Google Analytics (measurement) client (an internal of play-services-measurement,
 * not exposed), under the obfuscated name WrappedTarget calls: z logs an event, and does nothing
 * visible.
 */
public class s1_2 {
    public void z(String origin, String name, Bundle params, boolean a, boolean b, long timestamp) {
    }
}
