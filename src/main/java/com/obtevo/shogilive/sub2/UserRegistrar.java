/*
 * Registers a user with the server and turns the reply into an int code. The user name, password
 * and device id are built into a newline-separated body, a helper gets that body along with the
 * date and device-info strings, and the result is posted. A return of 0 means success, a numeric
 * first line is returned as it is except that 0 becomes -50, and -1 means the request or the parse
 * failed.
 */
package com.obtevo.shogilive.sub2;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public abstract class UserRegistrar {
    public static int register(String userName, String password, String deviceId) {
        String url;
        // Stays -1 when anything throws, including a non-200 status or a first line that is not a
        // number.
        int iy_ret = -1;
        if (Build.VERSION.SDK_INT < 25) {
            url = "http://app-server.example/cgi-bin/live/register_android_v3.cgi";
        } else {
            url = "https://app-server.example/cgi-bin/live/register_android_v3.cgi";
        }
        // Locale.US keeps the digits in ASCII whatever the device locale; the time is in the
        // device's default time zone.
        SimpleDateFormat date_format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        String strDate = date_format.format(new Date());
        androidx.activity.b_2.u("date=", strDate, "AppLog");
        // Comma-joined as device, model and SDK string.
        String deviceInfo = Build.DEVICE + "," + Build.MODEL + "," + Build.VERSION.SDK;
        StringBuilder builder = new StringBuilder();
        builder.append(userName);
        builder.append("\n");
        builder.append(password);
        builder.append("\n");
        builder.append(deviceId);
        androidx.activity.b_2.y(builder, "\n", strDate, "\n", deviceInfo);
        String string_info = builder.append("\n").toString();
        try {
            HttpPost httpPost = new HttpPost(url);
            DefaultHttpClient httpClient = new DefaultHttpClient();
            httpClient.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER"));
            StringEntity stringEntity = new StringEntity(string_info);
            stringEntity.setChunked(false);
            stringEntity.setContentType("application/x-www-form-urlencoded");
            httpPost.setEntity(stringEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode != 200) {
                throw new Exception("status=" + statusCode);
            }
            String resultString = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            String[] words = resultString.split("\n");
            // Anything but "OK" on the first line is an error code; 0 maps to -50
            if (words.length > 0 && !words[0].startsWith("OK")) {
                iy_ret = Integer.parseInt(words[0]);
                if (iy_ret == 0) {
                    iy_ret = -50;
                }
            } else {
                iy_ret = 0;
            }
        } catch (Exception e) {
            androidx.activity.b_2.B(e, "*** HttpUserRegister post ", "AppLog");
        }
        return iy_ret;
    }
}
