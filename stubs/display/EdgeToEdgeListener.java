package display;

import android.graphics.Typeface;

/**
 * Stand-in for AndroidX core's font request result (package-private in the library) that
 * MediaHolder reports: status 0 with the typeface found, else the failure status.
 */
public class EdgeToEdgeListener {
    public int status;
    public Typeface typeface;
}
