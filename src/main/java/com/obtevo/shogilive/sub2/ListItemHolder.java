/*
 * RecyclerView holder that caches one list row's text and image views. The constructor only stores
 * the row view, so an adapter must assign each field after inflating the row.
 */
package com.obtevo.shogilive.sub2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ListItemHolder extends RecyclerView.ViewHolder {
    public TextView nameText;
    public TextView timeText;
    public TextView bodyText;
    public TextView screenNameText;
    public ImageView avatarImage;
    public ImageView flagImage;
    public ImageView iconImage;
    public ImageView statusImage;

    public ListItemHolder(View itemView) {
        super(itemView);
    }
}
