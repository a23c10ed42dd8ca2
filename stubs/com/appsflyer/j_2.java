package com.appsflyer;

import android.os.AsyncTask;

import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK's background HTTP task (AppsFlyer 6.12.2 is in the build, but this
 * internal, obfuscated class of it is not part of its public API): c holds the parameters, d the
 * body, f whether to wait for the answer; a(url) sends nothing and answers null, b(result) does
 * nothing with it. onPreExecute is public so that CallbackAdapter may call it. Their only caller,
 * CallbackAdapter.onBecameBackground, is called by nothing in the app.
 */
public class j_2 extends AsyncTask<String, Void, String> {
    public Map<String, String> c;
    public String d;
    public boolean f = true;

    @Override
    public void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... urls) {
        return a(urls[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        b(result);
    }

    public String a(String url) {
        return null;
    }

    public void b(String result) {
    }
}
