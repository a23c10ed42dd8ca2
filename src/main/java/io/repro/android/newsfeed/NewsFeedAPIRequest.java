/*
 * Builds the news feed API URLs and exchanges requests with the server through a listener that
 * creates and sends the HTTP connections. getNewsFeeds checks its arguments and sends a GET with
 * the device id, an optional limit and offset, and the campaign type. It turns the JSON array
 * reply into NewsFeedEntry objects, and a 404 reply gives an empty list. updateNewsFeeds sends one
 * PATCH per entry carrying its shown and read flags and requires a true "updated" flag in each
 * reply. Network and JSON failures are logged, then rethrown as IOException or mapped to
 * RuntimeException.
 */
package io.repro.android.newsfeed;

import android.net.Uri;
import android.os.NetworkOnMainThreadException;

import io.repro.android.Config;
import io.repro.android.Log;
import io.repro.android.Repro;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeedAPIRequest {
  /**
   * Supplies both connection creation and request sending, so this class builds URLs and parses
   * replies but performs no I/O itself.
   */
  private NewsFeedAPIRequestListener listener;

  public NewsFeedAPIRequest(NewsFeedAPIRequestListener listener) {
    this.listener = listener;
  }

  // GET {news feeds API URL}?device_id=***&limit=***&offset_newsfeed_id=***&campaign_type=***
  private URL buildGetUrl(Integer limit, Long offsetNewsFeedId, NewsFeedCampaignType campaignType) throws MalformedURLException {
    // Query order is device_id, then limit and offset_newsfeed_id only when non-null, then
    // campaign_type; for example limit 20 with no offset gives
    // ?device_id=…&limit=20&campaign_type=…. campaignType must be non-null, which getNewsFeeds
    // checks before calling.
    Uri.Builder uriBuilder = Uri.parse(Config.env.getNewsFeedsApiUrl()).buildUpon()
            .appendQueryParameter("device_id", Repro.getDeviceID());
    if (limit != null) {
      uriBuilder.appendQueryParameter("limit", limit.toString());
    }
    if (offsetNewsFeedId != null) {
      uriBuilder.appendQueryParameter("offset_newsfeed_id", offsetNewsFeedId.toString());
    }
    uriBuilder.appendQueryParameter("campaign_type", campaignType.getValue());
    return new URL(uriBuilder.build().toString());
  }

  // PATCH {news feeds API URL}/newsfeed_id?device_id=***&shown=***&read=***
  private URL buildPatchUrl(NewsFeedEntry newsFeedEntry) throws MalformedURLException {
    // The entry id becomes an extra path segment after the base URL, and shown and read are sent
    // as "true"/"false" query values.
    Uri.Builder uriBuilder = Uri.parse(Config.env.getNewsFeedsApiUrl()).buildUpon()
            .appendPath(String.valueOf(newsFeedEntry.id))
            .appendQueryParameter("device_id", Repro.getDeviceID())
            .appendQueryParameter("shown", String.valueOf(newsFeedEntry.shown))
            .appendQueryParameter("read", String.valueOf(newsFeedEntry.read));
    return new URL(uriBuilder.build().toString());
  }

  // Throw Exceptions...
  //  - IllegalArgumentException on invalid method arguments.
  //  - IOException on connection failures.
  //  - RuntimeException on invalid responses or when called on the main thread.
  public List getNewsFeeds(int limit, Long offsetNewsFeedId, NewsFeedCampaignType campaignType) throws IOException {
    // The accepted range is inclusive: 1 and 200 pass, while 0 and 201 are rejected before any
    // request is made.
    if (limit < 1 || 200 < limit) {
      Log.d("Bad limit number: " + limit);
      throw new IllegalArgumentException("Invalid argument: limit is out of range. It should be 1 <= limit <= 200.");
    }
    // A null offset simply omits the parameter; zero or negative ids are rejected.
    if (offsetNewsFeedId != null && offsetNewsFeedId <= 0) {
      Log.d("Bad offsetID: " + offsetNewsFeedId);
      throw new IllegalArgumentException("Invalid argument: offsetID");
    }
    // Unknown is refused here as well as null, so buildGetUrl always has a real campaign type to
    // send.
    if (campaignType == null || campaignType == NewsFeedCampaignType.Unknown) {
      throw new IllegalArgumentException("Invalid argument: campaignTypes");
    }
    // Declared outside the try so the IOException handler can still read the response code of a
    // request that failed.
    HttpURLConnection conn = null;
    try {
      URL url = buildGetUrl(limit, offsetNewsFeedId, campaignType);
      conn = listener.buildConnection(url, "GET");
      String responseBody = listener.sendRequest(conn);
      JSONArray array = new JSONArray(responseBody);
      ArrayList newsFeedEntries = new ArrayList();
      for (int i = 0; i < array.length(); ++i) {
        JSONObject obj = array.getJSONObject(i);
        NewsFeedEntry cv = new NewsFeedEntry(obj);
        newsFeedEntries.add(cv);
      }
      return newsFeedEntries;
    } catch (IOException e) {
      try {
        // If reading the response code itself fails, the original exception e is rethrown rather
        // than e2.
        if (conn != null && conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
          // 404 means there are no news feeds. Return an empty list.
          return new ArrayList();
        }
      } catch (IOException e2) {
        Log.d("error in getNewsFeeds(): " + e2.getMessage());
        throw e;
      }
      Log.d("error in getNewsFeeds(): " + e.getMessage());
      throw e;
    } catch (JSONException e) {
      Log.d("error in getNewsFeeds(): " + e.getMessage());
      throw new RuntimeException("Response JSON error");
    } catch (NullPointerException e) {
      Log.d("error in getNewsFeeds(): " + e.getMessage());
      throw new RuntimeException("Response JSON error");
    } catch (android.os.NetworkOnMainThreadException e) {
      Log.d("error in getNewsFeeds(): " + e.getMessage());
      throw new RuntimeException("This API should not be called on main thread.");
    }
  }

  // Throw Exceptions...
  //  - IOException on connection failures.
  //  - RuntimeException on failed updates, invalid responses or when called on the main thread.
  public void updateNewsFeeds(List newsFeedEntries) throws IOException {
    // Entries are sent in list order and the first failure ends the loop, so PATCHes already sent
    // for earlier entries are not undone; an empty list sends nothing.
    try {
      Iterator iterator = newsFeedEntries.iterator();
      while(iterator.hasNext()){
        NewsFeedEntry newsFeedEntry = (NewsFeedEntry) iterator.next();
        URL url = buildPatchUrl(newsFeedEntry);
        HttpURLConnection conn = listener.buildConnection(url, "PATCH");

        // Read and parse the response body.
        String responseBody = listener.sendRequest(conn);
        JSONObject obj = new JSONObject(responseBody);
        // A missing "updated" key throws JSONException and becomes "Response JSON error", while an
        // explicit false raises the update RuntimeException, which the handlers below do not
        // catch.
        if (!obj.getBoolean("updated")) {
          throw new RuntimeException("Update error: The NewsFeeds might not registered on the server.");
        }
      }
    } catch (IOException e) {
      Log.d("error in updateNewsFeeds(): " + e.getMessage());
      throw e;
    } catch (JSONException e) {
      Log.d("error in updateNewsFeeds(): " + e.getMessage());
      throw new RuntimeException("Response JSON error");
    } catch (NullPointerException e) {
      Log.d("error in updateNewsFeeds(): " + e.getMessage());
      throw new RuntimeException("Response JSON error");
    } catch (android.os.NetworkOnMainThreadException e) {
      Log.d("error in updateNewsFeeds(): " + e.getMessage());
      throw new RuntimeException("This API should not be called on main thread.");
    }
  }

}
