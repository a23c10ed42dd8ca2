/*
 * Downloads the shared game list held in SearchPositionController, saves it, and then does
 * follow-up work chosen by the mode. In mode 3, with a monthly subscription and a kifu start date
 * equal to the list's, only games from the day before the last update are fetched into a separate
 * list and merged in. Otherwise the whole list is fetched, with loader code 4 for mode 1 and 3 for
 * any other mode. On success, mode 0 drops archived records whose game is gone, mode 1 fetches
 * missing or incomplete kifu, and other modes refresh stale kifu. The mode is a static field, so a
 * newer task's constructor changes it for any task still running.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import app.elsavel.GameListLoader;

import java.net.UnknownHostException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class GameListTask2 extends AsyncTask {
   /**
    * Static, so it is shared by all instances and read again in onPostExecute, not captured per
    * task.
    */
   public static int mode;
   /**
    * Set in onPreExecute and used only to log the elapsed time in onPostExecute.
    */
   public long startTime;

   public GameListTask2(int mode) {
      androidx.activity.b_2.t("### === KBK_Datas HttpGameListTask === ", mode, "AppLog-KBK");
      GameListTask2.mode = mode;
   }

   @Override
   public final Object doInBackground(Object[] params) {
      // Returned as -2 for an unknown host or an unreachable network, -1 for other failures;
      // success returns 0.
      Integer result = -2;
      androidx.activity.b_2.w(new StringBuilder("--- KBK_Datas HttpGameListTask doInBackground mode="), mode, "AppLog-KBK");
      try {
         Context context = MainApplication.getInstance().getApplicationContext();
         int lastUpdateDate;
         // Any failed condition here (no subscription, another mode, an empty start date, or a
         // changed start date) leaves lastUpdateDate at 0, which selects a full fetch below.
         if(AppPrefs.hasMonthlySubscription(context) && mode == 3) {
            Log.d("AppLog-KBK", "# game list 差分 1");
            SubscriptionDates.loadRecords(context);
            String startDateText = SubscriptionDates.getStartDateText();
            Log.d("AppLog-KBK", "# kifu_start_date=" + startDateText);
            if(!startDateText.isEmpty()) {
               long startDate = SubscriptionDates.getStartDateMillis();
               Format format = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);
               format.format(Long.valueOf(startDate));
               GameList gameList = SearchPositionController.gameList;
               if(startDate == gameList.kifuStartDate) {
                  long lastUpdate = gameList.lastUpdate;
                  AppPrefs.formatDateTime(lastUpdate);
                  // fetch only the games since the day before the last update
                  String lastUpdateText = format.format(Long.valueOf(lastUpdate - 86400000L));
                  // Subtracting 86400000 ms (24 hours) steps back one day, and the yyyyMMdd text
                  // is parsed to an eight-digit int that the loader gets as its start.
                  lastUpdateDate = Integer.parseInt(lastUpdateText);
                  Log.d("AppLog-KBK", "### game list 差分 last_update1_str=" + lastUpdateText);
               } else {
                  lastUpdateDate = 0;
               }
            } else {
               lastUpdateDate = 0;
            }
         } else {
            lastUpdateDate = 0;
         }

         if(mode == 3 && lastUpdateDate != 0) {
            Log.d("AppLog-KBK", "# game list 差分 2");
            // The difference is loaded into a separate GameList and sorted, so the shared list
            // changes only through merge.
            GameList diffList = new GameList(16000);
            diffList.persistRanks(context);
            (new GameListLoader(diffList, context)).fetchAll(3, lastUpdateDate);
            diffList.mergeSortByDate();
            SearchPositionController.gameList.merge(diffList);
         } else {
            Log.d("AppLog-KBK", "# game list 差分でない");
            GameList gameList = SearchPositionController.gameList;
            GameListLoader loader = new GameListLoader(gameList, context);
            if(mode == 1) {
               loader.fetchAll(4, 0);
            } else {
               loader.fetchAll(3, 0);
            }

            gameList.mergeSortByDate();
         }

         Date date = new Date();
         GameList gameList = SearchPositionController.gameList;
         // Stamped with the current time after either path, so the next difference fetch starts
         // one day before this moment.
         gameList.lastUpdate = date.getTime();
         // Mode 1 saves to archive_gamelist.dat; every other mode saves to gamelist.dat.
         if(mode == 1) {
            gameList.save(context, "archive_gamelist.dat");
         } else {
            gameList.save(context, "gamelist.dat");
         }
      } catch (UnknownHostException e) {
         Log.e("AppLog-KBK", "*** HttpGameListTask UnknownHostException " + e);
         return result;
      } catch (Exception e) {
         // When the text built from the exception mentions "Network is unreachable", the result
         // stays -2 so the network toast is shown; otherwise it becomes -1 and no toast appears.
         if(androidx.activity.b_2.m("*** HttpGameListTask ", e, "AppLog-KBK", "", e).indexOf("Network is unreachable") < 0) {
            result = -1;
         }

         return result;
      }

      return 0;
   }

   @Override
   public final void onPostExecute(Object resultObject) {
      Integer result = (Integer)resultObject;
      Log.d("AppLog-KBK", "KBK_Datas HttpGameListTask onPostExecute ---");
      // Only -2 shows the toast; -1 fails with no message to the user.
      if(result.intValue() == -2) {
         Toast.makeText(MainApplication.getInstance().getApplicationContext(), MainApplication.getInstance().getString(R.string.msg_network_unreachable), Toast.LENGTH_LONG).show();
      }

      long currentTime = System.currentTimeMillis();
      MiscUtils.appendLongAndLog(new StringBuilder("# KBK_Datas GameList 取得 "), currentTime - this.startTime, "ms", "AppLog-KBK");
      // Follow-up work runs only on success; any failure just logs the elapsed time.
      if(result.intValue() == 0) {
         int currentMode = mode;
         if(currentMode == 0) {
            GameList gameList = SearchPositionController.gameList;
            Log.d("AppLog-KBK", "### === import_archive2 ");
            SearchPositionController.loadFile("archive.kbk", true);
            // drop archived records whose game is no longer in the game list
            int index = 0;
            nextRecord:
            while(index < SearchPositionController.kifuCount) {
               int gameId = SearchPositionController.records[index].gameId;
               int count = gameList.count;
               for(int i = 0; i < count; i++) {
                  if(gameList.getGame(i).gameId == gameId) {
                     index++;
                     continue nextRecord;
                  }
               }

               SearchPositionController.removeAt(index);
            }

            Log.d("AppLog-KBK", "### === import_archive2 end " + SearchPositionController.kifuCount);
            // The pruned archive is saved before import_update is stamped with the current time.
            SearchPositionController.saveDefault();
            long time = (new Date()).getTime();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SearchPositionController.context).edit();
            editor.putLong("import_update", time);
            editor.apply();
            long endTime = System.currentTimeMillis();
            MiscUtils.appendLongAndLog(new StringBuilder("# === import end "), endTime - SearchPositionController.importStartTime, "ms ===", "AppLog-KBK");
            return;
         }

         if(currentMode == 1) {
            int kifuCount = SearchPositionController.kifuCount;
            Log.w("AppLog-KBK", "### ===== KBK_Datas make_archive2 =====");
            long archiveStart = System.currentTimeMillis();
            SearchPositionController.loadFile("archive.kbk", true);
            // Reset here so the error count logged at the end covers only this archive run.
            SearchPositionController.errorCount = 0;
            GameList gameList = SearchPositionController.gameList;
            int count = gameList.count;
            androidx.activity.b_2.t("# gameList 棋譜数=", count, "AppLog-KBK");
            int fetched = 0;

            // fetch games that are not archived yet or whose archived moves are incomplete
            for(int i = 0; i < count; ++i) {
               int gameId = gameList.getGame(i).gameId;
               int recordIndex = SearchPositionController.indexOfGameId(gameId);
               short moveCount;
               // A game is fetched if it has no record, if its tesuu is zero or less, or if its
               // record holds fewer moves. For example, tesuu 120 with kifuSize 80 is fetched
               // again, while kifuSize 120 is skipped. Short-circuiting means records[recordIndex]
               // is only read when recordIndex is not negative.
               if(recordIndex < 0 || (moveCount = gameList.getGame(i).tesuu) <= 0 || SearchPositionController.records[recordIndex].kifuSize < moveCount) {
                  androidx.activity.b_2.t("# 棋譜取得 game_id=", gameId, "AppLog-KBK");
                  SearchPositionController.fetchKifu(gameId, true, null);
                  ++fetched;
               }
            }

            Log.d("AppLog-KBK", "### make_archive2 新規取得 " + fetched + " 局");
            long archiveEnd = System.currentTimeMillis();
            androidx.activity.b_2.w((new StringBuilder("### make_archive2 end ")).append(archiveEnd - archiveStart).append("ms error="), SearchPositionController.errorCount, "AppLog-KBK");
            return;
         }

         // Reached for any successful mode other than 0 and 1.
         SearchPositionController.updateStaleKifu();
      }

   }

   @Override
   public final void onPreExecute() {
      this.startTime = System.currentTimeMillis();
   }
}
