/*
 * Tracks in-app messages as two collections: messages received but not yet shown, and a record of
 * what has been shown, which persists in default shared preferences. refreshUnseenMessages merges
 * each server response into the unseen list, dropping entries already shown or unchanged.
 * getAvailableMessages then filters a copy of that list against the shown record. markMessageShown
 * appends to the shown record, which archiveProperties writes out as count-plus-indexed keys and
 * unarchiveProperties reads back. Each collection has its own lock, and where both are held the
 * unseen lock is taken first.
 */
package io.repro.android.message;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import io.repro.android.Assert;
import io.repro.android.Log;
import io.repro.android.message.data.SilverEggIntegration;
import io.repro.android.message.model.InAppMessage;
import io.repro.android.util.ImageUtils;
import io.repro.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class InAppMessageList {

    private static final String SHOWN_NOTIFICATION_KEY = "io.repro.android.message.SHOW_NOTIFICATION_KEY";
    /**
     * Prefix for the indexed storage keys: with i = 2 the id key is this prefix followed by
     * "[2].id", and the count key is this prefix followed by ".count".
     */
    private static final String SHOWN_NOTIFICATION_KEY_ALL_BASE = "io.repro.android.message.SHOW_NOTIFICATION_KEY_ALL";
    /**
     * Shown entries with this group id are matched by message id instead of by variant group, as
     * are entries loaded from the set under SHOWN_NOTIFICATION_KEY.
     */
    private static final String EMPTY_VARIANT_GROUP_ID_OR_OLD_SDK = "";
    private static final int SUPPORTED_API_VER_LOWER_HTML_IN_APP = 21;

    private boolean mArchivePropertiesEnabled = true;

    private final Object mShownMessagesLock = new Object();
    /**
     * Each element is an object with "id", "variant_group_id" and "sent" strings; it is replaced
     * wholesale on clear and on unarchive, so guard every access with mShownMessagesLock.
     */
    private JSONArray mShownMessages = new JSONArray();

    /**
     * Holds the ids of mUnseenMessages so that adding checks membership without scanning the list;
     * both are changed together under mUnseenMessagesLock.
     */
    private final Set mUnseenMessageIds = new HashSet();
    private final List mUnseenMessages = new LinkedList();
    private final Object mUnseenMessagesLock = new Object();

    public InAppMessageList() {}

    /**
     * Writes the count first and then three keys per entry, so a reader only looks at indices
     * below the stored count. Keys at higher indices from an earlier, longer archive stay in the
     * editor but are ignored on read.
     */
    private void archiveShownMessages(SharedPreferences.Editor editor) {
        synchronized (mShownMessagesLock) {
            int numberOfShownMessages = mShownMessages.length();

            String key = String.format(Locale.US, "%1$s.count", SHOWN_NOTIFICATION_KEY_ALL_BASE);
            editor.putInt(key, numberOfShownMessages);

            for (int i = 0; i < numberOfShownMessages; i++) {
                JSONObject message = mShownMessages.optJSONObject(i);
                // A non-object element keeps its index but gets no keys, so reading it back yields
                // an entry with empty id and group.
                if (message == null) {
                    Assert.assertFailed("the local data of shownMessages was inconsistent");
                } else {
                    String messageId = message.optString("id", "");
                    String variantGroupId = message.optString("variant_group_id", "");
                    String sent = message.optString("sent", "1");

                    String idKey = String.format(Locale.US, "%1$s[%2$d].%3$s",
                            SHOWN_NOTIFICATION_KEY_ALL_BASE, i, "id");
                    String sentKey = String.format(Locale.US, "%1$s[%2$d].%3$s",
                            SHOWN_NOTIFICATION_KEY_ALL_BASE, i, "sent");
                    String variantGroupIdKey = String.format(Locale.US, "%1$s[%2$d].%3$s",
                            SHOWN_NOTIFICATION_KEY_ALL_BASE, i, "variant_group_id");

                    editor.putString(idKey, messageId);
                    editor.putString(sentKey, sent);
                    editor.putString(variantGroupIdKey, variantGroupId);
                }
            }

            try {
                Log.v("archiveShownMessages: \n" + mShownMessages.toString(4));
            } catch (JSONException e) {
                Assert.assertFailed("JSONException:", e);
            }
        }
    }

    private void clearShownMessage() {
        synchronized (mShownMessagesLock) {
            mShownMessages = new JSONArray();
        }
    }

    private void clearUnseenMessages() {
        synchronized (mUnseenMessagesLock) {
            mUnseenMessages.clear();
            mUnseenMessageIds.clear();
        }
    }

    /**
     * Linear scan returning the first match by id, or null; the caller must hold any lock that
     * guards the list.
     */
    private InAppMessage findMessageById(List messages, String id) {
        for (Object messageObj : messages) {
            InAppMessage message = (InAppMessage) messageObj;
            if (message.getId().equals(id)) {
                return message;
            }
        }

        return null;
    }

    /**
     * Returns a new list holding the same message objects, so callers can remove from it without
     * touching the unseen list.
     */
    private List getClonedUnseenMessagesInternal() {
        synchronized (mUnseenMessagesLock) {
            List messagesCopies = new ArrayList();
            messagesCopies.addAll(mUnseenMessages);
            return messagesCopies;
        }
    }

    /**
     * Called from refreshUnseenMessages while that method already holds mUnseenMessagesLock; Java
     * monitors are reentrant, so this nested acquire does not block.
     */
    private InAppMessage getUnseenMessageById(String id) {
        synchronized (mUnseenMessagesLock) {
            for (Object messageObj : mUnseenMessages) {
                InAppMessage message = (InAppMessage) messageObj;
                if (message.getId().equals(id)) {
                    return message;
                }
            }
        }

        return null;
    }

    /**
     * Callers must hold mShownMessagesLock. A shown entry with a group id matches every message in
     * that group, so once one variant of group G is shown, all G variants count as presented.
     */
    private boolean messageHasBeenPresentedPreviously(InAppMessage message) {
        for (int i = 0; i < mShownMessages.length(); i++) {
            JSONObject object = mShownMessages.optJSONObject(i);
            String variantGroupId = object.optString("variant_group_id", "");
            if (variantGroupId.equals(EMPTY_VARIANT_GROUP_ID_OR_OLD_SDK)) {
                // no variant group: compare by message id
                String messageId = object.optString("id", "");
                if (messageId.equals(message.getId())) {
                    return true;
                }
            } else {
                // variant group: compare by group id
                if (variantGroupId.equals(message.getGroupId())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Each array element is parsed on its own, so a malformed element is logged and skipped while
     * the rest still load. Messages that report isEmpty are dropped because they have nothing to
     * show.
     */
    private List parseNecessaryMessageFromJson(Context context, JSONArray messages) {
        List result = new ArrayList();

        for (int i = 0; i < messages.length(); i++) {
            try {
                JSONObject messageJsonObject = messages.getJSONObject(i);
                InAppMessage message =
                        new InAppMessage(
                                messageJsonObject,
                                ImageUtils.isLargeDisplay(context)
                        );

                if (message.isEmpty()) {
                    Log.e("Could not retrieve panels for message " + message.getId() + ", will not show the message.");
                } else {
                    result.add(message);
                }
            } catch (JSONException e) {
                Log.e("Received a strange response from messages service: " + messages.toString(), e);
            } catch (IllegalStateException e) {
                Log.e("Failed to parse a response from message service: " + messages.toString(), e);
            } catch (OutOfMemoryError e) {
                Assert.assertFailed("Not enough memory to show load message from package: " + messages.toString(), e);
            }
        }

        return result;
    }

    /**
     * Callers must hold mShownMessagesLock because the array is replaced here. With no stored
     * count this yields an empty array, and every restored entry has "sent" set to "1".
     */
    private void unarchiveShownMessages(SharedPreferences prefs) {
        String key = String.format(Locale.US, "%1$s.count", SHOWN_NOTIFICATION_KEY_ALL_BASE);
        int numberOfShownMessages = prefs.getInt(key, 0);
        mShownMessages = new JSONArray();

        for (int i = 0; i < numberOfShownMessages; i++) {
            String idKey = String.format(Locale.US, "%1$s[%2$d].%3$s",
                    SHOWN_NOTIFICATION_KEY_ALL_BASE, i, "id");
            String variantGroupIdKey = String.format(Locale.US, "%1$s[%2$d].%3$s",
                    SHOWN_NOTIFICATION_KEY_ALL_BASE, i, "variant_group_id");

            String messageId = prefs.getString(idKey, EMPTY_VARIANT_GROUP_ID_OR_OLD_SDK);
            String variantGroupId = prefs.getString(variantGroupIdKey, EMPTY_VARIANT_GROUP_ID_OR_OLD_SDK);

            Map properties = new HashMap();
            properties.put("id", messageId);
            properties.put("sent", "1");
            properties.put("variant_group_id", variantGroupId);

            mShownMessages.put(new JSONObject(properties));
        }
    }

    /**
     * When archiving is disabled, nothing is written. Otherwise the indexed keys are rewritten and
     * the legacy string set is removed in the same edit, so entries loaded from it by
     * unarchiveProperties persist only in the indexed form. apply writes in the background, while
     * commit blocks until the write finishes.
     */
    public void archiveProperties(boolean useApply, Context context) {
        if (! mArchivePropertiesEnabled) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();

        archiveShownMessages(edit);

        edit.remove(SHOWN_NOTIFICATION_KEY);

        if (useApply) {
            edit.apply();
        } else {
            edit.commit();
        }
    }

    /**
     * Resets only the in-memory state; stored preferences are untouched until the next
     * archiveProperties call.
     */
    public void clear() {
        clearShownMessage();
        clearUnseenMessages();
    }

    /**
     * Filters a snapshot: the unseen lock is released before the shown lock is taken, so the two
     * are never held together here. Previously presented messages are removed. Messages with a
     * panel are also removed when the integration marks them as needing parameters that are
     * missing.
     */
    public List getAvailableMessages() {
        List result = getClonedUnseenMessagesInternal();

        Iterator iterator = result.iterator();

        synchronized (mShownMessagesLock) {
            while(iterator.hasNext()) {
                InAppMessage message = (InAppMessage) iterator.next();
                if (messageHasBeenPresentedPreviously(message)) {
                    iterator.remove();
                } else {
                    // A message without a panel is kept without the parameter check.
                    if (message.getPanel() == null) {
                        continue;
                    }
                    if (SilverEggIntegration.isSilverEggMessage(message)
                            && !SilverEggIntegration.hasRequiredParameters(
                                    message,
                                    SilverEggIntegration.getCookie()
                                    )) {
                        Log.v("Cannot display a Silver Egg InApp message because the required "
                                + "parameters are missing.");
                        iterator.remove();
                    }
                }

            }
        }

        return result;
    }

    /**
     * Get a clone of the shown messages.
     * This returns not the references of currently presented messages, but its clones.
     * @return a deep clone of the shownMessages
     */
    public JSONArray getClonedShownMessages() {
        synchronized (mShownMessagesLock) {
            return JSONUtils.cloneDeeply(mShownMessages);
        }
    }

    /**
     * Shallow copy: the list is new but the message objects are shared with the unseen list.
     */
    public List getClonedUnseenMessages() {
        synchronized (mUnseenMessagesLock) {
            return new ArrayList(mUnseenMessages);
        }
    }

    /**
     * Appends without checking for an existing entry, so marking the same message twice adds two
     * entries; the presented check still answers the same either way.
     */
    public void markMessageShown(InAppMessage message) {
        if (message == null) {
            return;
        }

        Map properties = new HashMap();
        properties.put("id", message.getId());
        properties.put("variant_group_id", message.getGroupId());
        properties.put("sent", "1");

        synchronized (mShownMessagesLock) {
            mShownMessages.put(new JSONObject(properties));
        }
    }

    /**
     * @param messages the response from the messages API
     */
    public void refreshUnseenMessages(JSONArray messages, Context context) {
        if (messages == null) {
            return;
        }

        synchronized (mUnseenMessagesLock) {
            // Parsing failures are skipped per element, so one bad entry does not empty the
            // refresh.
            List newMessages = parseNecessaryMessageFromJson(context, messages);

            // Delete unseen messages which are missing from the parsed messages or whose content changed.
            Iterator iterator = mUnseenMessages.iterator();
            while (iterator.hasNext()) {
                InAppMessage message = (InAppMessage) iterator.next();
                InAppMessage parsedMessage = findMessageById(newMessages, message.getId());
                if ((parsedMessage == null)
                        || !message.hasSameCampaignContentHash(parsedMessage)) {
                    iterator.remove();
                    mUnseenMessageIds.remove(message.getId());
                }
            }

            // remove a message in newMessages which has been presented or is already unseen with the same content
            iterator = newMessages.iterator();
            while (iterator.hasNext()) {
                InAppMessage newMessage = (InAppMessage) iterator.next();
                boolean presented;
                // The shown lock nests inside the unseen lock here; any other code holding both
                // must take them in this order.
                synchronized (mShownMessagesLock) {
                    presented = messageHasBeenPresentedPreviously(newMessage);
                }
                if (presented) {
                    iterator.remove();
                } else {
                    // After the first pass, an unseen message with this id can remain only if its
                    // hash matched, so this drops entries that would add nothing.
                    InAppMessage unseenMessage = getUnseenMessageById(newMessage.getId());
                    if ((unseenMessage != null)
                            && unseenMessage.hasSameCampaignContentHash(newMessage)) {
                        iterator.remove();
                    }
                }
            }

            // Add only new messages in newMessages.
            for (Object newMessageObj : newMessages) {
                InAppMessage newMessage = (InAppMessage) newMessageObj;
                String newMessageId = newMessage.getId();
                // The id set also keeps only the first of several response entries that share an
                // id.
                if (!mUnseenMessageIds.contains(newMessageId)) {
                    mUnseenMessageIds.add(newMessageId);
                    mUnseenMessages.add(newMessage);
                }
            }

        }
    }

    /**
     * The break is required: continuing a for-each after removing from the LinkedList would throw
     * ConcurrentModificationException. Only the first message with the id is removed, and an
     * unknown id changes nothing.
     */
    public void removeUnseenMessageById(String id) {
        synchronized (mUnseenMessagesLock) {
            for (Object messageObj : mUnseenMessages) {
                InAppMessage message = (InAppMessage) messageObj;
                if (message.getId().equals(id)) {
                    mUnseenMessages.remove(message);
                    mUnseenMessageIds.remove(id);
                    break;
                }
            }
        }
    }

    public void setArchivePropertiesEnabled(boolean enabled) {
        mArchivePropertiesEnabled = enabled;
    }

    /**
     * getStringSet needs API level 11, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void unarchiveProperties(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Reads the legacy set before taking the lock; its ids are appended after the indexed
        // entries with an empty group id, so they match by message id only.
        Set notifications =
                prefs.getStringSet(SHOWN_NOTIFICATION_KEY, null);

        synchronized (mShownMessagesLock) {
            unarchiveShownMessages(prefs);

            if (notifications != null) {
                Iterator iter = notifications.iterator();
                while (iter.hasNext()) {
                    String messageId = (String) iter.next();
                    Map properties = new HashMap();
                    properties.put("id", messageId);
                    properties.put("sent", "1");
                    properties.put("variant_group_id",
                            EMPTY_VARIANT_GROUP_ID_OR_OLD_SDK);

                    mShownMessages.put(new JSONObject(properties));
                }
            }

            try {
                Log.v("unarchiveProperties: \n" + mShownMessages.toString(4));
            } catch (JSONException e) {
                Assert.assertFailed("JSONException:", e);
            }
        }
    }

}
