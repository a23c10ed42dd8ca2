/*
 * Asks the server whether a user holds a monthly subscription and records what it finds.
 * fetchSubscription posts the user id, password and product name, loads the saved
 * SubscriptionDates records, and scans the reply line by line. PURCHASED "monthly" lines supply
 * the result, the subscription id and the expiry, while "first purchased" lines add start and end
 * date records. After the scan it stores the computed start date in preferences, saves the records
 * and clears them. The result is null when no purchase was found or the request failed.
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

public final class SubscriptionChecker {
    /**
     * Reset to null on each call and set only when a purchased line has a fourth field.
     */
    public String expiry;
    public ItemMarker store;
    /**
     * Not reset at the start of a call, so it keeps an earlier value if no purchased line is
     * found.
     */
    public String subscriptionId;

    public final String fetchSubscription(Context context, String userId, String password) {
        HttpPost httpPost;
        HttpResponse httpResponse;
        DefaultHttpClient httpClient;
        String body;
        String line1;
        String startDateText;
        int statusCode;
        Log.d("K", "--- HttpUserGet post --- monthly_subscription2");
        String result = null;
        this.expiry = null;
        // API level 25 and up uses https, and older versions use plain http to the same path.
        String url = Build.VERSION.SDK_INT >= 25 ? "https://app-server.example/cgi-bin/live/get_android.cgi" : "http://app-server.example/cgi-bin/live/get_android.cgi";
        // Example body: for user "u" and password "p" it is "u\np\nmonthly_subscription2\n".
        StringBuilder bodyBuf = new StringBuilder();
        bodyBuf.append(userId);
        bodyBuf.append("\n");
        bodyBuf.append(password);
        bodyBuf.append("\n");
        bodyBuf.append("monthly_subscription2\n");
        body = bodyBuf.toString();
        try {
            httpPost = new HttpPost(url);
            httpClient = new DefaultHttpClient();
            httpClient.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER"));
            StringEntity stringEntity = new StringEntity(body);
            stringEntity.setChunked(false);
            stringEntity.setContentType("application/x-www-form-urlencoded");
            httpPost.setEntity(stringEntity);
            httpResponse = httpClient.execute(httpPost);
            statusCode = httpResponse.getStatusLine().getStatusCode();
            // A non-200 status throws into the catch below, so the method returns null without
            // touching dates or preferences.
            if (statusCode != 200) {
                throw new Exception("status=" + statusCode);
            }
            String resultString = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            // The saved records are loaded before the reply adds new ones, so old and new records
            // are combined in the later compute and save.
            SubscriptionDates.loadRecords(context);
            String[] words = resultString.split("\n");
            int lineIndex = 0;
            while (lineIndex < words.length && (line1 = words[lineIndex]) != null) {
                if (line1.startsWith("monthly")) {
                    Log.d("K", "line=" + line1);
                    String[] retWords = line1.split(",");
                    // Example: "monthly_subscription3,X,PURCHASED,E" gives result X, subscription
                    // id monthly_subscription3 and expiry E, and registers X as a purchase. If
                    // several lines match, the last one wins.
                    if (retWords.length >= 3 && ((retWords[0].equals("monthly_subscription2") || retWords[0].equals("monthly_subscription3")) && retWords[2].equals("PURCHASED"))) {
                        Log.d("K", "### HttpUserGet PURCHASED line=" + line1);
                        result = retWords[1];
                        this.subscriptionId = retWords[0];
                        // Without a fourth field the expiry stays null and no purchase is
                        // registered, even for monthly_subscription3.
                        if (retWords.length >= 4) {
                            this.expiry = retWords[3];
                            if (this.subscriptionId.equals("monthly_subscription3")) {
                                SubscriptionDates.registerPurchase(retWords[1]);
                            }
                        }
                    }
                }
                if (line1.startsWith("first purchased")) {
                    String[] retWords2 = line1.split(",");
                    if (retWords2.length >= 4 && retWords2[1].equals("monthly_subscription3")) {
                        Log.d("K", "新購読 期限の購入日 line=" + line1);
                        // Example: "first purchased,monthly_subscription3,S,E" parses S as the
                        // start and E as the end, both in milliseconds.
                        startDateText = retWords2[2];
                        String midTime2 = retWords2[3];
                        // A malformed date only skips this record
                        try {
                            LongPair record = new LongPair(0);
                            record.startTime = AppPrefs.parseDateMillis(startDateText);
                            record.endTime = AppPrefs.parseDateMillis(midTime2);
                            SubscriptionDates.registerRecord(record);
                        } catch (Exception e) {
                        }
                    }
                }
                lineIndex++;
            }
            // These preference steps run only when a purchased line was found; the start-date
            // steps below run in every successful case.
            if (result != null) {
                Log.d("K", "# retStr=" + result);
                Log.d("K", "# subsciption_id=" + this.subscriptionId);
                AppPrefs.hasOrderedSubscription(context);
                if (this.subscriptionId.equals("monthly_subscription3")) {
                    AppPrefs.saveSubscriptionId(context, this.subscriptionId);
                }
            }
            long calculateStartTime = SubscriptionDates.computeStartDateMillis();
            Log.d("AppLog", "## setSubscriptionStartDate " + AppPrefs.formatDateTime(calculateStartTime));
            AppPrefs.putLongPref(context, "SubscriptionStartDate", calculateStartTime);
            SubscriptionDates.saveRecords(context);
            // Clears the in-memory records after saving, so the next call starts again from the
            // saved state through loadRecords.
            SubscriptionDates.clear();
            return result;
        } catch (Exception e) {
            androidx.activity.b_2.s(e, "*** HttpUserGet post ", "K");
            return null;
        }
    }
}
