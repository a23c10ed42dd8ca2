/*
 * Builds a six-line text report and POSTs it with basic credentials to a server script, then turns
 * the reply into an int status. The report holds two caller values, mmddss, the current time, the
 * device and SDK, and the app version. The activity is used only to look up the package version.
 * The call blocks on network I/O, so it has to run off the main thread.
 */
package com.obtevo.shogilive.sub2;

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

/** デバイスID保存 */
public final class DeviceIdSaver {
    /** デバイスID保存 */
    public static int saveDeviceId(DeviceIdSaver deviceIdSaver, GamesActivity3 activity, String firstValue, String secondValue, String mmddss) {
        String url = "";

        // HTTPS is used from API 25 (N_MR1) on; older devices fall back to plain HTTP.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            url = "https://www.live-server.example/cgi-bin/app_live/save_device_id.cgi";
        } else {
            url = "http://www.live-server.example/cgi-bin/app_live/save_device_id.cgi";
        }

        StringBuilder text = new StringBuilder();
        // Locale.US keeps the digits and separators ASCII whatever the device locale, giving
        // year/month/day then 24-hour time with seconds.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        Date date = new Date(System.currentTimeMillis());
        String dateTime = fmt.format(date);
        String deviceInfo = Build.DEVICE + "," + Build.MODEL + "," + Build.VERSION.SDK;

        // Stays null if the package lookup fails, and then the last body line is the text "null".
        String versionName = null;
        try {
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            if (packageInfo != null) {
                versionName = "V" + packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("ShogiLive", "*** getPackageInfo error" + e);
        }

        // Fixed line order: firstValue, secondValue, mmddss, timestamp, device info, version, each
        // followed by a newline.
        text.append(firstValue).append("\n")
                .append(secondValue).append("\n")
                .append(mmddss).append("\n")
                .append(dateTime).append("\n")
                .append(deviceInfo).append("\n")
                .append(versionName).append("\n");
        String data = text.toString();

        HttpPost httpPost = null;
        int status = 0;

        try {
            httpPost = new HttpPost(url);
            DefaultHttpClient httpClient = new DefaultHttpClient();

            CredentialsProvider credentialsProvider = null;
            String USERNAME = "USERNAME_PLACEHOLDER";
            String PASSWORD = "PASSWORD_PLACEHOLDER";

            credentialsProvider = httpClient.getCredentialsProvider();
            credentialsProvider.setCredentials(
                    AuthScope.ANY,
                    new UsernamePasswordCredentials(USERNAME, PASSWORD));

            // The body is sent as-is under a form-urlencoded content type, not as name=value
            // pairs; setChunked(false) sends it with a known length.
            StringEntity stringEntity = new StringEntity(data);
            stringEntity.setChunked(false);
            stringEntity.setContentType(URLEncodedUtils.CONTENT_TYPE);

            httpPost.setEntity(stringEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            int statusCode = httpResponse.getStatusLine().getStatusCode();

            // Only 200 counts as a reply; any other code is thrown here and ends in the catch with
            // -1.
            if (statusCode == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();
                String result = EntityUtils.toString(httpEntity, "UTF-8");

                Log.d("ShogiLive", "### HttpSaveDeviceID post str=" + result);
                // The status comes from the first line. A line starting with OK gives 0. Otherwise
                // the line is parsed as an integer: "3" gives 3, and "0" gives -50 so that it is
                // not read as success. Non-numeric text throws NumberFormatException and gives -1.
                // An empty reply splits to one empty line, so it also gives -1.
                String[] splits = result.split("\n");
                int length = splits.length;
                status = 0;
                if (length > 0) {
                    if (!splits[0].startsWith("OK")) {
                        status = Integer.parseInt(splits[0]);
                        if (status == 0) {
                            status = -50;
                        }
                    }
                }
            } else {
                throw new Exception("status=" + statusCode);
            }
        } catch (Exception e) {
            androidx.activity.b_2.B(e, "*** HttpSaveDeviceID post ", "ShogiLive");
            // A single -1 covers network errors, non-200 codes and unparsable replies alike.
            status = -1;
        }

        // 0 only when the first reply line starts with OK.
        return status;
    }
}
