/*
 * Turns a list of StringHolder items into rows of the checked_textview_list_item layout, reusing
 * recycled rows through a LabelViewHolder kept in the view's tag. Each row gets a white background
 * and a color by position: the first 16 black, the next 9 dark red, and the rest dark gray.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public final class KisenListAdapter extends ArrayAdapter<Object> {
    public final LayoutInflater inflater;

    public KisenListAdapter(SearchKisenActivity presenter, ArrayList list) {
        super(presenter, 0, list);
        this.inflater = (LayoutInflater) presenter.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override // android.widget.Adapter, android.widget.ArrayAdapter
    public final View getView(int position, View v, ViewGroup parent) {
        LabelViewHolder holder;
        // Rows are inflated only when no recycled view is given; after that, the tag carries the
        // holder so later calls skip findViewById.
        if (v == null) {
            v = this.inflater.inflate(R.layout.checked_textview_list_item, parent, false);
            holder = new LabelViewHolder();
            holder.label = (TextView) v.findViewById(R.id.textview);
            v.setTag(holder);
        } else {
            holder = (LabelViewHolder) v.getTag();
        }
        // Every item must be a StringHolder, or the cast throws ClassCastException.
        StringHolder p = (StringHolder) getItem(position);
        String name = p.value;
        holder.label.setText(name);
        // Positions 0-15 are black, 16-24 red and 25 and up dark gray. The color is set on every
        // call because a recycled row keeps its previous color.
        if (position < 16) {
            holder.label.setTextColor(Color.BLACK);
        } else if (position < 25) {
            holder.label.setTextColor(Color.rgb(200, 0, 0));
        } else {
            holder.label.setTextColor(Color.DKGRAY);
        }
        v.setBackgroundColor(Color.rgb(255, 255, 255));
        holder.label.setGravity(Gravity.LEFT);
        return v;
    }

}
