/*
 * Holds per-game kifu timing data: lunch and dinner break times, up to 1000 per-move times, the
 * highest move number and the sealed-move number, all filled by loadJson from a server JSON array.
 * The constructor used decides the field types. The KansenActivity constructor makes moveTimes a
 * long[1000], which getMoveTime and loadJson cast to. The other constructor starts a background
 * HandlerThread and stores a different object there; toStats casts owner to that constructor's
 * type.
 */
package com.obtevo.shogilive.sub2;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import com.squareup.picasso.LruCache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class KifuStats {
    /**
     * Epoch milliseconds from parseTime: 0 when the source string is empty, -1 when it fails to
     * parse; the 2 fields hold a second set of breaks.
     */
    public long lunchStart2;
    public long lunchEnd2;
    public long dinnerStart2;
    public long dinnerEnd2;
    public long lunchStart;
    public long lunchEnd;
    public long dinnerStart;
    public long dinnerEnd;
    /**
     * Its runtime type decides which methods work on this object.
     */
    public final Object owner;

    /** 各着手の着手時間 */
    public final Object moveTimes;
    /**
     * Highest num seen by loadJson, including a sealed move where the loop stopped.
     */
    public int maxMoveNum;
    public int index;
    /**
     * num of the move ending in 封じ手; loadJson leaves it unchanged when no such move appears.
     */
    public int sealedMoveNum;

    public KifuStats(KansenActivity owner, int idx) {
        Log.d("ShogiLive", "### TabletKifu TabletKifu " + idx);
        this.owner = owner;
        index = idx;
        dinnerEnd = 0L;
        dinnerStart = 0L;
        lunchEnd = 0L;
        lunchStart = 0L;
        dinnerEnd2 = 0L;
        dinnerStart2 = 0L;
        lunchEnd2  = 0L;
        lunchStart2 = 0L;
        // Slots are indexed by move number; numbers outside 0..999 are skipped on write and read
        // back as 0.
        this.moveTimes = new long[1000];
        for(int i  =0; i < 1000; i++){
            ((long[])this.moveTimes)[i] = 0L;
        }
    }

    public KifuStats(t8.o2_2 owner) {
        this.owner = owner;
        // background thread for the statistics handler
        HandlerThread thread = new HandlerThread("Picasso-Stats", 10);
        thread.start();
        // getLooper waits until the started thread has prepared its looper, so start() must come
        // first.
        Looper looper = thread.getLooper();
        StringBuilder builder = tb.c0_2.a;
        Handler handler = new com.google.android.gms.internal.measurement.f0_2(looper, 7, false);
        handler.sendMessageDelayed(handler.obtainMessage(), 1000L);
        this.moveTimes = new androidx.appcompat.app.l_2(thread.getLooper(), this, 7);
    }

    /**
     * Replaces T with a space and parses "yyyy-MM-dd HH:mm" in Japan time. Trailing text such as
     * seconds is ignored by parse. Returns 0 for an empty string, and -1 when parsing fails or str
     * is null, e.g. "12:30" alone gives -1.
     */
    public static long parseTime(String str) {
        try {
            if (!str.isEmpty()) {
                 str = str.replaceAll("T"," ");
                @SuppressLint("SimpleDateFormat")
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.JAPAN);
                // A fixed zone makes the result independent of the device's zone.
                sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                final Date date = sdf.parse(str);
                if (date != null)
                    return date.getTime();
            }
        } catch (Exception e) {
            androidx.activity.b_2.s(e, "*** time_str_to_long ", "ShogiLive");
            return -1;
        }
        return 0;    // error とゼロ以下を区別
    }

    /**
     * Returns the time stored by loadJson, or 0 for unset moves and numbers outside 0..999; it
     * needs moveTimes to be the long array.
     */
    public long getMoveTime(int moveNum) {
        if(moveNum >= 0) {
            if (moveNum < 1000) {
                return ((long[]) moveTimes)[moveNum];
            }
        }
        return 0l;
    }

    /**
     * Combines the cache's max and current size with the break times, index, move counts and the
     * current time into one snapshot; it casts owner, so it needs an owner of the second
     * constructor's type.
     */
    public com.squareup.picasso.StatsSnapshot toStats() {
        LruCache cache;
        com.squareup.picasso.StatsSnapshot stats;
        int maxSize = (cache = (LruCache) ((t8.o2_2) owner).r).maxSize();
        int size = cache.size();

        long currentTimeMillis = System.currentTimeMillis();
        stats = new com.squareup.picasso.StatsSnapshot(maxSize, size, lunchStart, lunchEnd, dinnerStart,
                dinnerEnd, lunchStart2, lunchEnd2, dinnerStart2, dinnerEnd2,
                index, maxMoveNum, sealedMoveNum, currentTimeMillis);
        return stats;
    }

    /**
     * Reads only element 0 and returns 0 on success or on an empty array (fields untouched), -1 on
     * any JSON or type error.
     */
    public int loadJson(String message) {
        try {
            org.json.JSONArray jsonArray = new org.json.JSONArray(message);
            String str = jsonArray.toString(4);
            int length = jsonArray.length();

            if (length == 0) {
                Log.d("ShogiLive", "受信データ無し");
                return 0;
            }

            org.json.JSONObject obj = jsonArray.getJSONObject(0);

            // get throws when a key is missing, so gametype and a numeric timelimit must be
            // present for the load to succeed.
            String gametype = obj.get("gametype").toString();
            int timelimit = Integer.parseInt(obj.get("timelimit").toString());

            {
                String str_lunchtime_start = obj.get("lunchtime_start").toString();
                Log.d("ShogiLive", "# lunchtime_start=" + str_lunchtime_start);
                // Lunch end is parsed only when lunch start is non-empty; otherwise both keep
                // their previous values.
                if (!str_lunchtime_start.isEmpty()) {
                    this.lunchStart = parseTime(str_lunchtime_start);
                    this.lunchEnd = parseTime(obj.get("lunchtime_end").toString());
                }
                // These six keys are required; an empty value parses to 0.
                this.dinnerStart = parseTime(obj.get("dinnertime_start").toString());
                this.dinnerEnd = parseTime(obj.get("dinnertime_end").toString());
                this.lunchStart2 = parseTime(obj.get("lunchtime_start_2").toString());
                this.lunchEnd2 = parseTime(obj.get("lunchtime_end_2").toString());
                this.dinnerStart2 = parseTime(obj.get("dinnertime_start_2").toString());
                this.dinnerEnd2 = parseTime(obj.get("dinnertime_end_2").toString());
            }

            String bikou = obj.get("note").toString();
            Log.d("ShogiLive", "# bikou=" + bikou);

            String kif_array_str = obj.get("kif").toString();
            // Converting to a string and parsing again accepts kif either as a nested array or as
            // a string holding one.
            org.json.JSONArray jsonArray2 = new org.json.JSONArray(kif_array_str);
            int arraySize = jsonArray2.length();
            Log.d("ShogiLive", "## kif_count=" + arraySize);
            // end_tesu must arrive as an Integer; any other type throws ClassCastException and
            // gives -1.
            int endTesu = (Integer) obj.get("end_tesu");
            int _maxMoveNum = 0;

            for (int i = 0; i < arraySize; i++) {
                org.json.JSONObject moveObj = jsonArray2.getJSONObject(i);
                int moveNum = moveObj.optInt("num");

                // Updated before the sealed-move check, so the sealed move still counts toward
                // maxMoveNum.
                if (moveNum > _maxMoveNum) {
                    _maxMoveNum = moveNum;
                }

                String moveStr = moveObj.get("move").toString();
                // The sealed move stops the loop before its time is stored, so it and all later
                // moves get no time.
                if (moveStr.endsWith("封じ手")) {
                    this.sealedMoveNum = moveNum;
                    Log.d("ShogiLive", "## 封じ手 手数=" + sealedMoveNum);
                    break;
                }
                // For moves before end_tesu (all moves when it is 0), frY, toX, toY and prmt must
                // be present Integers or the load fails with -1.
                if (endTesu == 0 || moveNum < endTesu) {
                    int fr_x =  moveObj.optInt("frX");
                    int fr_y =(Integer)moveObj.get("frY");
                    fr_x =(Integer)moveObj.get("toX");
                    fr_x =(Integer)moveObj.get("toY");
                    fr_x =(Integer)moveObj.get("prmt");
                }
                // type is required on every move that is read.
                moveStr =moveObj.get("type").toString();

                // optLong gives 0 when time is missing or not numeric.
                long movetime = moveObj.optLong("time");

                if(moveNum >= 0){
                    if (moveNum < 1000) {
                        ((long[])this.moveTimes)[moveNum] =movetime;
                    }
                }
            }
            // Assigned only after the loop; after an exception the old value stays, although move
            // times already written remain.
            this.maxMoveNum = _maxMoveNum;
        } catch (org.json.JSONException e) {
            Log.e("ShogiLive", "*** loadStr JSONException " + e);
            return -1;
        } catch (Exception e) {
            androidx.activity.b_2.B(e, "*** loadStr ", "ShogiLive");
            return -1;
        }
        return 0;
    }
}
