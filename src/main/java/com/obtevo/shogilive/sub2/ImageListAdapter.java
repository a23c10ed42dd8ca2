/*
 * Renders ListItem rows, each with text, an icon and a radio button, from a given layout. getView
 * inflates the layout once per new row, caches the three child views in a holder kept as the row's
 * tag, and fills them from the item at that position. If inflation fails, or a recycled row
 * carries no holder, it falls back to ArrayAdapter's own view.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

/*
 * 画像付き項目用のアダプター
 */
public final class ImageListAdapter extends ArrayAdapter<ListItem> {

    /**
     * The same list is given to the superclass, so a position in getView indexes both.
     */
    public final ArrayList<ListItem> items;          // 項目の配列
    public final int layoutResId;          // リストのレイアウトリソースID
    /**
     * Shown when an item has no icon of its own (imageResId of 0).
     */
    public final int placeholderImageResId;  // プレースホルダ画像のID
    /**
     * Zero means the icon background is left as the layout defines it.
     */
    public final int backgroundColor;      // アイコンの背景色

    /*
     * constructor
     */
    public ImageListAdapter( final Context context, final int resId, final ArrayList<ListItem> items, final int imageResId, final int textResId, final int bgColor) {

        super( context, resId, items);
        this.items = items;
        layoutResId = resId;
        placeholderImageResId = imageResId;
        backgroundColor = bgColor;
    }

    /*
     * ImageListAdapter のビューを取得
     */
    @Override
    public View getView( final int position, final View convertView, final ViewGroup parent) {

        View itemView = convertView;
        ItemViewHolder holder;

        if( itemView == null) {                             // 指定した行のビューがまだ生成されていない時
            final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);

            try {
                itemView = inflater.inflate( layoutResId, parent, false);
                holder = new ItemViewHolder();
                holder.title = (TextView) itemView.findViewById( R.id.imagelistpreference_text);
                holder.icon  = (ImageView) itemView.findViewById( R.id.imagelistpreference_image);
                holder.radio = (RadioButton) itemView.findViewById( R.id.imagelistpreference_radio);
                itemView.setTag( holder);

            } catch( final Exception e) {
                MiscUtils.logError( e, "*** getView e=", "LiveApp");
                // Falls back to the default ArrayAdapter view with no recycled view, so a failing
                // row still shows something.
                return super.getView( position, null, parent);
            }
        } else {
            holder = (ItemViewHolder) itemView.getTag();
        }
        if( holder == null) {
            // A recycled view with no holder tag is handed to the default implementation rather
            // than cast and used.
            return super.getView( position, itemView, parent);
        }
        final ListItem item = items.get( position);
        holder.title.setText( item.text);

        // Android never uses 0 as a valid resource id, so it serves as the "no icon" mark.
        if( item.imageResId != 0) {
            holder.icon.setImageResource( item.imageResId);
        } else {
            holder.icon.setImageResource( placeholderImageResId);
        }
        if( backgroundColor != 0) {
            holder.icon.setBackgroundColor( backgroundColor);
        }
        // The checked state is set on every bind, because a recycled row would otherwise keep the
        // previous item's state.
        holder.radio.setChecked( item.checked);

        return itemView;
    }
}
