/*
 * Collects an account user name and password for a restore and returns them to the calling
 * activity as its result. onCreate builds a frame root, inflates a Japanese or a non-Japanese
 * layout depending on the device language, fills both fields from stored preferences and routes
 * four buttons to onClick. Restore finishes with RESULT_OK and the extras "ResultValue", "User"
 * and "Password"; cancel finishes with code 0 and no extras. The support button calls
 * AppPrefs.sendSupportMail, and the send-password button opens a dialog whose positive button is
 * handled by DialogClickListener.
 */
package com.obtevo.shogilive.sub2;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import java.util.Locale;

public class RestoreActivity extends AppCompatActivity implements View.OnClickListener {
    private final static String TAG = "LiveBoard";
    /**
     * Same value as Activity.RESULT_CANCELED, so callers can test the result code against either
     * one.
     */
    private final static int RESULT_CANCELED = 0;

    /**
     * Set from Settings.Secure.ANDROID_ID in onCreate; this class itself only logs it.
     */
    public String deviceId = null;
    /**
     * Prefills the address field of the password dialog; while it is null that field shows empty.
     */
    public String address = null;
    public String language = null;

    public FrameLayout rootLayout;
    public LinearLayout contentLayout;

    public ImageButton restoreButton;
    public ImageButton cancelButton;
    public ImageButton supportButton;
    public Button sendPassButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "--- RestoreActivity onCreate ---");
        language = Locale.getDefault().getLanguage();


        // 戻るボタン
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            Log.e(TAG, "*** actionBar = null");
        }

        FreeTrial.loadWatched(this);

        setTitle(getString(R.string.dialog_restore_title));

        // setContent
        rootLayout = new FrameLayout(getApplicationContext());
        this.setContentView(rootLayout);
        rootLayout.setBackgroundColor(Color.rgb(224, 215, 199));
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // Only the exact code "ja" selects the Japanese layout; every other language gets
        // e_activity_restore. Both layouts must define the same view ids, because the lookups
        // below cast and use their results without null checks.
        if (language.equals("ja")) {
            contentLayout = (LinearLayout)inflater.inflate(R.layout.activity_restore,null,false);
        } else {
            contentLayout = (LinearLayout)inflater.inflate(R.layout.e_activity_restore,null,false);
        }
        rootLayout.addView(contentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        String defUser = AppPrefs.getStringPref(this, "user_name");
        String defPass = AppPrefs.getStringPref(this, "password");
        Log.d(TAG, "userName="+defUser);

        // デバイスID
        deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.d(TAG, "deviceId="+deviceId);

        ((EditText) findViewById(R.id.edit_user_name)).setText(defUser);
        ((EditText) findViewById(R.id.edit_password)).setText(defPass);

        // Each button is kept in a field because onClick tells them apart by reference equality,
        // not by id.
        restoreButton = (ImageButton) findViewById(R.id.restore_button);
        restoreButton.setOnClickListener(this);
        cancelButton = (ImageButton) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);
        supportButton = (ImageButton) findViewById(R.id.supprot_button);
        supportButton.setOnClickListener(this);

        sendPassButton = (Button) findViewById(R.id.send_pass_bnutton);
        sendPassButton.setOnClickListener(this);

        // Eインセット
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View content = getWindow().getDecorView();
            ViewCompat.setOnApplyWindowInsetsListener(content, new InsetsMarginListener(this, 25));
        }
    }

    /**
     * The checks are separate ifs, but a view equals at most one field, so only one branch runs
     * per click.
     */
    @Override
    public void onClick(View view) {
        if (view == cancelButton) {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }
        if (view == restoreButton) {
            Log.d(TAG, "--- 復元ボタン ---");
            EditText current= (EditText) findViewById(R.id.edit_user_name);
            Log.d(TAG, "user='"+current.getText()+"'");


            String user = current.getText().toString();
            String pass = ((EditText)findViewById(R.id.edit_password)).getText().toString();
            // The password itself is kept out of the log; only the user name is logged.
            Log.d(TAG, "pass='***'");
            Intent intent = new Intent();
            intent.putExtra("ResultValue","restore");
            intent.putExtra("User", user);
            intent.putExtra("Password", pass);
            // RESULT_OK comes from Activity; the caller reads "User" and "Password" from the
            // returned intent.
            setResult(RESULT_OK, intent);
            finish();
        }
        if (view == supportButton) {
            supportMail(null);
        }
        if (view == sendPassButton) {
            showPasswordDialog();
        }
    }

    /**
     * Reads the stored user name again instead of the edit field, so edits typed on the main
     * screen are not carried into this dialog.
     */
    public void showPasswordDialog() {
        Log.d(TAG, "passwordDialog---");
        String defUser = AppPrefs.getStringPref(this, "user_name");

        LayoutInflater inflater = LayoutInflater.from(this);
        View myView = inflater.inflate(R.layout.dialog_password, null);
        EditText editText1 = myView.findViewById(R.id.edit_address);
        editText1.setText(address);
        EditText editText2 = myView.findViewById(R.id.edit_user_name);
        editText2.setText(defUser);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_password_title);
        builder.setMessage(getString(R.string.dialog_password_message1));
        builder.setView(myView);
        builder.setIcon(R.drawable.icon);
        // DialogClickListener gets this activity, the inflated view holding both fields, and the
        // code 3; the negative button gets its own listener with code 16.
        builder.setPositiveButton(R.string.dialog_yes, new DialogClickListener(this, myView, 3));
        builder.setNegativeButton(R.string.dialog_no, new DismissClickListener(16));
        builder.create();
        builder.show();
    }

    // メッセージダイアログ
    public void showMessageDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(R.drawable.icon);
        builder.setPositiveButton("OK", new RestoreDialogListener(this, 1));
        builder.create();
        builder.show();
    }
    public void showInfoDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(R.drawable.icon);
        builder.setPositiveButton("OK", new RestoreDialogListener(this, 0));
        builder.create();
        builder.show();
    }

    public String userName;

    /**
     * Returns true for every item, so items other than home are consumed here and never reach the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "### onOptionsItemSelected  ");

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                finish();
                break;
            }
        }
        return true;
    }

    /////////
    // 問題報告・要望
    public void supportMail(View view) {
        AppPrefs.sendSupportMail(this);
    }

    /**
     * Only logs; the activity keeps no resources that need releasing here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "---onDestroy---");
    }
}
