package rpc;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in for a Google Play services API exception carrying a status (not served here).
 */
public class TelemetryResult extends Exception {
    public final Status status;

    public TelemetryResult(Status status) {
        this.status = status;
    }
}
