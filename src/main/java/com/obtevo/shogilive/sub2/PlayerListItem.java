package com.obtevo.shogilive.sub2;

/**
 * One row of the player search list. A name of "-" marks a section header whose sectionLabel is
 * the first kana of the readings below it; colorType picks the text colour (1 black, 2 red).
 */
public final class PlayerListItem {
    public final String name;
    public final int colorType;
    public final String sectionLabel;

    public PlayerListItem(String name, int colorType, String sectionLabel) {
        this.name = name;
        this.colorType = colorType;
        this.sectionLabel = sectionLabel;
    }
}
