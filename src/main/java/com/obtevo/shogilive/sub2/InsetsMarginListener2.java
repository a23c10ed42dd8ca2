/*
 * Applies window insets as layout margins for one of five activities, chosen by kind. Each branch
 * casts the activity, reads the top and bottom insets and logs them. It then replaces the target
 * view's layout params with a new FrameLayout.LayoutParams whose margins keep the content clear of
 * those insets. Cases 0 to 3 do this only on API 35 and above; the default branch does it on every
 * level. Every branch ends by returning ViewCompat.onApplyWindowInsets(v, insets), so the view's
 * default handling still runs on the insets it received.
 */
package com.obtevo.shogilive.sub2;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public final class InsetsMarginListener2 implements OnApplyWindowInsetsListener {
    public final AppCompatActivity activity;
    /**
     * Selects the activity type: 0 SearchPlayerActivity2, 1 SearchSenkeiActivity, 2
     * GamesActivity3, 3 TroubleActivity, anything else WebActivity. A mismatch throws
     * ClassCastException at the cast.
     */
    public final int kind;

    public InsetsMarginListener2(AppCompatActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        // Each case ends in its own return, so no branch falls through into the next.
        switch (kind) {
            case 0:
                SearchPlayerActivity2 playerActivity = (SearchPlayerActivity2) activity;
                Log.i("AppLog", "# --- setOnApplyWindowInsetsListener ---");
                // Cases 0, 2, 3 and the default query inset mask 135, while case 1 queries mask 7.
                // The same window can therefore give case 1 different numbers.
                Insets insets2 = insets.getInsets(135);
                StringBuilder log = androidx.activity.b_2.p(new StringBuilder("insets.top="), insets2.top,
                        "AppLog", "insets.bottom=");
                int bottom = insets2.bottom;
                log = androidx.activity.b_2.p(log, bottom, "AppLog", "# --- setMargins ---  ");
                int top = insets2.top;
                androidx.activity.b_2.C(log, top, "AppLog");
                // バージョンコード 35 以上
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM){
                    // The layout is looked up inside rootLayout on each inset pass. A missing view
                    // is only logged, and its params stay as they were.
                    LinearLayout topLayout = playerActivity.rootLayout
                            .findViewById(R.id.search_player_layout);
                    if (topLayout == null) {
                        Log.e("AppLog","*** setMargins top_options == null");
                    } else {
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        // The extra 5 goes on the bottom only. A top of 80 and a bottom of 48 give
                        // margins (0, 80, 0, 53).
                        lp.setMargins(0, top, 0, bottom+5);
                        Log.i("AppLog", "# setMargins setLayoutParams 前  ");
                        topLayout.setLayoutParams(lp);
                        Log.i("AppLog", "# setMargins setLayoutParams 後  ");
                    }
                }
                // The original insets object is passed on unchanged, because setting margins here
                // does not consume it.
                return ViewCompat.onApplyWindowInsets(v, insets);
            case 1:
                SearchSenkeiActivity senkeiActivity = (SearchSenkeiActivity) activity;
                Log.i("AppLog", "# --- setOnApplyWindowInsetsListener ---");
                Insets insets1 = insets.getInsets(7);
                StringBuilder log1 = androidx.activity.b_2.p(new StringBuilder("insets.top="), insets1.top,
                        "AppLog", "insets.bottom=");
                int bottom1 = insets1.bottom;
                log1 = androidx.activity.b_2.p(log1, bottom1, "AppLog", "# --- setMargins ---  ");
                int top1 = insets1.top;
                androidx.activity.b_2.C(log1, top1, "AppLog");
                // バージョンコード 35 以上
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM){
                    LinearLayout layout1 = senkeiActivity.rootLayout
                            .findViewById(R.id.search_senkei_layout);
                    if (layout1 == null) {
                        Log.e("AppLog","*** setMargins top_options == null");
                    } else {
                        ViewGroup.MarginLayoutParams layoutParams = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        // Unlike case 0, this case also adds a 5-pixel left margin. A top of 60
                        // and a bottom of 0 give (5, 60, 0, 5).
                        layoutParams.setMargins(5, top1, 0, bottom1+5);
                        Log.i("AppLog", "# setMargins setLayoutParams 前  ");
                        layout1.setLayoutParams(layoutParams);
                    }
                }
                return ViewCompat.onApplyWindowInsets(v, insets);
            case 2:
                GamesActivity3 liveActivity = (GamesActivity3) activity;
                Log.i("AppLog", "# --- setOnApplyWindowInsetsListener ---");
                Insets insets0 = insets.getInsets(135);
                StringBuilder log0 = androidx.activity.b_2.p(new StringBuilder("insets.top="), insets0.top,
                        "AppLog", "insets.bottom=");
                int bottom0 = insets0.bottom;
                log0 = androidx.activity.b_2.p(log0, bottom0, "AppLog", "# --- setMargins ---  ");
                int top0 = insets0.top;
                androidx.activity.b_2.C(log0, top0, "AppLog");
                // バージョンコード 35 以上
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM){
                    // This case sets listLayout directly with no lookup or null check, and uses
                    // the inset values exactly, with no added 5.
                    ViewGroup.MarginLayoutParams layoutParams = new FrameLayout. LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.setMargins(0, top0, 0, bottom0);
                    liveActivity.listLayout.setLayoutParams(layoutParams);
                }
                return ViewCompat.onApplyWindowInsets(v, insets);
            case 3:
                TroubleActivity troubleActivity = (TroubleActivity) activity;
                Log.i("AppLog", "# --- setOnApplyWindowInsetsListener ---");
                Insets insets01 = insets.getInsets(135);
                StringBuilder log01 = androidx.activity.b_2.p(new StringBuilder("insets.top="), insets01.top,
                        "AppLog", "insets.bottom=");
                int bottom01 = insets01.bottom;
                log01 = androidx.activity.b_2.p(log01, bottom01, "AppLog", "# --- setMargins ---  ");
                int top01 = insets01.top;
                androidx.activity.b_2.C(log01, top01, "AppLog");
                // バージョンコード 35 以上
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM){
                    LinearLayout layout1 = troubleActivity.rootLayout
                            .findViewById(R.id.trouble_layout);
                    if (layout1 == null) {
                        Log.e("AppLog","*** setMargins top_layout == null");
                    } else {
                        ViewGroup.MarginLayoutParams layoutParams = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        // Case 3 pads the top as well. A top of 80 and a bottom of 48 give (5, 85,
                        // 0, 53).
                        layoutParams.setMargins(5, top01+5, 0, bottom01+5);
                        layout1.setLayoutParams(layoutParams);
                    }
                }
                return ViewCompat.onApplyWindowInsets(v, insets);
            default:
                // The default branch skips the API 35 check and applies its margins on all levels.
                WebActivity webActivity = (WebActivity) activity;
                Log.i("AppLog", "# --- setOnApplyWindowInsetsListener ---");
                Insets insets3 = insets.getInsets(135);
                StringBuilder log3 = androidx.activity.b_2.p(new StringBuilder("insets.top="), insets3.top,
                        "AppLog", "insets.bottom=");
                int bottom3 = insets3.bottom;
                Log.d("AppLog", log3.append(bottom3).toString());
                // The height is WRAP_CONTENT here, while the other branches use MATCH_PARENT. The
                // WebView therefore sizes to its content within the margins.
                ViewGroup.MarginLayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, insets3.top + 5, 0, bottom3 + 5);
                webActivity.webView.setLayoutParams(layoutParams);
                return ViewCompat.onApplyWindowInsets(v, insets);
        }
    }
}
