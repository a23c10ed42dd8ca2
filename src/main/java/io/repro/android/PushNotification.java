/*
 * Tracks push notification opens so that an ID already reported in this process, or already saved,
 * is skipped, and fetches a push registration token from Firebase. trackNotificationOpened reports
 * an open at once while the session is ACTIVE. Otherwise it saves the open in the default
 * SharedPreferences through PersistentStore.
 * trackPushNotificationsThatHaveNotYetBeenTrackedButHaveBeenSaved later sends the saved opens with
 * their saved times and empties the store. An in-memory ID list guarded by its own lock and the
 * saved entries are what the duplicate checks consult. getPushRegistrationId prefers
 * FirebaseMessaging.getToken, falls back to FirebaseInstanceId, and delivers the token
 * asynchronously through Callback.
 */
package io.repro.android;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class PushNotification {

  /**
   プッシュ通知のオープンを Persistent に保持するのに使う構造。
   */
  public static final class PersistentPushNotification {

    private final String mPushNotificationId;
    private final Date mTrackedAt;

    public PersistentPushNotification(String pushNotificationId, Date trackedAt) {
      mPushNotificationId = pushNotificationId;
      mTrackedAt = trackedAt;
    }

    /**
     プッシュ通知についている ID。
     @return プッシュ通知についている ID。
     */
    public String getPushNotificationId() {
      return mPushNotificationId;
    }

    /**
     通知のオープンのトラッキングを作ったときの日付。
     @return 通知のオープンのトラッキングを作ったときの日付。
     */
    public Date getTrackedAt() {
      return mTrackedAt;
    }
  }

  /**
   * Saved opens are kept as an indexed list of keys: BASE.count holds the number of entries, and
   * entry i lives under BASE[i].id and BASE[i].tracked_at, so with count 2 the entries are 0 and
   * 1. The lint suppression covers the synchronous commit() calls below.
   */
  @SuppressLint("CommitPrefEdits")
  public static class PersistentStore {
    private PersistentStore() {
      // do nothing
    }

    // 旧形式のキー。removeV1PersistentStore() で削除する。
    private static final String OPENED_NOTIFICATION_KEY_BASE_V1 = "io.repro.android.notification.OPENED_NOTIFICATION_KEY_BASE";

    /**
     * Current key prefix used by add, clear, contains and load; changing it leaves entries saved
     * under the old prefix unread.
     */
    private static final String OPENED_NOTIFICATION_KEY_BASE_V2 = "io.repro.android.notification.OPENED_NOTIFICATION_KEY_BASE_V2";

    /**
     * Deletes every entry under the V1 prefix, plus its count, using the same key layout as V2.
     * Any exception is swallowed and the old keys are then left in place.
     */
    public static void removeV1PersistentStore() {
      try {
        Context applicationContext = Utils.getApplication();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        int count = sharedPreferences.getInt(countKey(OPENED_NOTIFICATION_KEY_BASE_V1), 0);
        for (int i = 0; i < count; i++) {
          editor.remove(idKey(OPENED_NOTIFICATION_KEY_BASE_V1, i));
          editor.remove(trackedAtKey(OPENED_NOTIFICATION_KEY_BASE_V1, i));
        }

        editor.remove(countKey(OPENED_NOTIFICATION_KEY_BASE_V1));
        editor.apply();
      } catch (Exception e) {
        // do nothing
      }
    }

    /**
     * Appends one entry at the index equal to the current count and raises the count by one in a
     * single editor, so with count 3 the entry goes to index 3 and count becomes 4. No duplicate
     * check happens here; trackNotificationOpened calls contains first. Failures are swallowed.
     */
    public synchronized static void add(Context applicationContext, PersistentPushNotification persistentNotification) {
      try {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        int count = sharedPreferences.getInt(countKey(OPENED_NOTIFICATION_KEY_BASE_V2), 0);
        editor.putInt(countKey(OPENED_NOTIFICATION_KEY_BASE_V2), count + 1);
        editor.putString(idKey(OPENED_NOTIFICATION_KEY_BASE_V2, count), persistentNotification.getPushNotificationId());
        // The date is stored as text that load parses back with the matching Utils parser; if the
        // two formats differ, load skips every entry.
        editor.putString(trackedAtKey(OPENED_NOTIFICATION_KEY_BASE_V2, count), Utils.formatDateInyyyyMMddHHmmssSSS(persistentNotification.getTrackedAt()));

        // commit writes synchronously, before add returns.
        editor.commit();
      } catch (Exception e) {
        // do nothing
      }
    }

    /**
     * Removes entries 0 to count-1 and then the count key, so a following load returns an empty
     * list.
     */
    public synchronized static void clear(Context applicationContext) {
      try {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        int count = sharedPreferences.getInt(countKey(OPENED_NOTIFICATION_KEY_BASE_V2), 0);
        for (int i = 0; i < count; i++) {
          editor.remove(idKey(OPENED_NOTIFICATION_KEY_BASE_V2, i));
          editor.remove(trackedAtKey(OPENED_NOTIFICATION_KEY_BASE_V2, i));
        }

        editor.remove(countKey(OPENED_NOTIFICATION_KEY_BASE_V2));

        editor.commit();
      } catch (Exception e) {
        // do nothing
      }
    }

    /**
     * Linear scan over the result of load, so entries that load skips can never match. A null
     * pushNotificationId throws inside the try and yields false, as does any other failure.
     */
    public synchronized static boolean contains(Context applicationContext, String pushNotificationId) {
      try {
        ArrayList<PersistentPushNotification> persistentNotifications = load(applicationContext);

        for(PersistentPushNotification persistentNotification : persistentNotifications) {
          if (pushNotificationId.equals(persistentNotification.getPushNotificationId())) {
            return true;
          }
        }
        return false;
      } catch (Exception e) {
        return false;
      }
    }

    /**
     * For base "X" this gives "X.count".
     */
    private static String countKey(String base) {
      return String.format(Locale.US, "%s.count", base);
    }

    /**
     * For base "X" and index 2 this gives "X[2].id"; Locale.US keeps the index in ASCII digits so
     * keys match across device locales.
     */
    private static String idKey(String base, int index) {
      return String.format(Locale.US, "%s[%d].id", base, index);
    }

    /**
     * Reads entries 0 to count-1 in index order and skips an entry whose ID or time is missing or
     * empty, or whose time fails to parse, so the list can be shorter than count. An exception
     * stops reading and returns what was collected so far. The result may be empty but is never
     * null.
     */
    public synchronized static ArrayList<PersistentPushNotification> load(Context applicationContext) {
      ArrayList<PersistentPushNotification> results = new ArrayList<>();

      try {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        int count = sharedPreferences.getInt(countKey(OPENED_NOTIFICATION_KEY_BASE_V2), 0);
        for (int i = 0; i < count; i++) {
          // The "" default makes a missing key look empty, so the check below also covers missing
          // entries.
          String id = sharedPreferences.getString(idKey(OPENED_NOTIFICATION_KEY_BASE_V2, i), "");
          String formatedTrackedAt = sharedPreferences.getString(trackedAtKey(OPENED_NOTIFICATION_KEY_BASE_V2, i), "");
          if (id.isEmpty() || formatedTrackedAt.isEmpty()) {
            continue;
          }
          Date date = Utils.parseStringAsyyyyMMddHHmmssSSSFormatDate(formatedTrackedAt);
          if (date == null) {
            continue;
          }
          results.add(new PersistentPushNotification(id, date));
        }
      } catch (Exception e) {
        // do nothing
      }

      return results;
    }

    /**
     * For base "X" and index 0 this gives "X[0].tracked_at".
     */
    private static String trackedAtKey(String base, int index) {
      return String.format(Locale.US, "%s[%d].tracked_at", base, index);
    }
  }

  /**
   プッシュ通知の Registration ID がプラットフォーム特有の API によって得られたときに呼ばれる callback インターフェース。
   */
  public interface Callback {

    /**
     プッシュ通知の Registration ID が得られたときのイベントハンドラ。

     @param pushRegistrationId プッシュ通知の Registration ID。
     */
    void didRegistered(String pushRegistrationId);
  }

  /**
   * Every access to sAlreadyTrackedNotificationIDs in this class holds this lock.
   */
  static final Object sAlreadyTrackedNotificationIDsLock = new Object();
  /**
   * IDs reported during this process, held only in memory. The list grows until
   * clearAlreadyTrackedNotificationIDs empties it.
   */
  static ArrayList<String> sAlreadyTrackedNotificationIDs = new ArrayList<>();

  static {
    // Runs once when the class is loaded, before any of its methods, so the V1 keys are removed
    // early.
    PersistentStore.removeV1PersistentStore();
  }

  private static void addAlreadyTrackedNotificationID(String pushNotificationId) {
    synchronized (sAlreadyTrackedNotificationIDsLock) {
      sAlreadyTrackedNotificationIDs.add(pushNotificationId);
    }
  }

  /**
   * Above SDK M this asks NotificationManager directly. Otherwise it reads the
   * OP_POST_NOTIFICATION constant and calls checkOpNoThrow by reflection for this app's uid and
   * package, returning true only for MODE_ALLOWED. If any reflective step throws, it returns true.
   */
  public static boolean areNotificationsEnabled(Context context) {
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
      return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
    } else {
      AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
      ApplicationInfo applicationInfo = context.getApplicationInfo();
      String packageName = context.getApplicationContext().getPackageName();
      int uid = applicationInfo.uid;
      Class appOpsClass = null;
      try {
        appOpsClass = Class.forName(AppOpsManager.class.getName());
        Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", new Class[] { int.class, int.class, String.class });
        Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

        // The field is static, so the argument given to get is ignored.
        int value = (int)opPostNotificationValue.get(Integer.class);
        return ((int)checkOpNoThrowMethod.invoke(appOpsManager, value, uid, packageName) == AppOpsManager.MODE_ALLOWED);
      } catch (Throwable e) {
        return true;
      }
    }
  }

  /**
   * After this, an ID reported earlier passes the in-memory check again and can be reported again
   * unless it is still in the store.
   */
  public static void clearAlreadyTrackedNotificationIDs() {
    synchronized (sAlreadyTrackedNotificationIDsLock) {
      sAlreadyTrackedNotificationIDs.clear();
    }
  }

  /**
   * Picks a single source: FirebaseMessaging when its getToken() resolves, otherwise
   * FirebaseInstanceId when that class loads. The callback runs later, from a task listener, and
   * only on success. On failure, or when neither library is found, it is never called and the
   * outcome is only logged.
   */
  public static void getPushRegistrationId(final Callback callback) {
    if (isFirebaseMessagingAvailableAndHasGetToken()) {
      Log.d("FirebaseMessaging found");
      getPushRegistrationId_UsingFirebaseMessaging(callback);
    } else if (isFirebaseInstanceIdAvailable()) {
      Log.d("FirebaseInstanceId found");
      getPushRegistrationId_UsingFirebaseInstanceId(callback);
    } else {
      Log.w("FirebaseMessaging & FirebaseInstanceId libraries both not found");
    }
  }

  /**
   * A null instance or a missing getInstanceId method ends this with a warning. The callback fires
   * only when the task succeeds with a non-null InstanceIdResult.
   */
  private static void getPushRegistrationId_UsingFirebaseInstanceId(final Callback callback) {
    Task task;
    try {
      FirebaseInstanceId instance = FirebaseInstanceId.getInstance();
      if(instance == null) {
        Log.w("FirebaseInstanceId Instance is null.");
        return;
      }

      task = instance.getInstanceId();
    }
    catch (NoSuchMethodError err) {
      Log.w("Method getInstanceId() not found. Using older versions of 'FirebaseInstanceId'?");
      return;
    }

    task.addOnCompleteListener(new OnCompleteListener() {
      @Override
      public void onComplete(com.google.android.gms.tasks.Task task) {
        if (!task.isSuccessful()) {
          Log.e("getInstanceId failed", task.getException());
          return;
        }

        InstanceIdResult result = (InstanceIdResult) task.getResult();
        if (result == null) {
          Log.e("InstanceIdResult is null");
          return;
        }

        final String token = result.getToken();
        Log.v("Successfully acquired push token with FirebaseInstanceId library link legacy method");
        callback.didRegistered(token);
      }
    });
  }

  /**
   * Calls FirebaseMessaging.getInstance() and its no-argument getToken() through reflection. The
   * returned object must be a Task, otherwise it returns. Each reflective exception, and any other
   * Throwable, is logged and returns without calling the callback.
   */
  private static void getPushRegistrationId_UsingFirebaseMessaging(final Callback callback) {
    final com.google.android.gms.tasks.Task task;

    try {
      // ClassNotFoundException の catch 節をコンパイル可能にするためのもの
      if (false) {
        throw (ClassNotFoundException) null;
      }

      Class com_google_firebase_messaging_FirebaseMessaging_FCM_label = FirebaseMessaging.class;

      final String INSTANCE_ID_SCOPE = FirebaseMessaging.INSTANCE_ID_SCOPE;
      final Method FirebaseMessaging_getInstance_method = com_google_firebase_messaging_FirebaseMessaging_FCM_label.getMethod("getInstance",null);

      final Method FirebaseMessaging_getToken_method = com_google_firebase_messaging_FirebaseMessaging_FCM_label.getMethod("getToken", null);

      {
        // Invoking with a null target calls the static getInstance.
        final Object FirebaseMessaging_getInstance_instance = FirebaseMessaging_getInstance_method.invoke(null,null);

        if (FirebaseMessaging_getInstance_instance == null) {
          Log.w("FirebaseMessaging.getInstance() was null when accessing via reflection.");
          return;
        }

        Object FirebaseMessaging_getToken_method_invoke_result = FirebaseMessaging_getToken_method.invoke(FirebaseMessaging_getInstance_instance, null);

        if(!(FirebaseMessaging_getToken_method_invoke_result instanceof com.google.android.gms.tasks.Task)) {
          Log.w("FirebaseMessaging.getInstance().getToken() was not Task<String> when accessing via reflection.");
          return;
        }

        task = (com.google.android.gms.tasks.Task) FirebaseMessaging_getToken_method_invoke_result;
      }
    } catch (NoSuchMethodException e) {
      Log.w("Method not found on FirebaseMessaging reflection: " + e);
      return;
    } catch (IllegalAccessException e) {
      Log.w("IllegalAccessException while accessing FirebaseMessaging via reflection: " + e);
      return;
    } catch (IllegalArgumentException e) {
      Log.w("IllegalArgumentException while accessing FirebaseMessaging via reflection: " + e);
      return;
    } catch (InvocationTargetException e) {
      Log.w("InvocationTargetException while accessing FirebaseMessaging via reflection: " + e);
      return;
    } catch (ClassNotFoundException e) {
      Log.w("com.google.firebase.messaging.FirebaseMessaging not found at runtime");
      return;
    } catch (Throwable e) {
      Log.w("Throwable catched while accessing FirebaseMessaging via reflection: " + e);
      return;
    }

    task.addOnCompleteListener(new OnCompleteListener() {
      @Override
      public void onComplete(com.google.android.gms.tasks.Task task) {
        if (!task.isSuccessful()) {
          Log.e("FirebaseMessaging.getInstance().getToken() task failed: " + task.getException());
          return;
        }

        // isInstance is false for null, so this one check rejects both a null result and a
        // non-string result.
        if (String.class.isInstance(task.getResult()) == false) {
          Log.e("FirebaseMessaging.getInstance().getToken() result is null or not a string type");
          return;
        }

        final String pushRegistrationId = (String) task.getResult();

        Log.v("Successfully acquired push token with FirebaseMessaging reflection method");
        callback.didRegistered(pushRegistrationId);
      }
    });
  }

  private static boolean isAlreadyTrackedNotificationID(String pushNotificationId) {
    synchronized (sAlreadyTrackedNotificationIDsLock) {
      return sAlreadyTrackedNotificationIDs.contains(pushNotificationId);
    }
  }

  /**
   * Only checks that the class loads by name, not that getInstanceId exists; a missing method is
   * caught later as NoSuchMethodError.
   */
  private static boolean isFirebaseInstanceIdAvailable() {
    try {
      Class.forName("com.google.firebase.iid.FirebaseInstanceId");
      return true;
    } catch (ClassNotFoundException e) {
      return false;
    }
  }

  /**
   * Returns true only when FirebaseMessaging and INSTANCE_ID_SCOPE resolve and a public
   * no-argument getToken is found. Any Throwable along the way, including a linkage error, gives
   * false.
   */
  private static boolean isFirebaseMessagingAvailableAndHasGetToken() {
    try {
      Class firebaseMessagingClass = FirebaseMessaging.class;
      String fcmValue = FirebaseMessaging.INSTANCE_ID_SCOPE;
      Method getTokenMethod = firebaseMessagingClass.getMethod("getToken", null);
      return getTokenMethod != null;
    } catch (Throwable e) {
      return false;
    }
  }

  /**
   * A null context fails an assertion and a null or empty ID is logged; both return without
   * tracking. An ID that is already saved, or already reported in memory, is skipped. The method
   * is synchronized on the class, so two concurrent calls for one ID cannot both pass that check.
   */
  public static synchronized void trackNotificationOpened(Context applicationContext, String pushNotificationId) {
    if (applicationContext == null) { Assert.assertFailed("Failed to track notification: Context is null"); return; }
    if (pushNotificationId == null || pushNotificationId.equals("")) { Log.w("Notification ID cannot be null or empty"); return; }

    if (PersistentStore.contains(applicationContext, pushNotificationId) == false
        && isAlreadyTrackedNotificationID(pushNotificationId) == false) {

      // まず、セッションの状態をチェックして、また、状態によってどうするか考えます。

      Session.State sessionState = Session.getState();

      if (sessionState == Session.State.ACTIVE) {
        Tracker.trackOpenPushNotification(pushNotificationId);
        addAlreadyTrackedNotificationID(pushNotificationId);
      } else {
        // Saved IDs are not added to the in-memory list. The store's contains check blocks repeats
        // until the replay sends the ID, records it in memory and clears the store.
        PersistentStore.add(
            applicationContext,
            new PersistentPushNotification(pushNotificationId, new Date()));
      }
    } else {
      // 同じ ID の通知のオープンのトラッキングは送信しません。
    }
  }

  /**
   * Loads every saved entry, sends each with its saved time, records its ID in memory, and then
   * clears the store. Holding the PersistentStore class lock across load, sending and clear stops
   * add, which is synchronized on the same class, from inserting an entry between load and clear
   * that clear would then delete unsent.
   */
  public static void trackPushNotificationsThatHaveNotYetBeenTrackedButHaveBeenSaved() {
    Context applicationContext = Utils.getApplication();
    if (applicationContext == null) {
      Log.v("PushNotification: failed to get context");
      return;
    }
    synchronized (PersistentStore.class) {
      ArrayList<PersistentPushNotification> persistentPushNotifications = PersistentStore.load(applicationContext);
      for (PersistentPushNotification persistentPushNotification : persistentPushNotifications) {
        String pushNotificationId = persistentPushNotification.getPushNotificationId();
        Date trackedAt = persistentPushNotification.getTrackedAt();
        if (pushNotificationId == null || pushNotificationId.isEmpty() || trackedAt == null) {
          Log.v("PushNotification: value is null or empty.");
        } else {
          Tracker.trackOpenPushNotification(pushNotificationId, trackedAt);
          addAlreadyTrackedNotificationID(pushNotificationId);
        }
      }
      // Clear runs even when entries were skipped, so entries that could not be read are discarded
      // rather than kept for another attempt.
      PersistentStore.clear(applicationContext);
    }
  }
}
