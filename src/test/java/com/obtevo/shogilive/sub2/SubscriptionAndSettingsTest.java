/*
 * Opens the subscription, account, settings, help, in-app browser and video screens in Robolectric
 * through the same static methods, menu items and button clicks the app uses. It then checks the
 * activities started, the dialogs shown, the preferences stored and the state of the views. A
 * dialog flow is followed by clicking a button, idling the main looper and taking the latest
 * AlertDialog. A step that sends a request to the server goes through pressAndWait, which waits
 * for the next dialog because the task runs on another thread. setUp starts the replacement server
 * and deletes the stored login and subscription files, so each test begins with no user.
 */
package com.obtevo.shogilive.sub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The subscription and account screens, the settings, help and in-app browser screens and the
 * video screens, each reached the way the user reaches it, unpaid: Play Billing finds no billing
 * service here, so its setup fails.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionAndSettingsTest {

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        // The files folder is new for each test. The login and subscription values are kept there
        // as <name>.pref files, so deleting them has the same effect as never having logged in.
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        for (String pref : new String[] { "user_name", "password", "purchaseToken", "SubscriptionID",
                "SubscriptionExpireLong", "OrderDate", "SubscriptionDate" }) {
            new File(files, pref + ".pref").delete();
        }
    }

    @After
    public void tearDown() {
        StubServers.pauseScreens();
    }

    /** Presses a dialog button, runs what it starts and returns the dialog shown last. */
    private static AlertDialog press(AlertDialog dialog, int button) {
        // The click runs the button's listener at once; latestDialog then lets any work it posted
        // run.
        dialog.getButton(button).performClick();
        return latestDialog();
    }

    private static AlertDialog latestDialog() {
        // Idling the main looper first runs the posted work, so a dialog it shows is already the
        // latest one.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses Yes and waits for the dialog that the task it starts shows when it ends. */
    private static AlertDialog pressAndWait(AlertDialog dialog) throws InterruptedException {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until a dialog other than the one pressed is latest, comparing by identity;
        // idleUntil fails after 15 seconds.
        StubServers.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        return latestDialog();
    }

    private static String message(AlertDialog dialog) {
        // String.valueOf turns a null message into the text "null" instead of throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    private static String started(Activity from) {
        // Takes the next intent from the queue of started activities. An explicit intent gives its
        // class name and a view intent gives its URL; if nothing was started, the intent is null
        // and this throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    /** The password-mail dialog: address entered, Yes, Yes on the confirmation; the result's message. */
    private static String sendPassword(AlertDialog dialog) throws InterruptedException {
        ((EditText) dialog.findViewById(R.id.edit_address)).setText("me@mail.example");
        // The Yes on the mail dialog only asks for confirmation; the request is sent by the Yes on
        // that confirmation.
        AlertDialog confirm = press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Do you want to receive your password ?", message(confirm));
        return message(pressAndWait(confirm));
    }

    @Test
    public void subscriptionScreenRegistersBuysUnpaidRestoresAndManagesTheAccount() throws Exception {
        // A different device id on each run, made from the nanosecond clock in hex.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "android" + Long.toHexString(System.nanoTime()));
        GamesActivity3 home = Robolectric.buildActivity(GamesActivity3.class).get();
        // Opens the subscription screen from an activity that is only constructed; the started
        // intent is checked and then used to build the screen.
        GamesActivity3.billScreen(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(BillingActivity5.class.getName(), intent.getComponent().getClassName());
        BillingActivity5 bill = Robolectric.buildActivity(BillingActivity5.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();   // billing set-up, which fails: no billing service
        // After the failed billing setup, Buy stays enabled, the edit button is hidden, and the
        // texts are empty because no user is stored.
        assertTrue(bill.buyButton.isEnabled());
        assertEquals(View.GONE, bill.subscriptionsEditButton.getVisibility());
        assertEquals("", bill.validText.getText().toString());
        assertEquals("", bill.userNameText.getText().toString());

        // Buy without a user name: the register dialog, its confirmation, the server's registration
        String user = "u" + Long.toHexString(System.nanoTime() % 0xfffffffL);
        // No user_name is stored, so Buy opens the register dialog.
        bill.buyButton.performClick();
        AlertDialog register = latestDialog();
        ((EditText) register.findViewById(R.id.edit_user_name)).setText(user);
        ((EditText) register.findViewById(R.id.edit_password)).setText("pass1");
        ((CheckBox) register.findViewById(R.id.checkBoxMail)).setChecked(false);
        AlertDialog confirm = press(register, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Do you register as user-name '" + user + "' ?", message(confirm));
        // The registration request runs on another thread, so the completion dialog has to be
        // waited for.
        AlertDialog done = pressAndWait(confirm);
        assertEquals("The user registration was completed.", message(done));
        // Registration stores the name and password as preferences, and the screen shows the name.
        assertEquals(user, AppPrefs.getStringPref(bill, "user_name"));
        assertEquals("pass1", AppPrefs.getStringPref(bill, "password"));
        assertEquals("User Name: " + user, bill.userNameText.getText().toString());

        // then on to the purchase: asked, terms agreed; billing setup failed, so no product and no
        // flow: the wait stays shown and nothing is stored
        AlertDialog ask = press(done, AlertDialog.BUTTON_POSITIVE);
        // The Yes on the completion dialog goes straight on to asking about the purchase.
        assertEquals("Would you purchase the subscription ?", message(ask));
        AlertDialog terms = press(ask, AlertDialog.BUTTON_POSITIVE);
        press(terms, AlertDialog.BUTTON_POSITIVE);
        // With no product found, agreeing to the terms starts no purchase, so no order, ID or date
        // is stored.
        assertFalse(AppPrefs.hasOrderedSubscription(bill));
        assertNull(AppPrefs.getStringPref(bill, "SubscriptionID"));
        assertNull(AppPrefs.getStringPref(bill, "SubscriptionDate"));
        assertTrue(bill.buyButton.isEnabled());
        // The wait view stays visible.
        assertEquals(View.VISIBLE, bill.findViewById(R.id.bill_wait).getVisibility());

        // Restore: RestoreActivity prefilled, its password mail, then the restore it hands back
        bill.restoreButton.performClick();
        // Restore is started for a result, under this screen's ACTIVITY_ID request code.
        ShadowActivity.IntentForResult forResult = shadowOf(bill).getNextStartedActivityForResult();
        assertEquals(BillingActivity5.ACTIVITY_ID, forResult.requestCode);
        // The restore screen is built from the intent it was started with, which carries the user
        // name it prefills.
        RestoreActivity restore = Robolectric.buildActivity(RestoreActivity.class, forResult.intent).setup().get();
        assertEquals(user, ((EditText) restore.findViewById(R.id.edit_user_name)).getText().toString());
        restore.sendPassButton.performClick();
        assertEquals("Email was sent.", sendPassword(latestDialog()));
        restore.restoreButton.performClick();
        // Restore finishes the screen. Its result code and intent are then handed to the
        // subscription screen through receiveResult, using the intent of the request.
        assertTrue(restore.isFinishing());
        shadowOf(bill).receiveResult(forResult.intent, shadowOf(restore).getResultCode(), shadowOf(restore).getResultIntent());
        AlertDialog restoreConfirm = latestDialog();
        // The confirmation holds the user name from the result; its Yes starts the restore
        // request, which is waited for.
        assertEquals("Do you restore_confirm as user-name '" + user + "' ?", message(restoreConfirm));
        AlertDialog restored = pressAndWait(restoreConfirm);
        assertEquals(bill.getString(R.string.billing_restore_complete_message), message(restored));

        // Menu: trouble help (help page, store's subscription page), help, manage, password mail
        shadowOf(bill).clickMenuItem(R.id.menu_trouble);
        // Each menu item starts an activity, and started() takes that intent from the queue.
        assertEquals(TroubleActivity.class.getName(), started(bill));
        // Built without an intent; its help and edit buttons each start one activity.
        TroubleActivity trouble = Robolectric.buildActivity(TroubleActivity.class).setup().get();
        trouble.helpButton.performClick();
        assertEquals(HelpView.class.getName(), started(trouble));
        trouble.editButton.performClick();
        assertEquals("https://play.google.com/store/account/subscriptions", started(trouble));
        shadowOf(bill).clickMenuItem(R.id.menu_help);
        assertEquals(HelpView.class.getName(), started(bill));
        // The cancel item opens the store's subscription page, the same page as the trouble
        // screen's edit button.
        shadowOf(bill).clickMenuItem(R.id.menu_cancel);
        assertEquals("https://play.google.com/store/account/subscriptions", started(bill));
        shadowOf(bill).clickMenuItem(R.id.menu_send);
        AlertDialog mail = latestDialog();
        // The password-mail dialog opened from the menu comes prefilled with the stored user name.
        assertEquals(user, ((EditText) mail.findViewById(R.id.edit_user_name)).getText().toString());
        assertEquals("Email was sent.", sendPassword(mail));

        // Delete account: the stored login goes and the screen shows no user
        shadowOf(bill).clickMenuItem(R.id.menu_del_account);
        // The delete item shows a confirmation; its Yes sends the request, and the result dialog
        // is waited for.
        AlertDialog deleted = pressAndWait(latestDialog());
        assertEquals("user-name '" + user + "' was deleted.", message(deleted));
        // Deleting removes the stored user name and empties the name shown on the screen.
        assertNull(AppPrefs.getStringPref(bill, "user_name"));
        assertEquals("", bill.userNameText.getText().toString());
    }

    @Test
    public void settingsHelpAndBrowserOpenFromTheHomeMenu() throws Exception {
        // Set up fully so the options menu exists. Intents started during setup are cleared, so
        // the next intent taken is the one the menu item starts.
        GamesActivity3 home = Robolectric.buildActivity(GamesActivity3.class).setup().get();
        shadowOf(home).clearNextStartedActivities();

        // Settings: auto update off disables "next game"; the theme picker stores its choice
        shadowOf(home).clickMenuItem(R.id.menu_pref);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PreferenceActivity2.class.getName(), intent.getComponent().getClassName());
        PreferenceActivity2 settings = Robolectric.buildActivity(PreferenceActivity2.class, intent).setup().get();
        // Idling lets the settings fragment attach before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceActivity2.MySettingsFragment fragment = (PreferenceActivity2.MySettingsFragment)
                settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        ListPreference autoUpdate = fragment.findPreference("pref_auto_update");
        CheckBoxPreference nextGame = fragment.findPreference("pref_next_time_chekbox");
        assertTrue(nextGame.isVisible() && nextGame.isEnabled());
        // The change listener runs as it would for a user's choice, and the value is stored only
        // if the listener accepts it. Choosing "0" is what disables the next-game box.
        if (autoUpdate.callChangeListener("0")) {
            autoUpdate.setValue("0");
        }
        assertFalse(nextGame.isEnabled());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        // The choice is written to the default shared preferences.
        assertEquals("0", prefs.getString("pref_auto_update", null));
        ImageListPreference theme = fragment.findPreference("pref_theme_image2");   // unpaid: the old themes
        assertTrue(theme.isVisible());
        // The newer theme picker stays hidden.
        assertFalse(fragment.findPreference("pref_theme_image3").isVisible());
        theme.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This picker is an androidx AlertDialog, so it is found through ShadowDialog and not
        // ShadowAlertDialog.
        androidx.appcompat.app.AlertDialog picker = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, picker.getListView().getAdapter().getCount());
        // Clicking position 2 of the 3 entries stores "2".
        picker.getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", prefs.getString("pref_theme_image2", null));

        // the legacy settings screens still build theirs
        Preference legacy = Robolectric.buildActivity(Preference.class, new Intent().putExtra("spendGraph", "2")).setup().get();
        // The older settings screen, built with the spendGraph extra, still has the auto-update
        // preference.
        assertTrue(legacy.getPreferenceScreen().findPreference("pref_auto_update") != null);
        MultiPref multi = Robolectric.buildActivity(MultiPref.class).setup().get();
        assertEquals("Preference of Today's All Games ", multi.getTitle().toString());
        assertTrue(multi.getPreferenceScreen().getPreferenceCount() > 0);

        // Help: the bundled page with the app's version put in
        shadowOf(home).clickMenuItem(R.id.menu_help);
        // Built from the intent the help menu item started.
        HelpView help = Robolectric.buildActivity(HelpView.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Help", help.getTitle().toString());
        String page = shadowOf(help.webView).getLastLoadDataWithBaseURL().data;
        // The page is loaded with loadDataWithBaseURL. It must contain the version text and no
        // longer contain the "/version/" marker.
        assertTrue(page.contains("Version 1.0") && !page.contains("/version/"));

        // In-app browser: the relay schedule row's page, with only "reload" in its menu at first
        GamesActivity3.mobile_schedule(home);
        // Built from the intent the schedule row starts; the web view's last loaded URL is the
        // schedule page.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("https://www.relay-info.example/m/mobile.php?tab=wy", shadowOf(web.webView).getLastLoadedUrl());
        // Creating and then preparing the menu, as the framework does, applies the visibility set
        // during prepare.
        Menu menu = new RoboMenu(web);
        web.onCreateOptionsMenu(menu);
        web.onPrepareOptionsMenu(menu);
        // Back, item 1 and item 2 are checked; at first only item 2 is visible.
        assertFalse(menu.findItem(WebActivity.MENU_BACK_ID).isVisible());
        assertFalse(menu.findItem(1).isVisible());
        assertTrue(menu.findItem(2).isVisible());
    }

    @Test
    public void videoScreensOpenAndPlay() throws Exception {
        // YouTube full screen from the viewer's video menu: the player service is missing here
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("today_youtube_id", "stubVideo001").commit();
        // Only constructed. The video id is committed to the preferences before menuYouTube reads
        // it, and full screen is set so the menu starts the full-screen YouTube screen.
        KansenActivity viewer = Robolectric.buildActivity(KansenActivity.class).get();
        viewer.youTubeFullScreen = true;
        KansenActivity.menuYouTube(viewer);
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(YoutubeActivity.class.getName(), intent.getComponent().getClassName());
        YoutubeActivity youtube = Robolectric.buildActivity(YoutubeActivity.class, intent).setup().get();
        assertEquals("Video", youtube.getTitle().toString());
        // The player service is missing, so the screen shows this text as a toast and stays open.
        assertEquals("ERR SERVICE_MISSING", ShadowToast.getTextOfLatestToast());

        // ExoPlayer with the video URL the viewer passes; the mute item silences it
        String url = "https://player.vimeo.com/video/100001";
        // Opened with the video_url extra the viewer passes.
        ExoPlayerActivity exo = Robolectric.buildActivity(ExoPlayerActivity.class,
                new Intent(viewer, ExoPlayerActivity.class).putExtra("video_url", url)).setup().get();
        // The current media item is that URL, the player is set to play when ready, and the volume
        // is full.
        assertEquals(url, exo.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(exo.player.getPlayWhenReady());
        assertEquals(1f, exo.player.getVolume(), 0f);
        shadowOf(exo).clickMenuItem(R.id.action_sound_off);
        // The sound-off item sets the volume to 0.
        assertEquals(0f, exo.player.getVolume(), 0f);
        Menu menu = new RoboMenu(exo);
        exo.onCreateOptionsMenu(menu);
        exo.onPrepareOptionsMenu(menu);
        // Once muted, the menu shows sound-on and hides sound-off.
        assertTrue(menu.findItem(R.id.action_sound_on).isVisible());
        assertFalse(menu.findItem(R.id.action_sound_off).isVisible());
        // leaving the screen pauses the video and coming back plays it on; without an address
        // the screen still opens
        org.robolectric.android.controller.ActivityController<ExoPlayerActivity> shown = Robolectric.buildActivity(
                ExoPlayerActivity.class, new Intent(viewer, ExoPlayerActivity.class).putExtra("video_url", url)).setup();
        // Pausing the screen stops play-when-ready, and resuming turns it back on.
        shown.pause();
        assertFalse(shown.get().player.getPlayWhenReady());
        shown.resume();
        assertTrue(shown.get().player.getPlayWhenReady());
        // Without the video_url extra the screen still sets up, with no media item.
        assertNull(Robolectric.buildActivity(ExoPlayerActivity.class, new Intent(viewer, ExoPlayerActivity.class))
                .setup().get().player.getCurrentMediaItem());

        // Vimeo screen
        VimeoActivity vimeo = Robolectric.buildActivity(VimeoActivity.class).setup().get();
        // The Vimeo screen sets up with its title and does not finish.
        assertEquals("Video", vimeo.getTitle().toString());
        assertFalse(vimeo.isFinishing());
    }
}
