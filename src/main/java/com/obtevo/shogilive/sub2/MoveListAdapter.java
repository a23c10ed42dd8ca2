/*
 * Shows the record's move strings in a list. The current move is drawn blue, moves whose KifuNode
 * is marked added are drawn light red, and all others are white. Each row keeps its TextView in a
 * LabelHolder tag, so the lookup and the optional custom typeface are done once per inflated view
 * and reused when the row is recycled. The ipag.ttf font is loaded only when the preference
 * checkbox is on.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public final class MoveListAdapter extends ArrayAdapter<StringHolder2> {

    public boolean useCustomFont = false;
    public Typeface typeface;
    public final Kifu kifu;
    public final LayoutInflater inflater;

    public MoveListAdapter(KansenActivity context, ArrayList<StringHolder2> textList, Kifu kifu) {
        super(context, 0, textList);

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.kifu = kifu;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference is read once in the constructor, so a later change to it needs a new
        // adapter.
        useCustomFont = pref.getBoolean(context.getString(R.string.pref_font_checkbox), false);
        if(useCustomFont) {
            typeface = Typeface.createFromAsset(context.getAssets(), "ipag.ttf");
            if( typeface == null ) {
                useCustomFont = false;
            }
        }
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent){
        View view;
        TextView label;

        if (convertView == null) {
            view = inflater.inflate(R.layout.move_list_item, parent, false);

            LabelHolder holder = new LabelHolder();
            label = (TextView)view.findViewById(R.id.move);
            holder.label = label;
            view.setTag(holder);

            // The typeface is set only when a row is inflated; recycled rows keep the font they
            // already have.
            if(useCustomFont) {
                label.setTypeface(typeface);
            }

        } else {
            view = convertView;
            label = ((LabelHolder)view.getTag()).label;
        }
        StringHolder2 data = getItem(position);
        label.setText(data.value);

        Kifu b = kifu;
        // Row position is used directly as the node index, so row i shows node i.
        KifuNode node = b.getNode(position);
        // The current move is checked first, so a row that is both current and added shows blue.
        if (position == b.moveNumber) {
            label.setTextColor(Color.rgb(30, 144, 255));
        } else if (node != null && node.added) {
            label.setTextColor(Color.rgb(255, 100, 100));
        } else {
            label.setTextColor(Color.WHITE);
        }

        // Gravity is set again on every bind, so a recycled row cannot keep a different alignment.
        label.setGravity(Gravity.LEFT);

        return view;
    }
}
