/*
 * Holds remote config state: local defaults, the active config and campaigns, and a fetched pair
 * that has not been activated yet. The active pair is saved to SharedPreferences and reloaded by
 * the constructor. handleReceivedRemoteConfig stores a new config as fetched. If a fetch callback
 * is waiting, it is called with SUCCESS and activation is left to the caller; otherwise the config
 * is activated at once. fetch registers a callback and can schedule this object as a timeout task
 * whose run reports TIMEOUT_REACHED. Each registered callback is delivered at most once, on the
 * main looper, and state changes are synchronized on the instance.
 */
package io.repro.android.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import io.repro.android.Log;
import io.repro.android.Tracker;
import io.repro.android.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RemoteConfigStorage implements Runnable {
  // Statics

  public static final String USER_PREF_REMOTE_CONFIG_ENTRIES = "RemoteConfigEntries";
  /**
   * Preference key for the active campaigns JSON array; the entries key above holds the active
   * config object.
   */
  public static final String USER_PREF_REMOTE_CONFIG_CAMPAIGNS = "RemoteConfigCampaigns";

  /**
   * A campaign needs campaign_id and variant_id, and control_group is optional; its fields feed
   * the tracking properties sent on activation.
   */
  public static class Campaign {
    String campaignId;
    String variantId;
    String controlGroup;

    public Campaign(JSONObject json) throws Exception {
      // optString with a null fallback leaves a field null when its key is missing, which the
      // checks below use to reject incomplete campaigns.
      campaignId = json.optString("campaign_id", null);
      variantId = json.optString("variant_id", null);
      controlGroup = json.optString("control_group", null);

      if (campaignId == null) {
        throw new Exception("Campaign json data did not contain: 'campaign_id'");
      }

      if (variantId == null) {
        throw new Exception("Campaign json data did not contain: 'variant_id'");
      }
    }

    @Override
    public String toString() {
      String controlGroupText = controlGroup == null ? "(null)" : controlGroup;
      return "RemoteConfigCampaignData: campaign_id = '" + campaignId + "', variant_id = '"
          + variantId + "', control_group = '" + controlGroupText + "'";
    }

    public Map asPropertiesMap() {
      Map result = new HashMap();
      result.put("campaign_id", campaignId);
      result.put("variant_id", variantId);
      // 'control_group' is optional, so only add it when it's not null.
      if (controlGroup != null) {
        result.put("control_group", controlGroup);
      }
      return result;
    }
  }

  // Shared Storage & State

  public RemoteConfigExternal externalInterface;

  private SharedPreferences getPreferences() {
    return Utils.getApplication().getSharedPreferences("io.repro.remoteconfig", Context.MODE_PRIVATE);
  }

  private JSONObject loadRemoteConfigFromDisk() {
    // When nothing has been saved, the stored string is null and parsing fails, so both a missing
    // value and corrupt data give a null active config.
    String configAsJson = getPreferences().getString(USER_PREF_REMOTE_CONFIG_ENTRIES, null);
    try {
      return new JSONObject(configAsJson);
    } catch (Exception exception) {
      return null;
    }
  }

  private JSONArray loadCampaignDataFromDisk() {
    String campaignDataAsJson = getPreferences().getString(USER_PREF_REMOTE_CONFIG_CAMPAIGNS, null);
    try {
      return new JSONArray(campaignDataAsJson);
    } catch (Exception exception) {
      return null;
    }
  }

  // Local Storage & State

  private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
  private JSONObject localDefaultRemoteConfig;
  private JSONObject activeRemoteConfig;
  private JSONArray activeCampaigns;
  private JSONObject fetchedRemoteConfig;
  private JSONArray fetchedCampaigns;
  /**
   * Set when a config arrives and cleared by resets; while true, fetch answers ALREADY_FETCHED
   * immediately instead of waiting.
   */
  private boolean alreadyFetchedThisSession = false;
  private RemoteConfigListener fetchCallback;
  private ScheduledFuture timer;

  /**
   * Used only to build log messages.
   */
  private String fetchStatusToString(RemoteConfigListener.FetchStatus status) {
    switch (status) {
      case SUCCESS:
        return "SUCCESS";
      case TIMEOUT_REACHED:
        return "TIMEOUT REACHED";
      case ALREADY_FETCHED:
        return "ALREADY FETCHED";
      default:
        return "UNKNOWN";
    }
  }

  /**
   * Only the active state is restored from disk; the fetched pair and local defaults start empty.
   */
  public RemoteConfigStorage() {
    this.externalInterface = new RemoteConfigExternal(this);

    activeRemoteConfig = loadRemoteConfigFromDisk();
    activeCampaigns = loadCampaignDataFromDisk();
  }

  // Async handler of a remote event timeout

  @Override
  public void run() {
    // Runs on the scheduler thread when a timeout expires; if a config arrived first, the callback
    // is already cleared and nothing happens.
    this.safeCallAndResetFetchCallbackWithStatus(RemoteConfigListener.FetchStatus.TIMEOUT_REACHED);
  }

  /**
   * Clearing the field before posting means a timeout and a success racing each other deliver only
   * one status. Posting to the main looper runs the callback on the UI thread whichever thread
   * called this method.
   */
  private synchronized void safeCallAndResetFetchCallbackWithStatus(
      final RemoteConfigListener.FetchStatus status) {
    if (fetchCallback != null) {
      final RemoteConfigListener fetchCallbackCopy = fetchCallback;
      fetchCallback = null;

      Log.d("Will execute a custom set remote config callback, with status: "
          + fetchStatusToString(status));

      Runnable job = new Runnable() {
        public void run() {
          fetchCallbackCopy.onCompletion(status);
        }
      };
      new Handler(Looper.getMainLooper()).post(job);
    }
  }

  // 'private' methods

  private List parseCampaigns(JSONArray campaignsAsJson) {
    // Returns an immutable empty list for a null or empty array.
    if (campaignsAsJson == null || campaignsAsJson.length() == 0) {
      return Collections.emptyList();
    }

    List campaignList = new ArrayList();

    for (int i=0; i<campaignsAsJson.length(); i++) {
      try {
        // Bad entries are logged and skipped while the rest are kept: with three entries where the
        // second lacks variant_id, two campaigns are returned.
        campaignList.add(new Campaign(campaignsAsJson.getJSONObject(i)));
      } catch (Exception e) {
        Log.e("Failure while parsing remote config campaign json data: " + e.toString());
      }
    }

    return campaignList;
  }

  /**
   * Lets the next fetch wait for a new config again; cancel(false) does not interrupt a timeout
   * that is already running.
   */
  public synchronized void resetFetchCycle() {
    alreadyFetchedThisSession = false;
    fetchCallback = null;

    if (timer != null) {
      timer.cancel(false);
      timer = null;
    }
  }

  public void handleReceivedRemoteConfig(JSONObject config) {
    if (config == null) {
      Log.d("Configuration did not contain a remote config. Won't touch remote config code");
    } else {
      // A missing campaigns array or entries object is replaced with an empty one, so the fetched
      // pair is never null after a receipt and activating it overwrites the active config with an
      // empty one.
      JSONArray campaigns = config.optJSONArray("campaigns");
      JSONObject configEntries = config.optJSONObject("entries");

      if (campaigns == null) {
        Log.d("Received remote config with no active campaigns");
        campaigns = new JSONArray();
      } else {
        Log.d("Received remote config with active campaigns: " + campaigns.toString());
      }

      if (configEntries == null) {
        Log.d("Received remote config with no payload. Illegal. Will reset");
        configEntries = new JSONObject();
      }

      Log.d("Received remote config: " + configEntries.toString());
      // safeCallAndResetFetchCallbackWithStatus and activateFetched are synchronized too; Java
      // monitors are reentrant, so calling them inside this block does not deadlock.
      synchronized (this) {
        // Mark the remote config as fetched for this session
        alreadyFetchedThisSession = true;
        // Always store the fetched rc
        fetchedCampaigns = campaigns;
        fetchedRemoteConfig = configEntries;
        // With a waiting callback, the fetched data stays pending until activateFetched is called,
        // for example through the facade.
        if (fetchCallback != null) {
          safeCallAndResetFetchCallbackWithStatus(RemoteConfigListener.FetchStatus.SUCCESS);
        } else {
          activateFetched();
        }
      }
    }
  }

  // Copy the just-fetched campaign + data to the permanent storage location.
  public synchronized boolean activateFetched() {
    boolean result;

    // Both parts must be present; activation clears them, so a second call without a new receipt
    // returns false.
    if (fetchedCampaigns == null || fetchedRemoteConfig == null) {
      result = false;
      Log.d("'activateFetched' called but no fetched remote config found. Ignoring.'");
    } else {
      Log.d("Previously fetched remote config will get activated.");

      activeCampaigns = fetchedCampaigns;
      activeRemoteConfig = fetchedRemoteConfig;
      fetchedCampaigns = null;
      fetchedRemoteConfig = null;
      // apply writes the preferences asynchronously, while the in-memory active state is already
      // updated.
      SharedPreferences.Editor editor = getPreferences().edit();
      editor.putString(USER_PREF_REMOTE_CONFIG_ENTRIES, activeRemoteConfig.toString());
      editor.putString(USER_PREF_REMOTE_CONFIG_CAMPAIGNS, activeCampaigns.toString());
      editor.apply();
      result = true;

      // Sends one tracking event per parsed active campaign, each time a config is activated.
      for (Iterator i = parseCampaigns(activeCampaigns).iterator(); i.hasNext();) {
        Campaign nextCampaign = (Campaign) i.next();
        Map properties = nextCampaign.asPropertiesMap();
        Tracker.trackGetRemoteConfig(properties);
      }
    }

    return result;
  }

  public synchronized void fetch(long timeoutInMills, RemoteConfigListener completion) {
    // A new fetch cancels the pending timeout, and the earlier callback is replaced without ever
    // being called.
    if (timer != null) {
      timer.cancel(false);
      timer = null;
    }

    fetchCallback = completion;
    // When a config has already arrived this session, the new callback is posted at once with
    // ALREADY_FETCHED.
    if (alreadyFetchedThisSession) {
      Log.d("A custom remote config callback handler was set, but rc was already fetched this session. Execute immediately");
      safeCallAndResetFetchCallbackWithStatus(RemoteConfigListener.FetchStatus.ALREADY_FETCHED);
    } else {
      // With a timeout of zero or less, no timer is set and the callback waits until a config
      // arrives or a reset clears it.
      if (timeoutInMills > 0) {
        Log.d("A custom remote config callback handler callback was set, with timeout: "
            + String.valueOf(timeoutInMills));
        timer = scheduler.schedule(this, timeoutInMills, TimeUnit.MILLISECONDS);
      } else {
        Log.d("A custom remote config callback handler callback was set, with no timeout");
      }
    }
  }

  /**
   * Defaults go in first and active values overwrite matching keys: default color=red with active
   * color=blue yields blue. Values are taken through optString, so they come back as strings.
   * keyPrefix must not be null; the facade turns null into "".
   */
  public synchronized Map getAllValuesWithPrefix(String keyPrefix) {
    Map result = new HashMap();

    if (localDefaultRemoteConfig != null) {
      Iterator i = localDefaultRemoteConfig.keys();
      while (i.hasNext()) {
        String nextKey = (String)i.next();
        String value = localDefaultRemoteConfig.optString(nextKey, null);
        if (nextKey.startsWith(keyPrefix) && value != null) {
          result.put(nextKey, new RemoteConfigValueSimple(value));
        }
      }
    }

    if (activeRemoteConfig != null) {
      Iterator i = activeRemoteConfig.keys();
      while (i.hasNext()) {
        String nextKey = (String)i.next();
        String value = activeRemoteConfig.optString(nextKey, null);
        if (nextKey.startsWith(keyPrefix) && value != null) {
          result.put(nextKey, new RemoteConfigValueSimple(value));
        }
      }
    }

    return result;
  }

  // API handler. Returns a 'local-defaults' remote entry, or if not found,
  // null.

  public synchronized Object getLocalDefaultValue(String key) {
    // Returns null when no defaults are set or the key is absent.
    return localDefaultRemoteConfig != null ? localDefaultRemoteConfig.opt(key) : null;
  }

  public synchronized void setLocalDefaults(JSONObject defaults) {
    localDefaultRemoteConfig = defaults;
  }

  // Resets all remote config-related local storage and state,
  // and optionally the defaults table

  public synchronized void forceReset(Boolean resetDefaultsToo) {
    // Clears every key in this preferences file, removing both the persisted entries and the
    // persisted campaigns.
    SharedPreferences preferences = getPreferences();
    preferences.edit().clear().apply();
    // When false, local defaults survive the reset.
    if (resetDefaultsToo) {
      localDefaultRemoteConfig = null;
    }

    fetchedCampaigns = null;
    fetchedRemoteConfig = null;
    activeRemoteConfig = null;
    activeCampaigns = null;
    fetchCallback = null;
    alreadyFetchedThisSession = false;

    if (timer != null) {
      timer.cancel(false);
      timer = null;
    }
  }

  /**
   * The active remote value wins, and local defaults are used only when the active config has
   * nothing for the key.
   */
  public synchronized Object resolveRequest(String key) {
    Object result = null;

    if (activeRemoteConfig != null) {
      result = activeRemoteConfig.opt(key);
    }

    if (result == null) {
      result = getLocalDefaultValue(key);
    }

    return result;
  }
}
