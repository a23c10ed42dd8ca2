/*
 * Turns window insets into margins on one container of the activity this listener was built for.
 * The constructor stores that activity and an integer kind. onApplyWindowInsets switches on the
 * kind, casts the activity to the class that case expects, reads the inset values, and puts fresh
 * or updated margin params on a single view. Most cases change layout only on API 35 and above,
 * while kinds 0, 5, 14 and 19 do it on every release. Kind 6 instead copies the insets into
 * activity fields and rebuilds its pager, and kind 15 hands the whole call to the activity. Every
 * case except 15 ends by passing the insets on to ViewCompat.onApplyWindowInsets.
 */
package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;

// Window insets listener shared by several screens; kind selects the screen whose layout gets the inset margins.
public final class InsetsMarginListener implements OnApplyWindowInsetsListener {

    /**
     * Activity whose views the listener edits. It is cast only when insets arrive, so an activity
     * that does not match kind is accepted here and fails with a ClassCastException on the first
     * dispatch.
     */
    public final Activity activity;
    /**
     * Selects the switch case. Values 0 through 28 each name one activity class; any other value,
     * negatives included, falls to the default case, which then requires a
     * SearchMeijinKisenActivity.
     */
    public final int kind;

    /**
     * Stores both values with no checks, so keeping kind and activity class paired up is left to
     * the caller.
     */
    public InsetsMarginListener(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Runs each time insets reach the view this listener is registered on, which can happen many
     * times in an activity's life. Cases that set margins compute them from the current inset
     * values instead of adding to earlier margins, so a second dispatch with the same insets gives
     * the same layout. The view argument is used only to pass the insets on, never edited here.
     */
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        // Each case is self-contained and ends in its own return, so there is no fall-through from
        // one case into the next.
        switch (this.kind) {
            case 0: {
                // This cast fixes that kind 0 needs an AnnounceActivity; a mismatch throws here,
                // before any layout is touched.
                AnnounceActivity announceActivity = (AnnounceActivity) this.activity;
                Log.i("K", "# --- setOnApplyWindowInsetsListener ---");
                // Type mask 135 is used by every case except kind 28 and the default, which pass 7
                // instead, so those two screens can receive different inset values from the rest
                // for the same window.
                Insets values = windowInsets.getInsets(135);
                StringBuilder builder = androidx.activity.b_2.p(new StringBuilder("insets.top="), values.top, "Kakinoki",
                        "insets.bottom=");
                Log.d("Kakinoki", builder.append(values.bottom).toString());
                // A fresh params object replaces the view's old one. Any gravity or other field set
                // in the layout file is dropped.
                ViewGroup.MarginLayoutParams marginLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Top and bottom get 5 pixels of gap beyond the insets; with top 24 and bottom 48
                // the margins become 0, 29, 0, 53. The left and right insets are ignored.
                marginLayoutParams.setMargins(0, values.top + 5, 0, values.bottom + 5);
                // This case has no API level check, so the web view is moved on every release, not
                // only on API 35 and above.
                announceActivity.webView.setLayoutParams(marginLayoutParams);
                // Passing the insets on and returning the result lets the view's own default
                // handling still run after the margins have been set.
                return ViewCompat.onApplyWindowInsets(view, windowInsets);
            }
            case 1: {
                BlogActivity2 blogActivity2 = (BlogActivity2) this.activity;
                Log.i("Kakinoki", "# --- setOnApplyWindowInsetsListener ---");
                Insets values2 = windowInsets.getInsets(135);
                StringBuilder builder = androidx.activity.b_2.p(new StringBuilder("insets.top="), values2.top, "Kakinoki",
                        "insets.bottom=");
                StringBuilder marginsLog = androidx.activity.b_2.p(builder, values2.bottom, "Kakinoki", "# --- setMargins ---  ");
                androidx.activity.b_2.C(marginsLog, values2.top, "Kakinoki");
                // Below API 35 the layout is left exactly as inflated; only the inset reads above
                // run for this screen.
                if (Build.VERSION.SDK_INT >= 35) {
                    // The container is found by id under rootLayout, so it must be a descendant of
                    // that view, and the cast needs it to be a LinearLayout.
                    LinearLayout linearLayout = (LinearLayout) blogActivity2.rootLayout.findViewById(R.id.blog_layout2);
                    // A missing container is only logged and skipped, so its earlier params stay
                    // in place and the dispatch still returns normally.
                    if (linearLayout == null) {
                        Log.e("Kakinoki", "*** setMargins top_options == null");
                    } else {
                        // Both dimensions are MATCH_PARENT, so the container still fills its parent
                        // minus the margins.
                        ViewGroup.MarginLayoutParams marginLayoutParams2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // Example: top 24 and bottom 48 give margins 0, 29, 0, 53, the same rule
                        // as kind 0 but on full-height params.
                        marginLayoutParams2.setMargins(0, values2.top + 5, 0, values2.bottom + 5);
                        // The two log lines around setLayoutParams show in the log whether that
                        // call returned.
                        Log.i("Kakinoki", "# setMargins setLayoutParams 前  ");
                        linearLayout.setLayoutParams(marginLayoutParams2);
                        Log.i("Kakinoki", "# setMargins setLayoutParams 後  ");
                    }
                }
                return ViewCompat.onApplyWindowInsets(view, windowInsets);
            }
            case 2: {
                BlogArticleActivity blogArticleActivity = (BlogArticleActivity) this.activity;
                Log.i("Kakinoki", "# --- setOnApplyWindowInsetsListener ---");
                Insets values3 = windowInsets.getInsets(135);
                StringBuilder builder = androidx.activity.b_2.p(new StringBuilder("insets.top="), values3.top, "Kakinoki",
                        "insets.bottom=");
                // The four sides are copied out first; the margins below use these raw inset
                // values with no added gap.
                int bottom = values3.bottom;
                androidx.activity.b_2.w(builder, bottom, "Kakinoki");
                int top = values3.top;
                int left = values3.left;
                int right = values3.right;
                Log.i("Kakinoki", "# --- setMargins ---  " + top);
                if (Build.VERSION.SDK_INT >= 35) {
                    // This looks up R.id.blog_article_layout, the same id kind 8 looks up in its
                    // own activity.
                    LinearLayout linearLayout2 = (LinearLayout) blogArticleActivity.rootLayout.findViewById(R.id.blog_article_layout);
                    if (linearLayout2 == null) {
                        Log.e("Kakinoki", "*** setMargins top_options == null");
                    } else {
                        ViewGroup.MarginLayoutParams marginLayoutParams3 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // Margins equal the insets exactly; left 0, top 24, right 0 and bottom 48
                        // give 0, 24, 0, 48, unlike kind 1, which adds 5.
                        marginLayoutParams3.setMargins(left, top, right, bottom);
                        linearLayout2.setLayoutParams(marginLayoutParams3);
                    }
                }
                return ViewCompat.onApplyWindowInsets(view, windowInsets);
            }
            case 3: {
                BlogMenuActivity blogMenuActivity = (BlogMenuActivity) this.activity;
                Log.i("Kakinoki", "# --- setOnApplyWindowInsetsListener ---");
                Insets values4 = windowInsets.getInsets(135);
                StringBuilder builder = androidx.activity.b_2.p(new StringBuilder("insets.top="), values4.top, "Kakinoki",
                        "insets.bottom=");
                StringBuilder marginsLog = androidx.activity.b_2.p(builder, values4.bottom, "Kakinoki", "# --- setMargins ---  ");
                androidx.activity.b_2.C(marginsLog, values4.top, "Kakinoki");
                if (Build.VERSION.SDK_INT >= 35) {
                    LinearLayout linearLayout3 = (LinearLayout) blogMenuActivity.rootLayout.findViewById(R.id.blog_menu_layout);
                    if (linearLayout3 == null) {
                        Log.e("Kakinoki", "*** setMargins top_options == null");
                    } else {
                        ViewGroup.MarginLayoutParams marginLayoutParams4 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // The side margins ignore the insets: left is always 5 and right 0, the
                        // top is the raw inset and only the bottom gains 5. With top 24 and bottom
                        // 48 the margins are 5, 24, 0, 53.
                        marginLayoutParams4.setMargins(5, values4.top, 0, values4.bottom + 5);
                        Log.i("Kakinoki", "# setMargins setLayoutParams 前  ");
                        linearLayout3.setLayoutParams(marginLayoutParams4);
                    }
                }
                return ViewCompat.onApplyWindowInsets(view, windowInsets);
            }
            case 4: {
                BlogTodayActivity blogTodayActivity = (BlogTodayActivity) this.activity;
                Log.i("Kakinoki", "# --- setOnApplyWindowInsetsListener ---");
                Insets values5 = windowInsets.getInsets(135);
                StringBuilder builder = androidx.activity.b_2.p(new StringBuilder("insets.top="), values5.top, "Kakinoki",
                        "insets.bottom=");
                StringBuilder marginsLog = androidx.activity.b_2.p(builder, values5.bottom, "Kakinoki", "# --- setMargins ---  ");
                androidx.activity.b_2.C(marginsLog, values5.top, "Kakinoki");
                if (Build.VERSION.SDK_INT >= 35) {
                    // This reuses R.id.blog_layout2, the same id as kind 1, but searches
                    // BlogTodayActivity's own rootLayout.
                    LinearLayout linearLayout4 = (LinearLayout) blogTodayActivity.rootLayout.findViewById(R.id.blog_layout2);
                    if (linearLayout4 == null) {
                        Log.e("Kakinoki", "*** setMargins top_options == null");
                    } else {
                        ViewGroup.MarginLayoutParams marginLayoutParams5 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // Same rule as kind 1: top 24 and bottom 48 give 0, 29, 0, 53.
                        marginLayoutParams5.setMargins(0, values5.top + 5, 0, values5.bottom + 5);
                        linearLayout4.setLayoutParams(marginLayoutParams5);
                        Log.i("Kakinoki", "# setMargins setLayoutParams 後  ");
                    }
                }
                return ViewCompat.onApplyWindowInsets(view, windowInsets);
            }
            case 5: {
                BookmarkActivity bookmarkActivity = (BookmarkActivity) this.activity;
                Log.i("Kakinoki", "# --- setOnApplyWindowInsetsListener ---");
                Insets values6 = windowInsets.getInsets(135);
                StringBuilder builder = androidx.activity.b_2.p(new StringBuilder("insets.top="), values6.top, "Kakinoki",
                        "insets.bottom=");
                Log.d("Kakinoki", builder.append(values6.bottom).toString());
                // Instead of a field, this takes child 0 of the window's android.R.id.content
                // frame, which is the root of the layout the activity set, and the cast needs that
                // root to be a LinearLayout.
                LinearLayout linearLayout5 = (LinearLayout) ((ViewGroup) bookmarkActivity.findViewById(android.R.id.content)).getChildAt(0);
                if (linearLayout5 == null) {
                    Log.e("Kakinoki", "*** layout = null");
                }
                // No API level check here, so this screen's root is re-margined on every release.
                ViewGroup.MarginLayoutParams marginLayoutParams6 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // All four sides follow the insets, with 5 more on top and bottom; left 0, top 24,
                // right 0, bottom 48 give 0, 29, 0, 53.
                marginLayoutParams6.setMargins(values6.left, values6.top + 5, values6.right, values6.bottom + 5);
                linearLayout5.setLayoutParams(marginLayoutParams6);
                return ViewCompat.onApplyWindowInsets(view, windowInsets);
            }
            case 6: {
                BookmarkActivity3 bookmarkActivity3 = (BookmarkActivity3) this.activity;
                Log.i("Kakinoki", "# --- setOnApplyWindowInsetsListener ---");
                Insets values7 = windowInsets.getInsets(135);
                // Kind 6 records the insets on the activity instead of setting margins itself;
                // these four fields hold the latest values and are overwritten on each dispatch.
                bookmarkActivity3.marginTop = values7.top;
                bookmarkActivity3.marginBottom = values7.bottom;
                bookmarkActivity3.marginLeft = values7.left;
                bookmarkActivity3.marginRight = values7.right;
                Log.d("Kakinoki", "insets.top=" + values7.top);
                Log.d("Kakinoki", "insets.bottom=" + values7.bottom);
                Log.w("Kakinoki", "--- updateFragment ---");
                androidx.activity.b_2.C(new StringBuilder("--- onCreateView selectedPosition="), bookmarkActivity3.selectedPosition,
                        "Kakinoki");
                // The adapter and pager are read from the activity, so both must already be set
                // when insets arrive.
                SectionPagerAdapter adapter = bookmarkActivity3.pagerAdapter;
                ViewPager viewPager = bookmarkActivity3.viewPager;
                Log.w("Kakinoki", " destroyAllItem ");
                // Positions 0 and 1 are walked; the bound of 2 is fixed here, not read from the
                // adapter's count. Each page is instantiated and at once destroyed, so both pages
                // are taken down before the adapter is attached again.
                int i12 = 0;
                while (i12 < 2) {
                    try {
                        adapter.destroyItem(viewPager, i12, adapter.instantiateItem(viewPager, i12));
                    } catch (Exception e) {
                        androidx.activity.b_2.B(e, "*** destroyAllItem ", "Kakinoki");
                    }
                    i12++;
                }
                // With the old pages gone, the adapter is told its data changed and set on the
                // pager again, so the pager builds its pages anew after the margin fields above
                // have been updated.
                bookmarkActivity3.pagerAdapter.notifyDataSetChanged();
                bookmarkActivity3.viewPager.setAdapter(bookmarkActivity3.pagerAdapter);
                Log.d("Kakinoki", "# タブを選択 ");
                // Tab 0 is selected on each dispatch, so any new insets pass returns this screen
                // to its first tab.
                bookmarkActivity3.getSupportActionBar().setSelectedNavigationItem(0);
                return ViewCompat.onApplyWindowInsets(view, windowInsets);
            }
            case 7: {
                ColumnActivity columnActivity = (ColumnActivity) this.activity;
                Log.i("Kakinoki", "# --- setOnApplyWindowInsetsListener ---");
                Insets values8 = windowInsets.getInsets(135);
                StringBuilder builder = androidx.activity.b_2.p(new StringBuilder("insets.top="), values8.top, "Kakinoki",
                        "insets.bottom=");
                StringBuilder marginsLog = androidx.activity.b_2.p(builder, values8.bottom, "Kakinoki", "# --- setMargins ---  ");
                androidx.activity.b_2.C(marginsLog, values8.top, "Kakinoki");
                if (Build.VERSION.SDK_INT >= 35) {
                    // Looks up R.id.columnr_layout under ColumnActivity's rootLayout.
                    LinearLayout linearLayout6 = (LinearLayout) columnActivity.rootLayout.findViewById(R.id.columnr_layout);
                    if (linearLayout6 == null) {
                        Log.e("Kakinoki", "*** setMargins top_options == null");
                    } else {
                        ViewGroup.MarginLayoutParams marginLayoutParams7 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // Top and bottom take the raw insets with no extra gap and the sides stay
                        // 0; top 24, bottom 48 give 0, 24, 0, 48.
                        marginLayoutParams7.setMargins(0, values8.top, 0, values8.bottom);
                        linearLayout6.setLayoutParams(marginLayoutParams7);
                    }
                }
                return ViewCompat.onApplyWindowInsets(view, windowInsets);
            }
            case 8: {
                ColumnArticleActivity columnArticleActivity = (ColumnArticleActivity) this.activity;
                Log.i("Kakinoki", "# --- setOnApplyWindowInsetsListener ---");
                Insets values9 = windowInsets.getInsets(135);
                StringBuilder builder = androidx.activity.b_2.p(new StringBuilder("insets.top="), values9.top, "Kakinoki",
                        "insets.bottom=");
                StringBuilder marginsLog = androidx.activity.b_2.p(builder, values9.bottom, "Kakinoki", "# --- setMargins ---  ");
                androidx.activity.b_2.C(marginsLog, values9.top, "Kakinoki");
                if (Build.VERSION.SDK_INT >= 35) {
                    // Same id as kind 2, R.id.blog_article_layout, looked up under
                    // ColumnArticleActivity's own rootLayout.
                    LinearLayout linearLayout7 = (LinearLayout) columnArticleActivity.rootLayout.findViewById(R.id.blog_article_layout);
                    if (linearLayout7 == null) {
                        Log.e("Kakinoki", "*** setMargins top_options == null");
                    } else {
                        ViewGroup.MarginLayoutParams marginLayoutParams8 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // All four sides match the insets exactly, as in kind 2.
                        marginLayoutParams8.setMargins(values9.left, values9.top, values9.right, values9.bottom);
                        linearLayout7.setLayoutParams(marginLayoutParams8);
                    }
                }
                return ViewCompat.onApplyWindowInsets(view, windowInsets);
            }
            case 9: {
                ColumnSearchActivity columnSearchActivity = (ColumnSearchActivity) this.activity;
                Log.i("Kakinoki", "# --- setOnApplyWindowInsetsListener ---");
                Insets values10 = windowInsets.getInsets(135);
                StringBuilder builder = androidx.activity.b_2.p(new StringBuilder("insets.top="), values10.top, "Kakinoki",
                        "insets.bottom=");
                StringBuilder marginsLog = androidx.activity.b_2.p(builder, values10.bottom, "Kakinoki", "# --- setMargins ---  ");
                androidx.activity.b_2.C(marginsLog, values10.top, "K");
                if (Build.VERSION.SDK_INT >= 35) {
                    LinearLayout linearLayout8 = (LinearLayout) columnSearchActivity.rootLayout.findViewById(R.id.columnr_search_layout);
                    if (linearLayout8 == null) {
                        // This error uses tag "K" rather than "Kakinoki", so a log filter on
                        // "Kakinoki" does not show it.
                        Log.e("K", "*** setMargins top_options == null");
                    } else {
                        ViewGroup.MarginLayoutParams marginLayoutParams9 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // Left is fixed at 5 and right at 0, while top and bottom take the insets
                        // plus 5; top 24, bottom 48 give 5, 29, 0, 53.
                        marginLayoutParams9.setMargins(5, values10.top + 5, 0, values10.bottom + 5);
                        linearLayout8.setLayoutParams(marginLayoutParams9);
                    }
                }
                return ViewCompat.onApplyWindowInsets(view, windowInsets);
            }
            case 10: {
                ColumnSearchCategoryActivity columnSearchCategoryActivity = (ColumnSearchCategoryActivity) this.activity;
                Log.i("Kakinoki", "# --- setOnApplyWindowInsetsListener ---");
                Insets values11 = windowInsets.getInsets(135);
                StringBuilder builder = androidx.activity.b_2.p(new StringBuilder("insets.top="), values11.top, "Kakinoki",
                        "insets.bottom=");
                StringBuilder marginsLog = androidx.activity.b_2.p(builder, values11.bottom, "Kakinoki", "# --- setMargins ---  ");
                androidx.activity.b_2.C(marginsLog, values11.top, "Kakinoki");
                if (Build.VERSION.SDK_INT >= 35) {
                    // Looks up R.id.search_player_layout under rootLayout; kind 11 uses the same
                    // id but searches a different field.
                    LinearLayout linearLayout9 = (LinearLayout) columnSearchCategoryActivity.rootLayout.findViewById(R.id.search_player_layout);
                    if (linearLayout9 == null) {
                        Log.e("Kakinoki", "*** setMargins top_options == null");
                    } else {
                        ViewGroup.MarginLayoutParams marginLayoutParams10 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // Same formula as kind 9: fixed 5 on the left, 0 on the right, insets plus
                        // 5 on top and bottom.
                        marginLayoutParams10.setMargins(5, values11.top + 5, 0, values11.bottom + 5);
                        linearLayout9.setLayoutParams(marginLayoutParams10);
                    }
                }
                return ViewCompat.onApplyWindowInsets(view, windowInsets);
            }
            case 11: {
                ColumnSearchWriterActivity columnSearchWriterActivity = (ColumnSearchWriterActivity) this.activity;
                Log.i("Kakinoki", "# --- setOnApplyWindowInsetsListener ---");
                Insets values12 = windowInsets.getInsets(135);
                StringBuilder builder = androidx.activity.b_2.p(new StringBuilder("insets.top="), values12.top, "Kakinoki",
                        "insets.bottom=");
                StringBuilder marginsLog = androidx.activity.b_2.p(builder, values12.bottom, "Kakinoki", "# --- setMargins ---  ");
                androidx.activity.b_2.C(marginsLog, values12.top, "Kakinoki");
                if (Build.VERSION.SDK_INT >= 35) {
                    // The search starts from searchLayout rather than rootLayout, so the container
                    // must sit under that view.
                    LinearLayout linearLayout10 = (LinearLayout) columnSearchWriterActivity.searchLayout.findViewById(R.id.search_player_layout);
                    if (linearLayout10 == null) {
                        Log.e("Kakinoki", "*** setMargins top_options == null");
                    } else {
                        ViewGroup.MarginLayoutParams marginLayoutParams11 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        marginLayoutParams11.setMargins(5, values12.top + 5, 0, values12.bottom + 5);
                        linearLayout10.setLayoutParams(marginLayoutParams11);
                    }
                }
                return ViewCompat.onApplyWindowInsets(view, windowInsets);
            }
            case 12: {
                ExoPlayerActivity exoPlayerActivity = (ExoPlayerActivity) this.activity;
                Log.i("K", "# --- setOnApplyWindowInsetsListener ---");
                Insets values13 = windowInsets.getInsets(135);
                StringBuilder builder = androidx.activity.b_2.p(new StringBuilder("insets.top="), values13.top, "Kakinoki",
                        "insets.bottom=");
                int bottom = values13.bottom;
                androidx.activity.b_2.w(builder, bottom, "Kakinoki");
                int top = values13.top;
                int left = values13.left;
                int right = values13.right;
                Log.i("K", "# --- setMargins ---  " + top);
                if (Build.VERSION.SDK_INT >= 35) {
                    // playerContainer is used directly, with no lookup or null check, and a new
                    // full-size params object replaces whatever it had.
                    ViewGroup.MarginLayoutParams marginLayoutParams12 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // All four sides equal the raw insets.
                    marginLayoutParams12.setMargins(left, top, right, bottom);
                    exoPlayerActivity.playerContainer.setLayoutParams(marginLayoutParams12);
                }
                return ViewCompat.onApplyWindowInsets(view, windowInsets);
            }
            case 13: {
                GameListActivity2 gameListActivity2 = (GameListActivity2) this.activity;
                Log.i("Kakinoki", "# --- setOnApplyWindowInsetsListener ---");
                Insets values14 = windowInsets.getInsets(135);
                StringBuilder builder = androidx.activity.b_2.p(new StringBuilder("insets.top="), values14.top, "Kakinoki",
                        "insets.bottom=");
                StringBuilder marginsLog = androidx.activity.b_2.p(builder, values14.bottom, "Kakinoki", "# --- setMargins ---  ");
                androidx.activity.b_2.C(marginsLog, values14.top, "Kakinoki");
                if (Build.VERSION.SDK_INT >= 35) {
                    // R.id.game_list_layout is also the id kind 18 looks up in
                    // MeijinGameListActivity.
                    LinearLayout linearLayout11 = (LinearLayout) gameListActivity2.rootLayout.findViewById(R.id.game_list_layout);
                    if (linearLayout11 == null) {
                        Log.e("Kakinoki", "*** setMargins top_options == null");
                    } else {
                        ViewGroup.MarginLayoutParams marginLayoutParams13 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // With left 0, top 24, right 0, bottom 48 the margins are 0, 24, 0, 48,
                        // with no added gap.
                        marginLayoutParams13.setMargins(values14.left, values14.top, values14.right, values14.bottom);
                        Log.i("Kakinoki", "# setMargins setLayoutParams 前  ");
                        linearLayout11.setLayoutParams(marginLayoutParams13);
                        Log.i("Kakinoki", "# setMargins setLayoutParams 後  ");
                    }
                }
                return ViewCompat.onApplyWindowInsets(view, windowInsets);
            }
            case 14: {
                HelpView helpView = (HelpView) this.activity;
                Log.i("Kakinoki", "# --- setOnApplyWindowInsetsListener ---");
                Insets values15 = windowInsets.getInsets(135);
                StringBuilder builder = androidx.activity.b_2.p(new StringBuilder("insets.top="), values15.top, "Kakinoki",
                        "insets.bottom=");
                Log.d("Kakinoki", builder.append(values15.bottom).toString());
                // No API level check here, so the web view is inset on every release. The
                // WRAP_CONTENT height lets it size to its content inside the margins.
                ViewGroup.MarginLayoutParams marginLayoutParams14 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // All four sides take the raw insets, so wide side insets also narrow the web
                // view.
                marginLayoutParams14.setMargins(values15.left, values15.top, values15.right, values15.bottom);
                helpView.webView.setLayoutParams(marginLayoutParams14);
                return ViewCompat.onApplyWindowInsets(view, windowInsets);
            }
            case 15:
                // The activity's own applyInsets does all the work and its return value goes back
                // to the caller as is. Nothing here sets margins, and the insets are not passed
                // through ViewCompat as in the other cases.
                return ((JumpActivity) this.activity).applyInsets(view, windowInsets);
            case 16: {
                KansenActivity kansenActivity = (KansenActivity) this.activity;
                Log.i("Kakinoki", "# --- setOnApplyWindowInsetsListener ---");
                Insets values16 = windowInsets.getInsets(135);
                StringBuilder builder = androidx.activity.b_2.p(new StringBuilder("insets.top="), values16.top, "Kakinoki",
                        "insets.bottom=");
                StringBuilder marginsLog = androidx.activity.b_2.p(builder, values16.bottom, "Kakinoki",
                        "# --- setTopMargin ---  ");
                androidx.activity.b_2.C(marginsLog, values16.top, "Kakinoki");
                if (Build.VERSION.SDK_INT >= 35) {
                    // The container field gets the params directly, with no lookup or null check.
                    ViewGroup.MarginLayoutParams marginLayoutParams15 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Top and bottom gain 5 over the insets and the sides stay 0; top 24, bottom
                    // 48 give 0, 29, 0, 53.
                    marginLayoutParams15.setMargins(0, values16.top + 5, 0, values16.bottom + 5);
                    kansenActivity.container.setLayoutParams(marginLayoutParams15);
                }
                return ViewCompat.onApplyWindowInsets(view, windowInsets);
            }
            case 17: {
                MeijinActivity meijinActivity = (MeijinActivity) this.activity;
                Log.i("Kakinoki", "# --- setOnApplyWindowInsetsListener ---");
                Insets values17 = windowInsets.getInsets(135);
                StringBuilder builder = androidx.activity.b_2.p(new StringBuilder("insets.top="), values17.top, "Kakinoki",
                        "insets.bottom=");
                StringBuilder marginsLog = androidx.activity.b_2.p(builder, values17.bottom, "Kakinoki", "# --- setMargins ---  ");
                androidx.activity.b_2.C(marginsLog, values17.top, "Kakinoki");
                if (Build.VERSION.SDK_INT >= 35) {
                    // Looks up R.id.meijin_layout under MeijinActivity's rootLayout.
                    LinearLayout linearLayout12 = (LinearLayout) meijinActivity.rootLayout.findViewById(R.id.meijin_layout);
                    if (linearLayout12 == null) {
                        Log.e("Kakinoki", "*** setMargins top_options == null");
                    } else {
                        ViewGroup.MarginLayoutParams marginLayoutParams16 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // Top 24 and bottom 48 give 0, 29, 0, 53.
                        marginLayoutParams16.setMargins(0, values17.top + 5, 0, values17.bottom + 5);
                        linearLayout12.setLayoutParams(marginLayoutParams16);
                    }
                }
                return ViewCompat.onApplyWindowInsets(view, windowInsets);
            }
            case 18: {
                MeijinGameListActivity meijinGameListActivity = (MeijinGameListActivity) this.activity;
                Log.i("Kakinoki", "# --- setOnApplyWindowInsetsListener ---");
                Insets values18 = windowInsets.getInsets(135);
                StringBuilder builder = androidx.activity.b_2.p(new StringBuilder("insets.top="), values18.top, "Kakinoki",
                        "insets.bottom=");
                StringBuilder marginsLog = androidx.activity.b_2.p(builder, values18.bottom, "Kakinoki", "# --- setMargins ---  ");
                androidx.activity.b_2.C(marginsLog, values18.top, "Kakinoki");
                if (Build.VERSION.SDK_INT >= 35) {
                    LinearLayout linearLayout13 = (LinearLayout) meijinGameListActivity.rootLayout.findViewById(R.id.game_list_layout);
                    if (linearLayout13 == null) {
                        Log.e("Kakinoki", "*** setMargins top_options == null");
                    } else {
                        ViewGroup.MarginLayoutParams marginLayoutParams17 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // Raw insets on all four sides, as kind 13 applies to the same id.
                        marginLayoutParams17.setMargins(values18.left, values18.top, values18.right, values18.bottom);
                        Log.i("Kakinoki", "# setMargins setLayoutParams 前  ");
                        linearLayout13.setLayoutParams(marginLayoutParams17);
                        Log.i("Kakinoki", "# setMargins setLayoutParams 後  ");
                    }
                }
                return ViewCompat.onApplyWindowInsets(view, windowInsets);
            }
            case 19: {
                MeijinLoginActivity meijinLoginActivity = (MeijinLoginActivity) this.activity;
                Log.i("Kakinoki", "# --- setOnApplyWindowInsetsListener ---");
                Insets values19 = windowInsets.getInsets(135);
                StringBuilder builder = androidx.activity.b_2.p(new StringBuilder("insets.top="), values19.top, "Kakinoki",
                        "insets.bottom=");
                Log.d("Kakinoki", builder.append(values19.bottom).toString());
                // Applied on every release, without the API 35 check.
                ViewGroup.MarginLayoutParams marginLayoutParams18 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Top and bottom match the insets with no extra gap, and the sides stay 0 whatever
                // the side insets are.
                marginLayoutParams18.setMargins(0, values19.top, 0, values19.bottom);
                meijinLoginActivity.webView.setLayoutParams(marginLayoutParams18);
                return ViewCompat.onApplyWindowInsets(view, windowInsets);
            }
            case 20: {
                MeijinMultiActivity meijinMultiActivity = (MeijinMultiActivity) this.activity;
                Log.i("Kakinoki", "# --- setOnApplyWindowInsetsListener ---");
                Insets values20 = windowInsets.getInsets(135);
                StringBuilder builder = androidx.activity.b_2.p(new StringBuilder("insets.top="), values20.top, "Kakinoki",
                        "insets.bottom=");
                StringBuilder marginsLog = androidx.activity.b_2.p(builder, values20.bottom, "Kakinoki", "# --- setMargins ---  ");
                androidx.activity.b_2.C(marginsLog, values20.top, "Kakinoki");
                if (Build.VERSION.SDK_INT >= 35) {
                    // Unlike most cases, this edits the scroll view's current params instead of
                    // building new ones, so other fields set in the layout file, such as gravity
                    // or weight, survive. The cast needs those params to be a MarginLayoutParams
                    // or a subclass.
                    ViewGroup.MarginLayoutParams marginLayoutParams19 = (ViewGroup.MarginLayoutParams) meijinMultiActivity.scrollView.getLayoutParams();
                    // setMargins overwrites all four sides, so repeated dispatches do not add up.
                    marginLayoutParams19.setMargins(values20.left, values20.top, values20.right, values20.bottom);
                    // Setting the same object back is still needed: setLayoutParams requests a new
                    // layout, and changing the margins on the object alone does not.
                    meijinMultiActivity.scrollView.setLayoutParams(marginLayoutParams19);
                }
                return ViewCompat.onApplyWindowInsets(view, windowInsets);
            }
            case 21: {
                MobileActivity mobileActivity = (MobileActivity) this.activity;
                Log.i("Kakinoki", "# --- setOnApplyWindowInsetsListener ---");
                Insets values21 = windowInsets.getInsets(135);
                StringBuilder builder = androidx.activity.b_2.p(new StringBuilder("insets.top="), values21.top, "Kakinoki",
                        "insets.bottom=");
                StringBuilder marginsLog = androidx.activity.b_2.p(builder, values21.bottom, "Kakinoki", "# --- setMargins ---  ");
                androidx.activity.b_2.C(marginsLog, values21.top, "Kakinoki");
                if (Build.VERSION.SDK_INT >= 35) {
                    LinearLayout linearLayout14 = (LinearLayout) mobileActivity.contentLayout.findViewById(R.id.mobile_layout);
                    if (linearLayout14 == null) {
                        Log.e("Kakinoki", "*** setMargins top_options == null");
                    } else {
                        ViewGroup.MarginLayoutParams marginLayoutParams20 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        marginLayoutParams20.setMargins(values21.left, values21.top + 5, values21.right, values21.bottom + 5);
                        Log.i("Kakinoki", "# setMargins setLayoutParams 前  ");
                        linearLayout14.setLayoutParams(marginLayoutParams20);
                        Log.i("Kakinoki", "# setMargins setLayoutParams 後  ");
                    }
                }
                return ViewCompat.onApplyWindowInsets(view, windowInsets);
            }
            case 22: {
                MultiActivity multiActivity = (MultiActivity) this.activity;
                Log.i("Kakinoki", "# --- setOnApplyWindowInsetsListener ---");
                Insets values22 = windowInsets.getInsets(135);
                StringBuilder builder = androidx.activity.b_2.p(new StringBuilder("insets.top="), values22.top, "Kakinoki",
                        "insets.bottom=");
                StringBuilder marginsLog = androidx.activity.b_2.p(builder, values22.bottom, "Kakinoki", "# --- setMargins ---  ");
                androidx.activity.b_2.C(marginsLog, values22.top, "Kakinoki");
                if (Build.VERSION.SDK_INT >= 35) {
                    // Same approach as kind 20, on MultiActivity's scroll view, keeping its other
                    // layout params.
                    ViewGroup.MarginLayoutParams marginLayoutParams21 = (ViewGroup.MarginLayoutParams) multiActivity.scrollView.getLayoutParams();
                    marginLayoutParams21.setMargins(values22.left, values22.top, values22.right, values22.bottom);
                    multiActivity.scrollView.setLayoutParams(marginLayoutParams21);
                }
                return ViewCompat.onApplyWindowInsets(view, windowInsets);
            }
            case 23: {
                MultiPref2 multiPref2 = (MultiPref2) this.activity;
                Log.i("Kakinoki", "# --- setOnApplyWindowInsetsListener ---");
                Insets values23 = windowInsets.getInsets(135);
                StringBuilder builder = androidx.activity.b_2.p(new StringBuilder("insets.top="), values23.top, "Kakinoki",
                        "insets.bottom=");
                StringBuilder marginsLog = androidx.activity.b_2.p(builder, values23.bottom, "Kakinoki", "# --- setMargins ---  ");
                androidx.activity.b_2.C(marginsLog, values23.top, "Kakinoki");
                if (Build.VERSION.SDK_INT >= 35) {
                    // Here the container is a FrameLayout found under contentFrame, and the cast
                    // must match that type.
                    FrameLayout frameLayout = (FrameLayout) multiPref2.contentFrame.findViewById(R.id.multi_settings_container);
                    if (frameLayout == null) {
                        Log.e("Kakinoki", "*** setMargins top_options == null");
                    } else {
                        ViewGroup.MarginLayoutParams marginLayoutParams22 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // Raw insets on all four sides.
                        marginLayoutParams22.setMargins(values23.left, values23.top, values23.right, values23.bottom);
                        frameLayout.setLayoutParams(marginLayoutParams22);
                    }
                }
                return ViewCompat.onApplyWindowInsets(view, windowInsets);
            }
            case 24: {
                PreferenceActivity2 preferenceActivity2 = (PreferenceActivity2) this.activity;
                Log.i("Kakinoki", "# --- setOnApplyWindowInsetsListener ---");
                Insets values24 = windowInsets.getInsets(135);
                StringBuilder builder = androidx.activity.b_2.p(new StringBuilder("insets.top="), values24.top, "Kakinoki",
                        "insets.bottom=");
                StringBuilder marginsLog = androidx.activity.b_2.p(builder, values24.bottom, "Kakinoki", "# --- setMargins ---  ");
                androidx.activity.b_2.C(marginsLog, values24.top, "Kakinoki");
                if (Build.VERSION.SDK_INT >= 35) {
                    // Looked up under settingsLayout; like kind 23, the container is a
                    // FrameLayout.
                    FrameLayout frameLayout2 = (FrameLayout) preferenceActivity2.settingsLayout.findViewById(R.id.settings_container);
                    if (frameLayout2 == null) {
                        Log.e("Kakinoki", "*** setMargins top_options == null");
                    } else {
                        ViewGroup.MarginLayoutParams marginLayoutParams23 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        marginLayoutParams23.setMargins(values24.left, values24.top, values24.right, values24.bottom);
                        frameLayout2.setLayoutParams(marginLayoutParams23);
                    }
                }
                return ViewCompat.onApplyWindowInsets(view, windowInsets);
            }
            case 25: {
                RestoreActivity restoreActivity = (RestoreActivity) this.activity;
                Log.i("Kakinoki", "# --- setOnApplyWindowInsetsListener ---");
                Insets values25 = windowInsets.getInsets(135);
                StringBuilder builder = androidx.activity.b_2.p(new StringBuilder("insets.top="), values25.top, "Kakinoki",
                        "insets.bottom=");
                StringBuilder marginsLog = androidx.activity.b_2.p(builder, values25.bottom, "Kakinoki", "# --- setMargins ---  ");
                androidx.activity.b_2.C(marginsLog, values25.top, "Kakinoki");
                if (Build.VERSION.SDK_INT >= 35) {
                    ViewGroup.MarginLayoutParams marginLayoutParams24 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Left is fixed at 5 and right at 0, with top and bottom plus 5; top 24,
                    // bottom 48 give 5, 29, 0, 53.
                    marginLayoutParams24.setMargins(5, values25.top + 5, 0, values25.bottom + 5);
                    // rootLayout itself gets the params, with no lookup or null check, replacing
                    // whatever params it had.
                    restoreActivity.rootLayout.setLayoutParams(marginLayoutParams24);
                }
                return ViewCompat.onApplyWindowInsets(view, windowInsets);
            }
            case 26: {
                SearchActivity2 searchActivity2 = (SearchActivity2) this.activity;
                Log.i("Kakinoki", "# --- setOnApplyWindowInsetsListener ---");
                Insets values26 = windowInsets.getInsets(135);
                StringBuilder builder = androidx.activity.b_2.p(new StringBuilder("insets.top="), values26.top, "Kakinoki",
                        "insets.bottom=");
                StringBuilder marginsLog = androidx.activity.b_2.p(builder, values26.bottom, "Kakinoki", "# --- setMargins ---  ");
                androidx.activity.b_2.C(marginsLog, values26.top, "Kakinoki");
                if (Build.VERSION.SDK_INT >= 35) {
                    // Looks up R.id.search_layout under SearchActivity2's rootLayout.
                    LinearLayout linearLayout15 = (LinearLayout) searchActivity2.rootLayout.findViewById(R.id.search_layout);
                    if (linearLayout15 == null) {
                        Log.e("Kakinoki", "*** setMargins top_options == null");
                    } else {
                        ViewGroup.MarginLayoutParams marginLayoutParams25 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // Plus 5 on top and bottom, with the sides at 0.
                        marginLayoutParams25.setMargins(0, values26.top + 5, 0, values26.bottom + 5);
                        Log.i("Kakinoki", "# setMargins setLayoutParams 前  ");
                        linearLayout15.setLayoutParams(marginLayoutParams25);
                        Log.i("Kakinoki", "# setMargins setLayoutParams 後  ");
                    }
                }
                return ViewCompat.onApplyWindowInsets(view, windowInsets);
            }
            case 27: {
                SearchDateActivity searchDateActivity = (SearchDateActivity) this.activity;
                Log.i("Kakinoki", "# --- setOnApplyWindowInsetsListener ---");
                Insets values27 = windowInsets.getInsets(135);
                StringBuilder builder = androidx.activity.b_2.p(new StringBuilder("insets.top="), values27.top, "Kakinoki",
                        "insets.bottom=");
                StringBuilder marginsLog = androidx.activity.b_2.p(builder, values27.bottom, "Kakinoki", "# --- setMargins ---  ");
                androidx.activity.b_2.C(marginsLog, values27.top, "Kakinoki");
                if (Build.VERSION.SDK_INT >= 35) {
                    LinearLayout linearLayout16 = (LinearLayout) searchDateActivity.rootLayout.findViewById(R.id.search_date_layout);
                    if (linearLayout16 == null) {
                        Log.e("Kakinoki", "*** setMargins top_options == null");
                    } else {
                        ViewGroup.MarginLayoutParams marginLayoutParams26 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // The top is the raw inset and only the bottom gains 5; top 24, bottom 48
                        // give 0, 24, 0, 53.
                        marginLayoutParams26.setMargins(0, values27.top, 0, values27.bottom + 5);
                        Log.i("Kakinoki", "# setMargins setLayoutParams 前  ");
                        linearLayout16.setLayoutParams(marginLayoutParams26);
                        Log.i("Kakinoki", "# setMargins setLayoutParams 後  ");
                    }
                }
                return ViewCompat.onApplyWindowInsets(view, windowInsets);
            }
            case 28: {
                SearchKisenActivity searchKisenActivity = (SearchKisenActivity) this.activity;
                Log.i("Kakinoki", "# --- setOnApplyWindowInsetsListener ---");
                // Mask 7 here rather than 135, so the values read can differ from those the other
                // screens get for the same window.
                Insets values28 = windowInsets.getInsets(7);
                StringBuilder builder = androidx.activity.b_2.p(new StringBuilder("insets.top="), values28.top, "Kakinoki",
                        "insets.bottom=");
                StringBuilder marginsLog = androidx.activity.b_2.p(builder, values28.bottom, "Kakinoki", "# --- setMargins ---  ");
                androidx.activity.b_2.C(marginsLog, values28.top, "Kakinoki");
                if (Build.VERSION.SDK_INT >= 35) {
                    LinearLayout linearLayout17 = (LinearLayout) searchKisenActivity.rootLayout.findViewById(R.id.search_senkei_layout);
                    if (linearLayout17 == null) {
                        Log.e("Kakinoki", "*** setMargins top_options == null");
                    } else {
                        ViewGroup.MarginLayoutParams marginLayoutParams27 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // Same rule as kind 27: raw top, bottom plus 5.
                        marginLayoutParams27.setMargins(0, values28.top, 0, values28.bottom + 5);
                        Log.i("Kakinoki", "# setMargins setLayoutParams 前  ");
                        linearLayout17.setLayoutParams(marginLayoutParams27);
                        Log.i("Kakinoki", "# setMargins setLayoutParams 後  ");
                    }
                }
                return ViewCompat.onApplyWindowInsets(view, windowInsets);
            }
            default: {
                // Reached for kind 29 and for any value outside 0 to 28, so a wrong kind ends
                // here, and the cast fails unless the activity is a SearchMeijinKisenActivity.
                SearchMeijinKisenActivity searchMeijinKisenActivity = (SearchMeijinKisenActivity) this.activity;
                Log.i("Kakinoki", "# --- SearchMeijinKisenActivity setOnApplyWindowInsetsListener ---");
                // Mask 7, as in kind 28.
                Insets values29 = windowInsets.getInsets(7);
                StringBuilder builder = androidx.activity.b_2.p(new StringBuilder("insets.top="), values29.top, "Kakinoki",
                        "insets.bottom=");
                StringBuilder marginsLog = androidx.activity.b_2.p(builder, values29.bottom, "Kakinoki",
                        "### === setMargins ===  ");
                androidx.activity.b_2.C(marginsLog, values29.top, "Kakinoki");
                if (Build.VERSION.SDK_INT >= 35) {
                    // Looks up R.id.search_kisen_layout under rootLayout.
                    LinearLayout linearLayout18 = (LinearLayout) searchMeijinKisenActivity.rootLayout.findViewById(R.id.search_kisen_layout);
                    if (linearLayout18 == null) {
                        Log.e("Kakinoki", "*** setMargins top_options == null");
                    } else {
                        ViewGroup.MarginLayoutParams marginLayoutParams28 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // Raw top and bottom insets with no extra gap, and the sides stay 0.
                        marginLayoutParams28.setMargins(0, values29.top, 0, values29.bottom);
                        linearLayout18.setLayoutParams(marginLayoutParams28);
                    }
                } else {
                    // This is the only case with a branch below API 35: it passes the SDK level
                    // and a message to util.StringUtils.logValue and leaves the layout alone.
                    util.StringUtils.logValue("*** android.os.Build.VERSION.SDK_INT=", Build.VERSION.SDK_INT, "Kakinoki");
                }
                // As in every case but 15, the insets go on to the view's default handling, whose
                // result is returned.
                return ViewCompat.onApplyWindowInsets(view, windowInsets);
            }
        }
    }
}
