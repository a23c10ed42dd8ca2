/*
 * Runs one of three background jobs, chosen by the constructor used. Mode 0 fetches favourites
 * through ServerClient, mode 1 registers one favourite through FavRegisterClient, and mode 2
 * downloads the AI game list and then reloads and refreshes a MeijinActivity. The fields context,
 * extra and busy are reused with different types and meanings in each mode, so the casts in
 * doInBackground and onPostExecute depend on which constructor filled them.
 */
package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import favregister.FavRegisterClient;
import server.ServerClient;

/**
 * モードごとに処理を切り替える AsyncTask。
 */
public final class MultiTask extends AsyncTask<String,Integer,Integer> {
    /**
     * Both doInBackground and onPostExecute switch on this value, and any value other than 0 or 1
     * takes the AI-list path.
     */
    public final int mode;
    public Object context;
    public Object extra;
    /**
     * Holds the meijin flag in modes 0 and 1, but acts as an in-progress guard in mode 2, where
     * doInBackground sets it and onPostExecute clears it.
     */
    public boolean busy;

    public MultiTask(Activity curActivity, String userName, boolean meijinFlag){
        mode = 0;
        Log.d("Kakinoki","--- HttpFavGetPHPTask meijin_flg="+meijinFlag);
        context = curActivity;
        extra = userName;
        busy = meijinFlag;
    }

    /**
     * This constructor leaves extra and context null. Assign a String and a FavoriteEntry before
     * execute(), otherwise the register call receives null.
     */
    public MultiTask() {
        mode = 1;
    }

    /**
     * In this mode extra is cast back to MeijinActivity after the download, and context is used as
     * the Context both for the download and for the reload.
     */
    public MultiTask(MeijinActivity aiActivity, MeijinActivity activity) {
        mode = 2;
        extra = aiActivity;
        context = activity;
        busy = false;
    }

    @Override
    public final void onPreExecute() {

    }

    @Override
    public final Integer doInBackground(String... params) {
        switch (mode) {
            case 0: {
                try {
                    ServerClient communicator = new ServerClient(27, false);
                    // The casts rely on the first constructor having put an Activity in context
                    // and the user name in extra.
                    return communicator.getFavorites((Activity) context, (String) extra, busy);
                } catch (Exception e) {
                    Log.e("Kakinoki", "*** HttpFavGetPHP " + e);
                    return -1;
                }
            }
            case 1: {
                try {
                    return FavRegisterClient.register(new FavRegisterClient(), (String) extra, (FavoriteEntry) context, busy);
                } catch (Exception e) {
                    Log.e("Kakinoki", "*** HttpFavRegPHP "+e);
                    return -1;
                }
            }
            default: {
                if (busy) {
                    Log.d("Kakinoki","*** AI_Task http_doing ");
                    // -2 tells onPostExecute to skip the reload and the refresh.
                    return -2;
                }
                busy = true;

                try {
                    GameListDownloader loader = new GameListDownloader(0);
                    return loader.loadAiGameList((Context) context);
                } catch (Exception e) {
                    Log.e("Kakinoki", "*** AI_Task " + e);
                    return -1;
                }
            }
        }
    }

    @Override
    public final void onPostExecute(Integer result) {
        // Modes 0 and 1 do nothing after the request, so their result codes are dropped.
        switch (mode) {
            case 0:
                break;
            case 1:
                break;
            default:
                final MeijinActivity stateHolder = (MeijinActivity) extra;
                Log.d("Kakinoki","AI_Task onPostExecute--- result=" + result);
                // Cleared before the -2 check, so the guard is released on every path out of this
                // branch.
                busy = false;
                if (result == -2) {
                    return;
                }
                try {
                    // A failed reload is only logged; the refresh below still runs, so the list is
                    // redrawn with whatever aiGameList holds.
                    stateHolder.aiGameList.load((Context) context);
                } catch (Exception e) {
                    Log.e("Kakinoki", "*** AI_Task ", e);
                }
                MeijinActivity.refreshList(stateHolder);
                break;
        }
    }
}
