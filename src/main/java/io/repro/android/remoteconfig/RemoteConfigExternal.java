/*
 * Public remote config entry point that forwards to RemoteConfigStorage. It adds opt-in checks
 * before fetching and activating, null-key guards on lookups, and loading of local defaults from a
 * file, a JSON string or a map. Lookups always return a RemoteConfigValueSimple wrapper, which may
 * wrap null, instead of returning null themselves.
 */
package io.repro.android.remoteconfig;

import io.repro.android.Log;
import io.repro.android.OptInStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigExternal implements RemoteConfig {

  /**
   * Set once by the constructor; RemoteConfigStorage creates this object and passes itself in.
   */
  RemoteConfigStorage mStorage;

  public RemoteConfigExternal(RemoteConfigStorage storage) {
    this.mStorage = storage;
  }

  @Override
  public boolean activateFetched() {
    // When the user has opted out, any fetched config stays pending and the result is false.
    if (!OptInStatus.isOptedIn()) {
      Log.v("Ignore remote config activateFetched: end user opted out.");
      return false;
    }
    return mStorage.activateFetched();
  }

  @Override
  public void fetch(long timeoutInMills, RemoteConfigListener completion) {
    // When the user has opted out, the completion listener is never called.
    if (!OptInStatus.isOptedIn()) {
      Log.v("Ignore remote config fetch: end user opted out.");
      return;
    }
    mStorage.fetch(timeoutInMills, completion);
  }

  @Override
  public void forceReset() {
    // Passing true also drops the local defaults, not only the fetched and active config.
    mStorage.forceReset(true);
  }

  @Override
  public RemoteConfigValue get(String key) {
    if (key == null) {
      Log.e("Remote config lookup key can't be null");
      return new RemoteConfigValueSimple(null);
    }
    // The storage checks the active remote config first and falls back to local defaults.
    Object value = mStorage.resolveRequest(key);
    if (value == null) {
      Log.w("Remote config or local defaults both did not contain a value for key: " + key);
    }
    return new RemoteConfigValueSimple(value);
  }

  @Override
  public Map getAllValues() {
    return getAllValuesWithPrefix(null);
  }

  @Override
  public Map getAllValuesWithPrefix(String keyPrefix) {
    // A null prefix becomes "", which every key starts with, so getAllValues returns every key.
    return mStorage.getAllValuesWithPrefix(keyPrefix == null ? "" : keyPrefix);
  }

  @Override
  public RemoteConfigValue getLocalDefaultValue(String key) {
    if (key == null) {
      Log.e("Remote config lookup key can't be null");
      return new RemoteConfigValueSimple(null);
    }
    return new RemoteConfigValueSimple(mStorage.getLocalDefaultValue(key));
  }

  @Override
  public boolean setDefaultsFromJsonFile(String path) {
    try {
      // A missing file returns false without logging, unlike a read failure.
      if (!new File(path).exists()) {
        return false;
      }

      // Reads line by line and adds "\n" back after each line; the reader is closed in finally
      // even when reading fails.
      BufferedReader br = new BufferedReader(new FileReader(path));
      StringBuilder buf = new StringBuilder();
      try {
        String tmp;
        while ((tmp = br.readLine()) != null) {
          buf.append(tmp);
          buf.append("\n");
        }
      } finally {
        br.close();
      }

      boolean result = setDefaultsFromJsonString(buf.toString());
      return result;
    } catch (IOException io) {
      Log.e("Failed to load JSON data from file (" + path + ").");
      return false;
    }
  }

  @Override
  public boolean setDefaultsFromJsonString(String jsonString) {
    try {
      // Replaces any earlier defaults entirely rather than merging them; invalid JSON leaves the
      // previous defaults in place.
      mStorage.setLocalDefaults(new JSONObject(jsonString));
      return true;
    } catch (JSONException json) {
      Log.e("Failed to load JSON data from string.");
      return false;
    }
  }

  @Override
  public void setDefaultsFromMap(Map defaultsMap) {
    // Also replaces the whole defaults table with the map's contents.
    mStorage.setLocalDefaults(new JSONObject(defaultsMap));
  }
}
