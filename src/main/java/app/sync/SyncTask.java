/*
 * Runs one of several background jobs on an AsyncTask, chosen by mode and bound to the component
 * passed as context. Mode 0 drains a JobIntentService work queue. Modes 1 to 9 download
 * announcements, blog lists, article images, columns, news or the player list, or send a password
 * email request, and any other mode downloads the tsume list. onPreExecute sets activity flags and
 * may show a progress dialog; doInBackground casts context, does the network work and returns an
 * Integer code; onPostExecute reads those same flags, reloads the list, saves or clears the update
 * timestamp and reports errors.
 */
package app.sync;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.b_2;
import androidx.core.app.JobIntentService;
import androidx.core.app.JobWorkItem;

import com.obtevo.shogilive.sub2.AnnounceActivity;
import com.obtevo.shogilive.sub2.AppPrefs;
import com.obtevo.shogilive.sub2.BlogActivity2;
import com.obtevo.shogilive.sub2.BlogArticleActivity;
import com.obtevo.shogilive.sub2.BlogTodayActivity;
import com.obtevo.shogilive.sub2.ColumnActivity;
import com.obtevo.shogilive.sub2.ColumnArticleActivity;
import com.obtevo.shogilive.sub2.DialogButtonListener;
import com.obtevo.shogilive.sub2.MiscUtils;
import com.obtevo.shogilive.sub2.NewsActivity;
import com.obtevo.shogilive.sub2.PasswordSender;
import com.obtevo.shogilive.sub2.PlayerImageInfo;
import com.obtevo.shogilive.sub2.R;
import com.obtevo.shogilive.sub2.RestoreActivity;
import com.obtevo.shogilive.sub2.SearchPlayerActivity2;
import com.obtevo.shogilive.sub2.StringPair;
import com.obtevo.shogilive.sub2.TumeActivity;

import java.io.File;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public final class SyncTask extends AsyncTask {
    /**
     * The component the task works for. Every callback casts it to the class that matches mode, so
     * a mode paired with the wrong activity or service fails with a ClassCastException at the
     * first cast.
     */
    public final ContextWrapper context;
    /**
     * Selects the job in doInBackground, onPreExecute, onPostExecute and onCancelled; all four
     * must see the same value for one run, which the final field guarantees.
     */
    public final int mode;


    /**
     * Only stores the two values; no dialog, flag or preference is touched until the task is
     * executed.
     */
    public SyncTask(ContextWrapper context, int mode) {
        super();
        this.mode = mode;
        this.context = context;
    }

    /**
     * Column download for mode 5: reads the list size preference into the activity, chooses a full
     * or incremental start date from the stored timestamp, and returns the loader's result code,
     * or -2 or -1 on failure.
     */
    private Object loadColumns(Object[] params) {Integer result = -2;
        // Every parameter must be a String or null; anything else makes Arrays.copyOf throw
        // ArrayStoreException before either try block runs.
        final String[] aString = Arrays.copyOf(params, params.length, String[].class);
        final ColumnActivity actColumn = (ColumnActivity) context;
        // The default is assigned before the preference is read, so an unparsable value such as
        // "abc" leaves columnMax at 25 and the caught exception stops only the preference step.
        actColumn.columnMax = 25;
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(actColumn.getApplicationContext());
            String view_max_str = pref.getString("pref_column_n_list", "25");
            // The preference is stored as text, so a list entry "50" becomes the int 50 here.
            actColumn.columnMax = Integer.parseInt(view_max_str);
            Log.d("Kakinoki", "view_max=" + actColumn.columnMax);
        } catch (Exception e) {
            b_2.B(e, "*** SharedPreferences ", "Kakinoki");
        }
        try {
            long last_update = AppPrefs.getLongPref(actColumn.getApplicationContext(), "ColumnUpdate", 0L);
            Log.d("Kakinoki", "last_update=" + last_update);
            long last_update_max = AppPrefs.getLongPref(actColumn.getApplicationContext(), "column_max", 25L);
            Log.d("Kakinoki", "last_update_max=" + last_update_max);
            int start_date = 20100101;   // 開始日付 yyyymmdd
            // Incremental fetch needs an earlier successful load and a list size no larger than
            // the one saved then. Example: column_max saved as 25 and the preference raised to 50
            // gives 50 <= 25 false, so a full fetch from 20100101 runs to fill the larger list.
            if (last_update > 0 && actColumn.columnMax <= last_update_max) {
                Date lastDate = new Date(last_update);
                SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);
                // The saved millisecond timestamp is turned into a yyyyMMdd string in the default
                // time zone, then parsed into the eight-digit int the loader expects.
                start_date = Integer.parseInt(sdf.format(lastDate));
                Log.d("Kakinoki", "差分更新");
            }
            else Log.d("Kakinoki", "完全更新");
            Log.d("Kakinoki", "start_date=" + start_date);
            // 取得処理実行
            ContentLoader contentLoader = new ContentLoader(3);
            // The limit must be set before loadColumns, which runs on this same loader instance.
            contentLoader.limit = 200;
            // This value reaches onPostExecute case 5, which reloads the list whatever it is.
            result = contentLoader.loadColumns(actColumn.getApplicationContext(), start_date, actColumn.columnMax);
        } catch (java.net.UnknownHostException ex) {
            Log.d("Kakinoki", "*** UnknownHostException " + ex);
        } catch (Exception e) {
            // message is filled for every other exception, including an unreachable network.
            // onPostExecute shows it only when result is not -2.
            actColumn.message = MiscUtils.logAndFormatError("*httpColumn ", e, "Kakinoki", "", e);
            // The test runs on the exception's toString, not on the formatted message; a match
            // keeps -2 so the network dialog is shown instead of message.
            if ((e + "").indexOf("Network is unreachable") < 0) {
                result = -1;
            }
        }
        return result;
    }

    /**
     * News download for mode 7, following the same steps as loadColumns with the news keys, a
     * default size of 100 and the news loader.
     */
    private Object loadNews(Object[] params) {Integer result = -2;
        final String[] aString = Arrays.copyOf(params, params.length, String[].class);
        final NewsActivity actNews = (NewsActivity) context;
        // Assigned first so a failed parse keeps 100.
        actNews.newsMax = 100;
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(actNews.getApplicationContext());
            String value = pref.getString("pref_news_n_list", "100");
            Log.d("Kakinoki", "view_max_str=" + value);
            actNews.newsMax = Integer.parseInt(value);
            Log.d("Kakinoki", "view_max=" + actNews.newsMax);
        } catch (Exception e) {
            b_2.B(e, "*** SharedPreferences ", "Kakinoki");
        }
        try {
            long last_update = AppPrefs.getLongPref(actNews.getApplicationContext(), "NewsUpdate", 0L);
            long last_update_max = AppPrefs.getLongPref(actNews.getApplicationContext(), "news_max", 100L);
            Log.d("Kakinoki", "last_update_max=" + last_update_max);
            int start_date = 20100101;   // 開始日付 yyyymmdd
            // Same rule as for columns: the stored NewsUpdate timestamp is used only when newsMax
            // does not exceed the news_max saved with it.
            if (last_update > 0 && actNews.newsMax <= last_update_max) {
                Date lastDate = new Date(last_update);
                SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMdd", java.util.Locale.US);
                start_date = Integer.parseInt(sdf.format(lastDate));
                Log.d("Kakinoki", "差分更新");
            }
            else Log.d("Kakinoki", "完全更新");
            Log.d("Kakinoki", "start_date=" + start_date);
            // 取得処理実行
            ContentLoader contentLoader = new ContentLoader(4);
            contentLoader.limit = 200;
            // Unlike the column load, this call passes the activity's activity field rather than
            // the application context.
            result = contentLoader.loadNews(actNews.activity, start_date, actNews.newsMax);
        } catch (java.net.UnknownHostException ex) {
            Log.e("Kakinoki", "*** UnknownHostException " + ex);
        } catch (Exception e) {
            // When the formatted text reports an unreachable network, result stays -2; any other
            // exception gives -1.
            String msg = b_2.m("* News ", e, "Kakinoki", "", e);
            if (msg.indexOf("Network is unreachable") < 0) {
                result = -1;
            }
        }
        return result;
    }

    /**
     * Password request for mode 8: collects the Android ID, the telephony device ID and the app
     * version name, then hands them with the address and user name held by the activity to
     * PasswordSender, returning its code.
     */
    private Object sendPassword(Object[] params) {
        // -102 survives only when an exception reports an unreachable network; onPostExecute case
        // 8 has no branch for it and shows the generic error.
        Integer result = -102;
        final String[] aString = Arrays.copyOf(params, params.length, String[].class);
        final RestoreActivity actRestore = (RestoreActivity) context;
        try {
            String deviceId = Settings.Secure.getString(actRestore.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.d("Kakinoki", "deviceId=" + deviceId);
            // Stays null when getDeviceId throws SecurityException; the send still goes ahead with
            // a null telephony ID.
            String telephonyID = null;
            TelephonyManager telephonyManager = (TelephonyManager) actRestore.getSystemService(Context.TELEPHONY_SERVICE);
            // Stays empty when the package lookup fails, so PasswordSender is still built with "".
            String versionStr = "";
            try {
                telephonyID = telephonyManager.getDeviceId();
                Log.d("Kakinoki", "==== telephonyID=" + telephonyID);
            } catch (SecurityException e) {
                Log.d("Kakinoki", "### *** telephonyID=SecurityException " + e);
                e.printStackTrace();
            }
            try {
                PackageManager packageManager = actRestore.getApplicationContext().getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(actRestore.getApplicationContext().getPackageName(), 0);
                if (packageInfo != null) {
                    versionStr = packageInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Log.d("Kakinoki", "*** getPackageInfo error" + e);
            }
            Log.d("Kakinoki", "==== versionStr=" + versionStr);

            PasswordSender sender = new PasswordSender(versionStr);
            // onPostExecute case 8 maps 0, -31, -32, -33, -10 and -50 to specific dialogs.
            result = sender.sendPassword(actRestore.address, deviceId, actRestore.userName, telephonyID);
        } catch (Exception e) {
            String msg = MiscUtils.logAndFormatError("*** HttpPassTask ", e, "Kakinoki", "", e);
            // Any other failure, including one thrown by PasswordSender, is reported as -101.
            if (msg.indexOf("Network is unreachable") < 0) {
                result = -101;
            }
        }
        return result;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        switch (mode) {
            case 0 -> {
                // The parameters are not read by this branch; the copy only requires them to be
                // Void or null.
                Void[] aVoid = Arrays.copyOf(params, params.length, Void[].class);
                // キューが空になるまで作業を処理する
                for (;;) {
                    JobWorkItem work;
                    JobIntentService service = (JobIntentService) context;
                    // The job engine is used when present. Otherwise the compat queue is locked so
                    // the size check and the removal happen as one step.
                    work = JobWorkItem.dequeue(service);

                    // An empty queue ends the task with null, and onPostExecute case 0 then
                    // reports the processor as finished.
                    if (work == null) {
                        return null;
                    }

                    JobIntentService service2 = (JobIntentService)context;
                    // The intent is handled before complete is called, so an item is marked done
                    // only after its work has run; an exception here ends the task before
                    // completion.
                    JobWorkItem.handleWork(service2, work.getIntent());
                    work.complete();
                }
            }
            // Announcement download for mode 1. Unlike the list modes, it saves the AnnounceUpdate
            // timestamp here on the worker thread, right after the download succeeds, not after
            // the UI reload.
            case 1 -> {
                Integer result = -2;
                final String[] aString = Arrays.copyOf(params, params.length, String[].class);
                final AnnounceActivity actAnno = (AnnounceActivity) context;
                try {
                    AppPrefs.downloadAnnouncement(actAnno.getApplicationContext());
                    long last_update = (new Date()).getTime();
                    AppPrefs.putLongPref(actAnno.getApplicationContext(), "AnnounceUpdate", last_update);
                    // 0 is reached only when downloadAnnouncement returned without throwing.
                    result = 0;
                } catch (java.net.UnknownHostException ex) {
                    Log.e("K", "*** UnknownHostException "+ ex);
                } catch (Exception e) {
                    String msg = b_2.m("*** AnnounceActivity ", e, "K", "", e);
                    if (msg.indexOf("Network is unreachable") < 0) {
                        result = -1;
                    }
                }
                return result;
            }
            // Blog list download for mode 2, with the full or incremental choice as in
            // loadColumns, using the BlogUpdate and blog_max keys and a default size of 100.
            case 2 -> {
                Integer result = -2;
                final String[] strings = Arrays.copyOf(params, params.length, String[].class);
                final BlogActivity2 actBlog = (BlogActivity2) context;
                Log.d("Kakinoki", "--- UpdateSub ---");
                actBlog.blogMax = 100;
                try {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(actBlog.getApplicationContext());
                    // The preference key comes from a string resource, and mode 4 reads the same
                    // key, so both blog screens share one list size setting.
                    String key = actBlog.getString(R.string.pref_blog_n_list);
                    String value = pref.getString(key, "100");
                    actBlog.blogMax = Integer.parseInt(value);
                    Log.w("Kakinoki", "blog_max=" + actBlog.blogMax);
                } catch (Exception e) {
                    b_2.B(e, "*** SharedPreferences ", "Kakinoki");
                }
                try {
                    long last_update = AppPrefs.getLongPref(actBlog.getApplicationContext(), "BlogUpdate", 0L);
                    Log.d("Kakinoki", "last_update=" + last_update);
                    // This date and its format are used only for the log line.
                    Date lastDate = new Date(last_update);
                    SimpleDateFormat sdf= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",java.util.Locale.US);
                    Log.d("Kakinoki", "DateUpdate=" + sdf.format(lastDate));

                    long last_update_blog_max = AppPrefs.getLongPref(actBlog.getApplicationContext(), "blog_max", 100L);
                    Log.d("Kakinoki", "last_update_blog_max=" + last_update_blog_max);

                    int start_date = 20100101;   // 開始日付 yyyymmdd
                    // Example: blog_max saved as 100 and the preference still 100 gives 100 <=
                    // 100, so only entries from the last update's day onward are requested.
                    if (last_update > 0 && actBlog.blogMax <= last_update_blog_max) {
                        Date lastDate2 = new Date(last_update);
                        SimpleDateFormat sdf2= new SimpleDateFormat("yyyyMMdd", java.util.Locale.US);
                        String lastDateStr = sdf2.format(lastDate2);
                        Log.d("Kakinoki", "lastDateStr=" + lastDateStr);
                        start_date = Integer.parseInt(lastDateStr);
                        Log.d("Kakinoki", "差分更新");
                    }
                    else Log.d("Kakinoki", "完全更新");
                    Log.d("Kakinoki", "start_date=" + start_date);
                    // 取得処理実行
                    ContentLoader contentLoader = new ContentLoader(2);
                    contentLoader.limit = 200;
                    result = contentLoader.loadBlog(actBlog.self, start_date, actBlog.blogMax);
                } catch (java.net.UnknownHostException ex) {
                    Log.d("Kakinoki", "*** UnknownHostException " + ex);
                    // Set explicitly although result already starts at -2, so this branch yields
                    // -2 even after loadBlog has assigned another value.
                    result = -2;
                } catch (Exception e) {
                    String msg = MiscUtils.logAndFormatError("*** HttpBlog2.load ", e, "Kakinoki", "", e);
                    if (msg.indexOf("Network is unreachable") < 0) {
                        result = -1;
                    }
                }
                return result;
            }
            // Image download for a blog article in mode 3. Each parameter pairs a source (first)
            // with a file name (second) under filesDir/images, and only files not yet on disk are
            // fetched.
            case 3 -> {
                StringPair[] props = Arrays.copyOf(params, params.length, StringPair[].class);
                int n = props.length;
                int ret = 0;
                final BlogArticleActivity actGlog = (BlogArticleActivity) context;
                // This local shadows the task's mode field inside this branch; from here on it
                // holds the article's size flag, which is passed to downloadImage.
                int mode = actGlog.sizeFlag;

                for (int i = 0; i < n; i++) {
                    try {
                        // Null entries are skipped without changing the return value.
                        if (props[i] != null) {
                            File filesDir = actGlog.getApplicationContext().getFilesDir();
                            // A pair whose second is "a.jpg" is looked for at the absolute path of
                            // filesDir/images followed by /a.jpg.
                            String pathStr = new File(filesDir, "images").getAbsolutePath() + "/";

                            File filePath = new File(pathStr + props[i].second);
                            // A file already on disk is not downloaded again; if every file
                            // exists, ret stays 0 and onPostExecute does not reload the article.
                            if (filePath.exists()) {
                                Log.d("Kakinoki", "image あり");
                            } else {
                                Log.d("Kakinoki", "---");
                                Log.d("Kakinoki", "doInBackground path=" + props[i].first);
                                Context context = actGlog.getApplicationContext();
                                StringPair properties = props[i];
                                AppPrefs.downloadImage(context, 0, properties.first, mode, properties.second);
                                // 1 tells onPostExecute that at least one new image arrived and
                                // the article must be redrawn.
                                ret = 1;
                            }
                        }
                    } catch (Exception e) {
                        MiscUtils.logError(e, "* httpImage.load ", "Kakinoki");
                        // The first failure stops the loop, so later images are not tried; ret
                        // still reports downloads that succeeded before it.
                        break;
                    }
                }
                return ret;
            }
            // Today's blog download for mode 4. It has no incremental date logic: the range comes
            // from the activity's startDate and the stored BlogEndDate.
            case 4 -> {
                Integer result = -2;
                final String[] aString = Arrays.copyOf(params, params.length, String[].class);
                final BlogTodayActivity actGlogToday = (BlogTodayActivity) context;
                Log.d("Kakinoki", "---UpdateSub");
                actGlogToday.maxCount = 100;
                try {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(actGlogToday.getApplicationContext());
                    String key = actGlogToday.getString(R.string.pref_blog_n_list);
                    String value =  pref.getString(key, "100");
                    // A failed parse leaves maxCount at 100, the value assigned just above.
                    actGlogToday.maxCount = Integer.parseInt(value);
                    Log.d("Kakinoki", "blog_max=" + actGlogToday.maxCount);
                } catch (Exception e) {
                    b_2.B(e, "*** SharedPreferences ", "Kakinoki");
                }
                try {
                    long last_update = AppPrefs.getLongPref(actGlogToday.getApplicationContext(), "BlogTodayUpdate", 0L);
                    Log.d("Kakinoki", "last_update=" + last_update);
                    Date lastDate = new Date(last_update);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",java.util.Locale.US);
                    Log.d("Kakinoki", "DateUpdate=" + sdf.format(lastDate));
                    Context context = actGlogToday.getApplicationContext();
                    // 0 is returned when no end date has been stored, and it is passed on
                    // unchanged.
                    int date_end = AppPrefs.getIntPref(context, "BlogEndDate", 0);
                    Log.d("Kakinoki", "date_end=" + date_end);
                    int start_date = actGlogToday.startDate;    // 開始日付 yyyymmdd
                    Log.d("Kakinoki", "start_date=" + start_date);
                    // The activity's activity field is passed, and the returned count or code goes
                    // to onPostExecute case 4.
                    result = AppPrefs.downloadBlogToday(actGlogToday.activity, start_date, date_end, actGlogToday.maxCount);
                } catch (java.net.UnknownHostException ex) {
                    Log.e("Kakinoki", "*** UnknownHostException " + ex);
                    result = -2;
                } catch (Exception e) {
                    String msg = b_2.m("*** HttpBlogToday.load ", e, "Kakinoki", "", e);
                    if (msg.indexOf("Network is unreachable") < 0) {
                        result = -1;
                    } else {
                        // Both outcomes are set explicitly here, so a value assigned by
                        // downloadBlogToday before the exception is replaced.
                        result = -2;
                    }
                }
                return result;
            }
            case 5 -> {
                return loadColumns(params);
            }
            // Image download for a column article in mode 6, the same loop as mode 3 but with its
            // own flag and size choice.
            case 6 -> {
                StringPair[] props = Arrays.copyOf(params, params.length, StringPair[].class);
                int n = props.length;
                int ret = 0;
                final ColumnArticleActivity actClm2 = (ColumnArticleActivity) context;
                // Shadows the mode field as in mode 3: 1 when the activity asks for large images,
                // otherwise 0.
                int mode = actClm2.largeImage ? 1 : 0;
                for (int i = 0; i < n; i++) {
                    try {
                        if (props[i] != null) {
                            File filesDir = actClm2.getApplicationContext().getFilesDir();
                            String pathStr = new File(filesDir, "images").getAbsolutePath() + "/";
                            File filePath = new File(pathStr + props[i].second);
                            if (filePath.exists()) {
                                Log.d("Kakinoki", "image あり");
                            } else {
                                Log.d("Kakinoki", "---");
                                Log.d("Kakinoki", "doInBackground path=" + props[i].first);
                                Context context = actClm2.getApplicationContext();
                                StringPair properties = props[i];
                                // The second argument is 1 here and 0 in mode 3, the only
                                // difference between the two downloadImage calls.
                                AppPrefs.downloadImage(context, 1, properties.first, mode, properties.second);
                                ret = 1;
                            }
                        }
                    } catch (Exception e) {
                        MiscUtils.logError(e, "* httpImage.load ", "Kakinoki");
                        break;
                    }
                }
                return ret;
            }
            case 7 -> {
                return loadNews(params);
            }
            case 8 -> {
                return sendPassword(params);
            }
            // Player list download for mode 9; it writes the data through PlayerImageInfo, and
            // onPostExecute later reads player.dat or player_m.dat.
            case 9 -> {
                Integer result = -2;
                final String[] aString = Arrays.copyOf(params, params.length, String[].class);
                try {
                    PlayerImageInfo player = new PlayerImageInfo();
                    final SearchPlayerActivity2 actPlayer = (SearchPlayerActivity2) context;
                    // meijinOnly is passed on so the download matches the file that onPostExecute
                    // will load.
                    player.downloadPlayerList(actPlayer.activity, actPlayer.meijinOnly);
                    // Success is 0 here whatever was downloaded, so onPostExecute can only tell
                    // success from a -2 or -1 failure.
                    result = 0;
                } catch (java.net.UnknownHostException ex) {
                    Log.e("Kakinoki", "*** UnknownHostException " + ex);
                } catch (Exception e) {
                    String msg = b_2.m("HttpPlayer ", e, "Kakinoki", "", e);
                    if (msg.indexOf("Network is unreachable") < 0) {
                        result = -1;
                    }
                }
                return result;
            }
            // Tsume download. It handles mode 10 and every mode not listed above, while
            // onPreExecute prepares the tsume screen only for mode 10.
            default -> {
                Integer result = -2;
                final String[] aString = Arrays.copyOf(params, params.length, String[].class);
                final TumeActivity actTume = (TumeActivity) context;
                actTume.tumeMax = 100;
                try {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(actTume.getApplicationContext());
                    String view_max_str = pref.getString("pref_tume_n_list", "100");
                    actTume.tumeMax = Integer.parseInt(view_max_str);
                    Log.d("K", "view_max=" + actTume.tumeMax);
                } catch (Exception e) {
                    // A failed parse leaves tumeMax at 100.
                    b_2.s(e, "***SharedPreferences ", "K");
                }
                try {
                    long last_update = AppPrefs.getLongPref(actTume.getApplicationContext(), "TumeUpdate", 0L);
                    Log.d("K", "last_update=" + last_update);
                    long last_update_max = AppPrefs.getLongPref(actTume.getApplicationContext(), "tume_max", 100L);
                    Log.d("K", "last_update_max=" + last_update_max);
                    int start_date = 20100101;   // 開始日付 yyyymmdd
                    // Same incremental rule with TumeUpdate and tume_max; a default of 100 matched
                    // against a saved 100 keeps the incremental path.
                    if (last_update > 0 && actTume.tumeMax <= last_update_max) {
                        Date lastDate = new Date(last_update);
                        SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMdd", java.util.Locale.JAPAN);
                        start_date = Integer.parseInt(sdf.format(lastDate));
                        Log.d("K", "差分更新");
                    }
                    else Log.d("K", "完全更新");
                    Log.d("K", "start_date=" + start_date);
                    // 取得処理実行
                    ContentLoader contentLoader = new ContentLoader(5);
                    contentLoader.limit = 200;
                    // The activity's self field is passed, and the result is logged and checked
                    // for -2 in onPostExecute.
                    result = contentLoader.loadTsume(actTume.self, start_date, actTume.tumeMax);
                } catch (java.net.UnknownHostException ex) {
                    Log.d("K", "*** UnknownHostException " + ex);
                } catch (Exception e) {
                    String msg = MiscUtils.logAndFormatError("* httpTume ", e, "K", "", e);
                    if (msg.indexOf("Network is unreachable") < 0) {
                        result = -1;
                    }
                }
                return result;
            }
        }
    }

    /**
     * Dismisses the blog screen's progress dialog, which exists only when onPreExecute set
     * refreshing because no BlogUpdate timestamp was stored.
     */
    public void dismissDialog() {
        final BlogActivity2 actBlog = (BlogActivity2) context;
        // A finishing activity is left alone so its window is not touched while it is being torn
        // down.
        if (actBlog.refreshing && !actBlog.isFinishing()) {
            if (actBlog.progressDialog != null && actBlog.progressDialog.isShowing()) {
                actBlog.progressDialog.dismiss();
                // Clearing the reference makes a second call a no-op.
                actBlog.progressDialog = null;
            }
        }
    }

    /**
     * Runs on the UI thread before doInBackground; it sets the flags that onPostExecute later
     * reads to decide whether a dialog must be dismissed.
     */
    public void onPreExecute() {
        switch (mode) {
            case 1:
                final AnnounceActivity actAnno = (AnnounceActivity) context;
                actAnno.setProgressBarIndeterminateVisibility(true);
                long last_update = AppPrefs.getLongPref(actAnno.getApplicationContext(), "AnnounceUpdate", 0L);
                // A zero timestamp means no announcement has been saved yet, so only that first
                // load shows the blocking spinner dialog.
                if (last_update == 0) {
                    actAnno.loading = true;
                } else {
                    actAnno.loading = false;
                }
                if (actAnno.loading) {
                    actAnno.progressDialog = new ProgressDialog(actAnno);
                    actAnno.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    actAnno.progressDialog.setTitle(actAnno.getString(R.string.message_communicating));
                    actAnno.progressDialog.show();
                }
                break;

            case 2:
                final BlogActivity2 actBlog = (BlogActivity2) context;
                actBlog.setProgressBarIndeterminateVisibility(true);
                long last_update_blog = AppPrefs.getLongPref(actBlog.getApplicationContext(), "BlogUpdate", 0L);
                Log.d("Kakinoki", "onPreExecute update=" + last_update_blog);
                Date lastDate = new Date(last_update_blog);
                SimpleDateFormat sdf= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",java.util.Locale.US);
                Log.d("Kakinoki", "DateUpdate=" + sdf.format(lastDate));
                // refreshing is true only when BlogUpdate is 0, which is the case after the first
                // install or after a failed list load cleared it in onPostExecute.
                actBlog.refreshing = (last_update_blog == 0);
                if (actBlog.refreshing) {
                    actBlog.progressDialog = new ProgressDialog(actBlog);
                    actBlog.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    actBlog.progressDialog.setTitle(actBlog.getString(R.string.message_communicating));
                    actBlog.progressDialog.show();
                }
                break;

            case 3:
                final BlogArticleActivity actGlog = (BlogArticleActivity) context;
                // Stays true until onPostExecute case 3 clears it.
                actGlog.isHttpLoading = true;
                actGlog.setProgressBarIndeterminateVisibility(true);
                break;

            case 4:
                final BlogTodayActivity actGlogToday = (BlogTodayActivity) context;
                actGlogToday.setProgressBarIndeterminateVisibility(true);
                long last_update2 = AppPrefs.getLongPref(actGlogToday.getApplicationContext(), "BlogTodayUpdate", 0L);
                // pending records whether the dialog was created, so onPostExecute case 4
                // dismisses only a dialog that exists.
                if (last_update2 == 0) {
                    actGlogToday.pending = true;
                } else {
                    actGlogToday.pending = false;
                }
                if (actGlogToday.pending) {
                    actGlogToday.progressDialog = new ProgressDialog(actGlogToday);
                    actGlogToday.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    actGlogToday.progressDialog.setTitle(actGlogToday.getString(R.string.message_communicating));
                    actGlogToday.progressDialog.show();
                }
                break;

            case 5:
                final ColumnActivity actColumn = (ColumnActivity) context;
                // Clearing message here keeps an error from an earlier run from being shown after
                // this one; loadColumns sets it again on failure.
                actColumn.message = null;
                actColumn.setProgressBarIndeterminateVisibility(true);
                long last_update3 = AppPrefs.getLongPref(actColumn.getApplicationContext(), "ColumnUpdate", 0L);
                if (last_update3 == 0) {
                    // progressShown records whether a dialog exists for onPostExecute case 5 to
                    // dismiss.
                    actColumn.progressShown = true;
                } else {
                    actColumn.progressShown = false;
                }
                if (actColumn.progressShown) {
                    actColumn.progressDialog = new ProgressDialog(actColumn);
                    actColumn.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    actColumn.progressDialog.setTitle(actColumn.getString(R.string.message_communicating));
                    actColumn.progressDialog.show();
                }
                break;

            case 6:
                final ColumnArticleActivity actClm2 = (ColumnArticleActivity) context;
                // Cleared by onPostExecute case 6 once the image run ends.
                actClm2.httpRunning = true;
                break;

            case 7:
                final NewsActivity actNews = (NewsActivity) context;
                actNews.setProgressBarIndeterminateVisibility(true);
                long last_update4 = AppPrefs.getLongPref(actNews.getApplicationContext(), "NewsUpdate", 0L);
                if (last_update4 == 0) {
                    // updating records whether a dialog exists for onPostExecute case 7 to
                    // dismiss.
                    actNews.updating = true;
                } else {
                    actNews.updating = false;
                }
                if (actNews.updating) {
                    actNews.progressDialog = new ProgressDialog(actNews);
                    actNews.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    actNews.progressDialog.setTitle(actNews.getString(R.string.message_communicating));
                    actNews.progressDialog.show();
                }
                break;

            case 8:
                // Mode 8 prepares no UI before sending.
                break;

            case 9:
                final SearchPlayerActivity2 actPlay = (SearchPlayerActivity2) context;
                actPlay.setProgressBarIndeterminateVisibility(true);
                // loaded is always true for this mode, so onPostExecute always treats the dialog
                // as created.
                actPlay.loaded = true;

                // The dialog is built on the activity's activity field, unlike the other modes,
                // which build it on the context itself.
                actPlay.progressDialog = new ProgressDialog(actPlay.activity);
                actPlay.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                actPlay.progressDialog.setTitle(actPlay.getString(R.string.message_communicating));
                actPlay.progressDialog.show();
                break;

            case 10:
                final TumeActivity actTume = (TumeActivity) context;
                actTume.setProgressBarIndeterminateVisibility(true);
                long last_update5 = AppPrefs.getLongPref(actTume.getApplicationContext(), "TumeUpdate", 0L);
                if (last_update5 == 0) {
                    // pending records whether pdialog exists for the default branch of
                    // onPostExecute to dismiss.
                    actTume.pending = true;
                } else {
                    actTume.pending = false;
                }
                if (actTume.pending) {
                    actTume.pdialog = new ProgressDialog(actTume);
                    actTume.pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    actTume.pdialog.setTitle(actTume.getString(R.string.message_communicating));
                    actTume.pdialog.show();
                }
                break;

            // Mode 0 and any mode above 10 end here with no UI setup.
            default:
                super.onPreExecute();
                break;
        }
    }

    @Override
    public final void onPostExecute(Object object) {
        switch (mode) {
            case 0:
                Void aVoid = (Void) object;
                // Tells the service that this processor ended after draining its queue.
                JobWorkItem.processorFinished((JobIntentService)context);
                break;

            case 1: {
                Integer result = (Integer) object;
                final AnnounceActivity actAnno = (AnnounceActivity) context;
                Log.d("K", "HttpTask onPostExecute---");
                try {
                    // The announcement is reloaded whatever the result, so stored content still
                    // appears after a failed download.
                    actAnno.loadAnnouncement();
                } catch (Exception e) {
                    b_2.B(e, "* load ", "K");
                }
                // The dialog exists only when onPreExecute set loading, so this check prevents a
                // dismiss on null.
                if (actAnno.loading) {
                    actAnno.progressDialog.dismiss();
                }
                actAnno.setProgressBarIndeterminateVisibility(false);
                // Auto-unboxing compares the code; only -2 shows the network dialog, and -1 shows
                // nothing.
                if (result == -2) {
                    AppPrefs.showMessageDialog(actAnno, actAnno.getString(R.string.msg_network_error), actAnno.getString(R.string.msg_network_unreachable));
                }
            }
            break;

            case 2: {
                Integer result = (Integer) object;
                final BlogActivity2 actBlog = (BlogActivity2) context;
                Log.d("Kakinoki", "onPostExecute --- result=" + result);
                // A result of 0 without forceRefresh skips the reload; any other code, or a forced
                // refresh, rebuilds the list.
                if (result == 0 && !actBlog.forceRefresh) { // 表示更新不要
                    Log.d("Kakinoki", "表示更新不要");
                    actBlog.setProgressBarIndeterminateVisibility(false);
                    dismissDialog();
                } else {    // 表示更新
                    try {
                        // A successful reload saves the current time and the list size for the
                        // next incremental check.
                        if (actBlog.loadBlogList() == 0) {
                            long last_update = (new Date()).getTime();
                            AppPrefs.putLongPref(actBlog.getApplicationContext(), "BlogUpdate", last_update);
                            AppPrefs.putLongPref(actBlog.getApplicationContext(), "blog_max", actBlog.blogMax);
                            Log.d("Kakinoki", "### onPostExecute BlogUpdate 現在の時刻を保存");
                        } else {
                            // Clearing the timestamp forces the next run into a full fetch, and
                            // makes onPreExecute show the progress dialog again.
                            AppPrefs.putLongPref(actBlog.getApplicationContext(), "BlogUpdate", 0L);
                        }
                    } catch (Exception e) {
                        b_2.s(e, "*** setList ", "Kakinoki");
                    }
                    actBlog.setProgressBarIndeterminateVisibility(false);
                    dismissDialog();
                    // The blog screen reports -2 with a toast rather than the dialog the other
                    // list screens use.
                    if (result == -2) {
                        Toast.makeText(actBlog, actBlog.getString(R.string.msg_network_error), Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;

            case 3: {
                Integer result = (Integer) object;
                final BlogArticleActivity actGlog = (BlogArticleActivity) context;
                Log.d("Kakinoki", "onPostExecute--- result=" + result);
                // Any non-zero value, here 1 from doInBackground, means a new image was saved and
                // the article is redrawn at its current position.
                if (result != 0) {
                    int position = actGlog.position;
                    actGlog.loadArticle(position, false, false);
                }
                // Cleared after the redraw decision so the flag spans the whole run.
                actGlog.isHttpLoading = false;
                actGlog.setProgressBarIndeterminateVisibility(false);
            }
            break;

            case 4: {
                Integer result = (Integer) object;
                final BlogTodayActivity actGlogToday = (BlogTodayActivity) context;
                Log.d("Kakinoki", "onPostExecute--- result=" + result);
                // The list is rebuilt when anything other than 0 came back or the activity has its
                // refreshing flag set.
                if (result != 0 || actGlogToday.refreshing) {
                    try {
                        if (actGlogToday.loadList() == 0) {
                            long last_update = (new Date()).getTime();
                            AppPrefs.putLongPref(actGlogToday.getApplicationContext(), "BlogTodayUpdate", last_update);
                            // This writes the same blog_max key that mode 2 reads, so a
                            // today's-blog load also updates the size saved for the blog list's
                            // incremental check.
                            AppPrefs.putLongPref(actGlogToday.getApplicationContext(), "blog_max", actGlogToday.maxCount);
                        } else {
                            AppPrefs.putLongPref(actGlogToday.getApplicationContext(), "BlogTodayUpdate", 0L);
                        }
                    } catch (Exception e) {
                        b_2.s(e, "*** onPostExecute setList ", "Kakinoki");
                    }
                    actGlogToday.setProgressBarIndeterminateVisibility(false);
                    if (actGlogToday.pending) {
                        actGlogToday.progressDialog.dismiss();
                    }
                    if (result == -2) {
                        AppPrefs.showMessageDialog(actGlogToday, actGlogToday.getString(R.string.msg_network_error), actGlogToday.getString(R.string.msg_network_unreachable));
                    }
                } else {
                    Log.d("Kakinoki", "表示更新不要");
                    actGlogToday.setProgressBarIndeterminateVisibility(false);
                    if (actGlogToday.pending) {
                        actGlogToday.progressDialog.dismiss();
                    }
                }
            }
            break;

            case 5: {
                Integer result = (Integer) object;
                final ColumnActivity actColumn = (ColumnActivity) context;
                Log.d("Kakinoki", "onPostExecute---");
                try {
                    // The list is rebuilt whatever the download result, then the timestamp is
                    // saved on success or cleared to force a full fetch next time.
                    if (actColumn.loadAllList() == 0) {
                        long last_update = (new Date()).getTime();
                        AppPrefs.putLongPref(actColumn.getApplicationContext(), "ColumnUpdate", last_update);
                        AppPrefs.putLongPref(actColumn.getApplicationContext(), "column_max", actColumn.columnMax);
                    } else {
                        AppPrefs.putLongPref(actColumn.getApplicationContext(), "ColumnUpdate", 0L);
                    }
                } catch (Exception e) {
                    b_2.s(e, "* setList ", "Kakinoki");
                }
                // Dismisses only when onPreExecute created the dialog.
                if (actColumn.progressShown) {
                    actColumn.progressDialog.dismiss();
                }
                actColumn.setProgressBarIndeterminateVisibility(false);
                // The network dialog takes priority, so message appears only for other errors.
                if (result == -2) {
                    AppPrefs.showMessageDialog(actColumn, actColumn.getString(R.string.msg_network_error), actColumn.getString(R.string.msg_network_unreachable));
                } else if (actColumn.message != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(actColumn);
                    builder.setTitle("error");
                    builder.setMessage(actColumn.message);
                    builder.setPositiveButton("OK", new DialogButtonListener(actColumn, 1));
                    builder.create();
                    builder.show();
                }
            }
            break;

            case 6: {
                Integer result = (Integer) object;
                final ColumnArticleActivity actClm2 = (ColumnArticleActivity) context;
                Log.d("Kakinoki", "onPostExecute--- result=" + result);
                // As in mode 3, only a run that downloaded an image redraws the article.
                if (result != 0) {
                    int position = actClm2.position;
                    actClm2.loadArticle(position, false, false);
                }
                actClm2.httpRunning = false;
            }
            break;

            case 7: {
                Integer result = (Integer) object;
                final NewsActivity actNews = (NewsActivity) context;
                Log.d("Kakinoki", "onPostExecute---");
                try {
                    // Same save-or-clear rule as the column list, with the NewsUpdate and news_max
                    // keys.
                    if (actNews.loadNewsList() == 0) {
                        long last_update = (new Date()).getTime();
                        AppPrefs.putLongPref(actNews.getApplicationContext(), "NewsUpdate", last_update);
                        AppPrefs.putLongPref(actNews.getApplicationContext(), "news_max", actNews.newsMax);
                    } else {
                        AppPrefs.putLongPref(actNews.getApplicationContext(), "NewsUpdate", 0L);
                    }
                } catch (Exception e) {
                    b_2.s(e, "httpNews.load ", "Kakinoki");
                }
                actNews.setProgressBarIndeterminateVisibility(false);
                if (actNews.updating) {
                    actNews.progressDialog.dismiss();
                }
                if (result == -2) {
                    AppPrefs.showMessageDialog(actNews, actNews.getString(R.string.msg_network_error), actNews.getString(R.string.msg_network_unreachable));
                }
            }
            break;

            case 8: {
                Integer result = (Integer) object;
                final RestoreActivity actRestore = (RestoreActivity) context;
                Log.d("Kakinoki", "HttpPassTask onPostExecute--- result=" + result);
                // The code comes from PasswordSender or from the fallbacks -101 and -102 in
                // sendPassword.
                int resultCode = result;
                if (resultCode == 0) {
                    // A null language gets the English message.
                    if ("ja".equals(actRestore.language)) {
                        AppPrefs.showMessageDialog(actRestore, "完了", "メールを送信しました。");
                    } else {
                        AppPrefs.showMessageDialog(actRestore, "Completion", "Email was sent.");
                    }
                } else if (resultCode == -31) {
                    AppPrefs.showMessageDialog(actRestore, actRestore.getString(R.string.dialog_error),
                            actRestore.getString(R.string.device_error_message));
                } else if (resultCode == -32) {
                    AppPrefs.showMessageDialog(actRestore, actRestore.getString(R.string.dialog_error),
                            actRestore.getString(R.string.no_users_error_message));
                } else if (resultCode == -33) {
                    AppPrefs.showMessageDialog(actRestore, actRestore.getString(R.string.dialog_error),
                            actRestore.getString(R.string.multi_users_error_message));
                } else if (resultCode == -10 || resultCode == -50) {
                    AppPrefs.showMessageDialog(actRestore, actRestore.getString(R.string.dialog_error),
                            actRestore.getString(R.string.dialog_server_error_message));
                } else {
                    AppPrefs.showMessageDialog(actRestore, actRestore.getString(R.string.dialog_error),
                            actRestore.getString(R.string.dialog_error));
                }
            }
            break;

            case 9: {
                Integer result = (Integer) object;
                Log.d("Kakinoki", "onPostExecute---");
                final SearchPlayerActivity2 actPlay = (SearchPlayerActivity2) context;
                try {
                    // With meijinOnly, player_m.dat is read and the assets list is loaded after
                    // it; otherwise only player.dat is read.
                    if (actPlay.meijinOnly) {
                        actPlay.playerNameList.loadFromText(actPlay.activity, "player_m.dat");
                        actPlay.playerNameList.loadFromAssets(actPlay.activity);
                    } else {
                        actPlay.playerNameList.loadFromText(actPlay.activity, "player.dat");
                    }
                    actPlay.buildPlayerList();
                } catch (Exception e) {
                    b_2.B(e, "*** onPostExecute ", "Kakinoki");
                    // On a load failure the method hides the progress and returns early, so no
                    // network toast is shown even for -2.
                    actPlay.setProgressBarIndeterminateVisibility(false);
                    if (actPlay.loaded && actPlay.progressDialog != null && actPlay.progressDialog.isShowing() && !actPlay.isDestroyed()) {
                        actPlay.progressDialog.dismiss();
                    }
                    return;
                }
                actPlay.setProgressBarIndeterminateVisibility(false);
                // The dialog is dismissed only while the activity is alive; a destroyed activity
                // just logs a warning and keeps its dialog reference.
                if (actPlay.loaded && actPlay.progressDialog != null && actPlay.progressDialog.isShowing())
                    if (actPlay.isDestroyed())
                        Log.w("Kakinoki", "*** isDestroyed ");
                    else {
                        actPlay.progressDialog.dismiss();
                    }
                // Reached only after the list was built, so a -2 toast appears over the stored
                // list.
                if (result == -2) {
                    Toast.makeText(actPlay.activity, actPlay.getString(R.string.msg_network_unreachable), Toast.LENGTH_LONG).show();
                }
            }
            break;

            default: {
                // Tsume results for mode 10 and any mode not listed above.
                Integer result = (Integer) object;
                MiscUtils.logInteger("onPostExecute--- result=", result, "K");
                final TumeActivity actTume = (TumeActivity) context;
                actTume.setProgressBarIndeterminateVisibility(false);
                if (actTume.pending) {
                    actTume.pdialog.dismiss();
                }
                // Unlike the other list modes, the network dialog is shown before the list is
                // reloaded.
                if (result == -2) {
                    AppPrefs.showMessageDialog(actTume, actTume.getString(R.string.msg_network_error), actTume.getString(R.string.msg_network_unreachable));
                }
                try {
                    // Same save-or-clear rule as the other lists, with the TumeUpdate and tume_max
                    // keys.
                    if (actTume.loadList() == 0) {
                        long last_update = (new Date()).getTime();
                        AppPrefs.putLongPref(actTume.getApplicationContext(), "TumeUpdate", last_update);
                        AppPrefs.putLongPref(actTume.getApplicationContext(), "tume_max", actTume.tumeMax);
                    } else {
                        AppPrefs.putLongPref(actTume.getApplicationContext(), "TumeUpdate", 0L);
                    }
                } catch (Exception e) {
                    b_2.s(e, "*set" + "List ", "K");
                }
            }
            break;
        }
    }

    /**
     * Cancellation for mode 0 must still report the processor as finished, as onPostExecute does,
     * because onPostExecute does not run for a cancelled task.
     */
    public void onCancelled(Object obj) {
        switch (mode) {
            case 0: {
                Void aVoid = (Void) obj;
                JobWorkItem.processorFinished((JobIntentService) context);
                return;
            }
            default:{
                // Other modes leave cancellation to AsyncTask, so their dialogs and flags are not
                // reset here.
                super.onCancelled(obj);
            }
        }
    }
}
