/*
 * Plain data record for one list item. Every field starts null, zero or false until a caller fills
 * it.
 */
package com.obtevo.shogilive.sub2;

// アイテムデータクラス
public final class ListItemData {
    public String title = null;
    public String description = null;
    public long startDate = 0;
    public long endDate = 0;
    public String url = null;
    public String imageUrl = null;
    public boolean selected = false;

    public int level = 0;
}
