/*
 * A ranking bookmark list that starts with count 0 and a 1000-entry limit; loadRankBookmark reads
 * the meijin or the regular ranking file, chosen by the flag given to the constructor.
 */
package com.obtevo.shogilive.sub2;

import android.content.ContextWrapper;

public final class RankBookmark extends BookMarkList {
    public RankBookmark(boolean meijin) {
        super(meijin);
        androidx.activity.b_2.v("# BookMarkRank BookMarkRank() # meijin_flg=", "ShogiLive", meijin);
        count = 0;
        maxCount = 1000;
    }

    public final void loadRankBookmark(ContextWrapper context) {
        try {
            if (meijinFlag) {
                load(context, "MeijinRankingBookmark.dat");
            } else {
                load(context, "RankingBookmark.dat");
            }
        } catch (Exception e) {
            // Load failures are logged and not rethrown.
            MiscUtils.appendExceptionMessage(e, new StringBuilder("*** loadRankBookmark "), "ShogiLive");
        }
    }
}
