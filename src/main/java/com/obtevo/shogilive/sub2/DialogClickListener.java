/*
 * Handles a dialog button click in one of four ways, picked by the kind given at construction, and
 * casts payload and activity to match. Kind 0 opens the payload Uri with a VIEW intent from a
 * BillingActivity5. Kinds 1 and 2 read the checked rows of the list view inside the payload view
 * and copy them into the activity's per-game slot flags. They store how many are checked, then
 * redraw and rebuild. Any other kind checks the address and user name typed into the payload view,
 * and only if both pass asks for confirmation, with RestoreDialogListener code 2 handling the yes.
 * The which argument is never read.
 */
package com.obtevo.shogilive.sub2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
   public final AppCompatActivity activity;
   public final int kind;
   /**
    * Cast differently per kind: a Uri for kind 0, otherwise a view that holds either the list view
    * or the two edit fields.
    */
   public final Object payload;

   public DialogClickListener(AppCompatActivity activity, Object payload, int kind) {
      this.kind = kind;
      this.activity = activity;
      this.payload = payload;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch(this.kind) {
      case 0: {
         Intent intent = new Intent("android.intent.action.VIEW", (Uri)this.payload);
         ((BillingActivity5)this.activity).startActivity(intent);
         return;
      }
      case 1: {
         MeijinMultiActivity meijinActivity = (MeijinMultiActivity)this.activity;
         Log.d("AppLog", "OK\n");
         // SparseBooleanArray.get returns false for positions never checked, so every slot below
         // gameCount gets an explicit true or false, not just the checked ones.
         SparseBooleanArray checked = ((ListView)((View)this.payload).findViewById(R.id.list_view)).getCheckedItemPositions();
         int shown = 0;

         for(int i = 0; i < meijinActivity.gameCount; ++i) {
            meijinActivity.gameSlots[i].r = checked.get(i);
            if(checked.get(i)) {
               ++shown;
            }
         }

         // Number of checked slots among the first gameCount, e.g. rows 0 and 2 checked out of 4
         // gives 2.
         meijinActivity.shownCount = shown;
         MeijinMultiActivity.refreshAllShogis(meijinActivity);
         meijinActivity.addShogis();
         return;
      }
      case 2: {
         MultiActivity multiActivity = (MultiActivity)this.activity;
         Log.d("AppLog", "OK\n");
         SparseBooleanArray checked = ((ListView)((View)this.payload).findViewById(R.id.list_view)).getCheckedItemPositions();
         int shown = 0;

         for(int i = 0; i < multiActivity.gameCount; ++i) {
            multiActivity.slots[i].r = checked.get(i);
            if(checked.get(i)) {
               ++shown;
            }
         }

         multiActivity.showNo = shown;
         MultiActivity.redrawAll(multiActivity);
         multiActivity.rebuildViews();
         return;
      }
      default: {
         View view = (View)this.payload;
         EditText addressText = (EditText)view.findViewById(R.id.edit_address);
         Log.d("AppLog", "address=" + addressText.getText() + "'");
         RestoreActivity restoreActivity = (RestoreActivity)this.activity;
         // The address is stored on the activity before any check, so a rejected address still
         // stays in restoreActivity.address.
         restoreActivity.address = addressText.getText().toString();
         EditText userNameText = (EditText)view.findViewById(R.id.edit_user_name);
         String address = addressText.getText().toString();
         String userName = userNameText.getText().toString();
         int length = address.length();
         // Only a lower bound applies: "a@bc" (4) passes this test, "a@b" (3) fails, and there is
         // no maximum length.
         if(length < 4) {
            Log.d("AppLog", "user length=" + length);
            restoreActivity.showMessageDialog(restoreActivity.getString(R.string.address_error_title), restoreActivity.getString(R.string.address_error_message));
            return;
         }

         // the address must contain '@' and only printable ASCII characters
         boolean validAddress = address.indexOf('@') >= 0;
         for(int i = 0; validAddress && i < address.length(); ++i) {
            char c = address.charAt(i);
            // The '!'..'~' range already covers digits, letters, '_' and '-', so in effect only
            // characters outside printable ASCII, such as a space or a kana, make the address
            // invalid.
            if(c != '_' && c != '-' && (c < '!' || c > '~') && (c < '0' || c > '9') && (c < 'A' || c > 'Z') && (c < 'a' || c > 'z')) {
               validAddress = false;
            }
         }

         if(!validAddress) {
            Log.d("AppLog", "user 使えない文字");
            restoreActivity.showMessageDialog(restoreActivity.getString(R.string.address_error_title), restoreActivity.getString(R.string.address_error_message));
            return;
         }

         int userLength = userName.length();
         // User names must be 4 to 16 characters inclusive: "abc" fails, "abcd" passes, a
         // 17-character name fails.
         if(userLength < 4 || userLength > 16) {
            Log.d("AppLog", "user length=" + userLength);
            restoreActivity.showInfoDialog(restoreActivity.getString(R.string.user_error_title), restoreActivity.getString(R.string.user_length_error_message));
            return;
         }

         for(int i = 0; i < userName.length(); ++i) {
            char c = userName.charAt(i);
            // Only ASCII letters, digits, '_' and '-' are accepted; the first other character,
            // such as '.', shows the error and stops.
            if(c != '_' && c != '-' && (c < '0' || c > '9') && (c < 'A' || c > 'Z') && (c < 'a' || c > 'z')) {
               Log.d("AppLog", "user 使えない文字");
               restoreActivity.showInfoDialog(restoreActivity.getString(R.string.user_error_title), restoreActivity.getString(R.string.user_char_error_message));
               return;
            }
         }

         // Unlike the address, the user name is stored only after both of its checks pass.
         restoreActivity.userName = userName;
         AlertDialog.Builder builder = new AlertDialog.Builder(restoreActivity);
         String message;
         // Any language value other than "ja" gets the English question.
         if(restoreActivity.language.equals("ja")) {
            message = "パスワードを送信依頼しますか？";
         } else {
            message = "Do you want to receive your password ?";
         }

         builder.setTitle(R.string.dialog_confirm_title);
         builder.setMessage(message);
         // Yes passes control to a RestoreDialogListener with code 2; No goes to a
         // DismissClickListener with code 15.
         builder.setPositiveButton(R.string.dialog_yes, new RestoreDialogListener(restoreActivity, 2));
         builder.setNegativeButton(R.string.dialog_no, new DismissClickListener(15));
         builder.create();
         builder.show();
         return;
      }
      }
   }
}
