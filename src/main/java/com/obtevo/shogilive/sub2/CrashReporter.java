/*
 * Installs a process-wide handler that, when a thread dies from an uncaught exception, writes a
 * plain-text report to the app's private files and then passes the exception to the handler that
 * was the default when this class was first loaded. The report's first line is a header with
 * package name and version. The lines after it hold runtime and system memory figures, device
 * build fields, a stored user name, two preference values and the stack trace. install must run
 * before any crash so that appContext and packageInfo are set. At a later start, showBugReport
 * renames the file, reads it back, may show a permission hint, and offers the report in a dialog.
 */
package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.Locale;

/**
 * When an uncaught exception is thrown, this writes a bug report file
 * with package, memory and device information and the stack trace.
 * The report is shown in a dialog on the next start.
 */
public final class CrashReporter implements Thread.UncaughtExceptionHandler
{
	private static final String TAG = "ShogiLive";

	/**
	 * Application context set by install; uncaughtException opens the report file and reads
	 * preferences through it, so install has to run first.
	 */
	public static Context appContext;
	/**
	 * Default UncaughtExceptionHandler
	 */
	public final static Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	/**
	 * File name of bug report
	 */
	private final static String BUGREPORT_FILENAME = "BUG";

	/**
	 * Indicates package informations of the application
	 */
	public static PackageInfo packageInfo = null;
	/**
	 * Indicates memory informations of the running device
	 */
	public static final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    
	/**
	 * Offers a report left behind by uncaughtException; returns at once when no report file exists
	 * under the plain name.
	 */
	public static void showBugReport(final Activity act) {
		File bugfile = act.getFileStreamPath(BUGREPORT_FILENAME);
		if (!bugfile.exists()) return;

		File bugfile_tmp = act.getFileStreamPath(BUGREPORT_FILENAME + ".txt");
		// Renaming before reading means a report is offered only once, because the next start
		// finds nothing under the original name.
		bugfile.renameTo(bugfile_tmp);

		String item = null;
		StringBuilder str = new StringBuilder();
		BufferedReader data = null;
		try {
			data = new BufferedReader(new FileReader(bugfile_tmp));
			for (;;) {
				String line = data.readLine();
				if (line == null)
					break;
				// The first line, the header with package and version, is kept apart as item;
				// every later line goes into str with its newline restored, so str starts at the
				// memory line and ends with the stack trace.
				if (item == null) {
					item = line;
				} else {
					str.append(line).append('\n');
				}
			}
		} catch (final Exception e) {
			// Read errors are only logged; the dialog below is still shown with whatever was read.
			MiscUtils.logError(e, "*** bugreport ", TAG);
		} finally {
			if (data != null) {
				try {
					data.close();
				} catch (final Exception e) {
					MiscUtils.logError(e, "*** bugreport ", TAG);
				}
			}
		}

		String str2 = str.toString(); 

		if (str2 != null) {
			// A crash caused by a missing runtime permission is recognised by text in the trace,
			// and a hint naming the permissions to enable is shown in Japanese or English, picked
			// from the default locale, in addition to the report dialog.
			if (str2.contains("SecurityException")) {
				if (str2.contains("READ_PHONE_STATE") || str2.contains("WRITE_EXTERNAL_STORAGE")) {
					final boolean isLanguageJapanese = Locale.getDefault().getLanguage().equals("ja");
					if (isLanguageJapanese) {
						AppPrefs.showMessageDialog(act, "設定による異常終了", "Androidの設定->アプリ->将棋連盟ライブ中継月額課金版2->権限->ストレージ、連絡先、電話 をオンにして下さい。");
					} else {
						AppPrefs.showMessageDialog(act, "Crash", "Turn on: Android Settings->Apps->Shogi Live Subscription 2->Permissions->Contacts, Phone, Storage");
					}
				}
			}
		}

		// The positive button hands the header and body to BugReportSendListener; the negative
		// button only dismisses.
		new AlertDialog.Builder(act).
			setIcon(R.drawable.icon).
			setTitle(R.string.bug_report).
			setMessage(R.string.bug_report_message).
			setPositiveButton(R.string.bug_report_positive_button, 
				new BugReportSendListener(item, str, act)).
			setNegativeButton(R.string.bug_report_negative_button, 
				new DismissClickListener(8)).
			show();
	}
    
	/**
	 * Install an instance of CrashReporter to caller's default handler.
	 * @param parent Base context which is defined in Activity class
	 */
	public static void install(final Activity parent)
	{
		// Keeps the application context, which lives as long as the process, rather than the
		// activity.
		appContext = parent.getApplicationContext();

		try {
			// If the lookup fails, packageInfo stays null and the report header shows Unknown
			// instead of version data.
			packageInfo = appContext.getPackageManager().getPackageInfo
				(appContext.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Replaces the process default handler; the previous one is already held in defaultHandler
		// because class initialisation ran before this call.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter());
	}
	
    /**
     * Implementation of UncaughtExceptionHandler interface
     * that writes the bug report file and then calls the default handler
     */
	@Override
	public final void uncaughtException(final Thread t, final Throwable e) 
	{
		// The trace goes to the log first, so it is visible even if writing the file fails.
		e.printStackTrace();
		
		try
		{
			// MODE_PRIVATE overwrites any earlier report, so only the latest crash is kept.
			final PrintWriter out = new PrintWriter(appContext.openFileOutput(BUGREPORT_FILENAME, Context.MODE_PRIVATE ));

			if (packageInfo != null)
				out.printf("[%s][%s] versionName:%s, versionCode:%d\n", 
					BUGREPORT_FILENAME, packageInfo.packageName, packageInfo.versionName, packageInfo.versionCode);
			else
				out.printf("[%s][%s]\n", BUGREPORT_FILENAME, "Unknown");
			
			// Each system query has its own try, so a failure there drops only that line and the
			// rest of the report is still written.
			try {
				// Values are in KB; for example total 65536 and free 16384 give used 49152.
				out.printf("Runtime Memory: total: %dKB, free: %dKB, used: %dKB\n", 
					Runtime.getRuntime().totalMemory()/1024, 
					Runtime.getRuntime().freeMemory()/1024, 
					(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())/1024);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			
			try {
				final ActivityManager manager =
					(ActivityManager)appContext.getSystemService(Context.ACTIVITY_SERVICE);

				// Fills the shared static memoryInfo in place.
				manager.getMemoryInfo(memoryInfo);
				out.printf("availMem: %dKB, lowMemory: %b\n", 
					memoryInfo.availMem/1024, memoryInfo.lowMemory);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			out.printf("DEVICE: %s\n", Build.DEVICE);
			out.printf("MODEL: %s\n", Build.MODEL);
			out.printf("VERSION.SDK: %s\n", Build.VERSION.SDK);

			final String userName = AppPrefs.getStringPref(appContext, "user_name");
			Log.d(TAG, "userName=" + userName);
			out.printf("userName: %s\n", userName);

			SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(appContext);
			String columnFreq = prefs2.getString("pref_column_n_list", "");
			out.printf("Column: %s\n", columnFreq);
			final boolean font2 = prefs2.getBoolean("pref_font_checkbox", false);
			out.printf("Shogi Font: %s\n", font2 + "");
			
			out.println("");
			
			// The trace follows the blank line, and showBugReport reads it back as part of the
			// body.
			e.printStackTrace(out);

			out.close();
		}
		catch(Exception ee)
		{
			// Any failure while writing is logged, and the exception is still passed on below.
			MiscUtils.logError(ee, "*** uncaughtException ", TAG);
		}

		// Hands the crash to the previous handler so its normal handling continues after the
		// report is written.
		defaultHandler.uncaughtException(t, e);
	}

}
