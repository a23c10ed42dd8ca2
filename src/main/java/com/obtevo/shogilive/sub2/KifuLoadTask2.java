/*
 * Refreshes a ShogiView's kifu from the network as an AsyncTask. onPreExecute runs on the UI
 * thread: on a first load it restores the cached file, then records the current branch count and
 * decides where the view should sit afterwards. doInBackground downloads through the view's
 * HttpKifuLoader and reduces the outcome to a status code. onPostExecute repositions the view,
 * animates new moves, and caches the kifu in KifuCache and the search-position file. It also
 * schedules the AI runnable when AI is enabled.
 */
package com.obtevo.shogilive.sub2;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.net.UnknownHostException;

public final class KifuLoadTask2
extends AsyncTask<String, Integer, Integer> {
    /**
     * Posted after 1000 ms when AI is enabled; pendingState is set to 3 after an unchanged result
     * and to 2 after an update.
     */
    public final AiUpdateRunnable postDelayedTask = new AiUpdateRunnable(this, 16);
    public final ShogiView host;
    /**
     * Branch count before the download, compared with the count afterwards to detect new moves.
     */
    public int startMoves;
    public int pendingState;
    /**
     * -2 means first load, -1 means follow the last move, and a value of 0 or more is a move
     * number to return to.
     */
    public int updateMode;
    public String savedComment;

    public KifuLoadTask2(ShogiView shogiView, int updateMode) {
        this.host = shogiView;
        this.updateMode = updateMode;
    }

    @Override
    public final void onPreExecute() {
        ShogiView shogiView = this.host;
        AppCompatActivity appCompatActivity = shogiView.activity;
        Kifu kifuTree = shogiView.kifu;
        // Only the constructor value -2 triggers the cache restore, and only if the game id is in
        // KifuCache. The view seeks to the saved replay move when both the load and the saved move
        // number are non-negative.
        if (this.updateMode == -2) {
            try {
                if (shogiView.kifuCache.indexOf(shogiView.gameId) >= 0) {
                    String fileName = shogiView.gameId + ".kif";
                    Log.d("ShogiLive", "\u30ad\u30e3\u30c3\u30b7\u30e5\u3042\u308a " + fileName);
                    int loaded = shogiView.kifuReader.loadFile(appCompatActivity, fileName);
                    int replayMoves = AppPrefs.getGamesKifuReplayTesuu(appCompatActivity, shogiView.gameId);
                    if (loaded >= 0 && replayMoves >= 0) {
                        ShogiView.seekToMove(shogiView, replayMoves);
                    }
                }
            } catch (Exception exception) {
                Log.e("ShogiLive", "*** loadCache " + exception.getMessage());
            }
        }
        // updateMode is recomputed here. It becomes -2 if nothing was fetched yet (lastTime 0),
        // the current move if the viewer is behind the end, and otherwise -1. For example, with 50
        // branches, move 30 gives 30 and move 50 gives -1.
        int size = this.startMoves = kifuTree.countBranches();
        this.updateMode = -1;
        if (shogiView.lastTime == 0L) {
            this.updateMode = -2;
        } else if (kifuTree.moveNumber < size) {
            this.updateMode = kifuTree.moveNumber;
        }
        androidx.activity.b_2.w(new StringBuilder("update_tesuu="), this.updateMode, "ShogiLive");
        this.savedComment = null;
        // The current comment is kept only when the view follows the end.
        if (this.updateMode < 0) {
            this.savedComment = kifuTree.getComment(kifuTree.moveNumber);
        }
        shogiView.isUpdating = true;
    }

    @Override
    public final Integer doInBackground(String ... params) {
        // Results are -2 for an unknown host or unreachable network, -1 for other exceptions, 0
        // for no change, and the loader status itself when it is 1000 or more. Any other non-zero
        // status returns 1.
        Integer result = -2;
        ShogiView shogiView = this.host;
        HttpKifuLoader httpKifuLoader = shogiView.moveEngine;
        try {
            this.startMoves = shogiView.kifu.countBranches();
            int status = httpKifuLoader.loadHttpKifu(shogiView.gameId, 0, shogiView.lastTime);
            if (status != 0) {
                Log.d("ShogiLive", "r=" + status);
            }
            if (status >= 1000) {
                return status;
            }
            // lastTime advances only for statuses below 1000, so the next request passes the
            // loader's new lastModified.
            shogiView.lastTime = httpKifuLoader.lastModified;
            if (status == 0) {
                return 0;
            }
        } catch (UnknownHostException unknownHostException) {
            Log.e("ShogiLive", "*** UnknownHostException " + unknownHostException);
            return result;
        } catch (Exception exception) {
            // A message containing "Network is unreachable" keeps -2; any other exception yields
            // -1.
            if (androidx.activity.b_2.m("*** httpKifu.load", exception, "ShogiLive", "", exception).indexOf("Network is unreachable") < 0) {
                result = -1;
            }
            return result;
        }
        return 1;
    }

    @Override
    public final void onPostExecute(Integer result) {
        int resultValue = result;
        AiUpdateRunnable task = this.postDelayedTask;
        ShogiView shogiView = this.host;
        // When nothing changed, the view is left as it is and only the AI runnable is scheduled.
        if (resultValue == 0) {
            Log.d("ShogiLive", "result == 0 \u5909\u66f4\u306a\u3057");
            if (shogiView.isAiEnabled()) {
                this.pendingState = 3;
                new Handler().postDelayed(task, 1000L);
            }
            return;
        }
        StringBuilder builder = new StringBuilder("--- HttpTask onPostExecute --- result=").append(result).append(" index=");
        int index = shogiView.index;
        AppCompatActivity appCompatActivity = shogiView.activity;
        Kifu kifuTree = shogiView.kifu;
        androidx.activity.b_2.w(builder, index, "ShogiLive");
        if (kifuTree != null && kifuTree.endsWithResult()) {
            Log.d("ShogiLive", "\u7d42\u5c40\u3000\u81ea\u52d5\u66f4\u65b0\u3057\u306a\u3044");
        }
        int size = kifuTree != null ? kifuTree.countBranches() : 0;
        int replayMoves = AppPrefs.getGamesKifuReplayTesuu(appCompatActivity, shogiView.gameId);
        Log.d("ShogiLive", "\u524d\u56de\u624b\u6570=" + replayMoves);
        androidx.activity.b_2.w(new StringBuilder("update_tesuu="), this.updateMode, "ShogiLive");
        int mode = this.updateMode;
        // On a first load, a finished game returns to the saved replay move, or to the start if
        // none is saved; an ongoing game goes to the end. A kept move number is restored, and -1
        // follows the end.
        if (mode == -2) {
            if (kifuTree != null && kifuTree.endsWithResult()) {
                if (replayMoves >= 0) {
                    ShogiView.seekToMove(shogiView, replayMoves);
                } else {
                    shogiView.goToStart();
                }
            } else {
                shogiView.goToEnd();
            }
        } else if (mode >= 0) {
            if (kifuTree != null) {
                kifuTree.endsWithResult();
            }
            ShogiView.seekToMove(shogiView, this.updateMode);
        } else {
            shogiView.goToEnd();
        }
        int startMoves = this.startMoves;
        // New moves are animated only when the branch count grew and this was not a first load.
        if (size > startMoves && this.updateMode >= -1) {
            shogiView.removeAnimation();
            ShogiView.showMoveAnimation(shogiView);
        } else if (size == startMoves) {
            kifuTree.getComment(kifuTree.moveNumber);
            Log.d("ShogiLive", "update_kifu_size == start_kifu_size");
            String comment = this.savedComment;
            if (comment != null) {
                comment.isEmpty();
            }
        }
        shogiView.invalidate();
        ShogiView.updateTitle(shogiView);
        // Loader statuses of 1000 or more stop here, before anything is cached.
        if (result >= 1000) {
            Log.e("ShogiLive", "*** error");
            return;
        }
        // Only result 1 gets here with a non-negative value, since 0 returned earlier. It writes
        // the .kif cache file, moves the id to the front of KifuCache, and registers the kifu in
        // kbk_file.kbk.
        if (result >= 0) {
            String fileName = "" + shogiView.gameId + ".kif";
            shogiView.kifuWriter.saveToCache(fileName);
            shogiView.kifuCache.addKifu(appCompatActivity, shogiView.gameId);
            SearchPositionController.use("kbk_file.kbk");
            SearchPositionController.registerKifu(shogiView.gameId, kifuTree);
            SearchPositionController.saveDefault();
            if (shogiView.isAiEnabled()) {
                this.pendingState = 2;
                new Handler().postDelayed(task, 1000L);
            }
        }
        shogiView.isUpdating = false;
    }
}
