/*
 * Handles the positive button of the registration dialogs hosted by a BillingActivity5, reading
 * input from the dialog's root view. Mode 0 checks a user name and password and, if both pass,
 * asks to confirm registration. Any other mode checks a mail address and a user name and asks to
 * confirm a password request. Validated values are written to fields of the activity before the
 * confirmation dialog opens, where listeners holding only the activity can read them.
 */
package com.obtevo.shogilive.sub2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

/*
 * Dialog Click listener class for registration.
 */
public final class RegisterDialogListener implements DialogInterface.OnClickListener {

    /**
     * 0 selects registration; every other value selects the password request.
     */
    public final int mode;
    public final BillingActivity5 activity;
    public final View rootView;

// Constructor.----------------------------------------------
    public RegisterDialogListener(final BillingActivity5 activity,
                                  final View rootView,
                                  final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.rootView = rootView;
    }

// Methods.--------------------------------------------------
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        switch (mode) {
        case 0:
            onRegisterClick();
            break;
        default:
            onEnterUserClick();
            break;
        }
    }

    private void onRegisterClick() {
        final EditText userText = rootView.findViewById(R.id.edit_user_name);
        Log.d("ShogiLive", "user='" + userText.getText() + "'");

        final EditText passText = rootView.findViewById(R.id.edit_password);
        // Only the password length is logged, never its text.
        Log.d("ShogiLive", "pass length=" + passText.getText().length());

        final CheckBox checkBox = rootView.findViewById(R.id.checkBoxMail);
        final boolean sendMail = checkBox.isChecked();

        final String user = userText.getText().toString();
        final String pass = passText.getText().toString();

        // Both flags are set before validation, so they change even when a check below fails;
        // purchaseInProgress takes the state of the mail checkbox.
        activity.restoreInProgress = false;
        activity.purchaseInProgress = sendMail;

        final int len = user.length();
        // Accepted lengths are 4 to 16 inclusive, so "abc" (3) and a 17-character name are both
        // rejected.
        if (len < 4 || len > 16) {
            Log.d("ShogiLive", "user length=" + len);
            activity.showDialogSafely(
                        activity.getString(R.string.user_error_title),
                        activity.getString(R.string.user_length_error_message));
        }
        else if (!BillingActivity5.isValidUserName(user)) {
            Log.d("ShogiLive", "user 使えない文字");
            activity.showDialogSafely(
                        activity.getString(R.string.user_error_title),
                        activity.getString(R.string.user_char_error_message));
        }
        else {
            final int len2 = pass.length();
            // The password gets the same 4 to 16 length rule and the same character check as the
            // user name.
            if (len2 < 4 || len2 > 16) {
                Log.d("ShogiLive", "pass length=" + len2);
                activity.showDialogSafely(
                        activity.getString(R.string.pass_error_title),
                        activity.getString(R.string.pass_length_error_message));
            }
            else if (!BillingActivity5.isValidUserName(pass)) {
                Log.d("ShogiLive", "pass 使えない文字");
                activity.showDialogSafely(
                        activity.getString(R.string.pass_error_title),
                        activity.getString(R.string.pass_char_error_message));
            }
            else {
                // Stored only after all four checks pass.
                activity.userName = user;
                activity.password = pass;
                Log.d("ShogiLive", "---userRegister 登録しますか？");
                // YES/NO 確認ダイアログ
                final AlertDialog.Builder builder
                        = new AlertDialog.Builder(activity);

                String message;
                if (activity.language.equals("ja")) {
                    message = "ユーザ名 '" + activity.userName + "' で登録しますか？";
                }
                else {
                    message = "Do you register as user-name '" + activity.userName + "' ?";
                }
                // Yes and No both go to PurchaseDialogClickListener, with codes 5 and 6
                // respectively.
                builder.setTitle(R.string.dialog_confirm_title)
                        .setIcon(R.drawable.icon)
                        .setMessage(message)
                        .setPositiveButton(R.string.dialog_yes,
                                new PurchaseDialogClickListener(activity, 5))
                        .setNegativeButton(R.string.dialog_no,
                                new PurchaseDialogClickListener(activity, 6));
                builder.create();
                builder.show();
            }
        }
    }

    private void onEnterUserClick() {
        final EditText addressText = rootView.findViewById(R.id.edit_address);
        String s = addressText.getText().toString();
        Log.d("ShogiLive", "address=" + addressText.getText() + "'");

        // The address is stored before it is validated, so an invalid value stays on the activity.
        activity.mailAddress = s;

        // ユーザ名
        final EditText userNameText = rootView.findViewById(R.id.edit_user_name);
        // s is read again from the address field, so the length check below applies to the
        // address.
        s = addressText.getText().toString();
        final String user = userNameText.getText().toString();
        final int len = s.length();
        // Addresses under 4 characters are rejected; there is no upper limit.
        if (len < 4) {
            Log.d("ShogiLive", "user length=" + len);
            activity.showMessageDialog(
                            activity.getString(R.string.address_error_title),
                            activity.getString(R.string.address_error_message));
        }
        else {
            // An address must contain '@', and every character must lie in '!'..'~'. The other
            // ranges fall inside that one, so printable ASCII without spaces is allowed; "a b@c"
            // fails at the space.
            boolean valid
                    = s.indexOf('@') >= 0;
            if (valid) {
                for (int i = 0; i < s.length(); i++) {
                    final char c = s.charAt(i);
                    if (!(c == '_' || c == '-'
                            || (c >= '!' && c <= '~')
                            || (c >= '0' && c <= '9')
                            || (c >= 'A' && c <= 'Z')
                            || (c >= 'a' && c <= 'z'))) {
                        valid = false;
                        break;
                    }
                }
            }
            if (!valid) {
                Log.d("ShogiLive", "user 使えない文字");
                activity.showMessageDialog(
                                activity.getString(R.string.address_error_title),
                                activity.getString(R.string.address_error_message));
            }
            else {
                final int len2 = user.length();
                if (len2 < 4 || len2 > 16) {
                    Log.d("ShogiLive", "user length=" + len2);
                    // User name errors here use showErrorDialog, while address errors use
                    // showMessageDialog.
                    activity.showErrorDialog(
                                    activity.getString(R.string.user_error_title),
                                    activity.getString(R.string.user_length_error_message));
                }
                else if (!BillingActivity5.isValidUserName(user)) {
                    Log.d("ShogiLive", "user 使えない文字");
                    activity.showErrorDialog(
                                    activity.getString(R.string.user_error_title),
                                    activity.getString(R.string.user_char_error_message));
                }
                else {
                    // Set before the confirmation dialog so it is in place when the Yes button
                    // runs listener code 8.
                    activity.passwordRequestUser = user;

                    final AlertDialog.Builder builder
                            = new AlertDialog.Builder(activity);

                    String message;
                    if (activity.language.equals("ja")) {
                        message = "パスワードを送信依頼しますか？";
                    }
                    else {
                        message = "Do you want to receive your password ?";
                    }
                    builder.setTitle(R.string.dialog_confirm_title);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.dialog_yes,
                                            new PurchaseDialogClickListener(activity, 8));
                    // No closes through DismissClickListener with code 4 rather than a purchase
                    // listener.
                    builder.setNegativeButton(R.string.dialog_no,
                            new DismissClickListener(4));
                    builder.create();
                    builder.show();
                }
            }
        }
    }

}
