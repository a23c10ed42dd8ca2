/*
 * Reports one purchase result to a server with a blocking HTTP POST and returns 0 or -1.
 * postPurchase joins the purchase fields and a device line into a newline-separated body. It sends
 * that body with Basic authentication and treats only a 200 status as success. The Context is used
 * just to look up the app's version name.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.activity.b_2;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

// 課金ログUP
public final class PurchaseUploader {

    public final Context context;

    public PurchaseUploader(Context context1) {
        context = context1;
    }

    /**
     * Returns 0 only when the server answers 200; any other status, and any failure while building
     * or sending the request, returns -1 after logging.
     */
    public final int postPurchase(String device_id, String error_code, String item_name, String money, String purchase_time, String signature, String signed_data) {
        Log.d("Kakinoki", "HttpPurchaseSave post---");
        String script_url;
        // API level 25 and above posts over HTTPS, and older devices post over plain HTTP, to the
        // same script path.
        if (Build.VERSION.SDK_INT >= 25)
            script_url = "https://www.server.example/cgi-bin/live/save_android2014_3.cgi";
        else
            script_url = "http://www.server.example/cgi-bin/live/save_android2014_3.cgi";

        String manuf = Build.DEVICE;
        String model = Build.MODEL;
        String sdk_version = Build.VERSION.SDK;
        // The device line is Build.DEVICE, the model and the SDK string joined by commas; it gains
        // " / V" and the version name only if the package lookup succeeds.
        String message = manuf +
                "," + model +
                "," + sdk_version;
        StringBuilder buffer = new StringBuilder();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info != null) {
                message = manuf +
                        "," + model +
                        "," + sdk_version +
                        " / V" + info.versionName;
            }
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
            Log.e("Kakinoki", "*** getPackageInfo error" + e);
        }
        // The body starts with device_id, item_name and error_code, each followed by a newline,
        // and ends with the device line.
        buffer.append(device_id);
        buffer.append("\n");
        buffer.append(item_name);
        buffer.append("\n");
        buffer.append(error_code);
        b_2.y(buffer, "\n", money, "\n", purchase_time);
        b_2.y(buffer, "\n", signature, "\n", signed_data);
        buffer.append("\n").append(message).append("\n");


        try {
            HttpPost post = new HttpPost(script_url);
            DefaultHttpClient client = new DefaultHttpClient();
            // BASIC認証設定
            client.getCredentialsProvider().setCredentials(AuthScope.ANY,
                    new UsernamePasswordCredentials("YOUR_USERNAME", "YOUR_PASSWORD"));
            // 文字列を設定
            StringEntity entity = new StringEntity(buffer.toString());
            // The body is sent unchunked, with a content length, and labelled form-urlencoded.
            entity.setChunked(false);
            entity.setContentType("application/x-www-form-urlencoded");
            post.setEntity(entity);
            HttpResponse response;
            // execute blocks until the response arrives, so the whole request runs on the caller's
            // thread.
            response = client.execute(post);
            int r_code = response.getStatusLine().getStatusCode();
            if (r_code == HttpStatus.SC_OK) {

                // レスポンス取得
                HttpEntity responseEntity = response.getEntity();
                // The response body is consumed as Shift-JIS text before 0 is returned.
                String ent = EntityUtils.toString(responseEntity, "Shift-JIS");

                return 0;
            }
            // A non-200 status is turned into an exception so that it shares the catch path and
            // returns -1.
            throw new Exception("status=" + r_code);
        } catch (Exception e) {
            b_2.B(e, "*** HttpPurchaseSave post ", "Kakinoki");
            return -1;
        }
    }


}
