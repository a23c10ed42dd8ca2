package w9;

import org.json.JSONObject;

/**
 * Stand-in for Crashlytics' default settings transform (Crashlytics is not served here): the
 * default settings, whatever the JSON holds.
 */
public class f_2 implements cb.d_2 {
    @Override
    public cb.b_2 g(g8.d_2 timeProvider, JSONObject json) {
        return new cb.b_2();
    }
}
