/*
 * Holds the fields of one game that FavRegisterClient sends to register a favourite.
 */
package com.obtevo.shogilive.sub2;

// ブックマーク登録データ（1局分）
public class FavoriteEntry {
	public int gameId;
	public int meijinId;
	public String date;
	public String kisen;
	public String sente;
	public String gote;
	public String senkei;
	public int histCount;
	public String kifKey;
}
