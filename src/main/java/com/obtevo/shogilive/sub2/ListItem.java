/*
 * Immutable row data for a list with icons and a selection mark. The text is stored as a String.
 */
package com.obtevo.shogilive.sub2;

public final class ListItem {

    public final String text;           // 項目のテキスト
    public final int imageResId;        // 項目のアイコンリソースID
    public final boolean checked;       // 選択済みの場合 true

    /**
     * charSequence must not be null, since toString is called on it.
     */
    public ListItem( final CharSequence charSequence, final int resId, final boolean chk) {
        text = charSequence.toString();
        imageResId = resId;
        checked = chk;
    }
}
