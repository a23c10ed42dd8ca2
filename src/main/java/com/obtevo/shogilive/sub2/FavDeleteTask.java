/*
 * Sends one favourite-deletion request through FavDeleteClient on a background thread, using the
 * target, kind, index and flag fields assigned before execute(). The pre and post hooks are empty,
 * so the returned code is never shown.
 */
package com.obtevo.shogilive.sub2;

import android.os.AsyncTask;
import android.util.Log;

import favdelete.FavDeleteClient;

public final class FavDeleteTask extends AsyncTask<String,Integer,Integer>{
    public String targetId;
    public int kind;
    public int index;
    public boolean meijinFlag;

    @Override
    public final void onPreExecute() {}

    @Override
    public final Integer doInBackground(String... params) {
        try{
            return FavDeleteClient.delete(new FavDeleteClient(), targetId, kind, index, meijinFlag);
        }catch(Exception e){
            Log.e("Kakinoki", "*** HttpFavDelPHPTask "+e);
            // A throwing client is reported as -1 instead of escaping the worker thread.
            return -1;
        }
    }

    @Override
    public final void onPostExecute(Integer result) {}
}
