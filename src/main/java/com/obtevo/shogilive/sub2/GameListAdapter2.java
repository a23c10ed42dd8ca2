package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Mode 0 shows PeriodRangeItem rows in game_list_row2; any other mode shows GameRowItem rows in
 * game_list_row. Text sizes are 20/16 sp for mode 1 and 18/15 sp for all other modes.
 */
public final class GameListAdapter2 extends ArrayAdapter {

    public final LayoutInflater inflater;
    public final int mode;
    public final float nameTextSize;
    public final float dayTextSize;

    public GameListAdapter2(Activity activity, ArrayList list, int mode) {
        super(activity, 0, list);
        this.mode = mode;
        switch (mode) {
            default:
                this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(activity);
                // The preference is a percentage stored as a string; a non-numeric value makes the
                // constructor throw NumberFormatException.
                int text_size = Integer.parseInt(sp.getString("pref_game_list_text_size", "100"));
                // Integer division truncates before conversion to float. Example: 110 gives
                // 18*110/100 = 19, not 19.8, and 15*110/100 = 16.
                this.nameTextSize = 18 * text_size / 100;
                this.dayTextSize = 15 * text_size / 100;
                break;
            case 1:
                this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                sp = PreferenceManager.getDefaultSharedPreferences(activity);
                text_size = Integer.parseInt(sp.getString("pref_game_list_text_size", "100"));
                Log.w("K", " ### GameListAdapter2 game_list_text_size=" + text_size);
                this.nameTextSize = 20 * text_size / 100;
                this.dayTextSize = 16 * text_size / 100;
                Log.w("K", " ### GameListAdapter day_sp=" + this.dayTextSize);
                break;
        }

    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        View re_view = null;
        switch (mode) {
            case 0:
                RankedListViewHolder lh;
                PeriodRangeItem item;
                // The holder is kept as the view tag; the tag type matches because one adapter
                // uses a single mode.
                if (view == null) {
                    re_view = inflater.inflate(R.layout.game_list_row2, viewGroup, false);
                    lh = new RankedListViewHolder();
                    lh.viewF1 = (TextView) re_view.findViewById(R.id.day);
                    lh.viewF2 = re_view.findViewById(R.id.name);
                    lh.viewF3 = re_view.findViewById(R.id.senkei);
                    re_view.setTag(lh);
                }
                else {
                    re_view = view;
                    lh = (RankedListViewHolder)re_view.getTag();
                }

                item = (PeriodRangeItem)getItem(i);

                lh.viewF1.setText(item.day);
                lh.viewF2.setText(item.name);
                lh.viewF3.setText(item.senkei);

                lh.viewF2.setTextSize(nameTextSize);
                lh.viewF1.setTextSize(dayTextSize);
                lh.viewF3.setTextSize(dayTextSize);
                // Text sizes and colours are set on every call, because a recycled row keeps those
                // of its previous item.
                lh.viewF1.setTextColor(Color.rgb(0x44, 0x44, 0x44));

                // 行の色を変える
                re_view.setBackgroundColor(Color.rgb(255, 255, 255));

                // 対局者名の色を変える
                if (item.id == 0) {
                    lh.viewF2.setTextColor(Color.BLACK);
                }
                else if (item.id == 1) {
                    lh.viewF2.setTextColor(Color.rgb(0, 120, 0));
                }
                else {
                    lh.viewF2.setTextColor(Color.BLACK);
                    // Grey is applied after the white reset above; without that reset, a recycled
                    // row could stay grey.
                    re_view.setBackgroundColor(Color.rgb(233, 233, 233));
                }
                break;
            default:
                GameListViewHolder vh;
                GameRowItem vh_item;
                if (view == null) {
                    re_view = inflater.inflate(R.layout.game_list_row, viewGroup, false);
                    vh = new GameListViewHolder();
                    vh.viewA = (TextView) re_view.findViewById(R.id.day);
                    vh.viewB = re_view.findViewById(R.id.name);
                    re_view.setTag(vh);
                } else {
                    re_view = view;
                    vh = (GameListViewHolder) re_view.getTag();
                }

                vh_item = (GameRowItem)getItem(i);

                vh.viewA.setText(vh_item.dayText);
                vh.viewB.setText(vh_item.name);

                vh.viewB.setTextSize(nameTextSize);
                vh.viewA.setTextSize(dayTextSize);

                // A day text containing "【" is shown in blue.
                if (vh_item.dayText.contains("【"))
                    vh.viewA.setTextColor(Color.BLUE);
                else
                    vh.viewA.setTextColor(Color.rgb(0x44, 0x44, 0x44));

                // 行の色を変える
                re_view.setBackgroundColor(Color.rgb(255, 255, 255));

                // 対局者名の色を変える
                if (vh_item.state == 0) {
                    vh.viewB.setTextColor(Color.BLACK);
                }
                else if (vh_item.state == 1) {
                    vh.viewB.setTextColor(Color.rgb(0, 120, 0));
                }
                else {
                    vh.viewB.setTextColor(Color.BLACK);
                    re_view.setBackgroundColor(Color.rgb(233, 233, 233));
                }
                break;
        }

        return re_view;
    }
}
