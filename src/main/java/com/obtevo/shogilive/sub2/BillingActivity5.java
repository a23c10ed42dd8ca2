/*
 * Drives the subscription purchase screen on top of the Play Billing library. onCreate chooses a
 * layout by language, builds and connects a BillingClient, opens the purchase database, loads the
 * stored user name and password from AppPrefs and builds the widgets. If credentials exist but no
 * subscription is active, it may ask AppPrefs for the purchase state. onResume queries owned
 * subscriptions and posts a BillingTask three seconds later, while onStart runs another
 * BillingTask on a worker thread. onComplete runs after a purchase-state lookup: it copies the
 * second-purchase preference values into the primary keys, rebuilds the widgets and records a free
 * trial once. Dialog listeners receive this activity plus an int code that selects their action.
 */
package com.obtevo.shogilive.sub2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;

import app.callback.CallbackAdapter;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.g;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

/**
 * Implements several listener interfaces, so the activity passes itself as the callback for
 * clicks, spinner selection, purchase acknowledgement and the AppPrefs purchase-state requests.
 */
public class BillingActivity5 extends AppCompatActivity implements
        View.OnClickListener, AdapterView.OnItemSelectedListener, ActionCallback, Listener,
        ItemMarker, AcknowledgePurchaseResponseListener {
	/**
	 * Name of the log file that the mail button reads through AppPrefs.readFileOrNull and sends as
	 * the mail body.
	 */
	private static final String FILE_NAME="subscription_log.txt";
	/**
	 * Bundle key for the HTML form of logText, written in onSaveInstanceState and read back in
	 * onRestoreInstanceState.
	 */
	private static final String LOG_TEXT_KEY = "DUNGEONS_LOG_TEXT";

	/**
	 * Dialog ids from 1 to 10 are mapped in onCreateDialog to title and message resource pairs,
	 * and any other id yields no dialog.
	 */
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	private static final int DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID = 3;
	private static final int DIALOG_BILLING_USER_CANCELED_ID=4;
	private static final int DIALOG_BILLING_PURCHASE_FAILED_ID=5;
	private static final int DIALOG_BILLING_PURCHASE_COMPLETE_ID=6;
	private static final int DIALOG_BILLING_PURCHASE_REFUNDED_ID=7;
	private static final int DIALOG_BILLING_RESTORE_FAILED_ID=8;
	private static final int DIALOG_BILLING_UNKNOWN_ID=9;
	private static final int DIALOG_BILLING_RESTORE_COMPLETE_ID=10;

	/**
	 * Request code for RestoreActivity. onActivityResult acts only on this code together with
	 * RESULT_OK.
	 */
	public static final int ACTIVITY_ID = 1;

	/**
	 * Fallback product id, used when no "SubscriptionID" preference is stored. It is also the id
	 * matched in onComplete and the id in the default management link in editSubscriptions.
	 */
	private static final String SUBSCRIPTION_MONTHLY_SKU = "monthly_subscription2";
	/**
	 * The product id that editSubscriptions and setupWidgets treat separately from the older
	 * monthly id.
	 */
	private static final String SUBSCRIPTION_MONTHLY_SKU_3 = "monthly_subscription3";
	/**
	 * Backs the spinner built in setupWidgets, which adds one entry per element in array order, so
	 * a spinner position is a direct index here. The first three entries carry subscription ids
	 * and the last four carry static test ids.
	 */
	public static final g[] subscriptionProducts =
	{
		new g(R.string.subscription_monthly, 3, SUBSCRIPTION_MONTHLY_SKU),
		new g(R.string.subscription_monthly, 3, "subscription_monthly"),
		new g(R.string.subscription_yearly, 3, "subscription_yearly"),
		// Define some static test products:
		new g(R.string.android_test_purchased, 2, "android.test.purchased"),
		new g(R.string.android_test_canceled, 2, "android.test.canceled"),
		new g(R.string.android_test_refunded, 2, "android.test.refunded"),
		new g(R.string.android_test_item_unavailable, 2, "android.test.item_unavailable")
	};

	/**
	 * Created and connected in onCreate and disconnected in onDestroy. queryPurchases returns
	 * early while it is null.
	 */
	public BillingClient billingClient;
	public ProductDetails purchaseStatus;

	public Handler handler;
	/**
	 * Its activity field holds the PurchaseDatabase helper and its videoId field holds the
	 * writable database. onDestroy casts the activity field back to PurchaseDatabase to close it.
	 */
	public YoutubeInitListener purchaseStore;

	public LinearLayout rootLayout;
	public TextView logText;
	public TextView lastPurchasedText;
	public TextView validText;
	public TextView userNameText;
	public ImageButton buyButton;
	public ImageButton restoreButton;
	public Button userRegisterButton;

	public Button payloadEditButton;
	public ImageButton subscriptionsEditButton;
	public Button mailButton;
	public androidx.appcompat.app.h_2 itemAdapter;
	/**
	 * Null means no user is registered. The buy button then opens the registration dialog, and the
	 * delete-account menu item is hidden.
	 */
	public String userName=null;
	public String password=null;
	public String deviceId=null;
	public final HashSet pendingSkus = new HashSet();
	/**
	 * This is a separate instance from the PurchaseUpdateListener registered with the
	 * BillingClient in onCreate. The mail button uses its activity field as the Context.
	 */
	public PurchaseUpdateListener billingHelper;
	public String language;
	/**
	 * Set to this in onCreate and passed as the Context to the AppPrefs calls.
	 */
	public BillingActivity5 activity;
	public String passwordRequestUser;
	public boolean subscriptionsChecked = false;
	public boolean restoreInProgress;
	public boolean purchaseInProgress;
	/**
	 * queryPurchases reads this flag only to log a warning and still sends the query while it is
	 * false.
	 */
	public boolean billingSetupFinished;
	public boolean connectionReady;
	/**
	 * Cleared before every purchase-state request in onCreate and checkExpiredSubscription.
	 * onComplete does its trial bookkeeping only while this is true.
	 */
	public boolean expiredAfterBuyFlag=false;
	public String mailAddress=null;

	 /**
	  * Only logs the acknowledgement result and changes no state.
	  */
	 @Override
	 public final void onAcknowledgePurchaseResponse(BillingResult result) {
		 Log.d("AppLog", "### === onAcknowledgePurchaseResponse");
		 int responseCode = result.getResponseCode();
		 Log.d("AppLog", "### responseCode=" + responseCode);
		 if (responseCode != 0) {
			 Log.d("AppLog", "### OK responseCode=" + responseCode);
		 }
	 }



	/**
	 * Handles the reply from RestoreActivity and acts only when ResultValue is "restore". The
	 * checks run in this order: user length, user characters, password length, password
	 * characters, and the first failure shows its own error dialog. For example, user "ab" fails
	 * at length 2 and the password is never examined. When every check passes, the values go into
	 * the fields and a confirmation dialog appears, whose Yes button runs
	 * PurchaseDialogClickListener with code 0.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String str=("onActivityResult(" + requestCode + "," + resultCode + "," + data);
		Log.d("AppLog",str);
		if (requestCode == ACTIVITY_ID && resultCode == RESULT_OK) {
			// A RESULT_OK reply is expected to carry extras named "ResultValue", "User" and
			// "Password".
			Bundle extras = data.getExtras();
			String result = extras.getString("ResultValue");
			Log.d("AppLog", "onActivityResult  result=" + result);
			if (result.equals("restore")) {
				String s = extras.getString("User");
				String pass = extras.getString("Password");
				Log.d("AppLog", "onActivityResult  User=" + s);
				Log.d("AppLog", "onActivityResult  Password=****");
				Log.d("AppLog", "---restore_confirm---");
				int len = s.length();
				if (len>= 4 && len <= 16) {
					if (isValidUserName(s)) {
						String c_uname = s;
						len = pass.length();
						if (len >= 4 && len <= 16) {
							// The password must pass the same character rule as the user name:
							// ASCII letters, digits, '_' and '-'.
							if (isValidUserName(pass)) {
								String c_pass = pass;
								// The fields are assigned before the dialog is shown, so they keep
								// the new values even if the user then answers No.
								userName = c_uname;
								password=c_pass;
								AlertDialog.Builder builder = new AlertDialog.Builder(
										this);
								String dialog_get_user_confirm;
								// language comes from the default locale in onCreate, and only
								// "ja" selects the Japanese text.
								if(language.equals("ja")){
									dialog_get_user_confirm = "ユーザ名 '"
																		+ userName+"' "
																		+ "で復元しますか？";
								}
								else{
									dialog_get_user_confirm =
																		"Do you restore_confirm as user-name '"
																		+ userName+"' ?";
								}
								builder.setTitle(R.string.dialog_confirm_title);
								builder.setIcon(R.drawable.icon);
								builder.setMessage(dialog_get_user_confirm);
								builder.setPositiveButton(R.string.dialog_yes,
										new PurchaseDialogClickListener(
												this, 0));
								builder.setNegativeButton(R.string.dialog_no,
										new DismissClickListener(0));
								builder.create();
								builder.show();

							} else {
								Log.d("AppLog", "pass 使えない文字");
								String s1 = getString(R.string.pass_error_title);
								String s2 = getString(R.string.pass_char_error_message);
								showErrorDialog(s1,s2);
							}
						} else {
							Log.d("AppLog", "pass length=" + len);
							String s1 = getString(R.string.pass_error_title);
							String s2 = getString(R.string.pass_length_error_message);
							showErrorDialog(s1,s2);
						}
					} else {
						Log.d("AppLog", "user 使えない文字");
						String s1 = getString(R.string.user_error_title);
						String s2 = getString(R.string.user_char_error_message);
						showErrorDialog(s1,s2);
					}
				} else {
					Log.d("AppLog", "user length=" + len);
					String s1 = getString(R.string.user_error_title);
					String s2 = getString(R.string.user_length_error_message);
					showErrorDialog(s1,s2);
				}
			}
		}
	}

	/**
	 * The dialog is shown only while the activity is neither destroyed nor finishing; otherwise it
	 * is dropped and only a warning is logged. Its OK button carries listener code 13.
	 */
	public final void showErrorDialog(String msg1,String msg2) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(msg1);
		builder.setMessage(msg2);
		builder.setIcon(R.drawable.icon);
    	builder.setPositiveButton("OK",new PurchaseDialogClickListener(this,13));
		builder.create();
		if (isDestroyed()) {
    		Log.w("AppLog", "*** isDestroyed ");
    	}
		else if (isFinishing()) {
        	Log.w("AppLog", "*** isFinishing ");
        }
		else {
		    builder.show();
		}
	}

	/**
	 * Static, so callers outside the activity can show it. It checks only isFinishing before
	 * showing, and OK runs listener code 3.
	 */
	public static void showUserRegisterOKDialog(BillingActivity5 activity, String title, String message) {
		Log.d("AppLog", "---showUserRegisterOKDialog");
		if (activity.isFinishing()) {
			Log.d("AppLog", "*** isFinishing ");
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setIcon(R.drawable.icon);
		builder.setPositiveButton("OK", new PurchaseDialogClickListener(activity, 3));
		builder.create();
		builder.show();
	}

	/**
	 * Returns false at the first character outside ASCII letters, digits, '_' and '-'. For
	 * example, "ab_1" passes, while "a b" fails at the space. An empty string returns true because
	 * the loop never runs, so callers enforce the 4 to 16 length range themselves.
	 */
	public static boolean isValidUserName(String cname) {
		int length = cname.length();
		for (int j = 0; j < length; j++) {
			char c = cname.charAt(j);
			// The empty body means an allowed character simply continues the loop.
			if ((c == '_') || (c == '-') || (c >= '0') && (c <= '9')
					|| (c >= 'A') && (c <= 'Z') || (c >= 'a') && (c <= 'z')) {
			}
			else {
				return false;
			}
		}
		return true;
	}

	@Override
    public final void onClick(View v) {
		Context context;
        if (v == buyButton) {
			Log.d("AppLog", "click mBuyButton");
			if(userName==null)
			{
				showUserRegisterDialog() ;
			}
			else {
				showTermsOfUseDialog() ;
			}
        } else if (v == restoreButton) {
        	Intent intent = new Intent(this, RestoreActivity.class);
			startActivityForResult(intent, ACTIVITY_ID);
        } else if (v == subscriptionsEditButton) {
			Log.d("AppLog", "click mEditSubscriptionsButton");
        	editSubscriptions();
        }else if (v == userRegisterButton) {
			// setupWidgets makes this button invisible, so this branch runs only if the button is
			// shown again.
			new UserRegistrationTask(this,"testuser","PASSWORD_PLACEHOLDER",false).execute();
		}
		else if (v == payloadEditButton) {

		}
		 else if (v == mailButton) {
			// Sends the stored log file by an ACTION_SENDTO mail intent. It then reads a second
			// log file from a path built by hand, logs its contents and shows them in a toast. A
			// read failure leaves str null, which is only logged.
			context = billingHelper.activity;
			String s = AppPrefs.readFileOrNull(context, FILE_NAME);
			Intent intent = new Intent();
	        intent.setAction(Intent.ACTION_SENDTO);
	        intent.setData(Uri.parse("mailto:developer@mail.example"));
	        intent.putExtra(Intent.EXTRA_SUBJECT, "Shogi Live Android log");
	        intent.putExtra(Intent.EXTRA_TEXT, s);
	        context.startActivity(intent);
	        // AppPrefs.sharedText is a static field, and this branch overwrites it with the
	        // absolute path under the system data directory for this package.
	        AppPrefs.sharedText=Environment.getDataDirectory().getAbsolutePath()
                    + "/data/com.obtevo.shogilive.sub2/files/log2.txt";
            Log.d("AppLog", "FILE_NAME=" + AppPrefs.sharedText);
            String str = null;
            try {
                str = AppPrefs.readFileAsString(AppPrefs.sharedText);
            } catch (FileNotFoundException e) {
                Log.d("AppLog", "* loadFullPathFile " + e);
            } catch (Exception e) {
                Log.d("AppLog", "*loadFile " + e);
            }
            if (str == null) {
                Log.d("AppLog", "*** display str=null\n");
            } else
            {
                Log.d("AppLog", "log =====>");
                Log.d("AppLog", str);
                Log.d("AppLog", "<===== log end");
                Toast.makeText(BillingActivity5.this, str, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            Log.e("AppLog", "*** actionBar == null");
        }
		Locale locale = Locale.getDefault();
        language = locale.getLanguage();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Both layouts must contain every view id that setupWidgets and setWaitVisible look up,
        // because those lookups are not guarded.
        if(language.equals("ja")){
	          rootLayout = (LinearLayout) inflater.inflate(
	            		R.layout.billing_page_v3, null, false);
            setContentView(rootLayout);
	        }
        else {
	           rootLayout = (LinearLayout) inflater.inflate(
	            		R.layout.billing_page_v3_e, null, false);
	            setContentView(rootLayout);
        }

		Log.w("AppLog", "=== BillingActivity5 onCreate ===");
       activity=this;
	   // billingHelper is a separate PurchaseUpdateListener instance. The listener given to the
	   // BillingClient builder is created a few lines below.
	   billingHelper = new PurchaseUpdateListener(this);
	   setTitle(getString(R.string.purchase_title));
		Log.d("AppLog", "watched="+FreeTrial.loadWatched(this));
        Log.d("AppLog", "## GetSubStart.get_data_n=" + SubscriptionDates.recordCount);
       PurchaseUpdateListener listener=new PurchaseUpdateListener(this);
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.setListener(listener);
        // The billing library requires pending purchases to be enabled before build(). Only
        // one-time products are enabled here.
        builder.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build());
        billingClient = builder.build();
        // The connection is asynchronous and its result goes to CallbackAdapter with code 25. A
        // queryPurchases call from onResume can therefore run before setup has finished.
        billingClient.startConnection(new CallbackAdapter(this, 25));

		handler = new Handler();

		purchaseStore = new YoutubeInitListener(0);  //store list of purchased items
		// Opens "purchase.db" at schema version 1 and keeps both the helper and the writable
		// database in purchaseStore.
		PurchaseDatabase pdb = new PurchaseDatabase(this, "purchase.db", null, 1);
		purchaseStore.activity = pdb;
		purchaseStore.videoId = pdb.getWritableDatabase();
		// Each value is null until a user has been registered.
		userName = AppPrefs.getStringPref(this, "user_name");
		password = AppPrefs.getStringPref(this, "password");
		Log.d("AppLog", "userName=" + userName);
		deviceId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		Log.d("AppLog", "deviceId=" + deviceId);
		Log.d("AppLog", "## MODEL="+Build.MODEL);

        // Must run before showUserName, setWaitVisible and the buyButton lines, because it assigns
        // buyButton and the text views. It already sets the buy button from the same preference,
        // so the following lines reach the same result.
        setupWidgets();
        boolean right=AppPrefs.hasOrderedSubscription(activity);
	   	Log.d("AppLog", "## right="+right);
        if (right) {
			Log.d("AppLog", "# onCreate 購入ボタンを無効");
			buyButton.setEnabled(false);
		}
        else {
		    buyButton.setEnabled(true);
        }
		showUserName();
	   	setWaitVisible(false);

	   	//=== Bug report ===
		CrashReporter.install(this);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The bug report is shown unless the checkbox preference is false, and a missing
		// preference counts as true.
		if (preferences.getBoolean(getString(R.string.pref_bug_report_checkbox), true))	{
			CrashReporter.showBugReport(this);
		}
		// Asks for the purchase state only when credentials are stored, no subscription is active
		// and a purchase token is stored. The stored SubscriptionID is used, with the old monthly
		// id as the fallback.
		if(userName!=null&&password!=null&&!right) {
            String right2Id = AppPrefs.getStringPref(activity,"SubscriptionID");
            if (right2Id == null) {
				right2Id = SUBSCRIPTION_MONTHLY_SKU;
			}
	   		String token = AppPrefs.getStringPref(activity, "purchaseToken");
			if (token != null) {
				expiredAfterBuyFlag = false;
				AppPrefs.checkPurchaseState(this, this, right2Id);
			}
		}

	   	// From API 35 the window is laid out edge to edge, so an insets listener is attached to
	   	// the decor view. SubscriptionRestoreListener is also the callback that queryPurchases
	   	// uses.
	   	if(Build.VERSION.SDK_INT>=35) {
			ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(),
					new SubscriptionRestoreListener(this));
		}
    }


    /**
     * GONE hides the wait view without reserving its layout space.
     */
    public final void setWaitVisible(boolean set) {
        int res = set ? View.VISIBLE : View.GONE;
        findViewById(R.id.bill_wait).setVisibility(res);
    }

    @Override
    public final Dialog onCreateDialog(int id) {
        Dialog dialog;
        Log.d("AppLog", "##  createDialog ");
        if(isFinishing ()){
        	Log.d("AppLog", "*** isFinishing ");
        	return null;
        }
        switch (id) {
		case DIALOG_CANNOT_CONNECT_ID:
			dialog = createMessageDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
			break;
		case DIALOG_BILLING_NOT_SUPPORTED_ID:
			dialog = createMessageDialog(R.string.billing_not_supported_title,
					R.string.billing_not_supported_message);
			break;
		case DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID:
			Log.d("AppLog", "***  DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID ");
			dialog = createMessageDialog(R.string.subscriptions_not_supported_title,
					R.string.subscriptions_not_supported_message);
			break;
		case DIALOG_BILLING_USER_CANCELED_ID:
			dialog = createMessageDialog(R.string.billing_user_canceled_title,
					R.string.billing_user_canceled_message);
			break;
		case DIALOG_BILLING_PURCHASE_FAILED_ID:
			dialog = createMessageDialog(R.string.billing_purchase_failed_title,
					R.string.billing_purchase_failed_message);
			break;
		case DIALOG_BILLING_PURCHASE_COMPLETE_ID:
			dialog = createMessageDialog(R.string.billing_purchase_complete_title,
					R.string.billing_purchase_complete_message);
			break;
		case DIALOG_BILLING_PURCHASE_REFUNDED_ID:
			dialog = createMessageDialog(R.string.billing_purchase_refunded_title,
					R.string.billing_purchase_refunded_message);
			break;
		case DIALOG_BILLING_RESTORE_FAILED_ID:
			dialog = createMessageDialog(R.string.billing_restore_failed_title,
					R.string.billing_restore_failed_message);
			break;
		case DIALOG_BILLING_UNKNOWN_ID:
			dialog = createMessageDialog(R.string.billing_unknown_title,
					R.string.billing_unknown_message);
			break;
		case DIALOG_BILLING_RESTORE_COMPLETE_ID:
			dialog = createMessageDialog(R.string.billing_restore_complete_title,
					R.string.billing_restore_complete_message);
			break;
		default:
			dialog = null;
			break;
		}
        return dialog;
    }

    /**
     * Replaces %lang% and %region% in the help URL with the lowercase locale language and country,
     * so a ja_JP locale gives "ja" and "jp". The three non-error titles get the app icon and an OK
     * button only. Every other title gets a warning icon and a learn-more button that receives the
     * help Uri through DialogClickListener. setCancelable(false) means the back key does not close
     * the dialog.
     */
    public final AlertDialog createMessageDialog(int title_id, int message_id) {
		Log.d("AppLog", "##  createDialog ");
		String url = getString(R.string.help_url);
		if (url.contains("%lang%") || url.contains("%region%")) {
			Locale locale = Locale.getDefault();
			url = url.replace("%lang%", locale.getLanguage().toLowerCase())
					.replace("%region%", locale.getCountry().toLowerCase());
		}
		final Uri helpUri = Uri.parse(url);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (title_id == R.string.billing_user_canceled_title ||
				title_id == R.string.billing_purchase_complete_title ||
				title_id == R.string.billing_restore_complete_title) {
			// This is not an error situation.  User does not need to study help topics.
			builder.setTitle(title_id)
					.setIcon(R.drawable.icon)
					.setMessage(message_id)
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok, null);
		} else {
			// Provide a link to help topics that might help the user resolve this problem
			builder.setTitle(title_id)
					.setIcon(android.R.drawable.stat_sys_warning)
					.setMessage(message_id)
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok, null)
					.setNegativeButton(R.string.learn_more,
							new DialogClickListener(this, helpUri, 0));
		}
		return builder.create();
	}



    @Override
    public final void onDestroy() {
        super.onDestroy();
		Log.d("AppLog", "=== Bill5 onDestroy ===");
        ((PurchaseDatabase) purchaseStore.activity).close();
		billingClient.endConnection();
    }


    @Override
    public final void onItemSelected(AdapterView parent, View v, int position, long id) {
        g item = subscriptionProducts[position];
        String name = getString(item.b);
        String sku = item.a;
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {

    }

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		Log.d("AppLog", "onCreateOptionsMenu");
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.bill_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_del_account) {
            Log.e("AppLog", "### del_account ");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String message;
            if (language.equals("ja")) {
                if (AppPrefs.hasOrderedSubscription(activity)) {
                    message = "ユーザ名 '" + userName
                            + "' を削除しますか？\nユーザ名を削除すると、観戦等ができなくなります。";
                } else {
                    message = "ユーザ名 '" + userName + "' を削除しますか？";
                }
            } else {
                if (AppPrefs.hasOrderedSubscription(activity)) {
                    message = "Do you delete user-name '" + userName +
                            "' ?\nIf you delete user-name, you can not watch games.";
                } else {
                    message = "Do you delete user-name '" + userName + "' ?";
                }
            }
            builder.setTitle(R.string.dialog_del_account_title);
            builder.setIcon(R.drawable.icon);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.dialog_yes,
                    new PurchaseDialogClickListener(this, 10));
            builder.setNegativeButton(R.string.dialog_no, new DismissClickListener(7));
            builder.create();
            builder.show();
        }
        else if (item.getItemId()==R.id.menu_trouble) {
			String s="困ったときは";
			// Logs a content-selection event with this label before opening TroubleActivity.
			AppPrefs.logFirebaseSelectContent(this,s);
			Intent intent = new Intent(this, TroubleActivity.class);
			startActivity(intent);
		}
		else {
			switch (item.getItemId()) {
				case R.id.menu_help:
				case 1:
					Intent intent = new Intent(this, HelpView.class);
					startActivity(intent);
					break;
				case R.id.menu_send:
				case 0:
					showPasswordDialog();
					break;
				case 2:
                case R.id.menu_cancel:
					editSubscriptions();
					break;
				case android.R.id.home:
					finish();
			}
		}
        return true;
	}


	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.menu_del_account);
		if(userName!=null) {
			item.setVisible(true);
		}
		else {
			item.setVisible(false);
		}
	    return true;
	}

	@Override
	public final void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			logText.setText(Html.fromHtml(savedInstanceState.getString(LOG_TEXT_KEY)));
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		Log.d("AppLog", "=== Bill5 onResume ===");
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		// Records this screen as the start page. apply writes to disk asynchronously.
		editor.putString("start_page", "purchase");
		editor.apply();
		queryPurchases();
		// Purchases are queried first. The BillingTask is posted 3 seconds later on a new
		// main-thread Handler.
		new Handler().postDelayed(new BillingTask(this, 0), 3000L);
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Html.toHtml accepts only Spanned, so plain text is wrapped first.
		outState.putString(LOG_TEXT_KEY, Html.toHtml(new SpannableString(logText.getText())));
	}

	@Override
	public final void onStart() {
		super.onStart();
		new Thread(new BillingTask(this, 1)).start();
	}


    /**
     * With an active subscription, opens the store's management page for one product. It uses the
     * newer monthly id when the stored SubscriptionID equals it, and otherwise the old monthly id,
     * including for any other stored id. Without an active subscription, it opens the general
     * subscriptions page instead.
     */
    public final void editSubscriptions() {
	   Log.d("AppLog","editSubscriptions");
		   if(AppPrefs.hasOrderedSubscription(activity)) {
		    String packageName = getPackageName();
		       String last_purchaseId = AppPrefs.getStringPref(this, "SubscriptionID");
		       Log.d("AppLog","## getLastPurchaseID="+last_purchaseId);
		       if(last_purchaseId!=null&&last_purchaseId.equals("monthly_subscription3")){
		    	   Log.d("AppLog","## 新購読購入中");
		    	   Intent intent1 = new Intent(Intent.ACTION_VIEW,
					       Uri.parse("https://play.google.com/store/account/subscriptions?sku="
							   + SUBSCRIPTION_MONTHLY_SKU_3+ "&package=" + packageName));
			       startActivity(intent1);
		       }
		       else {
			       Log.d("AppLog", "## 旧購読購入中");
			       Intent intent1 =
					       new Intent(Intent.ACTION_VIEW,
							       Uri.parse("https://play.google.com/store/account/subscriptions?sku="
									       + SUBSCRIPTION_MONTHLY_SKU + "&package=" + packageName));
			       startActivity(intent1);
		       }
	   	}
		   else {
	           Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse("https://play.google.com/store/account/subscriptions"));
	           startActivity(intent);
		   }
	}

	@Override
	public final void onComplete() {
		Log.d("AppLog", "### BillingActivity5 onGetSubscriptionComplete ###");
        String purchaseId = AppPrefs.getStringPref(activity, "SubscriptionID");
        if (AppPrefs.hasOrderedSubscription(activity)) {
			Log.d("AppLog", "## 利用権は有効 onGetSubscriptionComplete 購入ボタンを無効");
			buyButton.setEnabled(false);
			String purchaseId2 = AppPrefs.getStringPref(activity, "SubscriptionID2");
			if(purchaseId2!=null&&purchaseId2.equals(purchaseId)) { //第２の購読の期限を取得
				String purchaseToken2 = AppPrefs.getStringPref(activity,"purchaseToken2");
				AppPrefs.putStringPref(activity, "purchaseToken", purchaseToken2);
				long init2 = AppPrefs.getLongPref(activity,"SubscriptionInitiationTime2", 0);
				AppPrefs.putLongPref(activity, "SubscriptionInitiationTime",init2);
			}
        }
        else {
            buyButton.setEnabled(true);
            if(purchaseId!=null&&purchaseId.equals(SUBSCRIPTION_MONTHLY_SKU_3)) {
            	String purchaseId2 = AppPrefs.getStringPref(activity, "SubscriptionID2");
            	if(purchaseId2!=null&&purchaseId2.equals(SUBSCRIPTION_MONTHLY_SKU)) {
            		Log.d("AppLog","####  第２の購入で期限取得 ");
					AppPrefs.saveSubscriptionId(activity, purchaseId2);
            		String purchaseToken2 = AppPrefs.getStringPref(activity, "purchaseToken2");
					AppPrefs.putStringPref(activity, "purchaseToken", purchaseToken2);
					// This issues a second purchase-state request and clears expiredAfterBuyFlag
					// before setupWidgets and the trial check below run.
					checkExpiredSubscription();
            	}
            }
        }
        // Runs after the preference updates, so the buttons and images reflect them. It also
        // reassigns the click listeners and rebuilds the spinner adapter.
        setupWidgets();
		Log.d("AppLog", "##  getExpiredAfterBuyFlg="+expiredAfterBuyFlag);
		if(expiredAfterBuyFlag){
			Log.d("AppLog", "##  購入後 ");
			long expiredLong=AppPrefs.getSubscriptionExpireLong(activity);
			if(expiredLong>0) {
				// A missing initiation time defaults to 0, which makes diff the whole expiry
				// timestamp, far beyond 15 days, so no trial is recorded.
				long init = AppPrefs.getLongPref(activity,"SubscriptionInitiationTime", 0);
				long diff = expiredLong - init;
				// The long divisions truncate to whole hours before the float division by 24. For
				// example, 360 hours gives 15.0 days and counts as a trial, while 361 hours gives
				// about 15.04 and does not.
				float days = diff / 1000 / 60 / 60 / 24f;
				Log.d("AppLog", "  期限 =" + days + "日");
				if(days<=15){
					AppPrefs.loadKansenState(this);
					// didTrial is loaded from storage first, so a trial is registered at most
					// once. A repeat detection returns here without saving anything.
					if(AppPrefs.didTrial){
						Log.d("AppLog", "*** 無料購入した ２重に検出");
						return;
					}
					AppPrefs.didTrial=true;
					// Starting a trial resets the watched count to 0, saves the state and reports
					// a purchase event.
					AppPrefs.kansenWatchedCount=0;
					AppPrefs.saveKansenState(this);
					AppPrefs.registerPurchaseEvent(this);
				}
			}
		}
	}

	// Restore: queries the owned subscriptions
	public final void queryPurchases() {
        // The query runs even when setup has not finished, which is only logged. "subs" is the
        // library's subscription product type, and the results go to SubscriptionRestoreListener.
        Log.d("AppLog", "=== pbl3_restore ===");
		if (billingClient == null) {
			Log.e("AppLog", "*** billingClient=null");
			return;
		}
        if (!billingSetupFinished) {
			Log.e("AppLog", "*** billingSetupFinished=false");
		}
        BillingClient billingClient1 = billingClient;
		SubscriptionRestoreListener subscriptionRestoreListener=new SubscriptionRestoreListener(this);
	    String str1;
	    str1 = "subs";
	    billingClient1.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(str1).build(), subscriptionRestoreListener);
	}

    /**
     * Does nothing without stored credentials and a stored purchase token, or while a subscription
     * is already active. Otherwise it clears expiredAfterBuyFlag and requests the state for the
     * stored id, falling back to the old monthly id.
     */
    public final void checkExpiredSubscription() {
		Log.d("AppLog", "   --- getExpired ---");
		if(userName==null||password==null){
			Log.d("AppLog", "*** userName or PassWord = null");
			return;
		}
		String token=AppPrefs.getStringPref(activity,"purchaseToken");
		if(token==null){
			Log.d("AppLog", "*** token = null");
		}
		else{
			final boolean right=AppPrefs.hasOrderedSubscription(activity);
			if(!right) {
				String sku = AppPrefs.getStringPref(activity,"SubscriptionID");
				if(sku==null){
					sku = SUBSCRIPTION_MONTHLY_SKU;
				}
				expiredAfterBuyFlag=false;
				AppPrefs.fetchPurchaseState(this, this, sku);
			}
			else {
				Log.d("AppLog", "利用権が有効");
				return;
			}
		}
   	}


	/**
	 * Pre-fills the user name and password, and a null value shows as an empty field. The mail
	 * checkbox starts checked. Yes passes the inflated view to RegisterDialogListener in mode 0 so
	 * it can read the fields, and No uses DismissClickListener code 3.
	 */
	public final void showUserRegisterDialog() {
		Log.d("AppLog", "userRegisterDialog ---");
		Context context = this;
		LayoutInflater inflater = LayoutInflater.from(context);
		View datePickerView = inflater.inflate(
                R.layout.dialog_user_register, null);
		EditText editText = (EditText) datePickerView
				.findViewById(R.id.edit_user_name);
		editText.setText(userName);
		editText = (EditText) datePickerView
				.findViewById(R.id.edit_password);
		editText.setText(password);
		final CheckBox mail=(CheckBox) datePickerView
				.findViewById(R.id.checkBoxMail);
		mail.setChecked(true);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.dialog_user_register_title);
		builder.setMessage(getString(R.string.dialog_user_register_message));
    	builder.setView(datePickerView);
		builder.setIcon(R.drawable.icon);
		builder.setPositiveButton(R.string.dialog_yes, new RegisterDialogListener(
                this, datePickerView,0));
		builder.setNegativeButton(R.string.dialog_no, new DismissClickListener(3));
		builder.create();
		builder.show();
	}



	/**
	 * Pre-fills the mail address and user name. Yes runs RegisterDialogListener in mode 1 with the
	 * inflated view, and No uses DismissClickListener code 5.
	 */
	public final void showPasswordDialog() {
		Log.d("AppLog", "--- passwordDialog ---");
		Context context = this;
		LayoutInflater inflater = LayoutInflater.from(context);
		View datePickerView = inflater.inflate(
				R.layout.dialog_password, null);
		EditText editText = (EditText) datePickerView.findViewById(R.id.edit_address);
		editText.setText(mailAddress);
		editText = (EditText) datePickerView.findViewById(R.id.edit_user_name);
		editText.setText(userName);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.dialog_password_title);
		builder.setMessage(getString(R.string.dialog_password_message1));
		builder.setView(datePickerView);
		builder.setIcon(R.drawable.icon);
		builder.setPositiveButton(R.string.dialog_yes, new RegisterDialogListener(this, datePickerView,1));
		builder.setNegativeButton(R.string.dialog_no, new DismissClickListener(5));
		builder.create();
		builder.show();
	}

    /**
     * Fills the last-purchase text and the validity text from preferences. Without a
     * SubscriptionDate or with an expiry of 0, the validity text is cleared and set red. A future
     * expiry shows green, marked free when the period is 15 days or less. A past expiry shows
     * green while the subscription preference is still active, and red as expired otherwise.
     */
    public final void showLastPurchased(){
		Log.d("AppLog","-show_last_purchased -");
		if(activity==null){
			Log.d("AppLog","** context == null ");
		}
        String last_purchased=AppPrefs.getStringPref(activity, "SubscriptionDate");
		Log.d("AppLog","last_purchased="+last_purchased);
		// lastPurchasedText and validText must already be assigned, which setupWidgets does just
		// before calling this method.
		if(last_purchased==null){
			lastPurchasedText.setText("");
		}
		else {
			lastPurchasedText.setText(getString(R.string.last_purchased) + last_purchased);
		}

		Log.d("AppLog","---get_valid_day---");
		String subscriptionDate=AppPrefs.getStringPref(activity, "SubscriptionDate");
		String valid_day=null;
		if(subscriptionDate!=null){
			long expireLong=AppPrefs.getSubscriptionExpireLong(activity);
			if(expireLong!=0){
				valid_day=AppPrefs.formatDateTime(expireLong);
			}
		}
		Log.d("AppLog","valid_day="+valid_day);
		if(valid_day==null){
			validText.setText("");
			validText.setTextColor(Color.rgb(255, 0, 0));
			return;
		}
		else {
			Date date=new Date();
        	long expire=AppPrefs.getSubscriptionExpireLong(activity);
        	boolean firstMonthFree=false;
            // An expiry of 0 or less skips the trial check, so firstMonthFree stays false.
            if (expire > 0) {
				long init = AppPrefs.getLongPref(activity,
				        "SubscriptionInitiationTime", 0);
				long diff = expire - init;
				// Same truncating computation and 15-day trial rule as in onComplete.
				float days = diff / 1000 / 60 / 60 / 24f;
				Log.d("AppLog", "##  期限 =" + days + "日");
				if (days <= 15) {
					firstMonthFree = true;
				}
			}
			// True only while the current time is strictly before the expiry. Otherwise control
			// falls through to the checks below.
			if(date.before(new Date(expire))){
   				String obsolete_day=AppPrefs.formatDateTime(expire);
				if(language.equals("ja")){
					if(firstMonthFree){
				        validText.setText(obsolete_day + " まで２週間無料");
					}
					else{
				        validText.setText(obsolete_day + " まで有効");
					}
				}
				else{
					if(firstMonthFree){
						validText.setText("Valid until "+obsolete_day+" (Free)");
					}
					else{
					    validText.setText("Valid until "+obsolete_day);
					}
				}
		           validText.setTextColor(Color.rgb(00, 128, 00));
		           return;
			}
		}
		// Reached only when the expiry is not in the future. The active-subscription preference
		// alone decides between the green and red wording.
		if (AppPrefs.hasOrderedSubscription(activity)) {
			if(language.equals("ja")){
				validText.setText(valid_day+" まで有効");
			}
			else{
				validText.setText("Valid until "+valid_day);
			}
	        validText.setTextColor(Color.rgb(00, 128, 00));
		}
		else {  //obsolete dayが本日以前
			if(language.equals("ja")){
			   validText.setText(valid_day+"に期限切れ");
			}
			else{
				validText.setText("Expired on "+valid_day);
			}
		   	validText.setTextColor(Color.rgb(231, 00, 00));
		}
	}

	/**
	 * Shows the terms and privacy-policy links in an auto-linked TextView. Agree runs
	 * PurchaseDialogClickListener code 9, which continues the purchase, and Not Agree runs
	 * DismissClickListener code 6. Nothing is shown while the activity is destroyed or finishing.
	 */
	public final void showTermsOfUseDialog() {
		Log.d("AppLog", "### purchaseStart 購入開始 ======");
		Log.d("AppLog", "### TermsOfUseDialog 利用規約 ======");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String message;
		if(language.equals("ja")){
		    message = "本サービスのご利用には、利用規約およびプライバシーポリシーへの同意が必要です。";
		}
		else{
			message = "To use this service, you must agree to the Terms of Use and Privacy Policy.";
		}
		builder.setIcon(R.drawable.icon);
		builder.setMessage(message);
		String leftMessage;
		if(language.equals("ja")){
			leftMessage = " 利用規約\n https://www.app-publisher.example/mobile/terms.html"
					+"\n\n プライバシーポリシー\n https://pc.app-publisher.example/about/policy.html\n";
		}
		else {
			leftMessage = "Terms of Use\n https://www.app-publisher.example/mobile/terms.html"
					+ "\n\nPrivacy Policy\n https://pc.app-publisher.example/about/policy.html\n";
		}
		TextView txv_l = new TextView(this);
        txv_l.setAutoLinkMask(Linkify.WEB_URLS);
		txv_l.setText(leftMessage);
		txv_l.setPadding(10, 20, 10, 20);
		builder.setView(txv_l);
		if(language.equals("ja")){
			builder.setPositiveButton("同意する", new  PurchaseDialogClickListener(this,9));
		}
		else {
			builder.setPositiveButton("Agree", new  PurchaseDialogClickListener(this,9));
		}
		if(language.equals("ja")){
			builder.setNegativeButton("同意しない", new DismissClickListener(6));
		}
		else {
			builder.setNegativeButton("Not Agree", new DismissClickListener(6));
		}
		builder.create();
		if (isDestroyed()) {
    		Log.w("AppLog", "*** isDestroyed ");
    		return;
    	}
		if (isFinishing()) {
        	Log.w("AppLog", "*** isFinishing ");
        	return;
        }
		builder.show();
	}

    /**
     * Sets up the widgets according to the subscription state.
     */
    public final void setupWidgets() {
        // Called from onCreate and again from onComplete. Each call looks the views up again,
        // reattaches the listeners, rebuilds the spinner and sizes the images from the screen
        // width.
        Log.d("AppLog", "=== setupWidgets ===");
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		// These are pixel sizes, and only the width is used below to choose margins and heights.
		int width= disp.getWidth();
		int height= disp.getHeight();
		Log.d("AppLog", "width="+width);
		Log.d("AppLog", "height="+height);
        DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

        // right decides the buy button, the manage button and which images appear. onCreate and
        // onComplete set the buy button from the same preference.
        boolean right=AppPrefs.hasOrderedSubscription(activity);
	   	Log.d("AppLog", "## right="+right);

        // isTrial becomes true only with no active subscription, a stored id other than the newer
        // monthly one, and no recorded start date (0 or less). It selects the trial button and
        // hides the second image.
        boolean isTrial=false;
        if(!right){
            String last_purchaseId = AppPrefs.getStringPref(this, "SubscriptionID");
            Log.d("AppLog","## getLastPurchaseID="+last_purchaseId);
            if(last_purchaseId!=null&&last_purchaseId.equals("monthly_subscription3")){
                Log.d("AppLog","## 新購読購入歴あり");
                isTrial=false;
            }
            else {
				SubscriptionDates.loadRecords(activity);
				long startMillisec = SubscriptionDates.computeStartDateMillis();
				if (startMillisec <= 0) { //まだ購読歴がないので無料
					Log.d("AppLog", "## 無料試用可能");
					isTrial = true;
				}
				else {
					String str=AppPrefs.formatDateTime(startMillisec);
					Log.d("AppLog", "## 新購読購入歴あり："+str);
				}
			}
        }

		// These views must be assigned before showLastPurchased, which writes lastPurchasedText
		// and validText.
		logText = (TextView) findViewById(R.id.log);
		lastPurchasedText = (TextView) findViewById(R.id.last_purchased);
		validText = (TextView) findViewById(R.id.valid);
		userNameText = (TextView) findViewById(R.id.user_name);
		showLastPurchased();

        buyButton = (ImageButton) findViewById(R.id.buy_button);
        buyButton.setOnClickListener(this);
        restoreButton = findViewById(R.id.restore_button);
        restoreButton.setOnClickListener(this);
		userRegisterButton = (Button) findViewById(R.id.user_register_button);
		userRegisterButton.setOnClickListener(this);
		payloadEditButton = (Button) findViewById(R.id.payload_edit_button);
		payloadEditButton.setEnabled(false);
		payloadEditButton.setOnClickListener(this);
        subscriptionsEditButton = findViewById(R.id.subscriptions_edit_button);
        subscriptionsEditButton.setOnClickListener(this);
        mailButton = (Button) findViewById(R.id.button_mail);
        mailButton.setOnClickListener(this);
		Spinner spinner = (Spinner) findViewById(R.id.item_choices);
		// One label per product, taken from getString of each element's b field and added in array
		// order.
		itemAdapter = new androidx.appcompat.app.h_2(this,
				android.R.layout.simple_spinner_item);
		itemAdapter.c = new HashSet();
		itemAdapter.b = subscriptionProducts;
		for (int i = 0; i < subscriptionProducts.length; i++) {
			itemAdapter.add(getString(subscriptionProducts[i].b));
		}
		itemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(itemAdapter);
		spinner.setOnItemSelectedListener(this);
		payloadEditButton.setVisibility(View.INVISIBLE);

		// Debug line showing the recorded start date and the date 184 days before it, or empty
		// when no start date exists. 184L keeps the arithmetic in long, because 184 days is
		// 15,897,600,000 ms, beyond the int range.
		TextView tv=(TextView)  findViewById(R.id.debug);
		SubscriptionDates.loadRecords(activity);
		long startMillisec=SubscriptionDates.computeStartDateMillis();
		String str;
		if(startMillisec==0){
			if(language.equals("ja")){
				str="なし";
			}
			else{
				str="No";
			}
		}
		else{
		    str=AppPrefs.formatDateTime(startMillisec);
		}
		long startMillisec2=startMillisec-184L*24*3600*1000; //184日間
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        String str2 = sdf.format(startMillisec2);
		if(startMillisec==0){
			str2="";
		}
		if(startMillisec==0){
			tv.setText("");
		}
		else if(language.equals("ja")){
			tv.setText("新購読開始="+str+" 棋譜開始="+str2);
		}
		else{
			tv.setText("Sub start="+str+" Kifu="+str2);
		}
		// Invisible views take no clicks, so the mail and register branches of onClick cannot be
		// tapped while these stay hidden.
		logText.setVisibility(View.INVISIBLE);
		mailButton.setVisibility(View.INVISIBLE);
		userRegisterButton.setVisibility(View.INVISIBLE);
        spinner.setVisibility(View.INVISIBLE);
		TextView txv = findViewById(R.id.recent_transactions_title);
		txv.setVisibility(View.INVISIBLE);
    	// A subscriber sees the manage button and a disabled buy button, and a non-subscriber the
    	// reverse.
    	if(right){//Subscribed
			subscriptionsEditButton .setVisibility(View.VISIBLE);
            Log.d("AppLog", "## setupWidgets 購入ボタンを無効");
            buyButton.setEnabled(false);
    	}
    	else {
			subscriptionsEditButton.setVisibility(View.GONE);
            buyButton.setEnabled(true);
    	}

        Context context = getApplicationContext();
        Resources res = context.getResources();
        ImageView imageView;
        Bitmap bmp_buy;
        int top_margin;
        if(language.equals("ja")) {
            bmp_buy = BitmapFactory.decodeResource(res, R.drawable.buy_image1);
        }
        else{
            bmp_buy = BitmapFactory.decodeResource(res, R.drawable.e_buy_image1);
        }
        imageView = (ImageView) findViewById(R.id.imageView1);
		int side;
		// Side and top margins depend on the width: 480 px or less gives 18 and 6, exactly 1152 px
		// at 240 dpi gives 200 and 50, under 1500 px gives 35 and 20, and anything wider gives 210
		// and 50.
		if(width<=480) {
			side=18;
			top_margin=6;
		}
		else if(width==1152&&metrics.densityDpi==240){ //Galaxy Tab
			Log.d("AppLog", "# Galaxy Tab");
			side=200;
			top_margin=50;
		}
		else if (width < 1500) {
			side = 35;
			top_margin=20;
		}
		else {
			side=210;
			top_margin=50;
		}
		// Heights follow the artwork's 410-unit width. At a width of 1080, side is 35, width2 is
		// 1010 and scale is about 2.463, so the first image is (int)(221*1010/410) = 544 px high.
		final int width2 = width - side * 2;
		double percent= (double) width2;
        double image_w=410;
        double scale=percent/image_w;
		int image_h= (int)(221*percent/image_w);
        LinearLayout.LayoutParams Params
                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                image_h);
        Params.setMargins(side,top_margin,side,0);
        imageView.setLayoutParams(Params);
        imageView.setImageBitmap(bmp_buy);
        imageView.setScaleType(ImageView.ScaleType.FIT_START);

		if(language.equals("ja")) {
			bmp_buy = BitmapFactory.decodeResource(res, R.drawable.buy_image3);
		}
		else{
			bmp_buy = BitmapFactory.decodeResource(res, R.drawable.e_buy_image4);
		}
		imageView = (ImageView) findViewById(R.id.imageView2);
		// Integer arithmetic keeps the 92:221 ratio, so 544 gives 226.
		image_h= (int)(92*image_h/221);
		Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				image_h);
		Params.setMargins(side,5,side,0);
		imageView.setLayoutParams(Params);
		imageView.setImageBitmap(bmp_buy);
		imageView.setScaleType(ImageView.ScaleType.FIT_START);
		// The second image appears only when the user neither subscribes nor qualifies for the
		// trial.
		if(right) {
            imageView.setVisibility(View.GONE);
        }
		else {
			if(isTrial){
				imageView.setVisibility(View.GONE);
			}
			else {
				imageView.setVisibility(View.VISIBLE);
			}
		}
        // At scale 2.463 the buy button is 214 px high for a subscriber and 270 px otherwise.
        if(right){
            image_h= (int)(87*scale);
		}
        else {
            image_h= (int)(110*scale);
        }
		// Only Japanese gets the trial drawable. Its height uses a 1086-unit ratio, so 1010 gives
		// 520.
		if(isTrial&&language.equals("ja")){
			Drawable d = ResourcesCompat.getDrawable(getResources(),
					R.drawable.bill_trial_button_style, null);
			buyButton.setImageDrawable(d);
			image_h= (int)(560*width2/1086);
		}
        Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                image_h);
        Params.setMargins(side,0,side,0);
        buyButton.setLayoutParams(Params);

		// The manage and restore buttons share this height, 192 px at scale 2.463.
		image_h= (int)(78*scale);
		Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				image_h);
		Params.setMargins(side,12, side,0);
		subscriptionsEditButton.setLayoutParams(Params);

		// The restore button gets a 5 px top margin only when the manage button above it is
		// visible.
		int top= !right ? 0 : 5;
		Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				image_h);
		Params.setMargins(side,top, side,0);
		restoreButton.setLayoutParams(Params);

		// Narrow screens widen the three texts to the full width minus 10 px margins and set them
		// to 17 sp.
		if(width<=480) { //テキストの幅いっぱい
			Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			Params.setMargins(10,0,10,0);
			userNameText.setLayoutParams(Params);
			validText.setLayoutParams(Params);
			lastPurchasedText.setLayoutParams(Params);

			userNameText.setTextSize(17);
			validText.setTextSize(17);
			lastPurchasedText.setTextSize(17);
		}
    }

	public final void showUserName() {
		// Reloads the field from preferences, replacing any value assigned elsewhere in memory,
		// such as the one set in onActivityResult.
		userName = AppPrefs.getStringPref(this, "user_name");
		Log.d("AppLog", "   --- show_user_name --- "+userName);
		if(userName==null){
			userNameText.setText("");
		}
		else {
			if(language.equals("ja")){
		         userNameText.setText("あなたのユーザ名："+userName);
			}
			else{
				userNameText.setText("User Name: "+userName);
			}
		}
	}



	/**
	 * Same guard as showErrorDialog: the dialog appears only while the activity is neither
	 * destroyed nor finishing. Its OK button carries listener code 4.
	 */
	public final void showDialogSafely(String title,String message) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(BillingActivity5.this);
    	builder.setTitle(title);
    	builder.setMessage(message);
    	builder.setIcon(R.drawable.icon);
    	builder.setPositiveButton("OK",new PurchaseDialogClickListener(this,4));
    	builder.create();
    	if (isDestroyed()) {
    		Log.w("AppLog", "*** isDestroyed ");
    	}
    	else if (isFinishing()) {
        	Log.w("AppLog", "*** isFinishing ");
        }
    	else {
	       builder.show();
        }
    }

    /**
     * Shows the dialog without the destroyed or finishing check. OK runs listener code 7.
     */
    public final void showMessageDialog(String msg1,String msg2) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(BillingActivity5.this);
    	builder.setTitle(msg1);
    	builder.setMessage(msg2);
    	builder.setIcon(R.drawable.icon);
    	builder.setPositiveButton("OK",new PurchaseDialogClickListener(this,7));
    	builder.create();
	    builder.show();
    }
}
