/*
 * Runs one kifu refresh as an AsyncTask. onPreExecute, on the UI thread, may reload a cached kifu
 * and records the branch count and the move to return to. doInBackground downloads the page with
 * the CookieManager cookies for the URL and decodes it as SJIS. onPostExecute repositions the
 * board, animates new moves and caches the result. The three steps share state through the
 * ShogiView controller (lastResponse, kifuReader, kifu, isUpdating, gameId). updateMode carries
 * the position choice from onPreExecute to onPostExecute, and pendingAction is set just before the
 * AI runnable is posted.
 */
package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.webkit.CookieManager;

import androidx.activity.b_2;
import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;


/**
 * Fetches the kifu text and parses it into controller.kifuReader. Results: 1 means changed and
 * parsed, 0 means identical to the previous body, -1 means a parse or I/O failure, and -4 means
 * the login-page marker was found.
 */
public final class MeijinHttpTask extends AsyncTask {

    private static final String LOG_TAG = "Kakinoki";

    /**
     * The branch count taken before the download; onPostExecute compares it with the new count to
     * decide whether moves were added.
     */
    public int startKifuSize;
    /**
     * A value of -2 requests a reload from cache and is kept as is. Any other value is replaced in
     * onPreExecute by -1 (show the last move) or by the move number being viewed.
     */
    public int updateMode;

    public final ShogiView controller;
    public final MeijinMultiActivity activity;

    public final String url;
    public int pendingAction;

    /**
     * A single runnable, built with this task, is reused for both delayed posts in onPostExecute.
     */
    public final AiUpdateRunnable aiUpdateRunnable = new AiUpdateRunnable(this, 17);

    public MeijinHttpTask(ShogiView controller, MeijinMultiActivity meijinMultiActivity, String url, int update_tesuu) {
        this.controller = controller;
        this.activity = meijinMultiActivity;
        this.url = url;
        this.updateMode = update_tesuu;
        b_2.w(new StringBuilder("### --- MeijinHttpTask コンストラクタ update_tesuu="), this.updateMode, LOG_TAG);
    }

    @Override
    public final Object doInBackground(Object[] objects) {
        // The executed arguments are only logged; the request always uses the url field.
        Log.d(LOG_TAG, "--- MeijinHttpTask doInBackground --- urls=" + objects);

        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;

        Log.d(LOG_TAG, "### MeijinGetKifu " + url);
        long t1 = System.currentTimeMillis();
        byte[] buffer = new byte[1024];
        Integer result = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");

            // Cookies that CookieManager holds for this URL are sent with the request. Without
            // them the request still goes out, and the reply may be the login page.
            String cookie = CookieManager.getInstance().getCookie(conn.getURL().toString());
            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            } else {
                Log.e(LOG_TAG, "*** set cookie=null ");
            }
            conn.connect();

            Log.d(LOG_TAG, "res_code=" + conn.getResponseCode());
            for (int n = 0; ; n++) {
                String key = conn.getHeaderFieldKey(n);
                String value = conn.getHeaderField(n);
                if (key == null && value == null) {
                    break;
                }
            }

            Map<String, List<String>> fields = conn.getHeaderFields();
            List<String> cookieList = fields.get("Set-Cookie");
            if (cookieList != null) {
                for (int i = 0; i < cookieList.size(); i++) {
                    String val = cookieList.get(i);
                }
            } else {
                Log.d(LOG_TAG, "# cookieList=null ");
            }

            is = conn.getInputStream();
            baos = new ByteArrayOutputStream();
            // The loop stops when read returns 0 or -1.
            while (true) {
                int read = is.read(buffer);
                if (read <= 0) {
                    break;
                }
                baos.write(buffer, 0, read);
            }
            baos.close();
            is.close();
            conn.disconnect();
            // The body is decoded as SJIS, so the login marker and the lastResponse comparison
            // work on decoded text.
            String rsp = baos.toString("SJIS");
            Log.d(LOG_TAG, "棋譜受信 " + (System.currentTimeMillis() - t1) + "ms " + " length=" + rsp.length() + "文字");
            // This do/while(false) lets each check break out with its result. The login check
            // comes first, so a login page never replaces lastResponse. The unchanged check comes
            // before parsing, so an identical body is not parsed again.
            do {
                if (rsp.contains("<!--ログイン-->")) {
                    Log.w(LOG_TAG, "MeijinGetKifu *** ログイン画面");
                    result = -4;
                    break;
                }
                if (rsp.equals(controller.lastResponse)) {
                    result = 0;
                    Log.d(LOG_TAG, "* 変化無し");
                    break;
                }
                // lastResponse is stored before parsing. A body that fails to parse is therefore
                // remembered, and if the same body arrives again the result is 0, not -1.
                controller.lastResponse = rsp;
                if (controller.kifuReader.parseKifu(rsp) != 0) {
                    result = -1;
                    break;
                }
                result = 1;
            } while (false);

        } catch (Exception e) {
            // On any exception the connection and streams that were opened are released, and the
            // result becomes -1, so onPostExecute always receives a non-null Integer.
            b_2.B(e, "*** MeijinGetKifu e ", LOG_TAG);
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
            } catch (Exception e2) {
                b_2.B(e2, "*** MeijinGetKifu e2", LOG_TAG);
            }
            result = -1;
        }
        return result;
    }

    @Override
    public final void onPreExecute() {
        final ShogiView vw = controller;
        Kifu kifu = vw.kifu;
        final AppCompatActivity activity = vw.baseActivity;

        // For a reload, when the game id is in kifuCache, "<gameId>.kif" is loaded and the board
        // seeks to the saved replay move. The seek happens only if the load returned 0 or more and
        // a saved move of 0 or more exists. Exceptions are only logged.
        if (updateMode == -2) { // 読み直し
            String file;
            int res = 0;
            try {
                int idx = vw.kifuCache.indexOf(vw.gameId);
                if (idx >= 0) {
                    // ローカルキャッシュから読み込む
                    file = vw.gameId + ".kif";
                    Log.d(LOG_TAG, "キャッシュあり " + file);
                    res = vw.kifuReader.loadFile(activity, file);
                    int n = AppPrefs.getGamesKifuReplayTesuu(activity, vw.gameId);
                    if (res >= 0 && n >= 0) {
                        ShogiView.seekToMove(vw, n);
                    }
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
            }
        }

        // Counted after any cache reload, so the later comparison counts only moves added by the
        // download.
        startKifuSize = kifu.countBranches();

        // Unless reloading (-2), overwrites the mode: -1 when viewing the last move, otherwise the
        // current move. Example:
        // startKifuSize 40 with moveNumber 25 gives 25; moveNumber 40 gives -1.
        if (updateMode != -2) {
            updateMode = -1;
            int move = kifu.moveNumber;
            if (move < startKifuSize) {
                updateMode = move;
            }
        }

        b_2.w(new StringBuilder("update_tesuu="), updateMode, LOG_TAG);

        // Stays true until onPostExecute clears it, whatever the result.
        vw.isUpdating = true;
    }

    @Override
    public final void onPostExecute(Object resultObj) {
        final ShogiView vw = controller;
        final Integer updateResult = (Integer) resultObj;
        MiscUtils.logInteger("--- MeijinHttpTask onPostExecute --- result=", updateResult, LOG_TAG);
        vw.isUpdating = false;

        final AppCompatActivity activity = vw.baseActivity;
        final Kifu kifu = vw.kifu;

        // 対戦カード設定
        if (updateResult >= 0 && vw.gameId == 0 && ((GameFile) vw.gameInfo).id > 0) {
            // A game id is adopted from gameInfo only when none is set yet and the result is 0 or
            // 1. It is copied to aiData as well.
            vw.gameId = ((GameFile) vw.gameInfo).id;
            b_2.w(new StringBuilder("### game_id 設定"), vw.gameId, LOG_TAG);
            vw.aiData.gameId = vw.gameId;
        }

        if (updateResult == 0) {
            Log.d(LOG_TAG, "result == 0 変更なし");
            if (vw.isAiEnabled()) {
                // pendingAction 3 marks an unchanged poll and 2 a successful update, each
                // scheduled one second later when vw.isAiEnabled() holds.
                pendingAction = 3;
                new Handler().postDelayed(aiUpdateRunnable, 1000);
            }
        } else if (updateResult == -4) {
            // For result -4 a message is shown in Japanese when activity.language is "ja" and in
            // English otherwise. The activity then finishes with RESULT_OK and the extra
            // ResultValue set to need_login.
            Log.d(LOG_TAG, "### NeedLogin");
            AppPrefs.logFirebaseSelectContent(this.activity, "名人戦本日の対局一覧ログインが必要");
            if (this.activity.language.equals("ja")) {
                AppPrefs.showMessageDialog(this.activity, "", "ログインが必要です。");
            } else {
                AppPrefs.showMessageDialog(this.activity, "", "You need to login");
            }
            Intent intent = new Intent();
            intent.putExtra("ResultValue", "need_login");
            this.activity.setResult(Activity.RESULT_OK, intent);
            this.activity.finish();
        } else {
            // This branch handles results 1 and -1. For -1 the board is still repositioned and
            // redrawn, but the early return below skips caching.
            if (kifu.endsWithResult()) {
                Log.d(LOG_TAG, "終局\u3000自動更新しない");
            }
            int update_kifu_size = kifu.countBranches();
            b_2.t("update_kifu_size=", update_kifu_size, LOG_TAG);

            int tesuu = AppPrefs.getGamesKifuReplayTesuu(activity, vw.gameId);
            Log.d(LOG_TAG, "前回手数=" + tesuu);

            b_2.w(new StringBuilder("update_tesuu="), updateMode, LOG_TAG);

            // 表示手数を決める
            if (updateMode == -2) { // 読み直し
                // On reload, a finished game goes to the saved move, or to the start if none is
                // saved; an unfinished game goes to the end.
                if (kifu.endsWithResult()) {
                    // 終局
                    if (tesuu >= 0) {
                        ShogiView.seekToMove(vw, tesuu);
                    } else {
                        vw.goToStart();
                    }
                } else {
                    vw.goToEnd();
                }
            } else if (updateMode >= 0) {
                // The move being viewed is restored, so if the user was on move 25, the board
                // returns to move 25 after the update.
                ShogiView.seekToMove(vw, updateMode);
            } else {
                vw.goToEnd();
            }

            Log.d(LOG_TAG, b_2.p(new StringBuilder("move_no ="), kifu.moveNumber, LOG_TAG, "start_kifu_size=")
                    .append(startKifuSize).toString());
            Log.d(LOG_TAG, "update_kifu_size=" + update_kifu_size);
            // Animation runs only when branches were added and this is not a reload. For example,
            // 40 to 42 animates when updateMode is -1, but not when it is -2.
            if (update_kifu_size > startKifuSize
                    && updateMode >= -1 ) {
                vw.removeAnimation();
                ShogiView.showMoveAnimation(vw);
            } else {
                if (update_kifu_size == startKifuSize) {
                    kifu.getComment(kifu.moveNumber);
                    Log.d(LOG_TAG, "update_kifu_size == start_kifu_size");
                    if (vw.getComment() != null) {
                        vw.getComment().isEmpty();
                    }
                }
            }

            vw.invalidate();
            ShogiView.updateTitle(vw);

            if (updateResult < 0) {
                Log.d(LOG_TAG, "*** error");
                return;
            }

            if (updateResult >= 0) {
                // The kifu is saved as "<gameId>.kif", the same name onPreExecute loads on reload,
                // and registered in kifuCache so its indexOf finds it next time.
                String file = b_2.o(new StringBuilder(""), vw.gameId, ".kif");
                vw.kifuWriter.saveToCache(file);
                vw.kifuCache.addKifu(activity, vw.gameId);

                // The kifu is registered in meijin_kbk_file.kbk under the id parsed from kifKey,
                // then that file is written.
                int file_id = GameFile.parseFileId(vw.kifKey);
                SearchPositionController.use("meijin_kbk_file.kbk");
                SearchPositionController.registerKifu(file_id, kifu);

                SearchPositionController.saveFile("meijin_kbk_file.kbk", false);

                // AI更新を予約
                if (vw.isAiEnabled()) {
                    // After a successful update the AI runnable is posted one second later, and
                    // the method returns before the not-eligible log.
                    pendingAction = 2;
                    new Handler().postDelayed(aiUpdateRunnable, 1000);
                    return;
                }
                b_2.w(new StringBuilder("** AI対象外 game_id="), vw.gameId, LOG_TAG);
            }
        }
    }
}
