/*
 * Holds app-wide static state and helper routines shared by the app's screens. Player-name and
 * rank romanization rely on tables that loadRomaji fills from an asset file, so it must run before
 * romanizeName gives anything but its input back. Small settings live in two stores: the default
 * SharedPreferences (watched-game lists, read marks, replay positions, checkboxes) and private
 * internal files named "<key>.pref" (user name, subscription and order data) that feed the
 * subscription checks. The download methods fetch over HttpURLConnection, replacing the
 * process-wide Authenticator first, and write the body to internal storage. The load methods for
 * the watched lists must run before the matching add or save calls, or saving writes the empty
 * in-memory arrays back over stored data.
 */
package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.activity.b_2;
import androidx.appcompat.app.AppCompatActivity;

import com.appsflyer.AFInAppEventParameterName;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import util.StringUtils;

/**
 * Every member is static, so the class is only a holder for shared state and helpers and is never
 * instantiated.
 */
public abstract class AppPrefs {

    /**
     * Number of valid leading entries in kansenWatchedIds; it is persisted as "kansen_after_trial"
     * and also read by registerPurchaseEvent.
     */
    public static int kansenWatchedCount;
    /**
     * Fixed capacity of 100; loadKansenState and saveKansenState stop at index 100 even if the
     * count is larger.
     */
    public static final int[] kansenWatchedIds = new int[100];
    /**
     * Number of valid leading entries in reviewWatchedIds, persisted under "ReviewWatched".
     */
    public static int reviewWatchedCount;
    /**
     * Capacity 20, matching the limit in addReviewWatchedGame.
     */
    public static final int[] reviewWatchedIds = new int[20];
    public static boolean enabledFlag;

    /**
     * Persisted as "did_trial" by saveKansenState and restored by loadKansenState.
     */
    public static boolean didTrial;

    /**
     * Rows below this index in the four parallel player arrays are valid; row i of all four
     * together forms one entry.
     */
    public static int kisiDataCount;
    public static final String[] playerKanjiKeyA = new String[400];
    public static final String[] playerKanjiKeyB = new String[400];
    public static final String[] playerRomanLast = new String[400];
    public static final String[] playerRomanFirst = new String[400];
    /**
     * Set only by loadRomaji; romanizeName does not read it, so callers must check it before
     * romanizing.
     */
    public static boolean romanizeNames = false;

    public static final String[] rankNames = { "永世", "十七世", "十六世", "十五世", "白玲", "清麗", "女王", "女流", "竜王", "名人", "叡王", "王将", "王位", "棋聖", "棋王", "王座", "ＪＴ", "JT", "倉敷", "アマ", "奨励会" , "", "", "", "" };
    public static final String[] japaneseSurnames = { "佐々木", "阿久津", "安用寺", "武者野", "野田澤", "野田沢", "伊奈川", "清水上", "長谷川", "小山田", "伊ヶ崎", "三枚堂", "五十嵐", "長谷部", "比江嶋", "新井田", "久保田", "天野倉", "小野内", "多々納"  };
    public static final String[] japaneseGivenNames = { "森け", "森信", "島朗", "南芳", "泉正", "脇謙", "東和", "滝誠", "林ま", "張天", "中七", "林隆", "迎琉", "森雞", "関浩", "達正", "灘蓮", "沼春", "堀彩", "榊菜", "関祐", "滝祐", "中拓"  };

    /**
     * Overwritten with the activity passed to doReview on every call, before the early-return
     * checks.
     */
    public static Context reviewActivity;

    public static String sharedText;

    //-----------------------------------------------------------------------
    public static String romanizeName(String japaneseName) {

        // Linear scan over the loaded rows; when loadRomaji has never filled the tables the count
        // is 0 and the input comes back unchanged.
        for (int ii = 0; ii < kisiDataCount; ii++) {
            // The two kanji columns are joined with no separator, so the argument must be exactly
            // their concatenation; for a row with key parts "X" and "Y" only "XY" matches.
            String key = "" + playerKanjiKeyA[ii] + playerKanjiKeyB[ii];
            if (key.equals(japaneseName)) {
                // Output puts the first-name column before the last-name column; a row with last
                // "L" and first "F" yields "F L".
                return playerRomanFirst[ii] + " " + playerRomanLast[ii];
            }
        }
        // Names with no matching row, including any partial or differently spaced form, are
        // returned as given.
        return japaneseName;
    }

    //-----------------------------------------------------------------------
    public static void loadRomaji(Context activity) {

        // Reset first so that a call under a Japanese locale or with the checkbox set turns
        // romanization off even if an earlier call turned it on.
        romanizeNames = false;
        String lang = Locale.getDefault().getLanguage();
        Log.d("LiveApp", "loadRoma Language=" + lang);
        // Japanese and every Chinese locale (any "zh" variant) keep kanji names; other locales
        // romanize unless the user set "pref_japanese_checkbox".
        if (!(lang.equals("ja") || lang.startsWith("zh"))) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            boolean checkbox_japanese = prefs.getBoolean("pref_japanese_checkbox", false);
            b_2.v("checkboxJapanese=", "LiveApp", checkbox_japanese);
            if (!checkbox_japanese) {
                romanizeNames = true;
            }
        }
        // When romanization is off the tables are left as they were, including any count from an
        // earlier load.
        if (!romanizeNames) {
            return;
        }

        // Try-with-resources closes the reader and the asset stream even when parsing throws.
        try (InputStream is = activity.getResources().getAssets().open("player_roma.txt");
             BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF8"))) {

            int count = 0;
            String line;
            while ((line = rd.readLine()) != null) {
                // Lines starting with "#" are comments in the asset file.
                if (line.startsWith("#")) {
                    continue;
                }
                String[] data = line.split(",");
                // Rows with fewer than four comma-separated fields are skipped; fields past the
                // fourth are ignored.
                if (data.length < 4) {
                    continue;
                }
                // Column order in the file is kanji part A, kanji part B, romanized last name,
                // romanized first name.
                playerKanjiKeyA[count] = data[0];
                playerKanjiKeyB[count] = data[1];
                playerRomanLast[count] = data[2];
                playerRomanFirst[count] = data[3];
                count++;
            }
            // The count is published only after the whole file is read, so on an exception it
            // keeps its earlier value while some rows may already be overwritten.
            kisiDataCount = count;
            Log.d("LiveApp", "kisi_data_n=" + kisiDataCount);

        } catch (Exception e) {
            b_2.s(e, "*loadRoma ", "LiveApp");
        }
    }

    //-----------------------------------------------------------------------
    public final static String femaleTitleKeywords[] = {"女", "白玲", "清麗", "倉敷", "白瀧", "レディース"};
    //-----------------------------------------------------------------------
    public static boolean containsTitleKeyword(String str) {
        // The bound 6 equals the length of femaleTitleKeywords; matching is by substring, so any
        // text containing one keyword anywhere, such as a longer title that includes "女", returns
        // true.
        for (int ii = 0; ii < 6; ii++) {
            if (str.contains(femaleTitleKeywords[ii])) {
                return true;
            }
        }

        return false;
    }

    //-----------------------------------------------------------------------
    public static String romanizeRank(String japaneseRank) {
        // Only exact whole-string matches are translated; "九段" becomes "9dan", while any composite
        // such as a prefixed rank has no case and is returned unchanged.
        if (japaneseRank.equals("九段")) {
            return "9dan";
        }
        if (japaneseRank.equals("八段")) {
            return "8dan";
        }
        if (japaneseRank.equals("七段")) {
            return "7dan";
        }
        if (japaneseRank.equals("六段")) {
            return "6dan";
        }
        if (japaneseRank.equals("五段")) {
            return "5dan";
        }
        if (japaneseRank.equals("四段")) {
            return "4dan";
        }
        if (japaneseRank.equals("三段")) {
            return "3dan";
        }
        if (japaneseRank.equals("竜王")) {
            return "Ryuo";
        }
        if (japaneseRank.equals("名人")) {
            return "Meijin";
        }
        if (japaneseRank.equals("叡王")) {
            return "Eiou";
        }
        if (japaneseRank.equals("棋王")) {
            return "Kio";
        }

        if (japaneseRank.equals("王座")) {
            return "Ouza";
        }
        if (japaneseRank.equals("王位")) {
            return "Oui";
        }
        if (japaneseRank.equals("王将")) {
            return "Osho";
        }
        if (japaneseRank.equals("棋聖")) {
            return "Kisei";
        }

        // Counts of titles held map to a generic "N Titles" form, for example "三冠" to "3 Titles".
        if (japaneseRank.equals("二冠")) {
            return "2 Titles";
        }
        if (japaneseRank.equals("三冠")) {
            return "3 Titles";
        }
        if (japaneseRank.equals("四冠")) {
            return "4 Titles";
        }

        if (japaneseRank.equals("女王")) {
            return "Queen";
        }
        if (japaneseRank.equals("アマ")) {
            return "Amateur";
        }

        // Unknown ranks fall through unchanged, so the result may still be Japanese text.
        return japaneseRank;
    }

    //-----------------------------------------------------------------------
    // 「第」の後の２文字が数字以外なら、数字に置き換える
    public static String normalizeEditionNumber(String title) {
        // Only the first "第" is examined; the length check guarantees the three characters after
        // it exist, so all three charAt calls are in range.
        int index = title.indexOf("第");
        if (index >= 0 && title.length() >= index + 4) {
            int firstPos = index + 1;
            char first = title.charAt(firstPos);
            int secondPos = index + 2;
            char second = title.charAt(secondPos);
            // index now points at the character after the two-digit slot; it serves both as the
            // suffix position and as the start of the tail kept by the second rebuild.
            index += 3;
            char suffix = title.charAt(index);
            // Rewriting happens only for a "期" or "回" suffix and only when at least one of the two
            // slot characters is not an ASCII digit; "第12期" is returned as is.
            if ((suffix == '期' || suffix == '回')
                    && (first < '0' || first > '9' || second < '0' || second > '9')) {
                // Each of the ten entries of Kifu.fullWidthDigits is compared with both slot
                // characters; a match at index d puts the text of d in place of that character.
                for (int digit = 0; digit <= 9; digit++) {
                    String firstStr = String.valueOf(first);
                    String[] digits = Kifu.fullWidthDigits;
                    // The rebuild keeps the text before firstPos, adds the digit text and resumes
                    // at secondPos, so exactly one character is replaced; for example if the slot
                    // holds digits[1] and digits[2] followed by "期", the result becomes "第12期".
                    if (firstStr.equals(digits[digit])) {
                        String digitStr = MiscUtils.concatInt(digit, "");
                        StringBuilder builder = new StringBuilder();
                        StringUtils.appendRange(title, 0, firstPos, builder, digitStr);
                        title = builder.append(title.substring(secondPos)).toString();
                    }
                    // Uses the character captured before any rewrite and the positions computed up
                    // front, which stay valid because each replacement keeps the length unchanged
                    // when the digit text is one character.
                    if (String.valueOf(second).equals(digits[digit])) {
                        String digitStr = MiscUtils.concatInt(digit, "");
                        StringBuilder builder = new StringBuilder();
                        StringUtils.appendRange(title, 0, secondPos, builder, digitStr);
                        title = builder.append(title.substring(index)).toString();
                    }
                }
                // A slot character that matches no table entry is left as it was.
                return title;
            }
        }
        return title;
    }

    //-----------------------------------------------------------------------
    public static void doReview(Activity activity) {
        Log.d("LiveApp", "## do_review  ##");

        reviewActivity = activity;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // A positive "review_date" means the prompt was already handled, so it is never shown
        // again.
        long last_review_date = prefs.getLong("review_date", 0L);
        if (last_review_date > 0) {
            Log.d("LiveApp", "## Review 済み：実行しない ");
            return; // すでに Review 済み：実行しない
        }

        // A positive "not_review_date" starts a back-off period measured from that timestamp.
        long not_review_date = prefs.getLong("not_review_date", 0L);
        Log.d("LiveApp", "## not_review_date=" + not_review_date);
        if (not_review_date > 0) {
            Date nowDate = new Date();
            long now_time = nowDate.getTime();
            // 20 * 24 * 60 * 60 = 1,728,000 fits in an int and the final 1000L promotes to long,
            // giving 1,728,000,000 ms.
            long wait_time = 20 * 24 * 60 * 60 * 1000L; // 20日
            // The boundary is inclusive: exactly 20 days after the stored time still suppresses
            // the dialog.
            if (now_time <= not_review_date + wait_time) {
                long time = now_time - not_review_date;
                Log.d("LiveApp", "## 実行しない　前回から " + (time / (60 * 60 * 1000L)) + " 時間");
                return; // 不実行日 から　２０日は、実行見合わせ
            }
        }

        // Neither preference is written here; what each button does rests with
        // DismissClickListener and the code passed to it.
        try {
            Log.d("LiveApp", "## do_review Dialog 1 ##");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.dialog_review1_title));
            builder.setIcon(R.drawable.icon);
            builder.setMessage(activity.getString(R.string.dialog_review1_message));
            builder.setCancelable(true);

            // 「はい」ボタン
            builder.setPositiveButton(R.string.dialog_yes, new DismissClickListener(19));

            // 「いいえ」ボタン
            builder.setNegativeButton(R.string.dialog_no, new DismissClickListener(20));

            // 表示
            builder.create();
            builder.show();
        } catch (Exception e) {
            b_2.B(e, "*** do_review showDialog ", "LiveApp");
        }
    }

    //-----------------------------------------------------------------------
    public static void showMessageDialog(Activity activity, String title, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // An empty title is omitted so the dialog shows only icon and message; a null title
            // throws and the dialog is skipped, with the exception logged.
            if (!title.isEmpty()) {
                builder.setTitle(title);
            }
            builder.setIcon(R.drawable.icon);
            builder.setMessage(message);
            builder.setPositiveButton("OK", new DismissClickListener(9));
            builder.create();
            builder.show();
        } catch (Exception e) {
            b_2.s(e, "*** KLib showDialog ", "LiveApp");
        }
    }

    //-----------------------------------------------------------------------
    public static void showPurchaseRequired(Activity activity) {
        Log.d("LiveApp", "購入が必要");
        showMessageDialog(activity, activity.getString(R.string.need_purchase_title),
                activity.getString(R.string.need_purchase_message));
    }

    //-----------------------------------------------------------------------
    public static void sendSupportMail(Context activity) {

        // The language code picks Japanese or English for every line of the mail body and subject.
        String lang_code = Locale.getDefault().getLanguage();

        PackageInfo pInfo = null;
        try {
            // If the package lookup fails, pInfo stays null and the Version line is left out
            // below.
            pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The user name comes from the "user_name.pref" internal file, not from SharedPreferences;
        // null means no name was ever saved.
        String userName = AppPrefs.getStringPref(activity, "user_name");
        Log.d("LiveApp", "userName=" + userName);

        StringBuilder bodyBuilder = new StringBuilder();
        if (lang_code.equals("ja")) {
            bodyBuilder.append("アプリ名：ライブ中継アプリ Android 新月額版\n");
        } else {
            bodyBuilder.append("APP Name: Shogi Live Android New Subscription\n");
        }

        if (pInfo != null) {
            bodyBuilder.append("Version: " + pInfo.versionName + "\n");
        }
        bodyBuilder.append("DEVICE: " + android.os.Build.DEVICE + "  MODEL: " + android.os.Build.MODEL + "\n");
        bodyBuilder.append("VERSION.SDK: " + android.os.Build.VERSION.SDK_INT + "\n");

        WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        int width = disp.getWidth();
        int height = disp.getHeight();

        // 画面のDPIを取得
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        Log.d("LiveApp", "density=" + metrics.density);
        Log.d("LiveApp", "densityDpi=" + metrics.densityDpi);
        if (lang_code.equals("ja")) {
            // Locale is fixed per branch so the digits are always formatted as ASCII.
            bodyBuilder.append(String.format(Locale.JAPAN, "画面　幅：%d、高さ：%d、解像度：%d\n", width, height, metrics.densityDpi));
        } else {
            bodyBuilder.append(String.format(Locale.US, "Screen　Width: %d, Height: %d, Density: %d\n", width, height, metrics.densityDpi));
        }

        if (userName != null) {
            if (lang_code.equals("ja")) {
                bodyBuilder.append("ユーザ名：");
            } else {
                bodyBuilder.append("User name: ");
            }
            bodyBuilder.append(userName);
            bodyBuilder.append("\n");
        } else {
            if (lang_code.equals("ja")) {
                bodyBuilder.append("ユーザ名：未登録\n");
            } else {
                bodyBuilder.append("User name: Not registered\n");
            }
        }

        //--------------
        boolean hasNew = hasMonthlySubscription(activity);
        boolean hasOld = hasOrderedSubscription(activity);
        if (hasNew) {
            bodyBuilder.append("新定期購入中\n");
        } else if (hasOld) {
            bodyBuilder.append("旧定期購入中\n");
        } else {
            bodyBuilder.append("無料利用中\n");
        }
        //--------------
        bodyBuilder.append("----------\n\n");

        Log.d("LiveApp", "body=" + bodyBuilder);

        String title;
        if (lang_code.equals("ja")) {
            title = "ライブ中継アプリ Android 新月額版";
        } else {
            title = "Shogi Live Android New Subscription";
        }

        // The body is handed over as the live StringBuilder together with the subject; sending
        // happens only if the user presses the positive button.
        new AlertDialog.Builder(activity)
                .setIcon(R.drawable.icon)
                .setTitle(R.string.supprot_mail_dialog_title)
                .setMessage(R.string.supprot_mail_dialog_message)
                .setPositiveButton(R.string.supprot_mail_dialog_positive_button,
                        new BugReportSendListener(activity, title, bodyBuilder, 2))
                .setNegativeButton(R.string.supprot_mail_dialog_negative_button,
                        new DismissClickListener(10))
                .show();
    }

    /**
     * Prefix of the per-kifu SharedPreferences keys used by getKifuReadMark and setKifuReadMark.
     */
    private static final String KIFU_READ_MARK = "KifuReadMark";

    // Recent Kifu Read Mark を調べる
    //-----------------------------------------------------------------------
    public static int getKifuReadMark(Context context, int read_kifu_no) {
        // "%04d" pads to at least four digits: kifu 12 gives "KifuReadMark0012", while 12345 gives
        // "KifuReadMark12345"; the value is stored as a long and narrowed to int, 0 when absent.
        String opt_key = String.format(Locale.JAPAN, KIFU_READ_MARK + "%04d", read_kifu_no);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return (int) prefs.getLong(opt_key, 0L);
    }

    // -----------------------------------------------------------------------
    public static void setKifuReadMark(Context context, int read_kifu_no, int readLevel) {
        Log.d("LiveApp", "*setKifuReadMark " + readLevel);
        // The mark only ever rises; with a stored level of 2, a request for level 1 or 2 is
        // ignored and only 3 or more is written.
        int kifu_read_lv = getKifuReadMark(context, read_kifu_no);
        if (kifu_read_lv >= readLevel) {
            return;
        }

        String opt_key = String.format(Locale.JAPAN, KIFU_READ_MARK + "%04d", read_kifu_no);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(opt_key, readLevel);
        editor.apply();
    }

    //-----------------------------------------------------------------------
    public static int getKansenReplayTesuu(KansenActivity context, int read_kifu_no) {
        try {
            // Same four-digit key scheme as the read marks but a separate prefix; -1 means no
            // saved position.
            String opt_key = String.format(Locale.JAPAN, "KifuReplayTesuu%04d", read_kifu_no);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Reading a key stored with another type throws, which the catch turns into -1 as
            // well.
            return prefs.getInt(opt_key, -1);
        } catch (Exception ex) {
            Log.d("LiveApp", "*** getKifuReplayTesuu " + ex);
            ex.printStackTrace();
        }
        return -1;
    }

    // -----------------------------------------------------------------------
    public static void setKansenReplayTesuu(KansenActivity context, int read_kifu_no, int replay_tesuu) {
        String opt_key = String.format(Locale.JAPAN, "KifuReplayTesuu%04d", read_kifu_no);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(opt_key, replay_tesuu);
        editor.apply();
    }

    //-----------------------------------------------------------------------
    public static int getGamesKifuReplayTesuu(AppCompatActivity context, int read_kifu_no) {
        try {
            // Kept under its own "Games" prefix so it never collides with the positions of
            // getKansenReplayTesuu for the same number.
            String opt_key = String.format(Locale.JAPAN, "GamesKifuReplayTesuu%04d", read_kifu_no);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt(opt_key, -1);
        } catch (Exception ex) {
            MiscUtils.logError(ex, "*** getKifuReplayTesuu ", "LiveApp");
        }
        return -1;
    }

    // -----------------------------------------------------------------------
    public static void setGamesKifuReplayTesuu(AppCompatActivity context, int read_kifu_no, int replay_tesuu) {
        String opt_key = String.format(Locale.JAPAN, "GamesKifuReplayTesuu%04d", read_kifu_no);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(opt_key, replay_tesuu);
        editor.apply();
    }

    //-----------------------------------------------------------------------
    public static void downloadTabletKifu(Context ctx, int gameId) throws IOException {
        Log.d("LiveApp", "### HttpTabletKifu load " + gameId);
        long first_time = System.currentTimeMillis();

        int ausFlag = 19;
        // Authenticator.setDefault is process-wide, so this replaces the authenticator for every
        // later connection until another download method sets its own.
        Authenticator.setDefault(new ServerAuthenticator(ausFlag));

        String header = "https://cdn-ai.example/ai/";
        String url_string = String.format(Locale.JAPAN, header + "%d.json", gameId);

        byte[] buf = new byte[1024];
        int len;
        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            conn = (HttpURLConnection)new URL(url_string).openConnection();
            conn.setRequestMethod("GET");

            // The Basic header is sent up front on this request, in addition to whatever the
            // default authenticator supplies on a challenge.
            String id_str = "AI_CDN_USER:AI_CDN_PASSWORD";
            byte[] auth = id_str.getBytes();
            String auth_str = "Basic " + Base64.encodeToString(auth, Base64.NO_WRAP);
            conn.setRequestProperty("Authorization", auth_str); // BASIC認証の認証情報をセット

            conn.connect();

            is = conn.getInputStream();
            baos = new ByteArrayOutputStream();
            // Reads 1024-byte chunks until read returns -1 at end of stream; the body is held in
            // memory whole.
            while ( (len = is.read(buf)) > 0) {
                baos.write(buf, 0, len);
            }

            // Streams and connection are closed on the success path before the bytes are decoded.
            baos.close();
            is.close();
            conn.disconnect();

            byte[] ret = baos.toByteArray();


            Log.d("LiveApp", "HttpTabletKifu 通信=" + (System.currentTimeMillis() - first_time) + "ms");

            String result = new String(ret, "UTF-8");

            String filename = gameId + ".json";
            Log.d("LiveApp", "### save '" + filename + "'");
            // Written as "<gameId>.json" in internal storage; saveFile logs and swallows write
            // errors, so the method returns normally even if nothing was saved.
            saveFile(ctx, filename, result);

        } catch (Exception ex) {
            b_2.B(ex, "*** load e ", "LiveApp");
            try {
                if (conn != null) {
                    conn.disconnect();
                }
                if (is != null) {
                    is.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception ex2) {
                b_2.B(ex2, "load e2", "LiveApp");
                return;
            }
            // Rethrowing the broad Exception compiles because the try block can only throw
            // IOException or unchecked exceptions.
            throw ex;
        }
    }

    //-----------------------------------------------------------------------
    public static void parseIineData(String str) {
        try {
            // Input is line-based: blocks end at a line starting with "/", "#" lines are comments,
            // and key=value lines carry game_id, tesuu and hist.
            String[] lines = str.split("\n");
            Log.d("K", "--- HttpIinePHP loadByte  lines.length=" + lines.length);

            int ii = 0;
            while (ii < lines.length) {
                int gameId = 0;
                // Each pass of the inner loop consumes one block, stopping at a "/" line or the
                // end of the input.
                while (ii < lines.length) {
                    String lineStr = lines[ii];
                    ii++;
                    if (lineStr == null) {
                        break;
                    }
                    if (lineStr.length() <= 0) {
                        continue;
                    }
                    if (lineStr.startsWith("#")) { // 先頭が # ならコメント
                        continue;
                    }

                    if (lineStr.startsWith("/")) { // ブロックの区切り
                        break;
                    }

                    if (lineStr.startsWith("game_id=")) {
                        // substring(8) drops the "game_id=" prefix; a non-numeric value throws and
                        // the outer catch logs and abandons the whole parse.
                        gameId = Integer.parseInt(lineStr.substring(8));
                        continue;
                    }

                    if (lineStr.startsWith("tesuu=")) {
                        // The values are parsed only for validation and discarded; a malformed
                        // number still aborts the whole parse.
                        Integer.parseInt(lineStr.substring(6));
                        continue;
                    }

                    if (lineStr.startsWith("hist=")) { // 履歴
                        Integer.parseInt(lineStr.substring(5));
                        continue;
                    }
                }
                // Parsing reaches the save step only if no block carries a nonzero game_id; an
                // empty response splits to one empty line and gets there.
                if (gameId != 0) {
                    // ゲームデータの保存先がないため、game_id があると読み込みを中断する
                    throw new NullPointerException();
                }
            }

            Log.d("K", new StringBuilder().append("## game_n=").append(0).toString());
            Log.d("K", "### IineData save game_n=" + "0");
            try {
                AppPrefs.saveFile(null, "iine.dat", "/\n");
            } catch (Exception ex) {
                Log.d("K", "*** save " + ex);
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            MiscUtils.appendExceptionMessage(ex, new StringBuilder("*** loadByte "), "K");
        }
    }

    //-----------------------------------------------------------------------
    // クエリの値をURLエンコードする（null は "null" のまま）
    private static String encodeParam(String value) throws IOException {
        // A null value becomes the literal text "null"; other values are UTF-8 percent-encoded
        // with spaces as "+", so "a b&c" becomes "a+b%26c".
        return value == null ? "null" : URLEncoder.encode(value, "UTF-8");
    }

    //-----------------------------------------------------------------------
    public static int requestIine(int mode, String userName, String deviceId, int gameId, int tesuu) throws IOException {
        Log.d("K", "--- HttpIinePHP load ---  mode=" + mode);
        long first_time = System.currentTimeMillis();

        Authenticator.setDefault(new ServerAuthenticator(12));

        // Text parameters are encoded before formatting so characters such as "&" cannot break the
        // query; numeric ones go in as plain decimals.
        String url_string = String.format(Locale.JAPAN,
                "https://dojo.example/cgi-bin/live/iine_android.php?user_name=%s&game_id=%d&device_id=%s&mode=%d&tesuu=%d",
                encodeParam(userName), gameId, encodeParam(deviceId), mode, tesuu);

        byte[] buf = new byte[1024];
        int len;
        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            conn = (HttpURLConnection)new URL(url_string).openConnection();
            conn.setRequestMethod("GET");
            setBasicAuth(conn);
            conn.connect();

            is = conn.getInputStream();
            baos = new ByteArrayOutputStream();
            while ( (len = is.read(buf)) > 0) {
                baos.write(buf, 0, len);
            }

            baos.close();
            is.close();
            conn.disconnect();

            byte[] ret = baos.toByteArray();
            String result = new String(ret, "UTF-8");
            Log.d("K", "いいね受信 " + (System.currentTimeMillis() - first_time) + "ms  length=" + ret.length);
            // parseIineData catches its own errors, so 0 is returned whenever the response was
            // received, whether or not it parsed.
            parseIineData(result);
            return 0;

        } catch (Exception ex) {
            // After a failure the method rethrows, except that it returns -1 when cleanup itself
            // fails.
            b_2.s(ex, "*** HttpIinePHP ", "K");
            try {
                if (conn != null) {
                    conn.disconnect();
                }
                if (is != null) {
                    is.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception ex2) {
                b_2.s(ex2, "*** HttpIinePHP ", "K");
                return -1;
            }
            throw ex;
        }
    }

    //-----------------------------------------------------------------------
    public static void downloadImage(Context ctx, int type, String file_name, int img_kind, String savePath) throws IOException {

        int ausFlag = 13; // image

        Authenticator.setDefault(new ServerAuthenticator(ausFlag));

        String header = "https://api.example/cimage/";
        // Path segment depends on size kind and content type: kind 0 is 130xm, kind 2 is 640xm,
        // any other kind is 320xm; type 0 is blog, 1 is article, any other is question with no
        // size folder. For example type 0, kind 2, "a.jpg" requests blog/640xm/a.jpg.
        if (img_kind == 0) { // 130xm
            if (type == 0) {
                header += "blog/130xm/";
            } else if (type == 1) {
                header += "article/130xm/";
            } else {
                header += "question/";
            }
        } else if (img_kind == 2) { // 640xm
            if (type == 0) {
                header += "blog/640xm/";
            } else if (type == 1) {
                // Articles at kind 2 use the plain article folder, without a size segment.
                header += "article/";
            } else {
                header += "question/";
            }
        } else { // 320xm
            if (type == 0) {
                header += "blog/320xm/";
            } else if (type == 1) {
                header += "article/" + "320xm/";
            } else {
                header += "question/";
            }
        }
        String url_string = header + file_name;
        Log.d("LiveApp", "load urlStr=" + url_string);

        byte[] buf = new byte[1024];
        int len;
        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            // Unlike the AI downloads, no Authorization header is set here; only the default
            // authenticator applies.
            conn = (HttpURLConnection)new URL(url_string).openConnection();
            conn.setRequestMethod("GET");

            conn.connect();

            is = conn.getInputStream();
            baos = new ByteArrayOutputStream();
            while ( (len = is.read(buf)) > 0) {
                baos.write(buf, 0, len);
            }

            baos.close();
            is.close();
            conn.disconnect();

            byte[] ret = baos.toByteArray();

            // Images go into an "images" folder under the app's private files directory; a failed
            // mkdir is only logged, and the later write then fails and is logged by
            // saveBinaryFullPath.
            File cacheDir = ctx.getFilesDir();
            File cacheImageDir = new File(cacheDir, "images");
            String dirStr = cacheImageDir.getAbsolutePath() + "/";
            boolean dirFlag = cacheImageDir.exists();
            if (!dirFlag) {
                dirFlag = cacheImageDir.mkdir();
                Log.d("LiveApp", "dirStr=" + dirStr);
                if (!dirFlag) {
                    Log.e("LiveApp", "** mkdir error");
                }
            }

            // Only blog images at kind 2 are checked for size; all other combinations are saved
            // byte for byte.
            if (type == 0 && img_kind == 2) { // リサイズが必要
                Log.d("LiveApp", "### savePath=" + savePath);
                // decodeByteArray returns null for bytes it cannot decode; the getWidth call then
                // throws and control goes to the catch block, which rethrows.
                Bitmap bitmap = BitmapFactory.decodeByteArray(ret, 0, ret.length);
                Log.d("LiveApp", "## width=" + bitmap.getWidth() + " height=" + bitmap.getHeight());

                if (bitmap.getWidth() > 640 || bitmap.getHeight() > 640) {
                    // The longer side is scaled to 640 and the other keeps the aspect ratio:
                    // 1280x960 gives rate 0.5 and a 640x480 result.
                    double rate = 640.0 / Math.max(bitmap.getWidth(), bitmap.getHeight());
                    Log.d("LiveApp", "### rate=" + rate);
                    // A rate below 0.1 means a side longer than 6400 pixels; such images skip
                    // resizing and are saved as downloaded.
                    if (rate >= 0.1) {
                        // リサイズ
                        Bitmap bitmapResize = Bitmap.createScaledBitmap(bitmap,
                                (int) (bitmap.getWidth() * rate),
                                (int) (bitmap.getHeight() * rate), false);

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // Resized images are always re-encoded as JPEG at quality 100, whatever
                        // the downloaded format was, while the file name in savePath is kept.
                        bitmapResize.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        byte[] rzBytes = stream.toByteArray();

                        saveBinaryFullPath(dirStr + savePath, rzBytes);
                        // Returns early so the unresized bytes are not written over the resized
                        // file.
                        return;
                    }
                }
            }

            saveBinaryFullPath(dirStr + savePath, ret);

        } catch (Exception ex) {
            b_2.B(ex, "load e ", "LiveApp");
            try {
                if (conn != null) {
                    conn.disconnect();
                }
                if (is != null) {
                    is.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception ex2) {
                b_2.B(ex2, "load e2", "LiveApp");
                return;
            }
            throw ex;
        }
    }

    //-----------------------------------------------------------------------
    public static void downloadAiText(Context ctx, int game_id) throws IOException {

        // Same flow as downloadTabletKifu but fetches "<id>.txt" and stores it locally as
        // "<id>.ai".
        int ausFlag = 1;  // ai cash
        Log.d("LiveApp", "### HttpAWS_AI load " + game_id);
        long first_time = System.currentTimeMillis();

        Authenticator.setDefault(new ServerAuthenticator(ausFlag));

        String header = "https://cdn-ai.example/ai/";
        String url_string = String.format(Locale.JAPAN, header + "%d.txt", game_id);

        byte[] buf = new byte[1024];
        int len;
        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            conn = (HttpURLConnection)new URL(url_string).openConnection();
            conn.setRequestMethod("GET");

            String id_str = "AI_CDN_USER:AI_CDN_PASSWORD";
            byte[] auth = id_str.getBytes();
            String auth_str = "Basic " + Base64.encodeToString(auth, Base64.NO_WRAP);
            conn.setRequestProperty("Authorization", auth_str); // BASIC認証の認証情報をセット

            conn.connect();

            is = conn.getInputStream();

            baos = new ByteArrayOutputStream();
            while ( (len = is.read(buf)) > 0) {
                baos.write(buf, 0, len);
            }

            baos.close();
            is.close();
            conn.disconnect();

            byte[] ret = baos.toByteArray();
            Log.d("LiveApp", "HttpAWS_AI 通信=" + (System.currentTimeMillis() - first_time) + "ms");
            String result = new String(ret, "UTF-8");

            String filename = "" + game_id + ".ai";
            Log.d("LiveApp", "### save " + filename);
            saveFile(ctx, filename , result);
        } catch (Exception ex) {
            b_2.B(ex, "*** HttpAWS_AI load e ", "LiveApp");
            try {
                if (conn != null) {
                    conn.disconnect();
                }
                if (is != null) {
                    is.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception ex2) {
                // As in the other downloads, a failed cleanup ends the method quietly instead of
                // rethrowing.
                b_2.s(ex2, "load e2", "LiveApp");
                return;
            }
            throw ex;
        }
    }

    //-----------------------------------------------------------------------
    public static String fetchUrgentAnnouncement() throws IOException {
        Log.d("LiveApp", "-- HttpUrgent2 load ");
        long first_time = System.currentTimeMillis();

        Authenticator.setDefault(new ServerAuthenticator(21));

        String result_str;

        String url_string;
        // The scheme depends on the SDK level: N_MR1 (API 25) and above use https, older devices
        // plain http.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            url_string = "https://notice.example/live/ann/android.txt";
        } else {
            url_string = "http://notice.example/live/ann/android.txt";
        }

        byte[] buf = new byte[1024];
        int len;
        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            conn = (HttpURLConnection)new URL(url_string).openConnection();
            conn.setRequestMethod("GET");
            setBasicAuth(conn);
            conn.connect();

            is = conn.getInputStream();
            baos = new ByteArrayOutputStream();
            while ( (len = is.read(buf)) > 0) {
                baos.write(buf, 0, len);
            }

            baos.close();
            is.close();
            conn.disconnect();

            // toString decodes with the platform default charset, which is UTF-8 on Android.
            result_str = baos.toString();
            Log.d("LiveApp", "result='" + result_str + "'");
            Log.d("LiveApp", "HttpUrgent2 受信 " + (System.currentTimeMillis() - first_time) + "ms  ");
            return result_str;

        } catch (FileNotFoundException ex) {
            Log.d("LiveApp", "緊急お知らせなし load ");
            return null;
        } catch (Exception ex) {
            b_2.s( ex, "load e ", "LiveApp");
            try {
                if (conn != null) {
                    conn.disconnect();
                }
                if (is != null) {
                    is.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception ex2) {
                b_2.s(ex2,"load e2", "LiveApp");
                // Null is also returned when cleanup after another failure throws; otherwise the
                // original exception is rethrown.
                return null;
            }
            throw ex;
        }
    }

    //-----------------------------------------------------------------------
    public static int downloadBlogToday(BlogTodayActivity activity, int startDate, int endDate,
                                   int limit) throws IOException {
        Log.d("LiveApp", "### HttpBlogToday load start_date=" + startDate);
        Log.d("LiveApp", "### HttpBlogToday load end_date=" + endDate);
        long first_time = System.currentTimeMillis();

        Authenticator.setDefault(new ServerAuthenticator(4));

        // The yyyyMMddHHmmss timestamp is appended as a bare query token, so two requests made in
        // different seconds use different URLs.
        Date nowDate = new Date();
        String simpleDateFormat = "yyyyMMddHHmmss";
        SimpleDateFormat sdf10 = new SimpleDateFormat(simpleDateFormat, Locale.JAPAN);
        String timeStr = sdf10.format(nowDate);

        b_2.u("timeStr=", timeStr, "LiveApp");
        String header;
        // endDate 0 means no upper bound and the end_date parameter is omitted; offset is always
        // 0.
        if (endDate != 0) {
            header = String.format(Locale.JAPAN,
                                    "https://api.example/index.php?action=blog&offset=%d&start_date=%d&end_date=%d&limit=%d&permit=1&%s",
                    0, startDate, endDate, limit, timeStr);
        } else {
            header = String.format(Locale.JAPAN,
                                    "https://api.example/index.php?action=blog&offset=%d&start_date=%d&limit=%d&permit=1&%s",
                                    0, startDate, limit, timeStr);
        }
        String url_string = header;

        byte[] buf = new byte[1024];
        int len;
        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            conn = (HttpURLConnection)new URL(url_string).openConnection();
            conn.setRequestMethod("GET");

            conn.connect();

            is = conn.getInputStream();
            baos = new ByteArrayOutputStream();
            while ( (len = is.read(buf)) > 0) {
                baos.write(buf, 0, len);
            }

            baos.close();
            is.close();
            conn.disconnect();

            byte[] ret = baos.toByteArray();
            Log.d("LiveApp", "result.length= " + ret.length + " Byte");
            Log.d("LiveApp", "通信=" + (System.currentTimeMillis() - first_time) + "ms");

            Log.d("LiveApp", "完全更新");
            // The raw response bytes replace "blogtoday.dat" unparsed; the activity is used only
            // as the Context for writing.
            saveBinaryFile(activity, "blogtoday.dat", ret);

            // 1 is returned once the save was attempted, since saveBinaryFile logs its errors
            // without throwing.
            return 1;

        } catch (Exception ex) {
            b_2.B(ex, "load e ", "LiveApp");
            try {
                if (conn != null) {
                    conn.disconnect();
                }
                if (is != null) {
                    is.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception ex2) {
                b_2.B(ex2, "load e2", "LiveApp");
                return -1;
            }
            throw ex;
        }
    }

    //-----------------------------------------------------------------------
    public static int registerUser(String userId, String password, String device_id) throws IOException {
        int ausFlag = 22;
        Authenticator.setDefault(new ServerAuthenticator(ausFlag));

        String header;
        // Same SDK-based choice of scheme as fetchUrgentAnnouncement.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            header = "https://dojo.example/cgi-bin/live/regist_android2.php?";
        } else {
            header = "http://dojo.example/cgi-bin/live/regist_android2.php?";
        }
        // All three user values are URL-encoded, and null values travel as the text "null";
        // telephony_id is always the literal null.
        String url_string = header + "user_name=" + encodeParam(userId) + "&password=" + encodeParam(password)
                + "&device_id=" + encodeParam(device_id) + "&telephony_id=null";
        byte[] buf = new byte[1024];
        int len;
        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            conn = (HttpURLConnection)new URL(url_string).openConnection();
            conn.setRequestMethod("GET");
            // 送信者認証
            String id_str = "API_USER:API_PASSWORD";
            byte[] auth = id_str.getBytes();
            String auth_str = "Basic " + Base64.encodeToString(auth, Base64.NO_WRAP);
            conn.setRequestProperty("Authorization", auth_str); // BASIC認証の認証情報をセット

            conn.connect();

            is = conn.getInputStream();
            baos = new ByteArrayOutputStream();
            while ( (len = is.read(buf)) > 0) {
                baos.write(buf, 0, len);
            }

            baos.close();
            is.close();
            conn.disconnect();

            byte[] ret = baos.toByteArray();
            String str = new String(ret, "UTF-8");
            Log.d("LiveApp", "str=" + str);
            // Any response that is fully read counts as success; the body is only logged and not
            // checked.
            return 0;

        } catch (Exception ex) {
            b_2.B(ex, "*** HttpUserRegPHP ", "LiveApp");
            try {
                if (conn != null) {
                    conn.disconnect();
                }
                if (is != null) {
                    is.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception ex2) {
                b_2.B(ex2, "*** HttpUserRegPHP ", "LiveApp");
                return -1;
            }
            throw ex;
        }
    }

    //-----------------------------------------------------------------------
    public static void loadKansenState(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Stored keys are 1-based, "Kansen_watched_game1" onward, while the array is 0-based.
        kansenWatchedCount = prefs.getInt("kansen_after_trial", 0);
        b_2.w(new StringBuilder("# watched_n="), kansenWatchedCount, "LiveApp");
        for (int ii = 0; ii < kansenWatchedCount; ii++) {
            // Reads at most 100 ids even if the stored count is larger; the count itself is not
            // lowered.
            if (ii >= 100) {
                break;
            }
            String watched_n = "Kansen_watched_game" + (ii + 1);
            kansenWatchedIds[ii] = prefs.getInt(watched_n, 0);
        }

        didTrial = prefs.getBoolean("did_trial", false);
    }

    //-----------------------------------------------------------------------
    public static void saveKansenState(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        String key;

        // Keys past the current count are left in storage but are ignored on the next load, which
        // reads only up to the count.
        editor.putInt("kansen_after_trial", kansenWatchedCount);

        for (int ii = 0; ii < kansenWatchedCount; ii++) {
            if (ii >= 100) {
                break;
            }
            key = "Kansen_watched_game" + (ii + 1);
            editor.putInt(key, kansenWatchedIds[ii]);
        }

        editor.putBoolean("did_trial", didTrial);
        editor.apply();
    }

    //-----------------------------------------------------------------------
    public static void loadReviewWatched(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Entries are read up to the stored count with the same 1-based key scheme as the kansen
        // list.
        reviewWatchedCount = prefs.getInt("ReviewWatched", 0);
        b_2.w(new StringBuilder("# Review watched_n="), reviewWatchedCount, "LiveApp");
        for (int ii = 0; ii < reviewWatchedCount; ii++) {
            String watched_n = "review_watched_game" + (ii + 1);
            reviewWatchedIds[ii] = prefs.getInt(watched_n, 0);
        }
    }

    // -----------------------------------------------------------------------
    public static void saveReviewWatched(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        String key;

        // Like saveKansenState, stale keys beyond the count stay in storage and are never read
        // back.
        editor.putInt("ReviewWatched", reviewWatchedCount);

        for (int ii = 0; ii < reviewWatchedCount; ii++) {
            key = "review_watched_game" + (ii + 1);
            editor.putInt(key, reviewWatchedIds[ii]);
        }
        editor.apply();
    }

    //-----------------------------------------------------------------------
    public static void addReviewWatchedGame(Activity context, int game_id) {
        // Duplicate ids are ignored, so each game appears at most once in the list.
        for (int ii = 0; ii < reviewWatchedCount; ii++) {
            if (game_id == reviewWatchedIds[ii]) {
                return; // すでに含む
            }
        }
        // Once 20 ids are stored, new games are silently dropped rather than replacing old ones.
        if (reviewWatchedCount >= 20) {
            return; // これ以上保存できない
        }
        reviewWatchedIds[reviewWatchedCount] = game_id;
        reviewWatchedCount++;
        // Each successful add is persisted at once, so loadReviewWatched must have run first or
        // the stored list is replaced by what is in memory.
        saveReviewWatched(context);
    }

    //-----------------------------------------------------------------------
    public static void saveFile(Context context, String filename, String data) {
        try {
            // getBytes uses the default charset; any failure, including a null data string, is
            // logged and not reported to the caller.
            writeBytesToFile(context, filename, data.getBytes() );
        } catch (Exception ex) {
            MiscUtils.logError(ex, "*** saveFile ", "LiveApp");
       }
    }

    // -----------------------------------------------------------------------
    public static String readFileOrNull(Context context, String fileName) {
        // A null return covers three cases: no context, no such file (silent), or any other read
        // error (logged).
        if (context == null) {
            Log.e("LiveApp", "*** loadFile context == null ");
            Log.d("LiveApp", "  fileName=" + fileName);

            return null;
        }
        try {
            return readInternalFile(context, fileName);
        } catch (FileNotFoundException ex) {
            // ファイルがなければ null
        } catch (Exception ex) {
            Log.d("LiveApp", "*** loadFile " + ex);
            Log.d("LiveApp", "  fileName=" + fileName);
        }
        return null;
    }

    // -----------------------------------------------------------------------
    public static String readInternalFile(Context context, String filename) throws IOException {
        byte[] buf = new byte[1024];
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            is = context.openFileInput(filename); // 存在しなければ FileNotFoundException が発生
            baos = new ByteArrayOutputStream();
            int len;
            while ( (len = is.read(buf)) > 0) {
                baos.write(buf, 0, len);
            }
            baos.close();
            is.close();
            // The whole file is held in memory and decoded with the default charset, with no
            // trimming, so trailing newlines are kept.
            return new String(baos.toByteArray());
        } catch (Exception ex) {
            try {
                if (is != null) is.close();
                if (baos != null) baos.close();
            } catch (Exception ex2) {
                b_2.B(ex2, "*** file2data ", "LiveApp");
            }
            // Streams are closed before the exception goes back to the caller, who decides how to
            // treat a missing file.
            throw ex;
        }
    }

    //-----------------------------------------------------------------------
    public static String readFileAsString(String filename) throws IOException  {
        byte[] buf = new byte[1024];
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            is = new FileInputStream(filename);
            baos = new ByteArrayOutputStream();
            int len;
            while ( (len = is.read(buf)) > 0) {
                baos.write(buf, 0, len);
            }
            baos.close();
            is.close();
            return new String(baos.toByteArray());
        } catch (Exception ex) {
            try {
                if (is != null) is.close();
                if (baos != null) baos.close();
            } catch (Exception ex2) {
                b_2.s(ex2, "*** file_to_data ", "LiveApp");
            }
            throw ex;
        }
    }


    //-----------------------------------------------------------------------
    public static void writeBytesToFile(Context context, String filename, byte[] dataBytes) throws IOException {
        OutputStream output = null;
        try {
            // MODE_PRIVATE truncates any existing file, so each call replaces the whole content.
            output = context.openFileOutput(filename, Context.MODE_PRIVATE);
            output.write(dataBytes, 0, dataBytes.length);
            output.close();
        } catch(Exception ex) {
            b_2.s(ex, "*** data_to_file ", "LiveApp");
            try {
                if(output != null) {
                    output.close();
                }
            } catch (Exception ignore) {
                b_2.s(ignore, "*** data_to_file ", "LiveApp");
            }
            // Failures are logged here and still rethrown, so the saveFile and saveBinaryFile
            // wrappers log them a second time.
            throw ex;
        }
    }

    //-----------------------------------------------------------------------
    public static void saveBinaryFullPath(String path, byte[] dataBytes) {
        try {
            File saveFile = new File(path);
            FileOutputStream imgfile = null;
            try {
                // FileOutputStream replaces an existing file at the path; the parent folder must
                // already exist.
                imgfile = new FileOutputStream(saveFile);
                imgfile.write(dataBytes, 0, dataBytes.length);
                imgfile.close();
            } catch (Exception ex) {
                b_2.B(ex, "*** data_to_full_path_file ", "LiveApp");
                if (imgfile != null) {
                    try {
                        imgfile.close();
                    } catch(Exception ignore) {
                        b_2.s(ignore, "*** data_to_full_path_file ", "LiveApp");
                    }
                }
                // The rethrow lands in the outer catch just below, so this method never throws to
                // its caller and the success log is skipped.
                throw ex;
            }
            Log.d("LiveApp", path + " was saved.");
        } catch (Exception ex) {
            MiscUtils.logError(ex, "*** saveBinaryFullPathFile ", "LiveApp");
        }
    }

    // -----------------------------------------------------------------------
    public static void saveBinaryFile(Context context, String filename, byte[] data) {
        try {
            writeBytesToFile(context, filename, data);
            Log.d("LiveApp", filename + " was saved.");
        } catch (Exception ex) {
            MiscUtils.logError( ex, "*** saveBinaryFile ", "LiveApp");
        }
        return;
    }

    // -----------------------------------------------------------------------
    public static void putStringPref(Context context, String key, String val) {
        // Each key becomes its own private file "<key>.pref", separate from SharedPreferences; a
        // null value is not written and any earlier file stays.
        saveFile(context, key + ".pref", val);
    }

    // -----------------------------------------------------------------------
    public static void putIntPref(Context context, String key, int val) {
        // Stored as decimal text, so getIntPref or getLongPref can read it back.
        saveFile(context, key + ".pref", "" + val);
    }

    //Keyに対する値の取得
    // -----------------------------------------------------------------------
    public static String getStringPref(Context context, String key) {
        // Returns the raw file text, or null when the file is missing or cannot be read.
        return readFileOrNull(context, key + ".pref");
    }

    //オブジェクトに対する値の設定
    public static void putLongPref(Context context, String key, long val) {
        saveFile(context, key + ".pref", "" + val);
    }

    //Keyに対する値の取得
    public static long getLongPref(Context context, String key, long default_val) {
        // A missing file and text that does not parse as a long both yield the default; "42" gives
        // 42, "42\n" gives the default.
        String str = readFileOrNull(context, key + ".pref");
        if (str == null) {
           return default_val;
        }
        long val;
        try {
            val = Long.parseLong(str);
        } catch (Exception ex) {
            b_2.s(ex, "parseLong ", "K");
            val = default_val;
        }
       return val;
    }

    //Keyに対する値の取得
    // -----------------------------------------------------------------------
    public static int getIntPref(Context context, String key, int default_val) {
        // Same rules as getLongPref but for int, so a value beyond the int range also falls back
        // to the default.
        String str = readFileOrNull(context, key + ".pref");
        if (str == null) {
            return default_val;
        }

        int val;
        try {
            val = Integer.parseInt(str);
        } catch (Exception ex) {
            b_2.s(ex, "parseInt ", "K");
            val = default_val;
        }
        return val;
     }

    //-----------------------------------------------------------------------
    public static void setBasicAuth(HttpURLConnection conn) {
        String id_str = "API_USER:API_PASSWORD";
        byte[] auth = id_str.getBytes();
        // NO_WRAP stops Base64 from adding a line break, which would otherwise end up inside the
        // header value.
        String auth_str = "Basic " + Base64.encodeToString(auth, Base64.NO_WRAP);
        conn.setRequestProperty("Authorization", auth_str); // BASIC認証の認証情報をセット
    }

    //-----------------------------------------------------------------------
    public static void saveSubscriptionId(Context ctx, String subscription_id) {
        b_2.u("### setLastPurchaseID ", subscription_id, "LiveApp");
        // hasMonthlySubscription compares this stored id with the monthly product id.
        putStringPref(ctx, "SubscriptionID", subscription_id);
    }

    //------------------------------------------
    // getPurchaseState
    //------------------------------------------
    public static boolean checkPurchaseState(Activity activity, ActionCallback callback, String dateStr) {

        Log.d("LiveApp", "=== getPurchaseState ===");

        // "GetSubscriptionExpireDate" holds the time of the last check; the default 0 is the
        // epoch, which is never today, so a first run always starts a check.
        long updateDateStr = getLongPref(activity, "GetSubscriptionExpireDate", (long) 0);

        // 前回の取得日時
        Date updateDate = new Date(updateDateStr);
        DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
        Log.d("LiveApp", "updateDate=" + format.format(updateDate)  );

        Date nowDate = new Date();
        Log.d("LiveApp", "Now=" + format.format(nowDate)  );

        format = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
        String dateStr2 = format.format(updateDate);
        String nowStr = format.format(nowDate);

        // Days are compared as yyyy/MM/dd strings in the device time zone, so at most one check
        // starts per calendar day.
        if (dateStr2.equals(nowStr)) {
            Log.d("LiveApp", "* same day");
            Log.d("LiveApp", "今日、取得済み");
        } else {
            Log.d("LiveApp", "* not same day");

            try {
                SubscriptionCheckTask task = new SubscriptionCheckTask(activity, dateStr);
                // A null callback leaves the task's own callback field as it was.
                if (callback != null) {
                    task.callback = callback;
                }
                task.execute();
                // True means a check was started now; false means one already ran today or the
                // task could not be started.
                return true;
            } catch (Exception e) {
                b_2.s(e, "*** GetSubscriptionAsyncTask ", "LiveApp");
            }
        }
        return false;
    }

    //------------------------------------------
    // getPurchaseState(NoTimeCheck)
    //------------------------------------------
    public static void fetchPurchaseState(Activity activity, ActionCallback callback, String cause) {
        Log.d("LiveApp", "=== getPurchaseStateNoTimeCheck === " + cause);

        try {
            // Starts a check every time, with no day check; the cause string goes to the task in
            // place of a date.
            SubscriptionCheckTask task = new SubscriptionCheckTask(activity, cause);
            task.callback = callback;
            task.execute();
        } catch (Exception e) {
            b_2.s(e, "*** GetSubscriptionAsyncTask ", "LiveApp");
        }
    }

    //-----------------------------------------------------------------------
    public static int getAiMode(Context context) {

        // Non-subscribers always get mode 0 whatever the preference holds.
        if (!AppPrefs.hasMonthlySubscription(context)) {
            return 0;
        }

         int mode;
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
         // The list preference holds a string, default "1"; it must be a decimal integer or
         // parseInt throws to the caller.
         String pref_ai_str = prefs.getString("pref_ai", "1");
         mode = Integer.parseInt(pref_ai_str);
         Log.w("LiveApp", "## use_ai3 pref_ai=" + mode);

         return mode;
    }

    //-----------------------------------------------------------------------
    public static boolean isNextTimeCheckboxOn(Activity activity) {
        if (!(AppPrefs.hasMonthlySubscription(activity))) { // 無料利用
            return false;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Subscribers who never touched the setting get true.
        boolean pref_next_checked = prefs.getBoolean("pref_next_time_chekbox", true);

        return  pref_next_checked;
    }

    //-----------------------------------------------------------------------
    public static boolean hasOrderedSubscription(Context activityContext) {
        Date nowDate = new Date();
        Integer.parseInt(new SimpleDateFormat("yyyy", Locale.JAPAN).format(nowDate));
        Integer.parseInt(new SimpleDateFormat("MM", Locale.JAPAN).format(nowDate));
        Integer.parseInt(new SimpleDateFormat("dd", Locale.JAPAN).format(nowDate));

        // An unexpired stored expiry time is enough; the order-date rule below is only a fallback.
        long expire_date = getSubscriptionExpireLong(activityContext);
        if (expire_date != 0L) {
            Date expire = new Date(expire_date);
            if (nowDate.before(expire)) {
                return true;
            }
        }

        Date checkDate = new Date();
        int nowYear = Integer.parseInt(new SimpleDateFormat("yyyy", Locale.JAPAN).format(checkDate));
        int nowMonth = Integer.parseInt(new SimpleDateFormat("MM", Locale.JAPAN).format(checkDate));
        int nowDay = Integer.parseInt(new SimpleDateFormat("dd", Locale.JAPAN).format(checkDate));

        // The fallback reads "OrderDate" as text whose first ten characters are yyyy/MM/dd;
        // shorter text or fewer than three parts means not subscribed.
        String orderDateStr = getStringPref(activityContext, "OrderDate");
        if (orderDateStr != null) {
            if (orderDateStr.length() < 10) { return false; }
            String[] datearray = orderDateStr.substring(0, 10).split("/");
            if (datearray.length < 3) { return false; }
            int orderYear = Integer.parseInt(datearray[0]);
            int orderMonth = Integer.parseInt(datearray[1]);
            int orderDay = Integer.parseInt(datearray[2]);
            b_2.w(StringUtils.joinInts(orderYear, orderMonth, "OrderDate ", "/", "/"), orderDay, "LiveApp");

            // Step one moves to the same day one month later, rolling December into January of the
            // next year.
            if (orderMonth == 12) {
                orderYear++;
                orderMonth = 1;
            } else {
                orderMonth++; // 一ヶ月後の年月
            }

            // Days past the end of the new month are clamped: an order on January 31 gives
            // February 28, or 29 in a Gregorian leap year (divisible by 4, except centuries not
            // divisible by 400).
            if (orderMonth == 2) { // ２月の末日の修正
                if (orderDay >= 29) {
                    if ((orderYear % 4 != 0) || (orderYear % 100 == 0 && orderYear % 400 != 0)) {
                        orderDay = 28;
                    } else {
                        orderDay = 29;
                    }
                }
            } else if (orderMonth == 4 || orderMonth == 6 || orderMonth == 9 || orderMonth == 11) { // ３０日の修正
                if (orderDay == 31) {
                    orderDay = 30;
                }
            }
            b_2.w(StringUtils.joinInts(orderYear, orderMonth, "１ヶ月後：", "/", "/"), orderDay, "LiveApp");

            // Step two adds one day; a 31st rolls to the first of the next month, and December 31
            // rolls into the next year.
            if (orderDay == 31) {
                if (orderMonth == 12) {
                    orderYear++;
                    orderMonth = 1;
                    orderDay = 1;
                } else {
                    orderMonth++;
                    orderDay = 1;
                }
            } else if ((orderDay == 30 &&
                        (orderMonth == 4 || orderMonth == 6 || orderMonth == 9 || orderMonth == 11)) ||
                       ((orderDay == 29 || orderDay == 28) && orderMonth == 2)) {
                orderMonth++;
                orderDay = 1;
            } else {
                orderDay++;
            }
            b_2.w(StringUtils.joinInts(orderYear, orderMonth, "＋１ヶ月＋１日：", "/", "/"), orderDay, "LiveApp");

            // Access holds through the computed day inclusive: an order on January 31 in a
            // non-leap year lasts until the end of March 1, and one on December 15 until January
            // 16.
            if ((nowYear > orderYear) ||
                 (nowYear == orderYear && nowMonth > orderMonth) ||
                 (nowYear == orderYear && nowMonth == orderMonth && nowDay > orderDay)) {
                return false;
            } else {
                return true;
            }
        }

        return false;
    }

    //-----------------------------------------------------------------------
    public static boolean hasMonthlySubscription(Context subscriptionActivity) {
        // Both an active ordered period and the stored product id "monthly_subscription3" are
        // needed; any other id returns false.
        if (hasOrderedSubscription(subscriptionActivity)) { // 購入期間中
            String subscription_id = getStringPref(subscriptionActivity, "SubscriptionID");
            if (subscription_id == null) {
                return false;
            } else if (subscription_id.equals("monthly_subscription3")) { // 新月額購入
                return true;
            }
        }
        return false;
    }

    //-----------------------------------------------------------------------
    public static long getSubscriptionExpireLong(Context subscriptionActivity) {
        // 0 when the pref file is missing or does not parse as a long.
        return getLongPref(subscriptionActivity, "SubscriptionExpireLong", 0L);
    }

    //-----------------------------------------------------------------------
    // 考慮時間（⏱）を使うか：新月額購入中で時間グラフ表示がオン
    public static boolean useRealTime(Context context) {
        if (!hasMonthlySubscription(context)) { // 無料利用
            return false;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Subscribers get true unless they switched the graph setting off.
        return prefs.getBoolean("pref_time_graph_checkbox", true);
    }

    //-----------------------------------------------------------------------
    // 本日の動画（🎥）を出すか：ユーザ登録済みで新月額購入中
    public static boolean isVideoEnabled(Context context) {
        // The user-name file is read first; the subscription check runs only when a name exists.
        return getStringPref(context, "user_name") != null && hasMonthlySubscription(context);
    }

    //-----------------------------------------------------------------------
    public static boolean isAiEnabled(Context subscriptionActivity) {
        if (!hasMonthlySubscription(subscriptionActivity)) { // 無料利用
            return false;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(subscriptionActivity);
        // Defaults to true, so a new subscriber has AI on.
        boolean pref_ai_checkbox = prefs.getBoolean("pref_ai_checkbox", true);

        return pref_ai_checkbox;
    }

    //-----------------------------------------------------------------------
    // 手数一覧の「いいね」を長押しで送るか（長押しが AI の読み筋表示に使われていないとき）
    public static boolean isLongPressLike(Context context) {
        // Non-subscribers have AI off, so for them this is always true.
        return !isAiEnabled(context);
    }

    //-----------------------------------------------------------------------
    public static String formatMinutesSeconds(long totalSeconds) {
        // Minutes are not folded into hours: 125 gives "02:05" and 3725 gives "62:05".
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;

        return String.format(Locale.JAPAN, "%02d:%02d", (int) minutes, (int) seconds);
    }

    //-----------------------------------------------------------------------
    public static String formatMinutes(long seconds) {
        // Whole minutes, space-padded to width 2: 300 gives " 5", 7200 gives "120".
        return String.format(Locale.JAPAN, "%2d", (int)(seconds / 60));
    }

    public static boolean isSameDay(long updateTime) {
        // 指定日付を取得
        Date updateDate = new Date(updateTime);
        DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
        Log.d("LiveApp", "updateDate=" + format.format(updateDate)  );

        // 現在の日付を取得
        Date nowDate = new Date();
        Log.d("LiveApp", "Now=" + format.format(nowDate)  );

        // 年月日を比較
        format = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
        String dateStr = format.format(updateDate);
        String nowStr = format.format(nowDate);

        if (dateStr.equals(nowStr)) {
            Log.d("LiveApp", "* same day");
            return true;   // 同じ日付
        } else {
            Log.d("LiveApp", "* not same day");
            return false;  // 日付が異なる
        }
    }

    //日付に対する文字列の作成
    //-----------------------------------------------------------------------
    public static String formatDateTime(long millis) {
        DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
        Date date = new Date(millis);
        return format.format(date);
    }

    //-----------------------------------------------------------------------
    public static String getSubscriptionExpireText(Context subscriptionActivity) {
        long expire_date = AppPrefs.getSubscriptionExpireLong(subscriptionActivity);
        // A missing expiry (0) formats as the epoch instant in the device time zone.
        return AppPrefs.formatDateTime(expire_date);
    }

    //-----------------------------------------------------------------------
    public static boolean isSameDayAfter6am(long updateTime) {
        // 指定日付を取得
        Date updateDate = new Date(updateTime);
        DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
        Log.d("LiveApp", "updateDate=" + format.format(updateDate)  );

        // 現在の日付を取得
        Date nowDate = new Date();

        // 年月日を比較
        format = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
        String dateStr = format.format(updateDate);
        String nowStr = format.format(nowDate);

        // A different calendar day always means the data is stale.
        if (dateStr.equals(nowStr)) {
            // * 同じ日付

            // 時間を比較
            format = new SimpleDateFormat("HH", Locale.JAPAN);
            String updateTimeStr = format.format(updateDate);
            String nowTimeStr = format.format(nowDate);

            int updateTimeInt = 0;
            int nowTimeInt = 0;

            try {
                updateTimeInt = Integer.parseInt(updateTimeStr);
                nowTimeInt = Integer.parseInt(nowTimeStr);

                // An update before 06:00 is stale once the clock passes 06:00 the same day:
                // updated 05:30, now 07:00 gives false; updated 05:30, now 05:50 gives true;
                // updated 07:00 gives true.
                if (updateTimeInt < 6) {
                    if (nowTimeInt >= 6) {
                        Log.d("LiveApp", "* updateIsSameDay6 更新が必要");
                        return false;   // ６時までに更新していなかったら更新
                    }
                }
            } catch (Exception ex) {
                // If an hour cannot be parsed the method falls through to true.
                b_2.B(ex, "*** parseInt ", "LiveApp");
            }

            return true;   // 同じ日付で６時以降に更新済
        } else {
            // * 異なる日付
            Log.d("LiveApp", "* not same day");
            return false;
        }
    }

    //-----------------------------------------------------------------------
    public static long parseDateMillis (String date) throws ParseException {

        // Parsing reads from the start of the string and ignores trailing text; unparseable input
        // throws ParseException to the caller, and SimpleDateFormat is lenient by default, so
        // out-of-range fields roll over.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
        Date dateGoal = (Date)formatter.parse(date);
        if (dateGoal == null) {
            return 0L;
        }
        System.out.println(dateGoal.toString());

        return dateGoal.getTime();
    }

    //-----------------------------------------------------------------------
    public static void recordSubscription(AppCompatActivity subscriptionActivity, long saveTime, String token, String orderId, String productName) {

        Log.d("LiveApp", "## set_purchase subscription_id=" + productName);

        Date date = new Date(saveTime);
        SimpleDateFormat fomat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
        // SubscriptionDate is stored as formatted text, which setPurchase later parses as the time
        // a new expiry must not precede.
        putStringPref(subscriptionActivity, "SubscriptionDate", fomat.format(date));
        putLongPref(subscriptionActivity,"SubscriptionInitiationTime", saveTime);

        putStringPref(subscriptionActivity, "purchaseToken", token);


        // The order id is shortened before storing: "GPA.1234-5678..0" becomes "1234-5678", while
        // "GPA.1234.5678" has no ".." and becomes "5678".
        if (orderId.startsWith("GPA.")) {
            orderId = orderId.substring("GPA.".length());
        }
        int index = orderId.indexOf("..");
        if (index >= 0) {
            orderId = orderId.substring(0, index);
        } else {
            index = orderId.indexOf(".");
            if (index >= 0) {
                orderId = orderId.substring(index + 1);
            }
        }

        putStringPref(subscriptionActivity, "OrderID", orderId);

        putStringPref(subscriptionActivity, "SubscriptionID", productName);
    }

    //-----------------------------------------------------------------------
    public static void setPurchase(Context context, String expireStr, String token) {
        Log.d("LiveApp", "=== set_purchase === " + expireStr);

        long expire2 = 0L;

        // An existing SubscriptionDate sets the lower bound; if it cannot be parsed the method
        // returns without writing anything.
        String last_expire_date = getStringPref(context, "SubscriptionDate");
        if (last_expire_date != null) {
            try {
                expire2 = parseDateMillis(last_expire_date);
            } catch (Exception ex) {
                Log.d("LiveApp", "*** set_purchase " + ex);
                ex.printStackTrace();
                return;
            }
        }

        long expire = 0L;
        try {
            expire = parseDateMillis(expireStr);
        } catch (Exception ex) {
            MiscUtils.logError(ex, "*** set_purchase ", "LiveApp");
            return;
        }

        // The stored date only moves forward; an equal time is accepted and rewritten.
        if (expire < expire2) {
            Log.d("LiveApp", "*** 元の購入日の方が新しい");
            return;
        }

        putStringPref(context, "SubscriptionDate", expireStr);
        // A null token leaves the stored purchaseToken unchanged.
        if (token != null) {
            putStringPref(context, "purchaseToken", token);
        }
    }

    //-----------------------------------------------------------------------
    public static void markNewsRead(Context context, String date) {
        Log.d("LiveApp", "*setNewsReadMark 1");
        String key_str = "NewsReadMark" + date;
        SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(context);
        // The mark is write-once: once a value of 1 or more is stored for this date, nothing is
        // written again.
        int old_read_id = (int) prefs2.getLong(key_str, 0);
        if (old_read_id >= 1) {
            return; // すでに読んだので、保存しない
        }
        String opt_key = date;
        opt_key = StringUtils.concat("NewsReadMark", opt_key);
        Log.d("LiveApp", "key=" + opt_key);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Stored as a long 1, matching the getLong check above.
        editor.putLong(opt_key, 1);
        editor.apply();
    }

    //-----------------------------------------------------------------------
    public static void markColumnRead(Context context, String date) {
        Log.d("LiveApp", "*setColumnReadMark 1");
        String key_str = "ColumnReadMark" + date;
        SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(context);
        // Same write-once rule as markNewsRead, with its own key prefix.
        int old_read_id = (int) prefs2.getLong(key_str, 0);
        if (old_read_id >= 1) {
            return; // すでに読んだので、保存しない
        }
        String opt_key = date;
        opt_key = StringUtils.concat("ColumnReadMark", opt_key);
        Log.d("LiveApp", "key=" + opt_key);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(opt_key, 1);
        editor.apply();
    }

    //-----------------------------------------------------------------------
    public static void markTumeRead(Context context, String date) {
        Log.d("LiveApp", "*setTumeReadMark 1");
        String key_str = "TumeReadMark" + date;
        SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(context);
        // Same write-once rule as markNewsRead, with its own key prefix.
        int old_read_id = (int) prefs2.getLong(key_str, 0);
        if (old_read_id >= 1) {
            return; // すでに読んだので、保存しない
        }
        String opt_key = date;
        opt_key = StringUtils.concat("TumeReadMark", opt_key);
        Log.d("LiveApp", "key=" + opt_key);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(opt_key, 1);
        editor.apply();
    }

    //-----------------------------------------------------------------------
    public static void sendAnswersWatchEvent(Context context) {
        try {
            int watched_count = FreeTrial.watchedCount;
            // A negative count means there is nothing to report, so no event is sent.
            if (watched_count < 0) {
                return;
            }
            // Two events are logged: one whose name includes the count and one generic event, both
            // carrying the count as LEVEL and SCORE.
            String regist_str = "お試し観戦" + watched_count + "局";
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put(AFInAppEventParameterName.LEVEL, watched_count);
            eventValue.put(AFInAppEventParameterName.SCORE, watched_count);
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, regist_str, eventValue);
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "お試し観戦", eventValue);
            Log.d("LiveApp", "# AppsFlyer Event " + regist_str);
        } catch(Exception ex) {
            MiscUtils.logError(ex, "*** set_answers_watch_event ", "LiveApp");
        }
    }

    //-----------------------------------------------------------------------
    public static void logFirebaseSelectContent(Context context, String set_content_name) {
        try {
            Log.d("LiveApp", "--- set_firebase_event '" + set_content_name + "'");
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            // The item id is the constant "id"; the content name is used as both item name and
            // content type.
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, set_content_name);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, set_content_name);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        } catch (Exception ex) {
            MiscUtils.logError(ex, "*** set_firebase_event ", "LiveApp");
        }
    }

    //-----------------------------------------------------------------------
    public static void registerPurchaseEvent(Context context) {
        try {
            // Reads the in-memory count, so loadKansenState must have run for the number to
            // reflect stored data.
            final int watched_count = kansenWatchedCount;
            String regist_str = "無料購入以降" + watched_count + "局観戦";
            // Event names stop at a "5 or more" bucket: 3 gives "無料購入以降3局観戦", while 7 gives the
            // 5-or-more name but still sends 7 as LEVEL and SCORE.
            if (watched_count >= 5) {
                regist_str = "無料購入以降5局以上観戦";
            }

            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put(AFInAppEventParameterName.LEVEL, watched_count);
            eventValue.put(AFInAppEventParameterName.SCORE, watched_count);
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, regist_str, eventValue);
            Log.d("LiveApp", "# AppsFlyer Event " + regist_str);
        } catch(Exception ex) {
            MiscUtils.logError(ex, "*** regist_purchase_str ", "LiveApp");
        }
    }

    //-----------------------------------------------------------------------
    public static void downloadAnnouncement(Context ctx) throws IOException {
        int ausFlag = 2; // お知らせ
        Authenticator.setDefault(new ServerAuthenticator(ausFlag));

        byte[] buf = new byte[1024];
        int len;
        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            // Fixed endpoint with no query and no Authorization header; only the default
            // authenticator applies.
            conn = (HttpURLConnection)new URL("https://info.example/i_info/android_info.php").openConnection();
            conn.setRequestMethod("GET");
            conn.connect();

            is = conn.getInputStream();
            baos = new ByteArrayOutputStream();
            while ( (len = is.read(buf)) > 0) {
                baos.write(buf, 0, len);
            }

            baos.close();
            is.close();
            conn.disconnect();

            byte[] ret = baos.toByteArray();

            // Raw bytes replace "announce.html" in internal storage; write failures are logged by
            // saveBinaryFile and not thrown.
            saveBinaryFile(ctx, "announce.html", ret);

        } catch (Exception ex) {
            b_2.B ( ex, "load e ", "K");
            try {
                if (conn != null) {
                    conn.disconnect();
                }
                if (is != null) {
                    is.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception ex2) {
                b_2.B ( ex2, "load e2", "K");
                return;
            }
            throw ex;
        }
    }

}
