package com.obtevo.shogilive.sub2;

/**
 * 1局分の対局情報。GameList に登録され、GameList.save/load の key=value 行と同じ項目を持つ。
 * 文字列は空文字で始まる。
 */
public class GameInfo {
	public int gameId;				// 対局ID
	public short result;			// 終局の種別。0:対局中
	public String startDate = "";	// 開始日時 yyyyMMddHHmm
	public String endDate = "";		// 終了日時 yyyyMMddHHmm
	public String kisen = "";		// 棋戦名
	public String senkei = "";		// 戦型
	public String family1 = "";		// 先手 姓
	public String name1 = "";		// 先手 名
	public String title1 = "";		// 先手 称号
	public String family2 = "";		// 後手 姓
	public String name2 = "";		// 後手 名
	public String title2 = "";		// 後手 称号
	public short winner;			// 勝者
	public short tesuu;				// 手数
	public String senteScore = "";	// 先手の「ｎ勝ｍ敗」
	public String goteScore = "";	// 後手の「ｎ勝ｍ敗」
	public short gameType;			// 対局の種別
	public String place = "";		// 対局場
	public String startTime = "";	// 開始時刻
	public String endTime = "";		// 終了時刻
	public String timeLimit = "";	// 持ち時間
	public String heading = "";		// 見出し
	public String remarks = "";		// 備考
}
