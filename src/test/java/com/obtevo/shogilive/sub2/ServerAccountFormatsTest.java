package com.obtevo.shogilive.sub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.AsyncTask;
import android.provider.Settings;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account servers' formats through the app's own classes: favourites per user (get, register,
 * delete) and their ranking, the account CGIs the subscription screen uses
 * (register, restore, password mail, delete, device id) and the subscription status, which stays
 * unpaid with no billing service.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerAccountFormatsTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String pref : new String[] { "user_name", "password", "deviceIDSaved", "purchaseToken", "SubscriptionID",
                "SubscriptionExpireLong", "OrderDate", "SubscriptionDate" }) {
            new File(activity.getFilesDir(), pref + ".pref").delete();
        }
        new File(activity.getFilesDir(), "MyBookmark.dat").delete();
    }

    /** A name no other test in this JVM uses: the server's store lives as long as the JVM. */
    private static String unique(String prefix) {
        return prefix + Long.toHexString(System.nanoTime());
    }

    private static int uniqueGameId() {
        return 800000 + (int) (System.nanoTime() % 100000);
    }

    /** Starts the app's task, waits until its onPostExecute has run and returns its result. */
    private static <R> R run(AsyncTask<String, ?, R> task) throws Exception {
        task.execute(new String[0]);
        StubServers.idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        return task.get();
    }

    /** The same for the app's tasks declared with raw types. */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static Object runRaw(AsyncTask task) throws Exception {
        task.execute();
        StubServers.idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        return task.get();
    }

    /** Registers a favourite as KansenActivity's menu does (MultiTask with extra and context set). */
    private static int registerFavorite(String user, int gameId, String kisen) throws Exception {
        FavoriteEntry entry = new FavoriteEntry();
        entry.gameId = gameId;
        entry.meijinId = 0;
        entry.date = "2026/12/16";
        entry.kisen = kisen;
        entry.sente = "先手名";
        entry.gote = "後手名";
        entry.senkei = "矢倉";
        entry.histCount = 1;
        MultiTask t = new MultiTask();
        t.extra = user;
        t.context = entry;
        t.busy = false;
        return run(t);
    }

    /** Fetches the user's favourites as GamesActivity3 does, then reads what the app stored. */
    private BookMarkList fetchFavorites(String user, int expected) throws Exception {
        assertEquals(expected, (int) run(new MultiTask(activity, user, false)));
        BookMarkList list = new BookMarkList(false);
        assertEquals(0, list.loadMyBookmark2(activity));
        assertEquals(expected, list.count);
        return list;
    }

    @Test
    public void favoritesRegisterGetAndDeleteReachTheStoredList() throws Exception {
        String user = unique("fav");
        AppPrefs.putStringPref(activity, "user_name", user);
        int first = uniqueGameId();
        int second = first + 1;
        assertEquals(0, registerFavorite(user, first, "竜王戦"));
        assertEquals(0, registerFavorite(user, second, "名人戦"));

        BookMarkList list = fetchFavorites(user, 2);
        assertEquals(first, list.entries[0].gameId);
        assertEquals("竜王戦", list.entries[0].kisen);
        assertEquals("先手名", list.entries[0].sente);
        assertEquals("後手名", list.entries[0].gote);
        assertEquals("2026/12/16", list.entries[0].date);
        assertEquals("矢倉", list.entries[0].senkei);
        assertEquals(1, list.entries[0].histCount);
        assertEquals(second, list.entries[1].gameId);
        assertTrue(list.contains(second));

        // the viewer's "remove" (BookMarkList.removeEntry -> FavDeleteTask); AsyncTasks run in order
        list.removeEntry(activity, first, 0);
        list = fetchFavorites(user, 1);
        assertEquals(second, list.entries[0].gameId);
        assertFalse(list.contains(first));
    }

    @Test
    public void rankingCountsRegisteredFavorites() throws Exception {
        int popular = uniqueGameId();
        int other = popular + 1;
        assertEquals(0, registerFavorite(unique("rankA"), popular, "王将戦"));
        assertEquals(0, registerFavorite(unique("rankB"), popular, "王将戦"));
        assertEquals(0, registerFavorite(unique("rankC"), other, "棋王戦"));

        // BookmarkActivity3's ranking section starts FavRankTask2 (CallbackAdapter kind 27)
        BookmarkActivity3.GameListFragment fragment = new BookmarkActivity3.GameListFragment();
        fragment.meijinFlag = false;
        assertEquals(0, runRaw(new FavRankTask2(fragment, activity)));

        RankBookmark stored = new RankBookmark(false);
        stored.loadRankBookmark(activity);
        for (RankBookmark ranking : new RankBookmark[] { fragment.rankingList, stored }) {
            int p = indexOf(ranking, popular);
            int o = indexOf(ranking, other);
            assertTrue(p >= 0 && o > p);
            assertEquals(2, ranking.entries[p].histCount);
            assertEquals("王将戦", ranking.entries[p].kisen);
            assertEquals(1, ranking.entries[o].histCount);
        }
    }

    private static int indexOf(BookMarkList list, int gameId) {
        for (int i = 0; i < list.count; i++) {
            if (list.entries[i].gameId == gameId) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void accountCgisGiveTheAppsResultCodes() throws Exception {
        String device = unique("android");
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        BillingActivity5 billing = Robolectric.buildActivity(BillingActivity5.class).setup().get();
        assertEquals(device, billing.deviceId);
        String user = unique("user");

        // registration (PurchaseDialogClickListener case 5): stores the name and password on success
        billing.userName = user;
        billing.password = "pw1";
        assertEquals(0, (int) run(new UserRegistrationTask(billing, user, "pw1", false)));
        assertEquals(user, AppPrefs.getStringPref(billing, "user_name"));
        assertEquals("pw1", AppPrefs.getStringPref(billing, "password"));
        billing.userName = user;
        billing.password = "pw2";
        assertEquals(-11, (int) run(new UserRegistrationTask(billing, user, "pw2", false)));   // name taken
        assertNull(billing.userName);

        // restore (PurchaseDialogClickListener case 0 -> m_2 -> RestoreRequest)
        billing.userName = user;
        billing.password = "wrong";
        assertEquals(-21, (int) run(new com.appsflyer.m_2(billing, 2)));
        assertEquals("pw1", billing.password);   // put back from the stored prefs
        billing.password = "pw1";
        assertEquals(0, (int) run(new com.appsflyer.m_2(billing, 2)));
        assertEquals(user, AppPrefs.getStringPref(billing, "user_name"));

        // password mail (PurchaseDialogClickListener case 8 -> UserRegTask mode 0 -> PasswordSender)
        billing.serverAddress = "someone@mail.example";
        billing.cachedPassword = "someone@mail.example";
        assertEquals(0, (int) run(new UserRegTask(billing, 0)));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, unique("other"));
        assertEquals(-32, (int) run(new UserRegTask(billing, 0)));   // no user on this device
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        assertEquals(-31, (int) run(new UserRegTask(billing, 0)));   // no device id
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, device);

        // device id save (DeviceHttpTask type 1 -> DeviceIdSaver) marks deviceIDSaved
        GamesActivity3 home = Robolectric.buildActivity(GamesActivity3.class).get();
        assertEquals(0, (int) (Integer) runRaw(new DeviceHttpTask(new DeviceIdSaver(), home, device, "token", "monthly_subscription3")));
        assertEquals(1, AppPrefs.getIntPref(home, "deviceIDSaved", 0));

        // delete (PurchaseDialogClickListener case 10 -> UserDeleteRequest) removes the stored login
        assertEquals(-21, (int) (Integer) runRaw(new HttpRequestTask(billing, billing, user, "wrong")));
        assertEquals(user, AppPrefs.getStringPref(billing, "user_name"));
        assertEquals(0, (int) (Integer) runRaw(new HttpRequestTask(billing, billing, user, "pw1")));
        assertNull(AppPrefs.getStringPref(billing, "user_name"));
        assertNull(AppPrefs.getStringPref(billing, "password"));
        assertEquals(-32, (int) (Integer) runRaw(new HttpRequestTask(billing, billing, user, "pw1")));
    }

    @Test
    public void subscriptionIsAnsweredFromReceivedPurchaseLogs() throws Exception {
        String device = unique("android");
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        BillingActivity5 billing = Robolectric.buildActivity(BillingActivity5.class).setup().get();
        String user = unique("sub");
        assertEquals(0, UserRegistrar.register(user, "pw", device));
        AppPrefs.putStringPref(billing, "user_name", user);
        assertFalse(AppPrefs.hasOrderedSubscription(billing));

        String token = unique("token");
        // no purchase completes with no billing service, so no purchase log reaches the server:
        // get_device_android (type 0) and get_android (type 2) give no PURCHASED line
        DeviceSubscriptionFetcher fetcher = new DeviceSubscriptionFetcher();
        fetcher.state = billing;
        DeviceHttpTask byDevice = new DeviceHttpTask(fetcher, billing, device, token, 0);
        assertEquals(0, runRaw(byDevice));
        assertNull(byDevice.result);
        SubscriptionChecker checker = new SubscriptionChecker();
        checker.store = billing;
        DeviceHttpTask byUser = new DeviceHttpTask(checker, billing, user, "pw", 2);
        assertEquals(0, runRaw(byUser));
        assertNull(byUser.result);
        assertNull(checker.subscriptionId);

        // get_subscription2016 (AppPrefs.fetchPurchaseState -> SubscriptionCheckTask) with a token
        AppPrefs.putStringPref(billing, "purchaseToken", token);
        SubscriptionCheckTask check = new SubscriptionCheckTask(billing, "monthly_subscription3");
        assertEquals(Boolean.FALSE, runRaw(check));
        assertEquals(404, check.queryResult.errorCode);
        assertEquals(0L, AppPrefs.getSubscriptionExpireLong(billing));
        assertNull(AppPrefs.getStringPref(billing, "SubscriptionID"));
        assertFalse(AppPrefs.hasOrderedSubscription(billing));

        // the purchase log as PurchaseUpdateListener sends it (SaveTask -> PurchaseUploader)
        assertEquals(0, (int) run(new SaveTask(billing, user, "monthly_subscription3", device,
                "2026/12/16 12:00:00", token, "GPA.0000")));

        // the server answers from the logs it received: now the device has the subscription
        DeviceHttpTask again = new DeviceHttpTask(fetcher, billing, device, token, 0);
        assertEquals(0, runRaw(again));
        assertNotNull(again.result);
    }
}
