package app.measurement.service;

import android.os.Bundle;

/**
 * Stand-in for the Google Analytics (measurement) event interceptor (an internal of
 * play-services-measurement, not exposed), under the obfuscated name WrappedTarget implements: a
 * takes an event from an origin.
 */
public interface z2_2 {
    void a(String origin, Bundle bundle);
}
