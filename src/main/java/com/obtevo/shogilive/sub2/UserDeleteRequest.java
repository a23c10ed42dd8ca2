/*
 * Sends a user-deletion request to the live server as an HTTP POST and turns the reply into an int
 * code. post builds a five-line plain-text body with the user name, password, device id, timestamp
 * and a device description, then sends it with preset basic credentials. It returns 0 for a reply
 * starting with "OK", the server's number otherwise, and -1 on any failure. The call blocks until
 * the reply arrives, so Android requires it to run off the main thread.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class UserDeleteRequest {

    public final Context context;

	public UserDeleteRequest( Context context ){
        Log.d("LiveLog", "HttpUserDelete HttpUserDelete");
		this.context = context;
	}

    public final int post( String userName, String password ) {
        final Context context = this.context;
        String url;
        // API 25 (N_MR1) and later use https and older versions use http, with the same path in
        // both cases.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 ) {
            url = "https://www.live-server.example/cgi-bin/live/del_android.cgi";
        } else {
            url = "http://www.live-server.example/cgi-bin/live/del_android.cgi";
        }

        // Locale.US keeps the date text in the same form whatever the device locale is.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US );
        Date now = new Date();
        String strDate = formatter.format(now);

        String str_p1 = Build.DEVICE;
        // This description without the app version is used if the package info cannot be read.
        String device_name = str_p1 + "," + Build.MODEL + "," + Build.VERSION.SDK;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            if ( packageInfo != null) {
                final String versionName;
                versionName = packageInfo.versionName;
                String model = Build.MODEL;
                device_name = str_p1 + "," + model + "," + Build.VERSION.SDK + " / V" + versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("LiveLog", "*** getPackageInfo error" + e);
        }

        String deviceId = Settings.Secure.getString( context.getContentResolver(), "android_id");
        Log.d("LiveLog", "deviceId=" + deviceId);
        // Fields are joined by "\n" and the body ends with the platform line separator from %n. A
        // field that contains a newline would shift the later fields onto other lines.
        String body = String.format("%s\n%s\n%s\n%s\n%s%n", userName, password, deviceId, strDate, device_name );

        DefaultHttpClient httpclient = null;
        try {
            HttpPost httpPost = new HttpPost(url);
            httpclient = new DefaultHttpClient();
            CredentialsProvider cp = httpclient.getCredentialsProvider();
            AuthScope as = AuthScope.ANY;
            // Preset credentials are registered for any host and realm.
            UsernamePasswordCredentials unpspc = new UsernamePasswordCredentials("YOUR_USERNAME", "YOUR_PASSWORD");
            cp.setCredentials( as, unpspc );

            StringEntity stringEntity = new StringEntity(body);
            // Chunking is turned off, so the body goes out with a known length.
            stringEntity.setChunked(false);
            stringEntity.setContentType("application/x-www-form-urlencoded");
            httpPost.setEntity(stringEntity);
            HttpResponse response = httpclient.execute(httpPost);

            int status = response.getStatusLine().getStatusCode();
            // A non-200 status is thrown, so the catch below returns -1.
            if (status != HttpStatus.SC_OK) {
                throw new Exception("status=" + status);
            }

            String responseBody;
            HttpEntity entity;
            entity = response.getEntity();
            responseBody = EntityUtils.toString(entity, "UTF-8");
            Log.d("LiveLog", "post str=" + responseBody);

            String[] lines;
            lines = responseBody.split("\n");

            int result;
            // Example replies: "OK" gives 0, "3" gives 3, and "0" gives -50 so that 0 only ever
            // means OK. Non-numeric text throws NumberFormatException and gives -1.
            if (lines.length > 0) {
                String line0 = lines[0];
                if (line0.startsWith("OK")) {
                    result = 0;
                    Log.d("LiveLog", " HttpUserDelete response OK ");
                } else {
                    result = Integer.parseInt( line0 );
                    if (result == 0) {
                        result = -50;
                    }
                }
            } else {
                result = 0;
            }
            return result;

        } catch (Exception e) {
            Log.e("LiveLog", "*** HttpUserDelete post " + e);
            e.toString();
            return -1;
        } finally {
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
    }
}
