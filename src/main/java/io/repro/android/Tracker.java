/*
 * Records analytics events for the SDK. Each public entry point builds a property map from a
 * properties object or a raw map and checks it with EventValidator; an event that fails validation
 * is only logged as an error. Events that pass go to the synchronized six-argument trackInternal.
 * It stamps each event with a time and a per-name occurrence count, logs it, and writes it to the
 * current session directory, restarting a stopped chunk uploader. When no session directory exists
 * yet, it buffers the event in sTmpEvents instead, and it then passes the event to
 * Mediator.showInAppMessage. writeTemporaryEventsToFile later flushes the buffer, and
 * clearTmpEvents, which trackMoveToBackground calls, empties it.
 */
package io.repro.android;

import android.content.Context;

import io.repro.android.event_chunk_upload.EventChunkUploader;
import io.repro.android.event_chunk_upload.EventChunkUploaderList;
import io.repro.android.message.trigger.Event;
import io.repro.android.message.trigger.EventFileUtil;
import io.repro.android.message.trigger.EventProtocol.EventType;
import io.repro.android.message.trigger.OccurrenceTriggerCounter;
import io.repro.android.tracking.AddPaymentInfoProperties;
import io.repro.android.tracking.AddToCartProperties;
import io.repro.android.tracking.AddToWishlistProperties;
import io.repro.android.tracking.CompleteRegistrationProperties;
import io.repro.android.tracking.DoubleProperty;
import io.repro.android.tracking.EventValidator;
import io.repro.android.tracking.InitiateCheckoutProperties;
import io.repro.android.tracking.LeadProperties;
import io.repro.android.tracking.PurchaseProperties;
import io.repro.android.tracking.SearchProperties;
import io.repro.android.tracking.ShareProperties;
import io.repro.android.tracking.StandardEventProperties;
import io.repro.android.tracking.StringProperty;
import io.repro.android.tracking.ViewContentProperties;
import io.repro.android.util.WhitespaceRemover;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class Tracker {

    /**
     * Events tracked while Session.getCurrentSessionDir() was null, in tracking order.
     * trackInternal appends to it, writeTemporaryEventsToFile drains it and clearTmpEvents empties
     * it; all three are synchronized on the class, so none of them sees the list mid-change from
     * another.
     */
    static List sTmpEvents = new ArrayList<>();

    /**
     * Builds the single-entry property map for foreground events: "push_enabled" mapped to the
     * result of PushNotification.areNotificationsEnabled for the application context.
     */
    private static Map buildPushEnabledProperty() {
        final Context context = Utils.getApplication();
        return new HashMap() {{
            put("push_enabled", PushNotification.areNotificationsEnabled(context));
        }};
    }

    public static synchronized void clearTmpEvents() {
        sTmpEvents.clear();
    }

    /**
     * Copies a property map into a JSONObject for debug logging. Keys are cast to String. A null
     * value is stored as JSONObject.NULL, so the key stays in the output rather than being dropped
     * the way org.json drops a plain null. An entry that put rejects with JSONException is
     * silently left out, and the rest are still copied.
     */
    private static JSONObject propertiesMapToJSON(Map map) {
        JSONObject json = new JSONObject();
        Set set = map.entrySet();
        Iterator i = set.iterator();
        while (i.hasNext()) {
            Map.Entry mapEntry = (Map.Entry) i.next();
            Object value = mapEntry.getValue();
            try {
                json.put((String) mapEntry.getKey(), value == null ? JSONObject.NULL : value);
            } catch (JSONException e) {
            }
        }
        return json;
    }

    /**
     * Returns a new map holding the caller's extras minus any key that is also one of the
     * properties class's standard keys, logging each dropped key. For example, if
     * getStandardKeys() includes "value", extras {"value": 5, "color": "red"} give {"color":
     * "red"}. Null extras give an empty map, so the result is never null.
     */
    private static Map pullOutExtrasFromProperties(StandardEventProperties properties) {
        List standardKeys = Arrays.asList(properties.getStandardKeys());
        Map extras = properties.getExtras();
        Map fixedExtras = new HashMap();
        if (extras != null) {
            for (Object set : extras.entrySet()) {
                Map.Entry entry = (Map.Entry) set;
                if (standardKeys.contains(entry.getKey())) {
                    Log.i("Ignore \"" + ((String) entry.getKey()) + "\" key in extras property: Use \"" + ((String) entry.getKey()) + "\" property of \"" + properties.getClass().getSimpleName() + "\".");
                } else {
                    fixedExtras.put((String) entry.getKey(), entry.getValue());
                }
            }
        }
        return fixedExtras;
    }

    /**
     * Looks up the uploader registered under the current session directory's name. It restarts
     * that uploader only when the directory exists, an uploader is registered and it is not
     * keeping up uploads. run() is invoked directly, on the calling thread and inside
     * trackInternal's lock.
     */
    private static void runEventChunkUploaderIfStopped() {
        File dir = Session.getCurrentSessionDir();
        if (dir != null && dir.exists()) {
            EventChunkUploader uploader = EventChunkUploaderList.get(dir.getName());
            if (uploader != null && !uploader.getIsKeepUploading()) {
                Log.v("EventChunkUploader: Restart event chunk upload. uploader session dir name: " + dir.getName());
                uploader.run();
            }
        }
    }

    /**
     * Custom event without properties. The name is whitespace-normalised before validation, so the
     * validator and the recorded event see the same cleaned name.
     */
    public static void track(String eventName) {
        eventName = WhitespaceRemover.remove(eventName, WhitespaceRemover.TargetType.CustomEventName);
        EventValidator validator = new EventValidator(eventName, null, null);
        if (validator.validateCustomEvent()) {
            trackInternal(EventType.EventTypeCustom, eventName, Collections.EMPTY_MAP);
        } else {
            Log.e(validator.getErrorMessage());
        }
    }

    /**
     * A null argument is replaced by a default instance, and a given one is cloned before its
     * fields are read. Only fields whose is...Set() returns true go into paramsMap, so unset
     * fields are absent rather than sent as null.
     */
    public static void trackAddPaymentInfo(AddPaymentInfoProperties properties) {
        if (properties == null) {
            properties = new AddPaymentInfoProperties();
        } else {
            properties = properties.clone();
        }

        Map paramsMap = new HashMap();
        if (properties.isValueSet()) {
            paramsMap.put("value", properties.getValue());
        }
        if (properties.isCurrencySet()) {
            paramsMap.put("currency", properties.getCurrency());
        }
        if (properties.isContentCategorySet()) {
            paramsMap.put("content_category", properties.getContentCategory());
        }
        if (properties.isContentIdSet()) {
            paramsMap.put("content_id", properties.getContentId());
        }

        // Extras are filtered separately and stay apart from paramsMap all the way into the Event.
        Map extras = pullOutExtrasFromProperties(properties);

        final String eventName = "___repro___add_payment_info";
        EventValidator validator = new EventValidator(eventName, paramsMap, extras);
        if (validator.validateStandardEvent()) {
            trackInternal(EventType.EventTypeStandard, eventName, paramsMap, null, extras, null);
        } else {
            Log.e(validator.getErrorMessage());
        }
    }

    /**
     * content_id comes from its own StringProperty rather than from properties. If that property
     * is null or unset, no "content_id" key is put, and the required-name check below then fails
     * validation.
     */
    public static void trackAddToCart(StringProperty contentIdProperty, AddToCartProperties properties) {
        if (properties == null) {
            properties = new AddToCartProperties();
        } else {
            properties = properties.clone();
        }

        Map paramsMap = new HashMap();
        String contentId;
        if (contentIdProperty != null && contentIdProperty.isSet()) {
            contentId = contentIdProperty.getValue();
            paramsMap.put("content_id", contentId);
        }

        if (properties.isValueSet()) {
            paramsMap.put("value", properties.getValue());
        }
        if (properties.isCurrencySet()) {
            paramsMap.put("currency", properties.getCurrency());
        }
        if (properties.isContentNameSet()) {
            paramsMap.put("content_name", properties.getContentName());
        }
        if (properties.isContentCategorySet()) {
            paramsMap.put("content_category", properties.getContentCategory());
        }

        Map extras = pullOutExtrasFromProperties(properties);

        final String eventName = "___repro___add_to_cart";
        EventValidator validator = new EventValidator(eventName, paramsMap, extras);
        validator.setRequiredPropertyName("content_id"); // In AddToCart, contentId is a required field.

        if (validator.validateStandardEvent()) {
            trackInternal(EventType.EventTypeStandard, eventName, paramsMap, null, extras, null);
        } else {
            Log.e(validator.getErrorMessage());
        }
    }

    /**
     * Same pattern as trackAddPaymentInfo, adding content_name.
     */
    public static void trackAddToWishlist(AddToWishlistProperties properties) {
        if (properties == null) {
            properties = new AddToWishlistProperties();
        } else {
            properties = properties.clone();
        }

        Map paramsMap = new HashMap();
        if (properties.isValueSet()) {
            paramsMap.put("value", properties.getValue());
        }
        if (properties.isCurrencySet()) {
            paramsMap.put("currency", properties.getCurrency());
        }
        if (properties.isContentNameSet()) {
            paramsMap.put("content_name", properties.getContentName());
        }
        if (properties.isContentCategorySet()) {
            paramsMap.put("content_category", properties.getContentCategory());
        }
        if (properties.isContentIdSet()) {
            paramsMap.put("content_id", properties.getContentId());
        }

        Map extras = pullOutExtrasFromProperties(properties);

        final String eventName = "___repro___add_to_wishlist";
        EventValidator validator = new EventValidator(eventName, paramsMap, extras);
        if (validator.validateStandardEvent()) {
            trackInternal(EventType.EventTypeStandard, eventName, paramsMap, null, extras, null);
        } else {
            Log.e(validator.getErrorMessage());
        }
    }

    /**
     * Not validated: the given properties and metadata are recorded as they are, under the
     * in-app-button event type.
     */
    public static void trackClickInAppMessageButton(Map properties, JSONObject metadata) {
        final String eventName = "___repro___click_in_app_message_button";
        trackInternal(EventType.EventTypeInternalClickInAppMessageButton, eventName, properties, metadata, null, null);
    }

    /**
     * Same pattern as the other standard events, with "status" among the optional fields.
     */
    public static void trackCompleteRegistration(CompleteRegistrationProperties properties) {
        if (properties == null) {
            properties = new CompleteRegistrationProperties();
        } else {
            properties = properties.clone();
        }

        Map paramsMap = new HashMap();
        if (properties.isValueSet()) {
            paramsMap.put("value", properties.getValue());
        }
        if (properties.isCurrencySet()) {
            paramsMap.put("currency", properties.getCurrency());
        }
        if (properties.isContentNameSet()) {
            paramsMap.put("content_name", properties.getContentName());
        }
        if (properties.isStatusSet()) {
            paramsMap.put("status", properties.getStatus());
        }

        Map extras = pullOutExtrasFromProperties(properties);

        final String eventName = "___repro___complete_registration";
        EventValidator validator = new EventValidator(eventName, paramsMap, extras);
        if (validator.validateStandardEvent()) {
            trackInternal(EventType.EventTypeStandard, eventName, paramsMap, null, extras, null);
        } else {
            Log.e(validator.getErrorMessage());
        }
    }

    /**
     * Internal event with an empty property map; no validation.
     */
    public static void trackFirstLaunch() {
        trackInternal(EventType.EventTypeInternalFirstLaunch, "___repro___first_launch", Collections.EMPTY_MAP);
    }

    /**
     * Validated with the standard-event rules but recorded under the remote-config event type,
     * without extras or metadata.
     */
    public static void trackGetRemoteConfig(Map properties) {
        final String eventName = "___repro___get_remote_config";
        EventValidator validator = new EventValidator(eventName, properties, null);
        if (validator.validateStandardEvent()) {
            trackInternal(EventType.EventTypeInternalRemoteConfigActivated, eventName, properties);
        } else {
            Log.e(validator.getErrorMessage());
        }
    }

    /**
     * Same pattern as the other standard events, with "num_items" among the optional fields.
     */
    public static void trackInitiateCheckout(InitiateCheckoutProperties properties) {
        if (properties == null) {
            properties = new InitiateCheckoutProperties();
        } else {
            properties =  properties.clone();
        }

        Map paramsMap = new HashMap();
        if (properties.isValueSet()) {
            paramsMap.put("value", properties.getValue());
        }
        if (properties.isCurrencySet()) {
            paramsMap.put("currency", properties.getCurrency());
        }
        if (properties.isContentNameSet()) {
            paramsMap.put("content_name", properties.getContentName());
        }
        if (properties.isContentCategorySet()) {
            paramsMap.put("content_category", properties.getContentCategory());
        }
        if (properties.isContentIdSet()) {
            paramsMap.put("content_id", properties.getContentId());
        }
        if (properties.isNumItemsSet()) {
            paramsMap.put("num_items", properties.getNumItems());
        }

        Map extras = pullOutExtrasFromProperties(properties);

        final String eventName = "___repro___initiate_checkout";
        EventValidator validator = new EventValidator(eventName, paramsMap, extras);
        if (validator.validateStandardEvent()) {
            trackInternal(EventType.EventTypeStandard, eventName, paramsMap, null, extras, null);
        } else {
            Log.e(validator.getErrorMessage());
        }
    }

    /**
     * Convenience overload: no metadata, no extras, and the current time as the timestamp.
     */
    private static synchronized void trackInternal(EventType eventType, String eventName, Map properties) {
        trackInternal(eventType, eventName, properties, null, null, null);
    }

    /**
     * With buildForInAppMessage set, the event only goes to Mediator.showInAppMessage. It is not
     * logged, written, buffered or counted, and no timestamp is set here. Otherwise it is tracked
     * normally.
     */
    public static void trackInternalEventSetUserProfile(Map properties, boolean buildForInAppMessage) {
        if (buildForInAppMessage) {
            Event event = new Event.EventBuilder()
                    .setType(EventType.EventTypeInternalSetUserProfile)
                    .setName("___repro___set_user_profile")
                    .setProperties(properties)
                    .build();
            Mediator.showInAppMessage(event);
        } else {
            trackInternal(EventType.EventTypeInternalSetUserProfile, "___repro___set_user_profile", properties);
        }
    }

    /**
     * Same pattern as the other standard events, with value, currency, content_name and
     * content_category.
     */
    public static void trackLead(LeadProperties properties) {
        if (properties == null) {
            properties = new LeadProperties();
        } else {
            properties = properties.clone();
        }

        Map paramsMap = new HashMap();
        if (properties.isValueSet()) {
            paramsMap.put("value", properties.getValue());
        }
        if (properties.isCurrencySet()) {
            paramsMap.put("currency", properties.getCurrency());
        }
        if (properties.isContentNameSet()) {
            paramsMap.put("content_name", properties.getContentName());
        }
        if (properties.isContentCategorySet()) {
            paramsMap.put("content_category", properties.getContentCategory());
        }

        Map extras = pullOutExtrasFromProperties(properties);

        final String eventName = "___repro___lead";
        EventValidator validator = new EventValidator(eventName, paramsMap, extras);
        if (validator.validateStandardEvent()) {
            trackInternal(EventType.EventTypeStandard, eventName, paramsMap, null, extras, null);
        } else {
            Log.e(validator.getErrorMessage());
        }
    }

    /**
     * The background event is tracked first and the buffer is cleared afterwards. If no session
     * directory exists at this point, the background event lands in sTmpEvents and is discarded
     * together with the other buffered events.
     */
    public static void trackMoveToBackground() {
        trackInternal(EventType.EventTypeInternalMoveToBackground, "___repro___move_to_background", Collections.EMPTY_MAP);
        clearTmpEvents();
    }

    /**
     * The foreground event is tracked before a new random session ID is assigned.
     */
    public static void trackMoveToForeground() {
        trackInternal(EventType.EventTypeInternalMoveToForeground, "___repro___move_to_foreground", buildPushEnabledProperty());
        Config.session.setSessionId(UUID.randomUUID().toString());
    }

    /**
     * A null time makes trackInternal use the current time.
     */
    public static void trackOpenPushNotification(String repro) {
        trackOpenPushNotification(repro, null);
    }

    /**
     * content_id, value and currency come from separate property objects, and all three are set as
     * required below. Leaving any one of them null or unset makes validation fail, so no purchase
     * is recorded.
     */
    public static void trackPurchase(StringProperty contentIdProperty, DoubleProperty valueProperty, StringProperty currencyProperty, PurchaseProperties properties) {
        if (properties == null) {
            properties = new PurchaseProperties();
        } else {
            properties = properties.clone();
        }

        Map paramsMap = new HashMap();
        String contentId;
        if (contentIdProperty != null && contentIdProperty.isSet()) {
            contentId = contentIdProperty.getValue();
            paramsMap.put("content_id", contentId);
        }

        if (valueProperty != null && valueProperty.isSet()) {
            paramsMap.put("value", valueProperty.getValue());
        }

        if (currencyProperty != null && currencyProperty.isSet()) {
            paramsMap.put("currency", currencyProperty.getValue());
        }

        if (properties.isContentNameSet()) {
            paramsMap.put("content_name", properties.getContentName());
        }
        if (properties.isContentCategorySet()) {
            paramsMap.put("content_category", properties.getContentCategory());
        }
        if (properties.isNumItemsSet()) {
            paramsMap.put("num_items", properties.getNumItems());
        }

        Map extras = pullOutExtrasFromProperties(properties);

        final String eventName = "___repro___purchase";
        EventValidator validator = new EventValidator(eventName, paramsMap, extras);
        validator.setRequiredPropertyName("content_id", "value", "currency");

        if (validator.validateStandardEvent()) {
            trackInternal(EventType.EventTypeStandard, eventName, paramsMap, null, extras, null);
        } else {
            Log.e(validator.getErrorMessage());
        }
    }

    /**
     * Same pattern as the other standard events, adding "search_string".
     */
    public static void trackSearch(SearchProperties properties) {
        if (properties == null) {
            properties = new SearchProperties();
        } else {
            properties = properties.clone();
        }

        Map paramsMap = new HashMap();
        if (properties.isValueSet()) {
            paramsMap.put("value", properties.getValue());
        }
        if (properties.isCurrencySet()) {
            paramsMap.put("currency", properties.getCurrency());
        }
        if (properties.isContentCategorySet()) {
            paramsMap.put("content_category", properties.getContentCategory());
        }
        if (properties.isContentIdSet()) {
            paramsMap.put("content_id", properties.getContentId());
        }
        if (properties.isSearchStringSet()) {
            paramsMap.put("search_string", properties.getSearchString());
        }

        Map extras = pullOutExtrasFromProperties(properties);

        final String eventName = "___repro___search";
        EventValidator validator = new EventValidator(eventName, paramsMap, extras);
        if (validator.validateStandardEvent()) {
            trackInternal(EventType.EventTypeStandard, eventName, paramsMap, null, extras, null);
        } else {
            Log.e(validator.getErrorMessage());
        }
    }

    /**
     * Same pattern as the other standard events, with no value or currency fields.
     */
    public static void trackShare(ShareProperties properties) {
        if (properties == null) {
            properties = new ShareProperties();
        } else {
            properties = properties.clone();
        }

        Map paramsMap = new HashMap();
        if (properties.isContentCategorySet()) {
            paramsMap.put("content_category", properties.getContentCategory());
        }
        if (properties.isContentNameSet()) {
            paramsMap.put("content_name", properties.getContentName());
        }
        if (properties.isContentIdSet()) {
            paramsMap.put("content_id", properties.getContentId());
        }
        if (properties.isServiceNameSet()) {
            paramsMap.put("service_name", properties.getServiceName());
        }

        Map extras = pullOutExtrasFromProperties(properties);

        final String eventName = "___repro___share";
        EventValidator validator = new EventValidator(eventName, paramsMap, extras);
        if (validator.validateStandardEvent()) {
            trackInternal(EventType.EventTypeStandard, eventName, paramsMap, null, extras, null);
        } else {
            Log.e(validator.getErrorMessage());
        }
    }

    /**
     * Records an empty property map together with the message's metadata; no validation.
     */
    public static void trackShowInAppMessage(JSONObject metadata) {
        final String eventName = "___repro___show_in_app_message";
        trackInternal(EventType.EventTypeInternalShowInAppMessage, eventName, Collections.EMPTY_MAP, metadata, null, null);
    }

    /**
     * content_id is taken from the separate StringProperty and is required, as in trackAddToCart.
     */
    public static void trackViewContent(StringProperty contentIdProperty, ViewContentProperties properties) {
        if (properties == null) {
            properties = new ViewContentProperties();
        } else {
            properties = properties.clone();
        }

        Map paramsMap = new HashMap();
        if (contentIdProperty != null && contentIdProperty.isSet()) {
            paramsMap.put("content_id", contentIdProperty.getValue());
        }
        if (properties.isValueSet()) {
            paramsMap.put("value", properties.getValue());
        }
        if (properties.isCurrencySet()) {
            paramsMap.put("currency", properties.getCurrency());
        }
        if (properties.isContentNameSet()) {
            paramsMap.put("content_name", properties.getContentName());
        }
        if (properties.isContentCategorySet()) {
            paramsMap.put("content_category", properties.getContentCategory());
        }

        Map extras = pullOutExtrasFromProperties(properties);

        final String eventName = "___repro___view_content";
        EventValidator validator = new EventValidator(eventName, paramsMap, extras);
        validator.setRequiredPropertyName("content_id");
        if (validator.validateStandardEvent()) {
            trackInternal(EventType.EventTypeStandard, eventName, paramsMap, null, extras, null);
        } else {
            Log.e(validator.getErrorMessage());
        }
    }

    /**
     * Writes buffered events to the current session directory, oldest first, then empties the
     * buffer. The check is on Config.getSessionID(). When it is null, the method returns early and
     * the buffer is kept for a later call.
     */
    public static synchronized void writeTemporaryEventsToFile() {
        if (Config.getSessionID() == null) {
            Log.e("Cannot create files of temporary events without the current session directory.");
            return;
        }
        Iterator it = sTmpEvents.iterator();
        while (it.hasNext()) {
            Event event = (Event) it.next();
            EventFileUtil.writeEventToFile(event, Session.getCurrentSessionDir());
        }
        clearTmpEvents();
    }

    /**
     * timeToTrack lets the open be recorded with an earlier time; null means now. The property map
     * has the single key "repro", holding the given value.
     */
    public static void trackOpenPushNotification(String repro, Date timeToTrack) {
        Map properties = new HashMap() {{
            put("repro", repro);
        }};

        final String eventName = "___repro___open_push_notification";
        trackInternal(EventType.EventTypeInternalOpenPushNotification, eventName, properties, null, null, timeToTrack);
    }

    /**
     * Every call increments the occurrence count for eventName before the event is built, so the
     * count includes this occurrence.
     */
    private static synchronized void trackInternal(EventType eventType, String eventName, Map properties, JSONObject metadata, Map extras, Date timeToTrack) {
        if (timeToTrack == null) {
            timeToTrack = new Date();
        }
        Event event = new Event.EventBuilder().setName(eventName)
                .setType(eventType)
                .setProperties(properties)
                .setExtras(extras)
                .setMetadata(metadata)
                .setTimestamp(timeToTrack)
                .setTrackedCount(OccurrenceTriggerCounter.increment(eventName))
                .build();

        // Logs the complete event JSON before the human-readable debug line below.
        Log.event(event.toJson());

        JSONObject propertiesJSON = propertiesMapToJSON(properties);
        JSONObject extrasJSON = null;
        if (extras != null) {
            extrasJSON = propertiesMapToJSON(extras);
        }

        try {
            // The "___repro___" prefix decides the label and is stripped for display.
            // "___repro___purchase" becomes "standard event name=purchase", and "my_event" becomes
            // "custom event name=my_event". propertiesJSON is never null here, so the properties
            // part always appears; extras appear only when extras was non-null. A JSONException
            // from toString(4) skips only the debug line, not the recording.
            String eventNameForLog = eventName.startsWith("___repro___") ? "standard" : "custom";
            eventNameForLog = eventNameForLog + " event name=" + eventName.replaceFirst("^___repro___", "");
            eventNameForLog = eventNameForLog + (propertiesJSON != null ? " properties=" + propertiesJSON.toString(4) : "");
            eventNameForLog = eventNameForLog + (extrasJSON != null ? " extras=" + extrasJSON.toString(4) : "");
            Log.d("Track " + eventNameForLog);
        } catch (JSONException e) {
        }

        // With a session directory, the event is written and a stopped uploader is restarted;
        // without one, the event waits in sTmpEvents. In both cases the event is still offered to
        // the in-app message logic below.
        if (Session.getCurrentSessionDir() != null) {
            EventFileUtil.writeEventToFile(event, Session.getCurrentSessionDir());
            runEventChunkUploaderIfStopped();
        } else {
            sTmpEvents.add(event);
        }

        Mediator.showInAppMessage(event);
    }

    /**
     * The validator receives the properties as given, possibly null. A null map is replaced by an
     * empty map only for recording.
     */
    public static void track(String eventName, Map properties) {
        eventName = WhitespaceRemover.remove(eventName, WhitespaceRemover.TargetType.CustomEventName);
        EventValidator validator = new EventValidator(eventName, properties, null);
        if (validator.validateCustomEvent()) {
            trackInternal(EventType.EventTypeCustom, eventName, properties == null ? Collections.EMPTY_MAP : properties);
        } else {
            Log.e(validator.getErrorMessage());
        }
    }

    /**
     * Copies only the top-level keys of the JSONObject. Nested objects and arrays stay as
     * JSONObject/JSONArray values. A JSONException ends the copy loop and is passed to
     * Assert.assertFailed.
     */
    public static void track(String eventName, JSONObject properties) {
        Map map = new HashMap();
        if (properties != null) {
            Iterator i = properties.keys();
            try {
                while (i.hasNext()) {
                    String key = (String) i.next();
                    Object value = properties.get(key);
                    map.put(key, value);
                }
            } catch (JSONException e) {
                Assert.assertFailed("Invalid property", e);
            }
        }

        // The name is normalised after the property conversion and before validation, as in the
        // other track overloads.
        eventName = WhitespaceRemover.remove(eventName, WhitespaceRemover.TargetType.CustomEventName);
        EventValidator validator = new EventValidator(eventName, map, null);
        if (validator.validateCustomEvent()) {
            trackInternal(EventType.EventTypeCustom, eventName, map);
        } else {
            Log.e(validator.getErrorMessage());
        }
    }
}
