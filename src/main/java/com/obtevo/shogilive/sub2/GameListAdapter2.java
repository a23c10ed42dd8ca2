/*
 * Builds the rows of a game list, with the layout and view holder chosen by the mode passed to the
 * constructor. The constructor reads a percentage text-size preference once and scales two base
 * sizes into the name and day sizes. getView applies these sizes on every bind and reuses a
 * recycled row's holder through its tag. Row colours come from an integer mark on each item: 0
 * gives a black name on white, 1 a green name on white, and any other value a black name on a grey
 * row.
 */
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
 * Mode 0 shows LabeledItem rows in game_list_row2; any other mode shows GameRowItem rows in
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
                // The preference is stored as a string percentage with "100" as the default, and a
                // value parseInt cannot read throws out of the constructor.
                int text_size = Integer.parseInt(sp.getString("pref_game_list_text_size", "100"));
                // The arithmetic is done in int before widening to float, so sizes are whole
                // numbers: with 125, 18*125/100 gives 22 and 15*125/100 gives 18.
                this.nameTextSize = 18 * text_size / 100;
                this.dayTextSize = 15 * text_size / 100;
                break;
            case 1:
                this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                sp = PreferenceManager.getDefaultSharedPreferences(activity);
                text_size = Integer.parseInt(sp.getString("pref_game_list_text_size", "100"));
                Log.w("K", " ### GameListAdapter2 game_list_text_size=" + text_size);
                // Same truncating int arithmetic as the default branch: with 125, 20*125/100 gives
                // 25 and 16*125/100 gives 20.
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
                ViewHolder3 lh;
                LabeledItem item;
                // A fresh row is inflated with attachToRoot false, because the adapter returns the
                // row to the list rather than adding it itself. Its holder is kept as the tag so
                // recycled rows skip findViewById.
                if (view == null) {
                    re_view = inflater.inflate(R.layout.game_list_row2, viewGroup, false);
                    lh = new ViewHolder3();
                    lh.titleView = (TextView) re_view.findViewById(R.id.day);
                    lh.subtitleView = re_view.findViewById(R.id.name);
                    lh.iconView = re_view.findViewById(R.id.senkei);
                    re_view.setTag(lh);
                }
                else {
                    re_view = view;
                    // The cast assumes the recycled row was built by this adapter in the same
                    // mode, so its tag is a ViewHolder3.
                    lh = (ViewHolder3)re_view.getTag();
                }

                // In this mode every list element must be a LabeledItem, or the cast throws.
                item = (LabeledItem)getItem(i);

                lh.titleView.setText(item.name);
                lh.subtitleView.setText(item.value);
                lh.iconView.setText(item.extra);

                // Sizes and colours are set on every bind, not only at inflation, so a recycled
                // row never keeps another item's styling.
                lh.subtitleView.setTextSize(nameTextSize);
                lh.titleView.setTextSize(dayTextSize);
                lh.iconView.setTextSize(dayTextSize);
                lh.titleView.setTextColor(Color.rgb(0x44, 0x44, 0x44));

                // 行の色を変える
                re_view.setBackgroundColor(Color.rgb(255, 255, 255));

                // 対局者名の色を変える
                if (item.readMark == 0) {
                    lh.subtitleView.setTextColor(Color.BLACK);
                }
                else if (item.readMark == 1) {
                    lh.subtitleView.setTextColor(Color.rgb(0, 120, 0));
                }
                else {
                    lh.subtitleView.setTextColor(Color.BLACK);
                    // Only this branch turns the row grey. Because each bind first resets the row
                    // to white, a recycled grey row goes back to white for marks 0 and 1.
                    re_view.setBackgroundColor(Color.rgb(233, 233, 233));
                }
                break;
            default:
                TextViewPair vh;
                GameRowItem vh_item;
                if (view == null) {
                    re_view = inflater.inflate(R.layout.game_list_row, viewGroup, false);
                    vh = new TextViewPair();
                    vh.labelView = (TextView) re_view.findViewById(R.id.day);
                    vh.valueView = re_view.findViewById(R.id.name);
                    re_view.setTag(vh);
                } else {
                    re_view = view;
                    vh = (TextViewPair) re_view.getTag();
                }

                // In this mode every list element must be a GameRowItem.
                vh_item = (GameRowItem)getItem(i);

                vh.labelView.setText(vh_item.dayText);
                vh.valueView.setText(vh_item.name);

                vh.valueView.setTextSize(nameTextSize);
                vh.labelView.setTextSize(dayTextSize);

                // A day text containing the full-width 【 bracket is drawn blue, and any other text
                // dark grey. Both branches set a colour so a recycled row does not stay blue.
                if (vh_item.dayText.contains("【"))
                    vh.labelView.setTextColor(Color.BLUE);
                else
                    vh.labelView.setTextColor(Color.rgb(0x44, 0x44, 0x44));

                // 行の色を変える
                re_view.setBackgroundColor(Color.rgb(255, 255, 255));

                // 対局者名の色を変える
                if (vh_item.state == 0) {
                    vh.valueView.setTextColor(Color.BLACK);
                }
                else if (vh_item.state == 1) {
                    vh.valueView.setTextColor(Color.rgb(0, 120, 0));
                }
                else {
                    vh.valueView.setTextColor(Color.BLACK);
                    re_view.setBackgroundColor(Color.rgb(233, 233, 233));
                }
                break;
        }

        return re_view;
    }
}
