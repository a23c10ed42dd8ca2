/*
 * Runs the SDK session lifecycle as a state machine over the static state field: INACTIVE to
 * ACTIVATING to ACTIVE to STOPPING and back to INACTIVE. activate() runs on the caller's thread,
 * recovers pending data and configures asynchronously, then fetches the message list once and
 * hands it to start(). start() and stop() queue their work on one single-thread executor, so a
 * stop queued after a start runs after that start's work. start() creates a per-session directory
 * holding responded_at.json and context.json, then starts uploads, in-app messages and
 * first-launch tracking. Shared static fields are read and written under sFieldLock.
 */
package io.repro.android;

import android.content.Context;

import io.repro.android.event_chunk_upload.EventChunkUploader;
import io.repro.android.event_chunk_upload.EventChunkUploaderList;
import io.repro.android.message.InAppMessageManager;
import io.repro.android.message.data.ImageStore;
import io.repro.android.message.data.MarkupStore;
import io.repro.android.message.data.SilverEggIntegration;
import io.repro.android.message.trigger.Event;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Session {

    public enum State {
        INACTIVE,
        ACTIVATING,
        ACTIVE,
        STOPPING
    }

    /**
     * Guards user, currentSessionDir, state, startedAt and messageOnActiveEnabled; each accessor
     * holds it only for a single read or write, not across a whole check-then-act sequence.
     */
    private static final Object sFieldLock = new Object();

    private static User user = new User(Config.getUserID());
    /**
     * One worker thread, so the start and stop runnables run one at a time in the order they were
     * queued.
     */
    private static ExecutorService executor =
        Utils.newSingleThreadExecutor("io.repro.android.Session");
    private static File currentSessionDir;
    private static Session.State state = Session.State.INACTIVE;
    /**
     * Holds the class-load time until start() replaces it with the offset-adjusted start time of
     * the current session.
     */
    private static Date startedAt = new Date();
    /**
     * Longest app_version string written into the session context; longer names are cut to this
     * many characters.
     */
    private static final int APP_VERSION_LENGTH_MAX = 32;
    /**
     * Decides whether start() shows the app-came-to-foreground in-app message; defaults to showing
     * it.
     */
    private static boolean messageOnActiveEnabled = true;

    public static User getUser() {
        synchronized (sFieldLock) {
            return user;
        }
    }

    public static void setUser(User user) {
        synchronized (sFieldLock) {
            Session.user = user;
        }
    }

    /**
     * Returns the profile clone from whichever User is current at call time.
     */
    public static JSONObject buildUserProfile() {
        JSONObject userJson = getUser().getClonedProfile();
        return userJson;
    }

    /**
     * Shifts the given instant by the server time offset, e.g. date 10_000 ms with offset 1_500 ms
     * gives 11_500 ms; the argument is not modified.
     */
    public static Date getFixedDate(Date date) {
        Date returnedDate = new Date();
        returnedDate.setTime(date.getTime() + Config.session.getTimeOffsetMillis());
        return returnedDate;
    }

    /**
     * Reads interval, offset and session ID at call time, so the uploader carries the values of
     * the session being started.
     */
    private static EventChunkUploader buildEventChunkUploader(File sessionDir) {
        long interval = Config.getDataUploadIntervalMills();
        long timeOffsetMillis = Config.getTimeOffsetMillis();
        String sessionId = Config.getSessionID();
        return new EventChunkUploader(sessionDir, interval, timeOffsetMillis, sessionId);
    }

    public static File getCurrentSessionDir() {
        synchronized (sFieldLock) {
            return currentSessionDir;
        }
    }
    public static void setCurrentSessionDir(File dir) {
        synchronized (sFieldLock) {
            currentSessionDir = dir;
        }
    }

    public static Session.State getState() {
        synchronized (sFieldLock) {
            return state;
        }
    }
    /**
     * The state is written under the lock and Mediator is notified only afterwards, outside the
     * lock, so the notification sees the new state.
     */
    private static void setState(Session.State st) {
        Log.i("Session state: " + st.toString());
        synchronized (sFieldLock) {
            state = st;
        }
        Mediator.sessionStateChanged();
    }

    private static Date getStartedAt() {
        synchronized (sFieldLock) {
            return startedAt;
        }
    }

    private static void setStartedAt(Date date) {
        synchronized (sFieldLock) {
            startedAt = date;
        }
    }

    /**
     * Only INACTIVE counts; ACTIVATING, ACTIVE and STOPPING all make activate() a no-op.
     */
    public static boolean isNeedActivate() {
        return Session.getState() == Session.State.INACTIVE;
    }

    public static void activate() {
        if (!Session.isNeedActivate()) {
            return;
        }

        // Set before the asynchronous configuration so that a second activate() during
        // configuration returns early.
        Session.setState(Session.State.ACTIVATING);

        SessionRecovery.recover();

        Config.configure(new Config.Callback() {
            @Override
            public void didConfigure(boolean configurationAPIFetched) {
                // Without a fetched configuration the buffered temporary events are dropped and
                // the state returns to INACTIVE, so a later activate() can try again.
                if (!configurationAPIFetched) {
                    Tracker.clearTmpEvents();
                    Session.setState(Session.State.INACTIVE);
                }
                else {
                    MessageListFetcher fetcher = MessageListFetcher.getInstance();
                    fetcher.initialize(
                        Config.env.getMessageListAPIURL(),
                        Config.session.getInAppMessageRefetchInterval(),
                        DeviceID.get(),
                        Utils.isFirstLaunchWithinInstallDateRange()
                    );

                    fetcher.fetchOnce(Config.getSessionID(), new MessageListFetcher.Callback() {
                            @Override
                            public void onCompleted(JSONArray messages, String sessionId) {
                                // Drops a message list whose request carried a different session
                                // ID, so a late response from an earlier session cannot start this
                                // one.
                                if (!Config.getSessionID().equals(sessionId)) {
                                    Log.d("Session.activate: Received a message list requested in another session.");
                                    return;
                                }
                                Session.start(messages);
                            }
                        }
                    );
                }
            }
        });
    }

    /**
     * Besides stopImpl, which acts only from ACTIVE, the fetch-cycle reset and the crash-reporter
     * callback run on every stop call, whatever the state.
     */
    public static void stop() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Config.remoteConfigStorage.resetFetchCycle();
                stopImpl();
                CrashReporter.onSessionStop();
            }
        });
    }

    /**
     * Runs on the executor. A failed recovery setup deletes any half-made session directory and
     * returns to INACTIVE; otherwise the session goes ACTIVE and the given messages seed the
     * in-app message manager.
     */
    private static void start(final JSONArray messages) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Must come before setUpSessionRecovery, which names the session directory after
                // startedAt.
                setStartedAt(fixedSessionStartDate());

                boolean recovered = setUpSessionRecovery();
                if (!recovered) {
                    Assert.assertFailed("Failed to set up recovery session");
                    File dir = getCurrentSessionDir();
                    if (dir != null) {
                        Utils.deleteFile(dir);
                        setCurrentSessionDir(null);
                    }
                    Tracker.clearTmpEvents();
                    setState(Session.State.INACTIVE);
                    return;
                }

                Log.v("Succeeded to set up session recovery dir and files");

                // Temporary events are persisted only after the session directory and its files
                // were set up successfully.
                Tracker.writeTemporaryEventsToFile();

                setAdditionalUserInfo();

                Log.d("Start new session");

                // The session is ACTIVE before refetching, uploads and in-app messages begin;
                // stop() acts only on this state.
                setState(Session.State.ACTIVE);

                // Periodic refetches replace the message list only when the response matches the
                // current session ID.
                if (Config.session.getInAppMessageRefetchable()) {
                    MessageListFetcher.getInstance().start(Config.getSessionID(), new MessageListFetcher.Callback() {
                            @Override
                            public void onCompleted(JSONArray messages, String sessionId) {
                                if (!Config.getSessionID().equals(sessionId)) {
                                    Log.d("Session.start: Received a message list requested in another session.");
                                    return;
                                }

                                InAppMessageManager.getInstance().resetupMessageList(messages);
                            }
                        }
                    );
                }
                CrashReporter.onSessionStart(getStartedAt(), Config.session.getInsightId());

                Config.Session.SilverEggSetting silverEgg = Config.session.getSilverEgg();
                SilverEggIntegration.setDomain(silverEgg.domain);
                SilverEggIntegration.setMerchantId(silverEgg.merchantId);

                MarkupStore.getInstance().setInAppMessageRefetchable(Config.session.getInAppMessageRefetchable());

                // Remote config handling and every upload in this block run only for opted-in
                // users; the uploader is registered under the directory name, which is the
                // formatted start time.
                if (OptInStatus.isOptedIn()) {
                    Config.remoteConfigStorage.handleReceivedRemoteConfig(Config.session.getReceivedRawRemoteConfig());

                    FileUploader.run();
                    File sessionDir = Session.getCurrentSessionDir();
                    if (sessionDir != null) {
                        EventChunkUploader uploader = buildEventChunkUploader(sessionDir);

                        EventChunkUploaderList.put(sessionDir.getName(), uploader);
                        uploader.run();
                    } else {
                        Log.v("Session: Because of failing to get current session dir, EventChunkUploader will not run.");
                    }
                }

                ImageStore.setImageDownloadTimeout(Config.session.getImageDownloadTimeout());

                // Properties are unarchived before archiving is enabled or disabled and before the
                // fresh message list is applied.
                InAppMessageManager inAppMessageManager = InAppMessageManager.getInstance();
                inAppMessageManager.unarchiveProperties();
                inAppMessageManager.setArchivePropertiesEnabled(Config.env.getInAppArchivable());
                inAppMessageManager.refreshUnseenMessages(messages);

                if (isEnabledInAppMessagesOnForegroundTransition()) {
                    if (OptInStatus.isOptedIn()) {
                        Mediator.showInAppMessage(Event.createInternalAppCameToForegroundEvent());
                    } else {
                        Log.v("Didn't show in app message: end user opted out.");
                    }
                }

                // Starts after the unseen messages were refreshed, so the new list is the one the
                // download works from.
                inAppMessageManager.startBackgroundDownload();

                // The launch is marked before the range and opt-in checks, so an out-of-range or
                // opted-out first launch is still marked.
                if (Utils.isFirstLaunch()) {
                    Utils.markFirstLaunch();
                    if (Utils.isInstallDateWithinFirstLaunchTrackRange()) {
                        if (OptInStatus.isOptedIn()) {
                            Tracker.trackFirstLaunch();
                        } else {
                            Log.v("Didn't track first launch event: end user opted out.");
                        }
                    } else {
                        Log.d("Didn't track first launch because install date is out of range.");
                    }
                }

                if (OptInStatus.isOptedIn()) {
                    PushNotification.trackPushNotificationsThatHaveNotYetBeenTrackedButHaveBeenSaved();
                }
            }
        });
    }

    /**
     * Only an ACTIVE session is stopped; it passes through STOPPING so that flush() accepts it,
     * and flush() ends it in INACTIVE.
     */
    private static void stopImpl() {
        if (Session.getState() != Session.State.ACTIVE) {
            return;
        }
        Log.d("Stop session");

        Session.setState(Session.State.STOPPING);

        InAppMessageManager.getInstance().stopBackgroundDownload();

        flush();
    }

    /**
     * Null gives an empty string with a warning. A 40-character name keeps characters 0 to 31; a
     * name of exactly 32 characters is returned unchanged.
     */
    private static String getTrimmedAppVersion() {
        if (Config.getAppVersion() == null) {
            Log.w(
                "Empty version name : The version name must not be empty.\n" +
                    "Please confirm your build.gradle config file."
            );
            return "";
        }

        if (Config.getAppVersion().length() > APP_VERSION_LENGTH_MAX) {
            String trimmedAppVersion = Config.getAppVersion().substring(0, APP_VERSION_LENGTH_MAX);
            Log.e(
                "Too long version name : The version name must be shorter than 32 characters. It is trimmed to fit within 32 characters.\n" +
                    "original: '" + Config.getAppVersion() + "'\n" +
                    "trimmed:  '" + trimmedAppVersion + "'"
            );
            return trimmedAppVersion;
        } else {
            return Config.getAppVersion();
        }
    }

    /**
     * Fills an anonymous JSONObject subclass in its instance initializer. A JSONException from any
     * put is reported through Assert and the method then returns null. A null sessionId falls back
     * to the session ID held in the session config.
     */
    public static JSONObject buildContext(String sessionId) {
        final Context context = Utils.getApplication();
        JSONObject ret = null;

        try {
            ret = new JSONObject() {
                {
                    put("bundle_id", context.getApplicationInfo().packageName);
                    put("idfv",      DeviceID.get());
                    put("user_annotation", Config.getUserID());
                    put("idfa",      Config.getAAID());
                    put("production", Config.isProduction());
                    put("device", Config.device);
                    put("os",     "android");
                    put("platform",     "android");
                    put("os_version", Config.osVersion);
                    put("width", DeviceMonitor.getInstance().getDisplaySize().x);
                    put("height", DeviceMonitor.getInstance().getDisplaySize().y);
                    put("sdk_version", "5.16.0");
                    put("app_version", getTrimmedAppVersion());
                    put("push_token", Config.getPushRegistrationID());
                    put("push_enabled", PushNotification.areNotificationsEnabled(context));
                    put("insight_id", Config.session.getInsightId());
                    put("session_id", sessionId == null ? Config.session.getSessionId() : sessionId);
                }
            };
        } catch (JSONException e) {
            String errorMessage = "Couldn't build session context: " + e.getLocalizedMessage();
            Assert.assertFailed(errorMessage);
        }

        return ret;
    }

    /**
     * Creates the session directory under the pending-recovery directory and writes
     * responded_at.json (the time offset and the compression flag) and context.json into it. mkdir
     * fails, and the method returns false, if the directory already exists or its parent is
     * missing. The directory is published before the files are written, so start() can delete it
     * when a later step returns false.
     */
    private static boolean setUpSessionRecovery() {
        File pendingRecoveryDir = Utils.getPendingRecoveryDir();
        // This local variable shadows the static field of the same name, which is set only through
        // setCurrentSessionDir below.
        File currentSessionDir = new File(pendingRecoveryDir, Utils.formatDateInyyyyMMddHHmmssSSS(startedAt));
        if (!currentSessionDir.mkdir()) {
            Log.v("Failed to create session directory.");
            return false;
        }

        setCurrentSessionDir(currentSessionDir);

        JSONObject respondedAtJson;
        try {
            respondedAtJson = new JSONObject() {
                {
                    put("responded_at", Config.session.getTimeOffsetMillis());
                    put("allow_data_compression", Config.isAllowDataCompression());
                }
            };
        } catch (JSONException e) {
            Assert.assertFailed("Failed to build json for responded at json", e);
            return false;
        }

        try {
            Utils.saveJsonToFile(
                respondedAtJson,
                new File(currentSessionDir, "responded_at.json"),
                false
            );
        } catch (IOException e) {
            Assert.assertFailed("Failed to save json to file", e);
            return false;
        }

        try {
            Utils.saveJsonToFile(
                buildContext(null),
                new File(currentSessionDir, "context.json"),
                false
            );
        } catch (IOException e) {
            Assert.assertFailed("Failed to save json to file", e);
            return false;
        }

        return true;
    }

    /**
     * Current time plus the server offset, e.g. now 1_000_000 ms with offset -200 ms gives 999_800
     * ms.
     */
    private static Date fixedSessionStartDate() {
        long currentDate = new Date().getTime();
        long timeOffsetMillis = Config.getTimeOffsetMillis();
        long destDate = currentDate + timeOffsetMillis;
        return new Date(destDate);
    }

    /**
     * Locale, time zone and last session date are recorded automatically only for opted-in users;
     * the session date is the offset-adjusted startedAt.
     */
    private static void setAdditionalUserInfo() {
        if (OptInStatus.isOptedIn()) {
            getUser().setLocale();
            getUser().setTimeZone();
            getUser().setLastSessionDate(getStartedAt());
        } else {
            Log.v("Didn't track user profile automatically: end user opted out.");
        }
    }

    /**
     * Runs only from flush() while STOPPING: it archives and clears in-app message state, forgets
     * tracked push IDs and old uploaders, tracks moving to background, then writes out the log and
     * drops the session directory reference.
     */
    private static void complete() {
        InAppMessageManager manager = InAppMessageManager.getInstance();
        manager.archiveProperties(false);
        manager.clear();
        PushNotification.clearAlreadyTrackedNotificationIDs();

        EventChunkUploaderList.clearAllOldSessionEventChunkUploader();

        Tracker.trackMoveToBackground();

        //  write the log to a file, then upload pending files.
        Log.writeToFile(new Log.LogFileListener() {
            @Override
            public void onWriteCompleted() {
                FileUploader.run();
            }
        });

        //  clear session directory.
        setCurrentSessionDir(null);
        Log.clear();
    }

    /**
     * Read by start() just before it would show the foreground in-app message.
     */
    public static boolean isEnabledInAppMessagesOnForegroundTransition() {
        synchronized (sFieldLock) {
            return messageOnActiveEnabled;
        }
    }

    public static void setEnabledInAppMessagesOnForegroundTransition(boolean enabled) {
        synchronized (sFieldLock) {
            messageOnActiveEnabled = enabled;
        }
    }

    /**
     * Acts only while STOPPING. Session data is completed only when tracking is enabled, but the
     * state returns to INACTIVE either way.
     */
    private static void flush() {
        if (Session.getState() != Session.State.STOPPING) {
            Log.d("Didn't flush session because it's still active");
            return;
        }

        Log.d("Flash session");
        if (Config.session.getTrackable()) {
            complete();
        } else {
            Log.w("Didn't save session info because tracking is disabled");
        }

        Session.setState(Session.State.INACTIVE);
    }

}
