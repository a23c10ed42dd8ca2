/*
 * Asks a server which monthly subscriptions a device holds and folds the answer into locally
 * stored subscription state. The request is a plain-text POST of two caller lines plus a product
 * name. Response lines starting with "monthly" identify a purchased subscription, and "#first
 * purchased" lines add date ranges to the SubscriptionDates records. Those records are loaded
 * before parsing and saved afterwards. The derived start date is written to preferences, and the
 * purchase id is stored when one is found.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class DeviceSubscriptionFetcher {
    public BillingActivity5 state;

    /**
     * Returns the id from the last matching PURCHASED line, or null when none matches or any step
     * fails.
     */
    public static String fetchDeviceStatus(Context context, String firstLine, String secondLine) {
        Log.d("ShogiLive", "### --- HttpGetDevice post ---");
        // Devices on API level 25 and above use https; older ones use http.
        String url = Build.VERSION.SDK_INT >= 25 ? "https://device.example/cgi-bin/live/get_device_android.cgi" : "http://device.example/cgi-bin/live/get_device_android.cgi";
        // For inputs "A" and "B" the body is "A\nB\nmonthly_subscription2\n", with one value per
        // line.
        String body = firstLine + "\n" + secondLine + "\nmonthly_subscription2\n";
        try {
            HttpPost httpPost = new HttpPost(url);
            DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
            defaultHttpClient.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials("YOUR_USERNAME", "YOUR_PASSWORD"));
            StringEntity stringEntity = new StringEntity(body);
            stringEntity.setChunked(false);
            stringEntity.setContentType("application/x-www-form-urlencoded");
            httpPost.setEntity(stringEntity);
            HttpResponse httpResponse = defaultHttpClient.execute(httpPost);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // A non-200 status is thrown so that it takes the same null-returning path as network
            // errors.
            if (statusCode != 200) {
                throw new Exception("status=" + statusCode);
            }
            String response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            // Records are loaded before parsing so that ranges registered below join the stored
            // ones before saveRecords at the end.
            SubscriptionDates.loadRecords(context);
            String purchasedId = null;
            String[] lines = response.split("\n");
            for (int i = 0; i < lines.length; ++i) {
                String line = lines[i];
                if (line == null) break;
                if (line.startsWith("monthly")) {
                    String[] fields = line.split(",");
                    // A line needs at least four comma fields, one of the two product names first,
                    // and PURCHASED fourth. For example, "monthly_subscription3,x,ID,PURCHASED,y"
                    // sets purchasedId to ID. A later matching line overwrites an earlier one.
                    if (fields.length >= 4 && (fields[0].equals("monthly_subscription2") || fields[0].equals("monthly_subscription3")) && fields[3].equals("PURCHASED")) {
                        Log.d("ShogiLive", "### HttpGetDevice PURCHASED line=" + line);
                        purchasedId = fields[2];
                        // Only a subscription3 line with a fifth field also registers its id with
                        // SubscriptionDates.
                        if (fields.length >= 5) {
                            String extra = fields[4];
                            if (fields[0].equals("monthly_subscription3")) {
                                SubscriptionDates.registerPurchase(fields[2]);
                            }
                        }
                    }
                }
                // Lines other than "#first purchased" stop here, so a "monthly" line is never read
                // as a date line.
                if (!line.startsWith("#first purchased")) continue;
                String[] dateTimeStr = line.split(",");
                // The second field must be subscription3; the third and fourth fields are the
                // start and end date strings.
                if (dateTimeStr.length < 4 || !dateTimeStr[1].equals("monthly_subscription3")) continue;
                Log.d("ShogiLive", "# API line=" + line);
                String dateTimeStr1 = dateTimeStr[2];
                String dateTimeStr2 = dateTimeStr[3];
                // A date that fails to parse drops only this line's range; the loop continues.
                try {
                    LongPair longPair = new LongPair(0);
                    longPair.startTime = AppPrefs.parseDateMillis(dateTimeStr1);
                    longPair.endTime = AppPrefs.parseDateMillis(dateTimeStr2);
                    SubscriptionDates.registerRecord(longPair);
                } catch (Exception exception) {}
            }
            // When nothing matched, no purchase is written, and whatever was stored before is left
            // as it is.
            if (purchasedId != null) {
                AppPrefs.setPurchase(context, purchasedId, null);
            }
            // The start date is recomputed and stored even when no purchased line was found.
            long startDate = SubscriptionDates.computeStartDateMillis();
            Log.d("ShogiLive", "## setSubscriptionStartDate " + AppPrefs.formatDateTime(startDate));
            AppPrefs.putLongPref(context, "SubscriptionStartDate", startDate);
            SubscriptionDates.saveRecords(context);
            SubscriptionDates.getStartDateText();
            return purchasedId;
        } catch (Exception exception) {
            androidx.activity.b_2.B(exception, "*** HttpGetDevice post ", "ShogiLive");
            return null;
        }
    }

}
