package com.obtevo.shogilive.sub2;

import java.util.Date;

/**
 * タイムラインの1ツイート（RTは除く）。TimelineActivity4.setList2 が作り、TimelineAdapter が表示する。
 */
public final class TimelineItem {
	public String name;				// ユーザ名
	public String screenName;		// ＠アカウント
	public String text;				// ツイートのメッセージ（画像url除去済み）
	public String profileImageUrl;	// アイコン画像
	public Date createdAt;			// 投稿日時
	public String image1;			// 画像 1〜3（.jpg/.png のみ）
	public String image2;
	public String image3;
	public int todaysGames;			// 「本日の中継局！」ツイートの対局数、それ以外は 0
}
