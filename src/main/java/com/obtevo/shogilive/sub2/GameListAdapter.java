/*
 * Renders each game-list row for Top2018Activity2 from a GameListItem, in one of three shapes: a
 * separator header for items whose title starts with "-", a menu row for kind 3, and an ordinary
 * game row whose badge and text colours follow its status string and kind. getView reuses a
 * convert view only when this adapter tagged it with the games_list_item2 layout id. Separator and
 * menu rows are inflated fresh on every call. The unwatched count passed to the constructor
 * appears only in the header at position 0.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 対局リスト
 */
public final class GameListAdapter extends ArrayAdapter<GameListItem> {

    public final Top2018Activity2 activity;
    /**
     * Final, so a different unwatched count needs a new adapter.
     */
    public final int unwatchedCount;
    public final LayoutInflater inflater;

    public GameListAdapter(Top2018Activity2 activity, ArrayList<GameListItem> data, int unwatchedCount) {
        super(activity, 0, data);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        Locale.getDefault().getLanguage();
        this.unwatchedCount = unwatchedCount;
    }

    /**
     * Rows whose title begins with "-" cannot be selected; getView applies the same test to choose
     * the separator layout, so the two stay in step.
     */
    @Override
    public final boolean isEnabled(int position) {

        GameListItem item = getItem(position);

        return !item.title.startsWith("-");
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {

        View view1 = view;
        ViewHolder5 holder;
        TextView dateView;

        GameListItem item = getItem(position);

        if (item == null)
            return view1;

        String title = item.title;
        int state = item.kind;
        String name = item.name;
        String pForm = item.status;

        // The tag holds a ViewHolder5 only on views carrying the games_list_item2 id set below.
        // For separator positions the tag is read but never used, because the separator branch
        // returns its own view. Kind 3 never passes this check, so it always gets a fresh holder.
        if (state < 3 && view1 != null && (view1.getId() == R.layout.games_list_item2 || !isEnabled(position))) {
            holder = (ViewHolder5) view1.getTag();
        } else {
            view1 = inflater.inflate(R.layout.games_list_item2, parent, false);
            holder = new ViewHolder5();
            holder.titleView = view1.findViewById(R.id.day);
            holder.dateView = view1.findViewById(R.id.name);
            holder.countView = view1.findViewById(R.id.game);
            holder.statusView = view1.findViewById(R.id.senkei);
            holder.detailView = view1.findViewById(R.id.name2);
            view1.setTag(holder);
            // The layout resource id is reused as the view id so the reuse check above can
            // recognise this row shape later.
            view1.setId(R.layout.games_list_item2);
        }

        View view2;

        if (!isEnabled(position)) {
            // セパレータ
            view2 = inflater.inflate(R.layout.games_list_separetor_item, parent, false);
            TextView headerView = view2.findViewById(R.id.header);

            if (position == 0) {
                Context c = activity;
                int iUkn = unwatchedCount;
                if (!AppPrefs.romanizeNames)
                    MiscUtils.appendToView(new StringBuilder().append(c.getString(R.string.today_title))
                            .append("　（未観戦 ").append(iUkn), "局）", headerView);
                else
                    MiscUtils.appendToView(new StringBuilder().append(c.getString(R.string.today_title))
                            .append("　(").append(iUkn), " games not watched)", headerView);
            } else {
                // Later separators pick their heading from the item's name: "week" gives the
                // featured-games title, and any other name gives the games-menu index title.
                if (name.equals("week")) {
                    headerView.setText(activity.getString(R.string.featured_games_title));
                } else {
                    headerView.setText(activity.getString(R.string.games_menu_index));
                }
            }
            view2.setBackgroundColor(Color.rgb(124, 104, 83));

            return view2;
        }

        // Every text, colour and size is set on each call because a recycled row may still show
        // another item's values.
        holder.titleView.setText(title);
        holder.dateView.setText(name);
        holder.countView.setText(pForm);
        holder.statusView.setText(item.info);
        holder.detailView.setText("");

        if (title.contains("【")) {
            holder.titleView.setTextColor(Color.BLUE);
        } else {
            holder.titleView.setTextColor(Color.rgb(0x44, 0x44, 0x44));
        }

        // Undoes the 23-point bold that the menu branch below applies, so a recycled menu-styled
        // row does not carry that style into a game row.
        holder.dateView.setTextSize(18);
        holder.dateView.setTypeface(null, Typeface.NORMAL);
        holder.detailView.setTextSize(18);
        holder.detailView.setTypeface(null, Typeface.NORMAL);

        // The status, in Japanese or English, sets the badge colours: in progress is black on
        // gold, any ended result is white on grey, and not yet started is black on light green.
        if (pForm.equals("対局中") || pForm.equals("Playing")) {
            holder.countView.setTextColor(Color.BLACK);
            holder.countView.setBackgroundColor(Color.rgb(0xff, 0xd7, 0));
        } else if (pForm.equals("終　局") || pForm.equals("End") || pForm.equals("千日手") || pForm.equals("Draw") ||
                pForm.equals("持将棋") || pForm.equals("反則負け") || pForm.equals("Foul") ||
                pForm.equals("時間切れ") || pForm.equals("Time over") || pForm.equals("不戦局") || pForm.equals("Default")) {
            holder.countView.setTextColor(Color.rgb(255, 255, 255));
            holder.countView.setBackgroundColor(Color.rgb(128, 128, 128));
        } else if (pForm.equals("対局前") || pForm.equals("Before")) {
            holder.countView.setTextColor(Color.BLACK);
            holder.countView.setBackgroundColor(Color.rgb(152, 231, 152));
        } else if (pForm.equals("week")) {
            holder.countView.setBackgroundColor(Color.TRANSPARENT);
            holder.countView.setText("");
            holder.dateView.setText("");
            holder.detailView.setText(name);
        } else {
            // メニュー
            androidx.activity.b_2.t("# メニュー  position=", position, "Kakinoki");
            // Any other status is treated as a menu entry, with a transparent badge and the name
            // in 23-point bold.
            holder.countView.setTextColor(Color.BLACK);
            holder.countView.setBackgroundColor(Color.TRANSPARENT);
            holder.dateView.setTextSize(23);
            holder.dateView.setTypeface(null, Typeface.BOLD);
        }

        // Kind 3 discards the row prepared above and returns a separately inflated menu layout
        // with brown bold 22-point text on beige. Its id differs from games_list_item2, so it is
        // never reused for a game row.
        if (state == 3) {
            androidx.activity.b_2.t("# state == 3  position=", position, "Kakinoki");
            view2 = inflater.inflate(R.layout.games_menu_list_item, parent, false);
            dateView = view2.findViewById(R.id.name);
            holder.dateView = dateView;
            dateView.setText(name);
            dateView.setTextSize(22);
            dateView.setTypeface(null, Typeface.BOLD);
            view2.setId(R.layout.games_menu_list_item);

            holder.dateView.setTextColor(Color.rgb(100, 59, 8));   // 茶色の文字
            view2.setBackgroundColor(Color.rgb(234, 228, 217));

            return view2;
        }

        // White is restored first because kind 2 rows turn grey. Kind 0 text is black, kind 1 is
        // dark green, and any other kind below 3 is black on light grey.
        view1.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
        if (state == 0) {
            holder.dateView.setTextColor(Color.BLACK);
            holder.detailView.setTextColor(Color.BLACK);
        } else if (state == 1) {
            holder.dateView.setTextColor(Color.rgb(0, 120, 0));
            holder.detailView.setTextColor(Color.rgb(0, 120, 0));
        } else {
            holder.dateView.setTextColor(Color.BLACK);
            holder.detailView.setTextColor(Color.BLACK);
            view1.setBackgroundColor(Color.rgb(0xe9, 0xe9, 0xe9));
        }

        return view1;
    }
}
