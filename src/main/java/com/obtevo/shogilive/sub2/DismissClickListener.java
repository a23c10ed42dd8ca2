/*
 * Handles a yes or no button click by switching on an action code fixed at construction. Most
 * codes only log or do nothing, so the button just closes its dialog. Codes 17, 18 and 20 record a
 * timestamp in the default shared preferences, reset the review counter in AppPrefs and save it,
 * and then open the store listing, dismiss the dialog or send a support mail. Code 19 builds the
 * review prompt, whose buttons get new listeners with codes 17 and 18. Every one of these paths
 * reads its context from AppPrefs.reviewActivity, which must be set before such a click arrives.
 */
package com.obtevo.shogilive.sub2;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Date;

/*
 * [はい] か [いいえ] をクリックされた時
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {

    /**
     * Chosen by the code that builds the dialog. Values 0 to 23 have cases, and any other value
     * falls to default and does nothing.
     */
    public final int action;     // アクションの種類

    public DismissClickListener( final int type) {
        action = type;
    }

    private void noOpA( final DialogInterface d, final int w) {
    }

    private void noOpB( final DialogInterface d, final int w) {
    }

    private void noOpC( final DialogInterface d, final int w) {
    }

    private void noOpD( final DialogInterface d, final int w) {
    }

    private void noOpE( final DialogInterface d, final int w) {
    }

    private void noOpF( final DialogInterface d, final int w) {
    }

    private void noOpG( final DialogInterface d, final int w) {
    }

    private void noOpH( final DialogInterface d, final int w) {
    }

    private void ignoreClick( final DialogInterface d, final int w) {
    }

    private void skipClick( final DialogInterface d, final int w) {
    }

    private void doNothing( final DialogInterface d, final int w) {
    }

    private void passClick( final DialogInterface d, final int w) {
    }

    private void dropClick( final DialogInterface d, final int w) {
    }

    @Override
    public void onClick( final DialogInterface dialog, final int which) {

        // Codes with no work just break, because a standard AlertDialog button closes its dialog
        // after the click is handled.
        switch( action) {
            case 0:
                break;

            case 1:
                break;

            case 2:
                break;

            case 3:
                Log.d( "LiveApp", "No");
                break;

            case 4:
                break;

            case 5:
                Log.d( "LiveApp", "No");
                break;

            case 6:
                Log.d( "LiveApp", "No");
                break;

            case 7:
                break;

            case 8:
                break;

            case 9:
                break;

            case 10:
                break;

            case 11:
                Log.d( "LiveApp", "OK\n");
                break;

            case 12:
                Log.d( "LiveApp", "OK\n");
                break;

            case 13:
                Log.d( "LiveApp", "OK\n");
                break;

            case 14:
                break;

            case 15:
                break;

            case 16:
                Log.d( "LiveApp", "No");
                break;

            case 17: {                                          // Google Play へ飛ぶ
                final Context context = AppPrefs.reviewActivity;
                // Stores the moment of this choice as epoch milliseconds under review_date.
                final long now = new Date().getTime();
                final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences( context).edit();
                editor.putLong( "review_date", now);
                editor.apply();

                // The counter is reset first and then saved, so the stored value is zero.
                AppPrefs.reviewWatchedCount = 0;
                AppPrefs.saveReviewWatched( AppPrefs.reviewActivity);

                // ACTION_VIEW with a market URI opens this package's listing in an installed store
                // app. If no app handles it, startActivity throws ActivityNotFoundException, which
                // is only logged, so the click does not crash.
                final Intent intent = new Intent( android.content.Intent.ACTION_VIEW);
                intent.setData( Uri.parse( "market://details?id=com.obtevo.shogilive.sub2"));
                try {
                    AppPrefs.reviewActivity.startActivity( intent);
                } catch( final ActivityNotFoundException e) {
                    Log.d( "LiveApp", "market app not found");
                }
                break;
            }

            case 18: {                                          // 評価しない
                final Context context = AppPrefs.reviewActivity;
                final long now = new Date().getTime();
                final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences( context).edit();

                // A decline is recorded under not_review_date rather than review_date, which keeps
                // the two outcomes apart.
                editor.putLong( "not_review_date", now);
                editor.apply();
                AppPrefs.reviewWatchedCount = 0;
                AppPrefs.saveReviewWatched( AppPrefs.reviewActivity);
                dialog.dismiss();
                break;
            }

            case 19: {                                          // 評価しますか ダイアログ
                final Context context = AppPrefs.reviewActivity;
                Log.d( "LiveApp", "## do_review Dialog ##");
                // Chains the flow: Yes leads to code 17 (store listing) and No to code 18
                // (decline). Because the dialog is cancelable, backing out runs neither listener
                // and records neither date.
                final AlertDialog.Builder builder = new AlertDialog.Builder( context);
                builder.setTitle( context.getString( R.string.dialog_review_title));
                builder.setIcon( R.drawable.icon);
                builder.setMessage( context.getString( R.string.dialog_review_message));
                builder.setCancelable( true);
                builder.setPositiveButton( R.string.dialog_review_yes, new DismissClickListener( 17));
                builder.setNegativeButton( R.string.dialog_review_no, new DismissClickListener( 18));
                builder.create();
                builder.show();
                break;
            }

            case 20: {              // 評価しないでメールを送る
                final Context context = AppPrefs.reviewActivity;
                final long now = new Date().getTime();
                final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences( context).edit();

                // Does the same bookkeeping as code 18, then opens a support mail instead of
                // dismissing.
                editor.putLong( "not_review_date", now);
                editor.apply();
                AppPrefs.reviewWatchedCount = 0;
                AppPrefs.saveReviewWatched( AppPrefs.reviewActivity);

                AppPrefs.sendSupportMail( AppPrefs.reviewActivity);
                break;
            }

            case 21:
                break;

            case 22:
                break;

            case 23:
                Log.d( "K", "# NegativeButton");
                break;

            default:
                break;
        }
    }
}
