/*
 * Dispatches clicks from the purchase screen's dialogs on a kind code fixed at construction,
 * acting on the owning BillingActivity5. Many kinds open another dialog, task or screen, so a
 * purchase conversation is a chain of dialogs, each built with a listener for the next step. Kind
 * 3 does this, wiring Yes to kind 1 and No to DismissClickListener code 1. Kind 9 starts the
 * subscription billing flow from the activity's product details. Other kinds start registration,
 * password, HTTP and restore steps.
 */
package com.obtevo.shogilive.sub2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.List;

/*
 * 課金画面のダイアログのボタン リスナ
 */
public final class PurchaseDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Values 0 to 12 have cases. Any other value opens RestoreActivity, just as 12 does.
     */
    public final int kind;             // 確認ダイアログの種類
    public final BillingActivity5 activity;

    public PurchaseDialogClickListener( final BillingActivity5 act, final int kind) {
        this.kind = kind;
        this.activity = act;
    }

    @Override
    public void onClick( final DialogInterface dialog, final int which) {

        switch( kind) {
            case 0:
                new com.appsflyer.m_2( activity, 2).execute( new String[0]);
                break;

            case 1:
                // connectionReady works as a one-shot guard: repeated Yes clicks show the terms
                // dialog only once, until kind 3 clears the flag again.
                if( ! activity.connectionReady) {
                    activity.connectionReady = true;
                    activity.showTermsOfUseDialog();
                }
                break;

            case 2:
                activity.showUserRegisterDialog();
                break;

            case 3:
                Log.d( "LiveApp", "OK");
                // If subscriptions were already checked or an order is on record, the expiry check
                // runs instead of asking to purchase again.
                if( activity.subscriptionsChecked || AppPrefs.hasOrderedSubscription( activity.activity)) {
                    activity.checkExpiredSubscription();
                    return;
                }
                Log.d( "LiveApp", "---askPurchaseDialog");
                // No dialog is built for an activity that is finishing, since showing a window on
                // a finishing activity can fail.
                if( activity.isFinishing()) {
                    Log.d( "LiveApp", "*** isFinishing ");
                    return;
                }
                // Cleared so that this dialog's Yes button (kind 1) can show the terms dialog once
                // more.
                activity.connectionReady = false;
                AlertDialog.Builder builder = new AlertDialog.Builder( activity);
                String message;
                // Only the exact language code "ja" gets the Japanese message. Every other
                // language gets English.
                if( activity.language.equals( "ja")) {
                    message = "引き続き、定期購入しますか？";
                } else {
                    message = "Would you purchase the subscription ?";
                }
                builder.setTitle( R.string.dialog_confirm_title);
                builder.setIcon( R.drawable.icon);
                builder.setMessage(message);
                builder.setPositiveButton( R.string.dialog_yes, new PurchaseDialogClickListener( activity, 1));
                // No maps to DismissClickListener code 1, which does nothing, so the button just
                // closes the dialog.
                builder.setNegativeButton( R.string.dialog_no, new DismissClickListener( 1));
                // ダイアログの作成
                builder.create();
                // ダイアログの表示
                builder.show();
                break;

            case 4:
                activity.showUserRegisterDialog();
                break;

            case 5:
                Log.d( "LiveApp", "YES");
                if( ! activity.restoreInProgress) {
                    activity.restoreInProgress= true;
                    // The task receives the user name, password and purchase state stored on the
                    // activity.
                    new UserRegistrationTask( activity, activity.userName, activity.password, activity.purchaseInProgress).execute();
                    activity.restoreInProgress= false;
                }
                break;

            case 6:
                activity.showUserRegisterDialog();
                break;

            case 7:
                activity.showPasswordDialog();
                break;

            case 8:
                new UserRegTask( activity, 0).execute();
                break;

            case 9: {
                Log.d( "LiveApp", "### purchaseStart 購入開始 ======");
                // Process to execute when subscribe button clicked
                Log.w( "LiveApp", "### buySubscriptionV3");
                activity.setWaitVisible( true);
                Log.d( "LiveApp", "Launching purchase flow for subscription.");
                final ProductDetails details = activity.purchaseStatus;
                if( details != null) {
                    final List offerDetails = details.getSubscriptionOfferDetails();
                    if( offerDetails != null) {
                        // Only the first subscription offer is used. Its token tells billing which
                        // offer of the product to buy.
                        final String offerToken = ((ProductDetails.SubscriptionOfferDetails) offerDetails.get( 0)).getOfferToken();
                        Log.d( "LiveApp", "### offerToken=" + offerToken);

                        // 購入フロー開始（オファートークン付き）
                        final ProductDetails product = activity.purchaseStatus;
                        // The builders check their input and throw on the UI thread before the
                        // flow starts: a missing product, an empty offerToken or an empty list.
                        final ArrayList paramsList = new ArrayList<>( List.of( BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails( product).setOfferToken( offerToken).build()));
                        final BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList( paramsList).build();
                        // The activity hosts the purchase UI. The purchase result comes back
                        // through the billing client's listener, not through this click handler.
                        activity.billingClient.launchBillingFlow( activity, flowParams);
                        Log.w( "LiveApp", "### 購入フローを起動");
                        // This break skips the error log below, which is reached only when the
                        // product details or their offer list are null.
                        break;
                    }
                }
                Log.e( "LiveApp", "*** myProductDetails.getSubscriptionOfferDetails() == null");
                break;
            }

            case 10:
                new HttpRequestTask( activity, activity, activity.userName, activity.password).execute();
                break;

            case 11:
                activity.showUserRegisterDialog();
                break;

            case 12:
                Log.d( "LiveApp", "ユーザ名復元");
                Intent intent = new Intent( activity, RestoreActivity.class);
                // Request code 1 identifies the restore result when it returns to the activity.
                activity.startActivityForResult( intent, 1);
                break;

            default:
                Log.d( "LiveApp", "restoreDialog---");
                activity.startActivityForResult( new Intent( activity, RestoreActivity.class), 1);
                break;
        }
    }
}
