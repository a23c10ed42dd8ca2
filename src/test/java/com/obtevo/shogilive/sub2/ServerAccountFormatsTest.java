package com.obtevo.shogilive.sub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.AsyncTask;
import android.provider.Settings;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account servers' formats through the app's own classes: the account CGIs' failures that the
 * subscription screen handles (a taken name, a wrong password on restore and on delete), the device
 * id save, and the subscription status, which stays unpaid with no billing service until a
 * purchase log reaches the server.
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
    }

    @After
    public void tearDown() {
        StubServers.pauseScreens();
    }

    /** A name no other test in this JVM uses: the server's store lives as long as the JVM. */
    private static String unique(String prefix) {
        return prefix + Long.toHexString(System.nanoTime());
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

    @Test
    public void accountCgisGiveTheAppsResultCodes() throws Exception {
        String device = unique("android");
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        BillingActivity5 billing = Robolectric.buildActivity(BillingActivity5.class).setup().get();
        assertEquals(device, billing.deviceId);
        String user = unique("user");

        // registration (PurchaseDialogClickListener case 5); the same name again fails and is cleared
        billing.userName = user;
        billing.password = "pw1";
        assertEquals(0, (int) run(new UserRegistrationTask(billing, user, "pw1", false)));
        billing.userName = user;
        billing.password = "pw2";
        assertEquals(-11, (int) run(new UserRegistrationTask(billing, user, "pw2", false)));   // name taken
        assertNull(billing.userName);

        // restore (PurchaseDialogClickListener case 0 -> m_2 -> RestoreRequest) with a wrong password
        billing.userName = user;
        billing.password = "wrong";
        assertEquals(-21, (int) run(new com.appsflyer.m_2(billing, 2)));
        assertEquals("pw1", billing.password);   // put back from the stored prefs

        // device id save (DeviceHttpTask type 1 -> DeviceIdSaver) marks deviceIDSaved
        GamesActivity3 home = Robolectric.buildActivity(GamesActivity3.class).get();
        assertEquals(0, (int) (Integer) runRaw(new DeviceHttpTask(new DeviceIdSaver(), home, device, "token", "monthly_subscription3")));
        assertEquals(1, AppPrefs.getIntPref(home, "deviceIDSaved", 0));

        // delete (PurchaseDialogClickListener case 10 -> UserDeleteRequest) with a wrong password
        // keeps the stored login
        assertEquals(-21, (int) (Integer) runRaw(new HttpRequestTask(billing, billing, user, "wrong")));
        assertEquals(user, AppPrefs.getStringPref(billing, "user_name"));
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

        // the log reached the server with the device and the token: the device's answer now has
        // a PURCHASED line, which the app reads as the subscription
        DeviceHttpTask again = new DeviceHttpTask(fetcher, billing, device, token, 0);
        assertEquals(0, runRaw(again));
        assertNotNull(again.result);
    }
}
