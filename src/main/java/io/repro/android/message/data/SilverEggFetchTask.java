/*
 * Fetches recommendation JSON for one in-app message with a single HTTP GET and wraps it as a
 * MarkupStore.SilverEggMessage when the body holds a non-empty "items" array. TaskExecutor drives
 * it: execute runs on the worker thread, while cancel may arrive from another thread and is
 * serialized with the cancelled check in execute through mRequestLock. execute goes through
 * callSilverEggApi, which uses buildGetRequest, and then isValidResponse. A failure at any step
 * yields null rather than an exception.
 */
package io.repro.android.message.data;

import io.repro.android.Log;
import io.repro.android.http.request.Request;
import io.repro.android.http.request.ResponsiveURLRequest;
import io.repro.android.http.response.Response;
import io.repro.android.message.model.InAppMessage;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An implementation of TaskExecutor.Task to fetch a SilverEgg message.
 */
public class SilverEggFetchTask implements TaskExecutor.Task {

    /**
     * Serves as the connect timeout, the read timeout and the overall limit given to
     * performRequestWithTimeout, so each bound is one second.
     */
    public static final int FETCH_TIMEOUT_MILLIS = 1000;

    /**
     * Guards mRequest between cancel and the check in execute, because execute may replace the
     * request object.
     */
    private final Object mRequestLock = new Object();
    private final InAppMessage mInAppMessage;
    private ResponsiveURLRequest mRequest;
    private String mUrl;


    public SilverEggFetchTask(InAppMessage inAppMessage, String url) {
        mInAppMessage = inAppMessage;
        mUrl = url;
        mRequest = new ResponsiveURLRequest();
    }

    @Override
    public void cancel() {
        synchronized (mRequestLock) {
            if (mRequest != null) mRequest.cancel();
        }
    }

    @Override
    public boolean equals(TaskExecutor.Task task) {
        // Two tasks count as the same work only when both messages have a non-null updatedAt and
        // share id, kind and updatedAt. If either updatedAt is null, the result is false even for
        // the same message object, so TaskExecutor never merges such tasks.
        if (task instanceof SilverEggFetchTask) {
            SilverEggFetchTask other = (SilverEggFetchTask)task;
            if (
                    mInAppMessage.getUpdatedAt() != null
                    && other.mInAppMessage.getUpdatedAt() != null
                    && mInAppMessage.getId().equals(other.mInAppMessage.getId())
                    && mInAppMessage.getKind() == other.mInAppMessage.getKind()
                    && mInAppMessage.getUpdatedAt().equals(other.mInAppMessage.getUpdatedAt())
            ) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mInAppMessage.hashCode();
    }

    @Override
    public String toString() {
        return mInAppMessage.getId();
    }

    @Override
    public MarkupStore.SilverEggMessage execute() {
        // check cancel
        synchronized (mRequestLock) {
            // Only a cancellation made before this point is caught here. The request is replaced
            // so that a later execute of this same task object, as after TaskExecutor re-queues
            // it, starts from a new request object rather than the cancelled one.
            if (mRequest.isCancelled()) {
                Log.v("MarkupStore: MarkupFetchTask#execute: Cancelled before calling API. (ID: " + mInAppMessage.getId() + ")");
                mRequest = new ResponsiveURLRequest();
                return null;
            }
        }

        // callSilverEggApi returns null on any failure and isValidResponse rejects null, so the
        // raw body is passed on unchanged only when it parses as a JSON object with items.
        String silverEggData = callSilverEggApi();
        if (!isValidResponse(silverEggData)) return null;

        return new MarkupStore.SilverEggMessage(silverEggData);
    }

    /**
     * Calls an API to fetch recommendation data of SilverEgg.
     * @return SilverEgg Data as JSON format.
     */
    private String callSilverEggApi() {
        try {
            Response response = mRequest.performRequestWithTimeout(buildGetRequest(), FETCH_TIMEOUT_MILLIS, false);
            if (response == null) {
                Log.e("SilverEggFetchTask: Received an empty response. (ID: " + mInAppMessage.getId() + ")");
                return null;
            }
            // Any status other than 200 is treated as failure, including other 2xx codes such as
            // 204.
            if (response.getStatus() != HttpURLConnection.HTTP_OK) {
                Log.e("SilverEggFetchTask: Received a message with an error status (" + response.getStatus() + "). (ID: " + mInAppMessage.getId() + ")");
                return null;
            }
            byte[] responseBytes = response.getResponseBody();
            if (responseBytes == null) {
                Log.e("SilverEggFetchTask: Response's byte is zero. (ID: " + mInAppMessage.getId() + ")");
                return null;
            }
            // new String(byte[]) decodes the body with the platform default charset.
            String responseText = new String(responseBytes);
            if (responseText.isEmpty()) {
                Log.e("SilverEggFetchTask: Received empty response. (ID: " + mInAppMessage.getId() + ")");
                return null;
            }
        return responseText;
        } catch (ResponsiveURLRequest.TimeoutException e) {
            Log.e("SilverEggFetchTask: Timeout expired. The connection has been terminated. (ID: " + mInAppMessage.getId() + ")");
            return null;
        } catch (IOException | IllegalStateException e) {
            Log.e("SilverEggFetchTask: An error occurred while fetching a message. (ID: " + mInAppMessage.getId() + ")", e);
            return null;
        }
    }

    private Request buildGetRequest() {
        Request.Builder builder = new Request.Builder(Request.HttpMethod.GET, mUrl);
        builder.setConnectionTimeout(FETCH_TIMEOUT_MILLIS);
        builder.setReadTimeout(FETCH_TIMEOUT_MILLIS);
        return builder.build();
    }

    /**
     * @param silverEggData a JSON format data that contains recommendation info
     */
    private boolean isValidResponse(String silverEggData) {
        // Example: '{"items":[{"id":1}]}' passes, while '{"items":[]}', '{"other":1}' or a
        // top-level JSON array all return false.
        if (silverEggData == null || silverEggData.isEmpty()) {
            return false;
        }

        //parse silver egg data
        JSONObject json;
        try {
            json = new JSONObject(silverEggData);
        } catch (JSONException e) {
            Log.e("SilverEggFetchTask: Received an invalid JSON string. " + "(ID:" + mInAppMessage.getId() + ")");
            return false;
        }

        JSONArray itemsJson = json.optJSONArray("items");
        if (itemsJson == null || itemsJson.length() == 0) {
            Log.e("SilverEggFetchTask: Received empty recommendation info. (ID:" + mInAppMessage.getId() + ")");
            return false;
        }

        return true;
    }
}
