/*
 * Applies a payload to an activity on run(), choosing one of three screens by mode: it merges
 * pending SKUs into a billing list, hides a progress spinner and logs a result, or sets up a video
 * view to play a URL. run() changes views and adapters, and Android allows that only on the UI
 * thread, so the runnable has to execute there.
 */
package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

// mode ごとに別の画面処理を実行する
public final class ActivityRunnable implements Runnable{
    /**
     * target and obj must match mode. Mode 0 needs BillingActivity5 with a HashSet<String>, mode 1
     * needs GamesActivity3 with a String, and any other mode needs VimeoActivity with a URL
     * String. A mismatch throws ClassCastException.
     */
    public final int mode;
    public final Activity target;
    public final Serializable obj;
    public ActivityRunnable(final Activity target, final Serializable res, final int mode) {
        this.mode = mode;
        this.target = target;
        this.obj = res;
    }

    @SuppressWarnings("unchecked")
	@Override
    public final void run() {
        switch(mode) {
            case 0:
                BillingActivity5 b = (BillingActivity5) target;
                Set<String> list = (HashSet<String>) obj;
                // addAll adds to whatever pendingSkus already holds, so earlier pending entries
                // stay in the list shown.
                b.pendingSkus.addAll(list);
                // The adapter is given the same collection object, not a copy, so later changes to
                // pendingSkus are visible to it once it is notified again.
                b.itemAdapter.c = b.pendingSkus;
                b.itemAdapter.notifyDataSetChanged();
                break;
            case 1:
                GamesActivity3 a = (GamesActivity3) target;
                a.setProgressBarIndeterminateVisibility(false); // 回転アイコンを消す
                String result = (String) obj;
                Log.w("Kakinoki", "### LVL displayResult: " + result);
                break;
            default:
                final VimeoActivity vimeo = (VimeoActivity) target;
                VideoView vv = vimeo.findViewById(R.id.vimeo_vv);
                MediaController mediaController = new MediaController(vimeo);
                mediaController.setAnchorView(vv); //　ビデオプレイヤーに対してメディアコントローラをアタッチ (縦位置調節)
                vv.setMediaController(mediaController);
                // A transparent background lets the video surface show through the view.
                vv.setBackgroundColor(Color.TRANSPARENT);

                final String vimeoURL = (String) obj;
                // The URI is set before the prepared and completion listeners are attached, and
                // the view itself is passed to the prepared listener.
                vv.setVideoURI(Uri.parse(vimeoURL));
                vv.setOnPreparedListener(new VideoPreparedListener(vv));
                vv.setOnCompletionListener(new VideoFinishListener());
                break;
        }
    }
}
