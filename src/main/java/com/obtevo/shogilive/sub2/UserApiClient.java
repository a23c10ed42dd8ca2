/*
 * Sends a usage report to a server script. postUserApi builds a newline-separated body from the
 * caller's IDs, the current time, the device and the app version, POSTs it with basic credentials
 * and checks the first reply line. Nothing is returned, and every failure is only logged. The
 * context is used only for the version lookup and may be null. The call blocks on network I/O, so
 * it has to run off the main thread.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class UserApiClient {
    /** コンテキスト */
    public final Context context;

    public UserApiClient(Context context) {
        this.context = context;
    }

    /** ユーザーAPI */
    public final void postUserApi(String todayGameId, String gameId, String shogiboardId, String shippaiNum, String idForVendor, String token) {
        Log.d("ShogiLive", "---HttpUserAPI---");

        String url = "";

        // HTTPS from API 25 (N_MR1) on, plain HTTP before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            url = "https://www.live-server.example/cgi-bin/app_live/api_android4.cgi";
        } else {
            url = "http://www.live-server.example/cgi-bin/app_live/api_android4.cgi";
        }

        // Locale.US keeps the timestamp in ASCII digits, as year/month/day then 24-hour time with
        // seconds.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        Date date = new Date(System.currentTimeMillis());
        String dateTime = fmt.format(date);
        String device = Build.DEVICE;
        String model = Build.MODEL;
        String _int = Build.VERSION.SDK;

        // Takes the form device,model,sdk; once the version is known it becomes device,model,sdk /
        // V followed by versionName.
        String str = device + "," + model + "," + _int;

        if (this.context != null) {
            try {
                Context context = this.context;
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                if (packageInfo != null) {
                    str = device + "," + model + "," + _int + " / V" + packageInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Log.d("ShogiLive", "*** getPackageInfo error" + e);
            }
        }

        StringBuilder text = new StringBuilder();
        // Eight lines in an order that differs from the parameter order: todayGameId, idForVendor,
        // time, gameId, shogiboardId, device line, shippaiNum, token; a null argument appears as
        // the text null.
        text.append(todayGameId).append("\n")
                .append(idForVendor).append("\n")
                .append(dateTime).append("\n")
                .append(gameId).append("\n")
                .append(shogiboardId).append("\n")
                .append(str).append("\n")
                .append(shippaiNum).append("\n")
                .append(token).append("\n");
        String data = text.toString();

        HttpPost httpPost = null;
        DefaultHttpClient http_client = null;

        try {
            httpPost = new HttpPost(url);
            http_client = new DefaultHttpClient();

            CredentialsProvider credentialsProvider = null;
            String USERNAME = "USERNAME_PLACEHOLDER";
            String PASSWORD = "PASSWORD_PLACEHOLDER";

            credentialsProvider = http_client.getCredentialsProvider();
            credentialsProvider.setCredentials(
                    AuthScope.ANY,
                    new UsernamePasswordCredentials(USERNAME, PASSWORD));

            // The raw text goes out under a form-urlencoded content type with a fixed length, not
            // chunked.
            StringEntity stringEntity = new StringEntity(data);
            stringEntity.setChunked(false);
            stringEntity.setContentType(URLEncodedUtils.CONTENT_TYPE);

            httpPost.setEntity(stringEntity);
            HttpResponse httpResponse = http_client.execute(httpPost);
            int statusCode = httpResponse.getStatusLine().getStatusCode();

            // Any code other than 200 is thrown and logged in the catch.
            if (statusCode == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();
                String result = EntityUtils.toString(httpEntity, "UTF-8");

                String[] splits = result.split("\n");
                int length = splits.length;
                if (length > 0) {
                    // A first line not starting with OK is parsed as an integer, so non-numeric
                    // text throws and is logged; an empty reply splits to one empty line and does
                    // the same.
                    if (!splits[0].startsWith("OK")) {
                        Integer.parseInt(splits[0]);
                    }
                }
            } else {
                throw new Exception("status=" + statusCode);
            }
        } catch (Exception e) {
            androidx.activity.b_2.B(e,"*** HttpUserAPI post ","ShogiLive");
        } finally {
            // Runs on success and failure alike to release the client's connections; http_client
            // is still null only when the code failed before creating it.
            if (http_client != null) {
                http_client.getConnectionManager().shutdown();
            }
        }
    }
}
