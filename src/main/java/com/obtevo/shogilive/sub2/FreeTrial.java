/*
 * Tracks free-trial viewings as a count plus up to ten game ids. These live in static fields and
 * are mirrored in the default shared preferences under "watched" and "watched_game1" to
 * "watched_game10". addWatched reloads from preferences, uses isWatched to skip duplicates, then
 * appends the id and saves. getRemaining derives the views left from the count, allowing five.
 * loadWatched must run first for isWatched and getRemaining to reflect what is stored.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.activity.b_2;

/*
 * 無料トライアルの残り回数
 */
public abstract class FreeTrial {

    public static int watchedCount;                          // 視聴回数
    /**
     * Holds ids only in slots 0 to watchedCount-1, and never more than ten.
     */
    public static final int[] watchedGameIds = new int[10];  // 視聴済みの対局ID

    static {
        Log.d( "LiveApp", "## TrialKansen static init ##");
    }

    /*
     * 残りの無料視聴回数を返す
     */
    public static int getRemaining() {

        b_2.w( new StringBuilder( "### get_nokori() watched_n="), watchedCount, "LiveApp");

        // For example, a count of 3 leaves 2, while a count of 7 gives -2, which is clamped to 0.
        final int n = 5 - watchedCount;
        if( n < 0) {
            return 0;
        }
        return n;
    }

    /*
     * 視聴済みの対局IDを読み込む。(ある場合)
     */
    public static int loadWatched( final Context context) {

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( context);

        watchedCount = pref.getInt( "watched", 0);

        // The loop is capped at ten so it stays inside the array even when the stored count is
        // larger. Preference keys are one-based.
        for( int i = 0; i < watchedCount && i < 10; i++) {
            final String key = "watched_game" + (i+1);
            watchedGameIds[i] = pref.getInt( key, 0);
        }
        return watchedCount;
    }

    /*
     * この対局が視聴済みであることを確認する。
     */
    public static boolean isWatched( final int gameId) {

        if( watchedCount < 0) {
            return false;
        }
        // Only the first ten slots are searched, matching what was stored.
        for( int i = 0; i < watchedCount && i < 10; i++) {
            if( gameId == watchedGameIds[i]) {
                return true;
            }
        }
        return false;
    }

    /*
     * 無料お試しで観戦する対局を視聴済みに加えて保存する。(既にあれば何もしない)
     */
    public static void addWatched( final Context context, final int gameId) {

        loadWatched( context);
        if( isWatched( gameId)) {
            return;
        }
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences( context).edit();
        // Past ten entries the id is not stored, but the count still grows and is saved.
        // getRemaining keeps falling while isWatched recognizes only the first ten ids.
        if( watchedCount < 10) {
            watchedGameIds[watchedCount] = gameId;
            editor.putInt( "watched_game" + (watchedCount+1), gameId);
        }
        watchedCount++;
        editor.putInt( "watched", watchedCount);
        editor.apply();
        b_2.w( new StringBuilder( "### add_watched() watched_n="), watchedCount, "LiveApp");
    }
}
