/*
 * Posts a mail address, device id and confirmation text to a password CGI with HTTP Basic
 * credentials and turns the reply into a status code. sendPassword picks the endpoint, builds the
 * body, runs one synchronous POST through a fresh DefaultHttpClient and shuts that client down
 * before returning.
 */
package com.obtevo.shogilive.sub2;

import android.os.Build;
import android.util.Log;

import androidx.activity.b_2;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class PasswordSender {

    private static final String BASIC_USER = "YOUR_BASIC_USER";
    private static final String BASIC_PASS = "YOUR_BASIC_PASSWORD";

    public final String appVersion;

    public PasswordSender(String appVersion) {
        Log.d("LiveLog", "HttpPassword HttpPassword");
        this.appVersion = appVersion;
    }

    /**
     * Without telephonyId the v2c script is used, with it the v5 script; API 25 (N_MR1) and above
     * use https, lower levels plain http.
     */
    public final int sendPassword(String mailAddress, String deviceId, String confirmation, String telephonyId) {
        String path;
        if (telephonyId == null) {
            int sdkVersion = Build.VERSION.SDK_INT;
            path = sdkVersion >= Build.VERSION_CODES.N_MR1 ?
                    "https://www.password-host.example/cgi-bin/app_live/send_password_android_v2c.cgi"
                    : "http://www.password-host.example/cgi-bin/app_live/send_password_android_v2c.cgi";
        } else {
            int sdkVersion = Build.VERSION.SDK_INT;
            path = sdkVersion >= Build.VERSION_CODES.N_MR1 ?
                    "https://www.password-host.example/cgi-bin/app_live/send_password_android_v5.cgi"
                    : "http://www.password-host.example/cgi-bin/app_live/send_password_android_v5.cgi";
        }
        String versionInfo2 = Build.DEVICE + "," + Build.MODEL + "," + Build.VERSION.SDK + " / V" + appVersion;
        // Fields are newline-separated and newline-terminated; the v5 body adds telephonyId and a
        // "DEVICE,MODEL,SDK / V<appVersion>" line.
        String body = telephonyId == null
                ? (deviceId + "\n" + mailAddress + "\n" + confirmation + "\n")
                : new StringBuilder().append(deviceId).append("\n").append(mailAddress).append("\n").append(confirmation).append("\n").append(telephonyId).append("\n").append(versionInfo2)
                .append("\n")
                .toString();

        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpPost request = new HttpPost(path);
            client.getCredentialsProvider().setCredentials(AuthScope.ANY,
                    new UsernamePasswordCredentials(BASIC_USER, BASIC_PASS));

            StringEntity entity = new StringEntity(body, "UTF-8");
            entity.setChunked(false);
            entity.setContentType("application/x-www-form-urlencoded");
            request.setEntity(entity);

            HttpResponse response = client.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            // A non-200 status is thrown into the catch below, so it reports -1 like a network
            // error.
            if (statusCode != 200) {
                throw new Exception("status=" + statusCode);
            } else {
                HttpEntity responseEntity = response.getEntity();
                String responseText = EntityUtils.toString(responseEntity, "UTF-8");
                Log.d("LiveLog", "response str=" + responseText);
                String[] resultItems = responseText.split("\n");
                // The first reply line decides the result: starting with OK gives 0, a number is
                // returned as is except 0, which becomes -50, and other text fails parsing and
                // gives -1. A reply of only newlines splits to an empty array and gives 0, while
                // an empty reply gives -1.
                if (resultItems.length > 0) {
                    if (resultItems[0].startsWith("OK")) {
                        return 0;
                    }

                    int val = Integer.parseInt(resultItems[0]);
                    return val == 0 ? -50 : val;
                } else {
                    return 0; // エラーなし
                }
            }
        } catch (Exception e) {
            b_2.B(e, "*** HttpPassword post ", "LiveLog");
            return -1;
        } finally {
            // Runs on every path, including the success returns, so each call releases its
            // connections.
            client.getConnectionManager().shutdown();
        }
    }

}
