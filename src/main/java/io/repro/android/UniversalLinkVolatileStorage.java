/*
 * Holds the in-memory state for opening universal links: the regex filter patterns, the callback
 * to run on an open and the Bundle of the last opened link. Patterns come from the manifest
 * metadata, split on ';', or are added at runtime. They are compiled only when a URL is checked,
 * and a URL matches when any pattern is found anywhere in it. The single instance is created on
 * the first getInstance call.
 */
package io.repro.android;

import android.os.BaseBundle;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class UniversalLinkVolatileStorage {

    /**
     * Manifest meta-data key whose string value lists filter patterns separated by ';'.
     */
    private static final String METADATA_KEY_UNIVERSAL_LINK_URL_FILTER = "io.repro.android.OpenUrlFilterRegExList";

    private static UniversalLinkVolatileStorage sInstance;

    private Bundle lastOpenedUniversalLinkBundle;
    private Repro.OpenUrlCallback openUrlCallback;
    /**
     * A Set, so adding the same pattern twice keeps one copy. HashSet order is unspecified, so
     * which matching pattern is found and logged first is not fixed.
     */
    private final Set universalLinkUrlPatterns = new HashSet();

    //region Construction
    private UniversalLinkVolatileStorage() {}

    public static UniversalLinkVolatileStorage getInstance() {
        if (null == sInstance) {
            sInstance = new UniversalLinkVolatileStorage();
        }
        return sInstance;
    }
    //endregion


    //region Public
    public void addOpenUrlFilterPattern(String pattern) {
        if (null == pattern || pattern.isEmpty()) {
            Log.d("OpenUrlFilter cannot be null or empty");
            return;
        }

        Log.i("URL pattern '" + pattern + "' is set in OpenUrlFilter.");
        universalLinkUrlPatterns.add(pattern);
    }

    public Bundle getLastOpenedUniversalLinkBundle() {
        return lastOpenedUniversalLinkBundle;
    }

    public Repro.OpenUrlCallback getOpenUrlCallback() {
        return this.openUrlCallback;
    }

    /**
     * Returns true at the first pattern found in the URL; null or empty URLs never match. For
     * example, the pattern "item/[0-9]+" matches "/shop/item/42?x=1" through find().
     */
    public boolean isMatchUniversalLinkUrlPattern(String url) {
        if (null == url || url.isEmpty()) {
            return false;
        }

        Iterator it = universalLinkUrlPatterns.iterator();
        while (it.hasNext()) {
            String pattern = (String) it.next();
            // A pattern that is not a valid regex throws PatternSyntaxException here, at match
            // time, not when it was added, and is then skipped.
            Pattern p;
            try {
                p = Pattern.compile(pattern);
            } catch (PatternSyntaxException e) {
                Log.d("The URL filter pattern '" + pattern + "' is not a valid regular expression. Skipped.");
                continue;
            }
            Matcher m = p.matcher(url);
            // use *find* instead of *matches* in order not to require
            // a full-matches of the pattern and the url
            if (m.find()) {
                Log.d("The executed URL '" + url + "' matched the URL filter pattern '" + pattern + "'.");
                return true;
            }
        }
        Log.d("The URL executed did not match the URL filter.");
        return false;
    }

    public void loadUniversalLinkUrlFilterFromManifest() {
        // If the app has no metadata at all, nothing is loaded and nothing is logged.
        BaseBundle meta = Utils.getMetaData();
        if (meta != null) {
            String patterns = meta.getString(METADATA_KEY_UNIVERSAL_LINK_URL_FILTER);

            if (null == patterns) {
                Log.d("OpenUrlFilter is not set in AndroidManifest. Skip loading.");
                return;
            }

            // "a;;b" splits into "a", "" and "b", and the empty piece is rejected by
            // addOpenUrlFilterPattern. Spaces are not trimmed, so "a; b" adds " b".
            String[] list = patterns.split(";");
            for (String urlPattern : list) {
                addOpenUrlFilterPattern(urlPattern);
            }
        }
    }

    public void setLastOpenedUniversalLinkBundle(Bundle bundle) {
        this.lastOpenedUniversalLinkBundle = bundle;
    }

    public void setOpenUrlCallback(Repro.OpenUrlCallback callback) {
        this.openUrlCallback = callback;
    }
    //endregion
}
