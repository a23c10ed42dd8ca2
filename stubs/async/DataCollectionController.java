package async;

import rpc.TelemetryResult;

/**
 * Stand-in for a Google Play services task source that MediaHolder fails (the library is not served
 * here): setError ends it with a result.
 */
public class DataCollectionController {
    public void setError(TelemetryResult result) {
    }
}
