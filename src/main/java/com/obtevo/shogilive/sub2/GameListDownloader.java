/*
 * Downloads game-list text files over HTTPS with Basic authentication and stores them through
 * AppPrefs.saveFile; further constructors set up a handler or derive the loading flag from a frame
 * header. The loading field guards against overlapping downloads: each load method returns 1 while
 * it is set, sets it before connecting, and clears it on both success and failure. Both loaders
 * buffer the whole response in memory in 1 KB chunks and decode it, UTF-8 for the AI list and
 * Shift_JIS for the other lists. They return 0 on success and rethrow the original exception on
 * failure, or return -1 if closing the connection and streams also throws.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;

import bits.BitReader;
import codec.FrameFormatException;
import codec.FrameParser;
import codec.InputFrame;
import common.Checks;
import common.HandlerFactory;
import platform.AppContextHolder;

public final class GameListDownloader {

    /**
     * Fixed per constructor: 2 for the boolean constructor, 3 for the frame constructor, otherwise
     * the value the caller passed.
     */
    public final int kind;
    /**
     * True while a download is running; a load call made while it is true returns 1 without
     * opening a connection.
     */
    public boolean loading;

    public GameListDownloader(final int kind) {
        this.kind = kind;
        loading = false;
    }

    public int loadAiGameList(final Context context) throws IOException {
        final String FILE = "ai_game_list.txt";
        Log.d("Kakinoki", "# HttpAI_GameList load ");

        if(loading) {
            Log.w("Kakinoki", "* HttpAI_GameList loading ");
            return 1;
        }
        loading = true;

        final String URL = "https://cdn1.example/ai/ai_game_list.txt";
        HttpURLConnection connection = null;
        InputStream is = null;
        ByteArrayOutputStream os = null;
        CharSequence csLoaded = null;
        final int tmpSize = 1024;
        final byte[] tmp;

        tmp      = new byte[tmpSize];

        long start = System.currentTimeMillis();
        long end;
        // Replaces the process-wide default Authenticator for every later connection, not just
        // this one.
        Authenticator.setDefault(new ServerAuthenticator(0));
        try {
            URL url = new URL(URL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // The Authorization header is built by hand as Base64 of user:password; NO_WRAP is
            // needed because a line break inside a header value would break the request.
            final String c = Base64.encodeToString("AI_LIST_USER:AI_LIST_PASSWORD".getBytes(), Base64.NO_WRAP);
            connection.setRequestProperty("Authorization", "Basic " + c);
            connection.connect();

            is = connection.getInputStream();
            os = new ByteArrayOutputStream();
            // Copies in 1024-byte chunks until read returns -1 at end of stream; for example, a
            // 2500-byte body can arrive as 1024, 1024 and 452 bytes.
            while (true) {
                int r = is.read(tmp);
                if (r <= 0) break;
                os.write(tmp, 0, r);
            }
            os.close();
            is.close();
            connection.disconnect();

            end = System.currentTimeMillis();

            byte[] buf = os.toByteArray();
            Log.d("Kakinoki", "HttpAI_GameList 通信=" + (end - start) + "ms");
            // The AI list is decoded as UTF-8, unlike the other lists, which are Shift_JIS.
            CharSequence s = new String(buf, "UTF-8");
            csLoaded = s;

            Log.d("Kakinoki", "save " + FILE);
            AppPrefs.saveFile(context, FILE, csLoaded.toString());

            loading = false;
        } catch (Exception e) {
            Log.e("Kakinoki", "HttpAI_GameList load e " + e);
            loading = false;
            try {
                if (connection != null) connection.disconnect();
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (Exception e2) {
                Log.e("Kakinoki", "load e2", e2);
                return -1;
            }
            throw e;
        }
        return 0;
    }

    public int loadMeijinGameList(final Context context, final int type) throws IOException {
        Log.d("Kakinoki", "### HttpMeijinGameList load type=" + type);

        if(loading) {
            Log.d("Kakinoki", "* HttpMeijinGameList loading ");
            return 1;
        }
        loading = true;

        String url_s = "";
        HttpURLConnection connection = null;
        InputStream is = null;
        ByteArrayOutputStream os = null;
        CharSequence csLoaded = null;

        final int tmpSize = 1024;
        final byte[] tmp;

        tmp      = new byte[tmpSize];

        final String DIR_TODAY = "https://cdn2.example/list/";
        String fileName = "";
        try {
            final String sPass = "GAME_LIST_USER:GAME_LIST_PASSWORD";
            final String k = Base64.encodeToString(sPass.getBytes(), Base64.NO_WRAP);

            long start = System.currentTimeMillis();
            long end;
            Authenticator.setDefault(new ServerAuthenticator(15));
            final String URL_TODAY_ALL = DIR_TODAY + "meijin_today_game_list.txt";
            final String URL_RECENT_ALL = DIR_TODAY + "meijin_recent_game_list.txt";
            final String URLS_WEEK = DIR_TODAY + "meijin_week_game_list.txt";
            final String URLS_ALL = DIR_TODAY + "meijin_all_game_list.txt";
            // Type 1 selects the today list, 2 the week list, 3 or 4 the all list, and 5 the
            // recent list; any other type leaves url_s empty, so new URL throws
            // MalformedURLException, which the catch rethrows.
            if(type == 1) url_s = URL_TODAY_ALL;
            else if(type == 2) url_s = URLS_WEEK;
            else if(type == 3 || type == 4) url_s = URLS_ALL;
            else if(type == 5) url_s = URL_RECENT_ALL;
            else {
                Log.d("Kakinoki", "*** HttpMeijinGameList load error type=" + type);
            }
            URL url = new URL(url_s);

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Authorization", "Basic " + k);
            connection.connect();

            int r;
            is = connection.getInputStream();
            os = new ByteArrayOutputStream();
            while (true) {
                r = is.read(tmp);
                if (r <= 0) break;
                os.write(tmp, 0, r);
            }
            os.close();
            is.close();
            connection.disconnect();

            byte[] buf = os.toByteArray();
            long bytes = buf.length;
            end = System.currentTimeMillis();

            // Character and byte counts differ here: a kanji takes 2 bytes in Shift_JIS but is 1
            // char, so a 10-kanji body logs 10 characters and 20 bytes.
            CharSequence s = new String(buf, "SHIFT_JIS");
            csLoaded = s;
            Log.d("Kakinoki", "HttpMeijinGameList 通信=" + (end - start) + "ms " +
                    csLoaded.length() + "文字 " + bytes + " byte");

            // The saved name follows the URL choice above; types 3 and 4 share the all-list file,
            // and other types never reach this point because the URL step has already thrown.
            if(type == 1) fileName = "meijin_today_game_list.txt";
            else if(type == 2) fileName = "meijin_week_game_list.txt";
            else if(type == 5) fileName = "meijin_recent_game_list.txt";
            else fileName = "meijin_all_game_list.txt";
            Log.d("Kakinoki", "### save " + fileName + " " + csLoaded.length() + "文字");
            AppPrefs.saveFile(context, fileName, csLoaded.toString());
            Log.d("Kakinoki", "### saveFile end " + fileName);

            loading = false;
        } catch (Exception e) {
            Log.e("Kakinoki", "*** load e " + e);
            loading = false;
            try {
                if (connection != null) connection.disconnect();
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (Exception e2) {
                Log.e("Kakinoki", "*** load e2" + e2);
                return -1;
            }
            throw e;
        }
        return 0;
    }

    /**
     * Both kind branches do the same thing, assigning the flag only when it differs from the
     * current value.
     */
    public void setLoading(final boolean loading) {
        switch (kind) {
            case 4:
                if (this.loading != loading) {
                    this.loading = loading;
                }
                return;
            default:
                if (this.loading != loading) {
                    this.loading = loading;
                }
                return;
        }
    }

    /**
     * Sets kind and asks the factory to create something for the looper with a null second
     * argument; kind 5 also constructs an AppContextHolder from the application context. loading
     * keeps its default of false.
     */
    public GameListDownloader(final Context context, final Looper looper, final HandlerFactory factory, final int kind) {
        this.kind = kind;
        switch (kind) {
            case 5:
                new AppContextHolder(context.getApplicationContext());
                factory.create(looper, null);
                return;
            default:
                context.getApplicationContext();
                factory.create(looper, null);
                return;
        }
    }

    /**
     * Kind 2 with a caller-chosen starting flag; passing true makes both load methods return 1 at
     * once until setLoading(false) is called.
     */
    public GameListDownloader(final boolean loading) {
        kind = 2;
        this.loading = loading;
    }

    // 先頭最大4バイトのヘッダビットを読む
    public GameListDownloader(final FrameParser parser, final InputFrame frame) throws FrameFormatException {
        this.kind = 3;
        int frameType = frame.type;
        ByteBuffer data = frame.data;
        // Only frame types 6 and 3 pass; any other type fails the check before the data is
        // touched.
        Checks.checkArgument(frameType == 6 || frameType == 3);
        // Reads at most 4 bytes, so a 2-byte payload gives a 2-byte header; the read-only
        // duplicate has its own position, so the frame buffer's position does not move.
        int length = Math.min(4, data.remaining());
        byte[] header = new byte[length];
        data.asReadOnlyBuffer().get(header);
        BitReader reader = new BitReader(length, header);
        // A leading 1 bit means loading is false. Otherwise a 2-bit value and a flag bit follow:
        // if the flag is set, one more bit is skipped when the value is 1 or 2, the reader aligns,
        // and the frame is rejected; if it is clear, loading becomes true. Example: bits 0,1,0,0
        // give value 2 with a clear flag, so loading is true.
        if (reader.readBit()) {
            this.loading = false;
        } else {
            int bits = reader.readBits(2);
            if (reader.readBit()) {
                if (bits != 3 && bits != 0) {
                    reader.readBit();
                }
                reader.align();
                throw new FrameFormatException();
            }
            this.loading = true;
        }
    }
}
