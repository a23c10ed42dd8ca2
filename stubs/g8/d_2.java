package g8;

import org.json.JSONObject;

/**
 * Stand-in for Crashlytics' version-3 settings transform merged with its clock (Crashlytics is not
 * served here): the settings are the defaults.
 */
public class d_2 implements cb.d_2 {
    @Override
    public cb.b_2 g(d_2 timeProvider, JSONObject json) {
        return new cb.b_2();
    }
}
