package cb;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Crashlytics' settings JSON transform (Crashlytics is not served here): g builds the
 * settings from the JSON.
 */
public interface d_2 {
    b_2 g(g8.d_2 timeProvider, JSONObject json) throws JSONException;
}
