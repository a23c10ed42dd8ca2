/*
 * Fetches one day's news entry from a JSON API and turns its body text into fields and shared
 * preferences. loadAPI resets every field, clears stored video slots, downloads the reply and
 * hands the bytes to loadByte. The body is read as lines of key=value pairs: a first pass takes
 * the game id and recommend text, a second pass takes a colour, a start-time gate and up to nine
 * numbered game, video URL and YouTube id entries. The numbered results are saved under today_*
 * keys numbered 1 to N for other code to read.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.activity.b_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NewsTodayLoader {
	private static final String IP_HOST = "https://ip.news-host.example";
	public String newsTitle;
	public int gameId;
	public String recommendText;
	public int colorR;
	public int colorG;
	public int colorB;
	public String videoUrl;
	public String youtubeId;
	public int videoGameCount;
	/**
	 * Slots are 1-based: videoGameCount is incremented before storing, so index 0 only gets
	 * video_url or youtube_id lines met before any game_id and is never saved.
	 */
	public final int[] gameIds = new int[10];
	public final String[] youtubeIds = new String[10];
	public final String[] videoUrls = new String[10];
	public int startHour;
	public int startMinute;

	/**
	 * Returns loadByte's result, or -1 if cleanup after a failure also fails; any other network or
	 * read error is rethrown after the connection and streams are closed.
	 */
	public final int loadAPI(Context context,int dateNo) throws IOException {
		int i;
		long start = System.currentTimeMillis();
		newsTitle = "";
		gameId = 0;
		recommendText = "";
		colorR = 0;
		colorB = 0;
		colorG = 0;
		videoUrl = "";
		youtubeId = "";
		videoGameCount = 0;
		startHour = 0;
		startMinute = 0;
		b_2.t("load start_date=", dateNo, "LiveLog");
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		// Resets the stored count and blanks URL and YouTube slots 1 to 9 before the request, so a
		// failed load leaves no earlier video entries; today_game_id keys are not cleared.
		editor.putInt("today_video_game_n", videoGameCount);
		for (i = 1; i < 10; i++) {
			editor.putString("today_video_url" + i, "");
			editor.putString("today_youtube_id" + i, "");
		}
		editor.apply();

		String user_name = AppPrefs.getStringPref(context, "user_name");
		// Without a stored user name the request asks for one fixed date instead of dateNo.
		if (user_name == null)
			dateNo = 20181201;
		// Authenticator.setDefault is process-wide, so this authenticator also serves later
		// HttpURLConnection requests.
		Authenticator.setDefault(new ServerAuthenticator(17));
		String date_str = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN).format(new Date());
		// dateNo is both start and end with limit 1, so at most one entry is requested; the
		// current time is appended as a bare query part.
		URL url = new URL(String.format(Locale.JAPAN,
				IP_HOST + "/index.php?action=news&offset=%d&start_date=%d&end_date=%d&limit=%d&%s",
				0, dateNo,
				dateNo, 1, date_str));
		HttpURLConnection con = null;
		InputStream is = null;
		ByteArrayOutputStream bos = null;
		byte[] buffer = new byte[1024];
		try {
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			con.setUseCaches(false);
			con.connect();
			is = con.getInputStream();
			bos = new ByteArrayOutputStream();
			int len;
			while ((len = is.read(buffer)) > 0) {
				bos.write(buffer, 0, len);
			}
			bos.close();
			is.close();
			con.disconnect();
			byte[] result = bos.toByteArray();
			Log.d("LiveLog", "HttpNewsToday result.length= " + result.length + " Byte");
			Log.d("LiveLog", "HttpNewsToday 通信=" + (System.currentTimeMillis() - start) + "ms");
			return loadByte(context, result);
		} catch (Exception e) {
			b_2.s(e, "load e ", "LiveLog");
			try {
				if (con != null) {
					con.disconnect();
				}
				if (is != null) {
					is.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (Exception e2) {
				b_2.s(e2,"load e2", "LiveLog");
				return -1;
			}
			/* エラーだけどキャッチはしない */
			throw e;
		}
	}

	/**
	 * Returns 0 on success, on an empty result, an empty body or a JSONException (including
	 * missing total or remain, read only for that check), and -1 for other exceptions such as a
	 * non-numeric VideoStart hour.
	 */
	public final int loadByte(Context context,byte[] result) {
		SharedPreferences.Editor editor;
		try {
			Log.d("LiveLog", "loadByte length=" + result.length);
			String result_json = new String(result, "UTF-8");
			try {
				JSONObject obj = new JSONObject(result_json);
				obj.getInt("total");
				int count = obj.getInt("count");
				obj.getInt("remain");
				if (count == 0)// 該当なし
				{
					Log.d("LiveLog", "HttpNewsToday 受信データ無し");
					return 0;
				}
				JSONArray list = obj.getJSONArray("data");
				if (list.length() == 0)// 該当なし
				{
					Log.d("LiveLog", "HttpNewsToday 受信データ無し");
					return 0;
				}
				obj = list.getJSONObject(0);
				JSONObject news = obj.getJSONObject("News");
				String title = news.getString("title");
				Log.d("LiveLog", "title='" + title + "'");
				if (title == null || title.equals("null"))
					newsTitle = "";
				else
					newsTitle = title;

				String body = news.getString("body");
				Log.d("LiveLog", "body='" + body + "'");
				if (!body.isEmpty()) {
					// First pass: the last game_id= line sets gameId and the last text= line sets
					// recommendText, which keeps any trailing \r; a bad game id is logged and
					// skipped.
					String[] items = body.split("\n");
					int n = 0;
					while (n < items.length) {
						final String item = items[n];
						if (item == null)// 該当なし
							break;
						else if (item.startsWith("game_id=")) {
							String substr = item.substring(8);
							substr = substr.replaceAll("\r", "");
							Log.d("LiveLog", "# substr='" + substr + "'");
							Log.d("LiveLog", "# length=" + substr.length());
							try {
								gameId = Integer.parseInt(substr);
								Log.d("LiveLog", "# game_id=" + gameId);
							} catch (NumberFormatException e) {
								Log.d("LiveLog", "*** game_id parseInt "+e);
							}
						} else if (item.startsWith("text=")) {
							recommendText = item.substring(5);
							Log.d("LiveLog", "# recommend_text=" + recommendText);
						}
						n++;
					}
				} else {
					// An empty body ends here with 0, before the stored count or any video slot is
					// rewritten.
					return 0;
				}

				String[] items = body.split("\n");
				int n = 0;
				videoGameCount = 0;
				while (n < items.length) {
					final String item = items[n];
					if (item == null)// 該当なし
						break;
					else if (item.startsWith("#色:")) {
						// "#色:" is three characters, so the rest is an "R,G,B" list; with fewer
						// than three parts the colour fields are left as they are.
						String substr = item.substring(3);
						String[] color = substr.split(",");
						Log.d("LiveLog", "# substr="+substr);
						if(color.length >= 3) {
							try {
								colorR = Integer.parseInt(color[0]);
								colorG = Integer.parseInt(color[1]);
								colorB = Integer.parseInt(color[2].replace("\n","").replace("\r",""));
								Log.d("LiveLog", "# ret_r=" + colorR);
								Log.d("LiveLog", "# ret_b=" + colorB);
							} catch (NumberFormatException e) {
								Log.d("LiveLog", "*** color parseInt "+e);
							}
						}
					}
					else if (item.startsWith("VideoStart=")) {
						String substr = item.substring(11);
						substr = substr.replaceAll("\r", "");
						// startHour and startMinute take the current Tokyo time, not the
						// VideoStart value.
						Date date = new Date();
						SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.JAPAN);
						sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
						String str = sdf.format(date);
						String[] hms = str.split(":");
						int hh = Integer.parseInt(hms[0]);
						int mm = Integer.parseInt(hms[1]);
						int ss = Integer.parseInt(hms[2]);
						startHour = hh;
						startMinute = mm;
						int time = ss + mm*60 + hh * 3600;
						Log.d("LiveLog", "#予約 Time=" + hh + ":" + mm+":"+ss);
						// Before 06:00 Tokyo time the start is not checked and scanning goes on;
						// from 06:00, if now is before the start, the loop stops and later lines
						// are ignored. Example: now 07:30:00 is 27000 s and start "09:00" is 32400
						// s, so it stops; at 09:00:00 both are equal and scanning goes on.
						if(hh>=6) {
							hms = substr.split(":");
						if (hms.length < 2) {
							Log.d("LiveLog", "*** 時刻error start_sub=" + hms);
							n++;
							continue;
						}
						int hours = Integer.parseInt(hms[0]);
						int minutes = Integer.parseInt(hms[1]);
							Log.d("LiveLog", "Start Time=" + hours + ":" + minutes);
						if (time >= minutes * 60 + hours * 3600)
						{
							Log.d("LiveLog", "配信開始");
							n++;
							continue;
						}
						Log.d("LiveLog", "* 配信前");
						break;
						}
						Log.d("LiveLog", "翌日 表示OK");
					}
					else if (item.startsWith("game_id=")) {
						String substr = item.substring(8);
						substr = substr.replaceAll("\r", "");
						Log.d("LiveLog", "# substr='" + substr + "'");
						Log.d("LiveLog", "# length=" + substr.length());
						// Stops at 9 games so indices 1 to 9 fit the 10-slot arrays; a tenth
						// game_id line ends the whole scan.
						if (videoGameCount >= gameIds.length - 1)
							break;
						try {
							// The count rises even when the id fails to parse, so that slot keeps
							// whatever id it held before.
							videoGameCount++;
							gameId = Integer.parseInt(substr);
							gameIds[videoGameCount] = gameId;
							Log.d("LiveLog", "# game_id=" + gameId);
						} catch (NumberFormatException e) {
							Log.d("LiveLog", "*** game_id parseInt "+e);
						}
					} else if (item.startsWith("video_url=")) {
						videoUrl = item.substring(10);
						videoUrl = videoUrl.replaceAll("\r", "");
						// URL and YouTube id lines fill the slot of the most recent game_id line.
						videoUrls[videoGameCount] = videoUrl;
						Log.d("LiveLog", "# video_url=" + videoUrl);
					} else if (item.startsWith("youtube_id=")) {
						youtubeId = item.substring(11);
						youtubeId = youtubeId.replaceAll("\r", "");
						youtubeIds[videoGameCount] = youtubeId;
						Log.d("LiveLog", "# youtube_id=" + youtubeId);
					}
					n++;
				}

				Log.d("LiveLog", "### video_game_n=" + videoGameCount);
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
				editor = pref.edit();
				// Only slots 1 to videoGameCount are written; higher today_game_id keys keep
				// values from earlier loads.
				editor.putInt("today_video_game_n", videoGameCount);
				for (int i = 1; i <= videoGameCount; i++) {
					editor.putInt("today_game_id" + i, gameIds[i]);
					editor.putString("today_video_url" + i, videoUrls[i]);
					editor.putString("today_youtube_id" + i, youtubeIds[i]);
				}
				editor.apply();
			} catch (JSONException e) {
				Log.d("LiveLog", "*JSONException " + e);
			}
		} catch (Exception e) {
			b_2.s(e,"*** loadByte ", "LiveLog");
			return -1;
		}

		return 0;
	}
}
