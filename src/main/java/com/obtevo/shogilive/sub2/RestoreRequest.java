/*
 * Posts a subscription restore request to the server and turns the reply into an int code. The
 * body holds the user name, member id, password, a timestamp and a device line, one per line, and
 * the reply's first line is either OK or a numeric code. activity must be set before the call,
 * since it supplies the context for the package lookup. detail receives error text when the
 * request fails, and the call blocks on network I/O.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class RestoreRequest {
    /**
     * Stays null on success and is set only when an exception ends the request.
     */
    public String detail = null;
    public BillingActivity5 activity;

    public final int sendRestoreRequest(String userName, String mem_id,
                                              String password) {
        int response_code = 0;
        String url;
        Context context = activity;

        // 古い端末では http を使う
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            url = "https://app-server.example/cgi-bin/live/restore_android_2018.cgi";
        } else {
            url = "http://app-server.example/cgi-bin/live/restore_android_2018.cgi";
        }

            // Locale.US keeps the timestamp's digits and separators fixed whatever the device
            // locale is.
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy/MM/dd HH:mm:ss", java.util.Locale.US);
            Date date = new Date();
            String dateStr = dateFormat.format(date);
        String message;
        String device = android.os.Build.DEVICE;
        String model = android.os.Build.MODEL;
        String ver = android.os.Build.VERSION.SDK;
        // The device line is device, model and SDK level joined by commas; " / V" and the app's
        // version name are added when package info is found, and a lookup failure keeps the
        // shorter line.
        message = device + "," + model + "," + ver;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                message = device + "," + model + "," + ver+ " / V"+packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.d("LiveApp", "*** getPackageInfo error" + e);
        }

        // Each field ends with \n except the last, which ends with the platform line separator.
        String str = String.format("%s\n%s\n%s\n%s\n%s%n",
                userName,mem_id,password,dateStr,message);
        try {
            HttpPost httpPost = new HttpPost(url);
            DefaultHttpClient client = new DefaultHttpClient();
            CredentialsProvider provider = client.getCredentialsProvider();
            Credentials credentials = new UsernamePasswordCredentials("YOUR_USERNAME",
                    "YOUR_PASSWORD");
            // The credentials are registered for any auth scope on this client.
            provider.setCredentials(AuthScope.ANY, credentials);
            StringEntity Entity = new StringEntity(str);
            Entity.setChunked(false);
            Entity.setContentType("application/x-www-form-urlencoded");

            httpPost.setEntity(Entity);
            HttpResponse httpResponse = client.execute(httpPost);
            // A non-200 status is thrown here and reported as -1 with detail set, like any other
            // failure.
            if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new Exception("status="
                        + httpResponse.getStatusLine().getStatusCode());
            }
            String response = EntityUtils.toString(httpResponse.getEntity(),
                    "UTF-8");
            // A first line starting with OK gives 0. A numeric first line gives that number,
            // except 0, which becomes -50 so that it cannot look like success. A non-numeric first
            // line fails parseInt and gives -1. If split yields no lines at all, the code stays 0.
            String[] lines = response.split("\n");
            int len = lines.length;
            if (len > 0) {
                if (lines[0].startsWith("OK") == false) {
                    // ERRORの時は、ここから
                    int code = Integer.parseInt(lines[0]);
                    response_code = code ;
                    if( code == 0)
                        response_code = -50 ;
                } else{
                    Log.d("LiveApp"," HttpUserRestore response OK ");
                }
            } 
        } catch (Exception e) {
            detail = androidx.activity.b_2.m("*** HttpUserRestore post ", e, "LiveApp", "", e);
            response_code = -1;
        }
		return response_code;
	}
};
