/*
 * Fetches a subscription's status as JSON with an authenticated GET and returns its validUntil
 * time in milliseconds. It also keeps the initiation time, the auto-renew flag and the raw body on
 * the object. An "error" object in the reply records a code and message and is reported through
 * UserApiClient. On any failure the exception is reported the same way and then rethrown, unless
 * reporting or cleanup fails, in which case -1 is returned. Context must be set before loading,
 * and cancelled can end the read early.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class SubscriptionLoader {
    public Context context;
    public boolean cancelled;
    public long initiationTime;
    public int errorCode;
    /**
     * Declared as Object, but this, responseBody and autoRenewing hold a String, a String and a
     * Boolean, and are cast back on use.
     */
    public Object errorMessage;
    public Object responseBody;
    public Object autoRenewing;

    public final long loadSubscription(String subscriptionId, String purchaseToken, String sessionId, String detail) throws IOException, JSONException {
        Context context = this.context;
        Log.d("ShogiLive", "### === HttpGetSubscription load ===");
        // Error fields are reset on every call so that an earlier call's error is not left behind.
        this.errorCode = 0;
        this.errorMessage = "";
        // Authenticator.setDefault is process-wide, so it applies to every later HttpURLConnection
        // that requests authentication.
        Authenticator.setDefault(new ServerAuthenticator(11));
        String url = (Build.VERSION.SDK_INT >= 25 ? "https" : "http") + "://subscription.example/php/get_subscription2016.php?subscription_id=" + subscriptionId + "&purchase_token=" + purchaseToken;
        byte[] buffer = new byte[1024];
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        Exception failure;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            // Base64 flag 2 is NO_WRAP, which keeps the header value on a single line.
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString("YOUR_USERNAME:YOUR_PASSWORD".getBytes(), 2));
            connection.connect();
            inputStream = connection.getInputStream();
            outputStream = new ByteArrayOutputStream();
            // Reading stops after the current chunk once cancelled is set.
            do {
                int read = inputStream.read(buffer);
                // read returns -1 at end of stream; a 0-byte read also ends the loop.
                if (read <= 0) break;
                outputStream.write(buffer, 0, read);
            } while (!this.cancelled);
            outputStream.close();
            inputStream.close();
            connection.disconnect();
            this.responseBody = new String(outputStream.toByteArray(), "UTF-8");
            Log.d("ShogiLive", "### HttpGetSubscription returnStr=\n" + (String) this.responseBody);
            JSONObject object = new JSONObject((String) this.responseBody);
            // An error reply is reported, but parsing continues; if the timestamps are absent,
            // getLong throws and the failure path runs. A non-numeric code throws
            // NumberFormatException, which takes the same path.
            if (!object.isNull("error")) {
                JSONObject error = object.getJSONObject("error");
                String code = error.getString("code");
                this.errorMessage = error.getString("message");
                Log.d("ShogiLive", "## error=\n" + error);
                Log.d("ShogiLive", "## error_str=\n" + (String) this.errorMessage);
                this.errorCode = Integer.parseInt(code);
                Log.d("ShogiLive", "## error_code_str=" + code + " error_code=" + this.errorCode);
                new UserApiClient(context).postUserApi(sessionId, purchaseToken, "error_code=" + code, (String) this.errorMessage, subscriptionId, detail);
            }
            // Both timestamp keys and autoRenewing are required; a missing key throws
            // JSONException into the catch below.
            this.initiationTime = object.getLong("initiationTimestampMsec");
            Log.d("ShogiLive", "initiation_time=" + this.initiationTime);
            long validUntil = object.getLong("validUntilTimestampMsec");
            Log.d("ShogiLive", "valid_until=" + validUntil);
            this.autoRenewing = object.getBoolean("autoRenewing");
            Log.d("ShogiLive", "autoRenewing=" + (Boolean) this.autoRenewing);
            Date date = new Date(this.initiationTime);
            // The dates are formatted only for logging, in Japan locale.
            DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
            Log.d("ShogiLive", "purchaseDateStr=" + format.format(date));
            Log.d("ShogiLive", "validUntilDateStr=" + format.format(new Date(validUntil)));
            return validUntil;
        } catch (Exception exception) {
            failure = exception;
        }
        androidx.activity.b_2.B(failure, "*** HttpGetSubscription ", "ShogiLive");
        // If reporting the failure itself throws, the method returns -1 instead of rethrowing.
        try {
            new UserApiClient(context).postUserApi(sessionId, purchaseToken, "Exception=" + failure, "", subscriptionId, detail);
        } catch (Exception exception) {
            androidx.activity.b_2.B(exception, "*** HttpGetSubscription Exception post error ", "ShogiLive");
            return -1L;
        }
        // Cleanup covers failures that happened mid-read, when the streams and connection are
        // still open; a cleanup error also returns -1.
        try {
            if (connection != null) {
                connection.disconnect();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (Exception exception) {
            androidx.activity.b_2.B(exception, "*** HttpGetSubscription ", "ShogiLive");
            return -1L;
        }
        // Rethrows the original exception, so callers see it unchanged, whether it is an
        // IOException, JSONException or a runtime exception.
        throw sneakyThrow(failure);
    }

    /*
     * Rethrows the given exception unchanged, whether checked or not.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so no check happens; the RuntimeException return
        // type only lets callers write "throw".
        throw (T) thrown;
    }
}
