package com.obtevo.shogilive.sub2;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class KansenActivity extends YouTubeBaseActivity implements View.OnClickListener, View.OnTouchListener {
	public long lastModified;
	public TextView gameInfoView;
	public int currentMoveNo;
	public CheckBox variationCheckBox;
	public HttpKifuLoader kifuLoader;
	public KansenView boardView;
	public AiData aiController;
	public AiGameList aiChecker;
	public TextView commentView;
	public TextView commentTopView;
	public TextView bottomLabel;
	public TimeGraph timeGraph;
	public TextView commentView2;
	public TextView dateView;
	public int searchAttempts;
	public FrameLayout container;
	public LinearLayout buttonLayout;
	public int aiGraphHeight;
	public int buttonsHeight; //<Button> ボタン列
	public boolean ai_graph_visible;
	public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	public int gameId;
	public int commentHeight2; //comment_height 計測後の値
	public int commentHeight1st; //comment_height 計測前の値 time_graph あり
	public boolean isMeijin;
	public int commentHeight1stNoSg; //comment_height 計測前の値 time_graph なし
	public boolean dialog_visible;
	public ImageButton imageButton;
	public Button updateButton;
	public String language;
	public KansenActivity activity;
	public KansenActivity activityCopy;
	public int responseCode3;
	public final boolean debug_flg;
	public boolean time_graph;
	public boolean autoLoad;
	public boolean commentAfterMove;
	public boolean activeFlag;
	public int counter;
	public final BoardState boardPosition;
	public final BoardState goteData;
	public final KifuTree gameState;
	public String kifUrl;
	public boolean dellFlag;
	public boolean flagW0;
	public boolean flagC0;
	public boolean flagD0;
	public boolean flagF0;
	public boolean fhdFlag;
	public boolean flag1057;
	public boolean fhd240Flag;
	public boolean flag1186;
	public boolean flagU0;
	public boolean flagV0b;
	public boolean flag1080;
	public boolean flag1100;
	public boolean flagY0;
	public boolean autoSearch;
	public boolean englishLocale;
	public boolean flag1430;
	public int ai_graph_mode;
	public AlertDialog dialog;
	public int countL2;

	/**
	 * Two destinations. With kifUrl set, it opens the day's board page for the game's start date.
	 * Otherwise it opens today's blog, with the start and end dates handed over through
	 * preferences.
	 */
	public final void openBlog() {
		if (kifUrl != null) {
			ShogiLiveHelper.logFirebaseSelectContent(activity, "観戦中、掲示版");
			String start_str = gameState.gameTitle;
			try {
				Log.d("KifuLog", "startStr= " + start_str);
				// gameTitle must begin with "yyyy/MM/dd HH:mm". If parsing fails, the catch below
				// logs and nothing is opened.
				DateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN);
				Date start_dt = sdf2.parse(start_str);
				Calendar cal = Calendar.getInstance();
				cal.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
				cal.setTime(start_dt);
				int syear = cal.get(Calendar.YEAR);
				int smon = cal.get(Calendar.MONTH);
				// Calendar.MONTH counts from 0, so add 1 to get 1 to 12.
				smon++;                                 //加算処理
				int sday = cal.get(Calendar.DAY_OF_MONTH);
				int shour = cal.get(Calendar.HOUR_OF_DAY);
				Log.d("KifuLog", "# start " + syear + "/" + smon + "/" + sday + " " + shour);
				// A game starting before 06:00 belongs to the previous day's board. A start at
				// 02:30 on the 1st rolls back across the month (or year) boundary to the previous
				// day.
				if (shour < 6) {
					cal.add(Calendar.HOUR, -24);
					syear = cal.get(Calendar.YEAR);
					smon = cal.get(Calendar.MONTH);
					smon++;                                 //加算処理
					sday = cal.get(Calendar.DAY_OF_MONTH);
					Log.d("KifuLog", "# yesterday " + syear + "/" + smon + "/" + sday);
				}
				// Locale.US keeps the digits ASCII, and %02d pads month and day, so 3 becomes
				// "03".
				String url = String.format(Locale.US, "http://member.live-board.example/pay/bbs/board/%d/%02d/%02d/1.html", syear, smon, sday);
				Log.d("KifuLog", "url=" + url);
				Intent intent = new Intent(this, WebActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
				return;
			} catch (Exception e) {
				androidx.activity.b_2.B(e, "*** parse ", "KifuLog");
				return;
			}
		}
		ShogiLiveHelper.logFirebaseSelectContent(activity, "観戦中、本日の中継ブログ");
		int start_date = 0;
		int e_year, e_month, e_day;
		try {
			String date_str;
			int idx;
			Log.d("KifuLog", "date=" + gameState.gameTitle);
			// The date is the text before the first space in gameTitle. With no space, a toast is
			// shown and nothing opens.
			idx = gameState.gameTitle.indexOf(" ");
			if (idx >= 0) {
				date_str = gameState.gameTitle.substring(0, idx);
				Log.d("KifuLog", "date_str=" + date_str);
				String[] parts = date_str.split("/");
				if (parts.length >= 3) {
					e_year = Integer.parseInt(parts[0]);
					e_month = Integer.parseInt(parts[1]);
					e_day = Integer.parseInt(parts[2]);
					start_date = MiscUtils.multiplyAdd(e_month, 100, e_year * 10000, e_day);
					Log.d("KifuLog", "start=" + start_date);
				}
			} else {
				Toast.makeText(this, "date error 1", Toast.LENGTH_LONG).show();
				return;
			}
		} catch (Exception e) {
			Toast.makeText(this, androidx.activity.b_2.m("Exception ", e, "KifuLog", "date error 2 ", e), Toast.LENGTH_LONG).show();
		}
		androidx.activity.b_2.x(new StringBuilder("end_date="), gameState.blackPlayer, "KifuLog");
		// 終了日が取れなければ開始日と同じ日とする
		int end_date = start_date;
		// blackPlayer is read here as an end date in the same "y/m/d ..." form. If it is null,
		// end_date stays equal to start_date.
		if (gameState.blackPlayer != null) {
			try {
				int idx = gameState.blackPlayer.indexOf(" ");
				if (idx >= 0) {
					String date_str;
					date_str = gameState.blackPlayer.substring(0, idx);
					Log.d("KifuLog", "date_str=" + date_str);
					String[] parts = date_str.split("/");
					if (parts.length >= 3) {
						e_year = Integer.parseInt(parts[0]);
						e_month = Integer.parseInt(parts[1]);
						e_day = Integer.parseInt(parts[2]);
						end_date = MiscUtils.multiplyAdd(e_month, 100, e_year * 10000, e_day);
						Log.d("KifuLog", "end=" + end_date);
					}
				} else {
					Toast.makeText(this, "date error 3", Toast.LENGTH_LONG).show();
					Log.d("KifuLog", "*** date error 3 end_date=" + gameState.blackPlayer);
					return;
				}
			} catch (Exception e) {
				Toast.makeText(this, androidx.activity.b_2.m("Exception ", e, "KifuLog", "date error 4 ", e), Toast.LENGTH_LONG).show();
			}
		}
		Intent intent = new Intent(this, BlogTodayActivity.class);
		// The dates and flag go through shared preferences, not Intent extras, and are written
		// before the activity starts.
		ShogiLiveHelper.putIntPref(this.getApplicationContext(), "BlogStartDate", start_date);
		ShogiLiveHelper.putIntPref(this.getApplicationContext(), "BlogEndDate", end_date);
		ShogiLiveHelper.putIntPref(this.getApplicationContext(), "BlogTodayFlg", 1);
		startActivity(intent);
	}

	public final void updateAiGraph() {
		if (ai_graph_visible) { // 表示されているので、隠す
			hideAiGraph();
		} else { // 非表示なので、表示する
			showAiGraph();
		}
	}

	/**
	 * Cuts off every node after the current move that is marked added. Each such node's
	 * predecessor has next set to null, so the tree ends at the last original move.
	 */
	public final void discardVariation() {
		androidx.activity.b_2.w(new StringBuilder("### 指し継ぎ終了 "), gameState.moveNumber, "KifuLog");
		boardView.endGame();
		// 変化の自動削除 後ろのKifuNodeを削除する
		androidx.activity.b_2.w(new StringBuilder("### delete_henka move_no="), gameState.moveNumber, "KifuLog");
		KifuNode n = gameState.getNode(gameState.moveNumber + 1);
		int n_no = gameState.moveNumber;
		// n_no tracks the move number of n, starting at moveNumber + 1, and the loop stops at the
		// first null node.
		while (true) {
			n_no++;
			if (n == null) {
				Log.d("KifuLog", "### n=" + n_no + " null 終了");
				break;
			}
			if (n.added) { // 追加された手
				Log.d("KifuLog", "### clear_kifu_kp " + n_no);
				KifuTree.clearTree(n);
				KifuNode n2 = gameState.getNode(n_no - 1);
				if (n2 != null)
					n2.next = null;
			} else {
				androidx.activity.b_2.t("### 変化でない ", n_no, "KifuLog");
			}
			n = n.next;
		}
		updateNavButtons();
		container.removeView(gameInfoView);
		container.removeView(variationCheckBox);
	}

	public final void openSettings() {
		ShogiLiveHelper.logFirebaseSelectContent(this, "観戦中設定メニュー");
		Intent intent = new Intent(this, PreferenceActivity2.class);
		if (isTimeGraphTarget()) {
			intent.putExtra("spendGraph", "1");
		} else {
			intent.putExtra("spendGraph", "0");
		}
		startActivity(intent);
	}

	public final void saveAiGraphMode() {
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
		SharedPreferences.Editor edit = defaultSharedPreferences.edit();
		edit.putInt("ai_graph_mode", ai_graph_mode);
		edit.apply();
		Log.w("KifuLog", "# save ai_graph_mode=" + ai_graph_mode);
	}

	public final void logPositionSearch(int move_no) {
		try {
			String players = getPlayerNames();
			String msg = players + " " + move_no + "手";
			ShogiLiveHelper.logFirebaseSelectContent(activity, "局面検索");
			ShogiLiveHelper.logFirebaseSelectContent(activity, "局面検索/" + msg);
		} catch (Exception e) {
			androidx.activity.b_2.B(e, "*** search_event Exception", "KifuLog");
		}
	}

	/**
	 * searchAttempts counts every call. Only the first four calls may trigger updateGameList,
	 * which stops endless refresh loops.
	 */
	public final void startSearchTask(boolean search9, boolean search9_limit, boolean supplyData) {
		long startMillis = System.currentTimeMillis();
		searchAttempts++;
		Log.d("KifuLog", "### === 局面検索開始3 名人版 === " + searchAttempts);
		boolean update = false;
		GameRecordList gameRecordList = new GameRecordList(16000);
		try {
			gameRecordList.load(this.activity, "meijin_all_game_list.txt");
			if (gameRecordList.gameCount == 0) {
				Log.e("KifuLog", "*** game_n == 0 なので更新 ");
				update = true;
			}
			// An empty or stale list (not the same day after 06:00) is refreshed instead of
			// searched. In both cases this call returns without starting SearchTask3.
			if (!ShogiLiveHelper.isSameDayAfter6am(gameRecordList.updatedAt) || update) {
				if (searchAttempts < 5) // 回数を制限する
					updateGameList();
				return;
			}
		} catch (Exception e) {
			MiscUtils.logError(e, "*** search_position3_meijin ", "KifuLog");
			if (searchAttempts < 5) // 回数を制限する
				updateGameList();
			return;
		}

		long endMillis = System.currentTimeMillis();
		MiscUtils.appendLongAndLog(new StringBuilder("## gameList 取得 "), endMillis - startMillis, "ms", "KifuLog");
		logPositionSearch(gameState.moveNumber);
		KansenActivity.SearchTask3 searchTask3 = new SearchTask3(search9, search9_limit, supplyData);
		searchTask3.execute(new String[0]);
	} // startSearchTask

	/**
	 * The base size comes from the first matching screen flag, then is scaled by
	 * pref_comment_size. Values 1 to 7 map to 0.7 to 1.3. Any other number leaves the base
	 * unchanged, and non-numeric text throws NumberFormatException.
	 */
	public final void setCommentTextSize() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String comment_size_s = prefs.getString("pref_comment_size", "4");
		int comment_size = Integer.parseInt(comment_size_s);
		androidx.activity.b_2.t("--- setCommentTextSize --- # comment_size=", comment_size, "KifuLog");
		float text_size;
		if (flag1430) {
			text_size = 25.0f;
		} else if (englishLocale) {
			text_size = 22.0f;
		} else if (flagY0) {
			if (autoSearch) {
				text_size = 40.0f;
			} else {
				text_size = 20.0f;
			}
		} else if (flagC0 || flagU0) {
			text_size = 24.0f;
		} else if (flagV0b) {
			text_size = 20.0f;
		} else if (flag1186) {
			Log.d("KifuLog", " setCommentTextSize w1200_flg");
			if (flag1080 || flag1100) {
				text_size = 25.0f;
			} else {
				text_size = 30.0f;
			}
		} else if (fhdFlag) {
			if (flag1057 || fhd240Flag) {
				text_size = 25.0f;
			} else {
				text_size = 18.0f;
			}
		} else if (flagF0) {
			// This early setTextSize is overwritten by the final setTextSize below.
			commentView2.setTextSize(25.0f);
			text_size = 25.0f;
		} else if (flagD0) {
			text_size = 32.0f;
		} else if (dellFlag) {
			text_size = 24.0f;
			commentView2.setTextSize(24.0f);
		} else if (flagW0) {
			commentView2.setTextSize(20.0f);
			text_size = 20.0f;
		} else {
			text_size = 16.0f;
		}
		if (comment_size == 1) {
			text_size *= 0.7f;
		} else if (comment_size == 2) {
			text_size *= 0.8f;
		} else if (comment_size == 3) {
			text_size *= 0.9f;
		} else if (comment_size == 4) {
			text_size *= 1.0f;
		} else if (comment_size == 5) {
			text_size *= 1.1f;
		} else if (comment_size == 6) {
			text_size *= 1.2f;
		} else if (comment_size == 7) {
			text_size *= 1.3f;
		}
		commentView2.setTextSize(text_size);
		if (commentView != null)
			commentView.setTextSize(text_size * 0.8f);
		// The AI labels use 18/25 of the comment size, so 25 gives 18. With flag1100 it is scaled
		// by a further 0.75, giving 13.5.
		float ai_text_size = text_size * 18.0f / 25.0f;
		if (flag1100)
			ai_text_size *= 0.75;
		Log.d("KifuLog", "--- setCommentSize --- # ai_text_size=" + ai_text_size);
		if (commentTopView != null)
			commentTopView.setTextSize(ai_text_size);
		if (bottomLabel != null)
			bottomLabel.setTextSize(ai_text_size);
		Log.d("KifuLog", "--- setCommentSize --- # text_size=" + text_size);
	}

	/**
	 * Heights are only known after layout, so sizing runs from a global layout listener. It runs
	 * only when auto setting applies or m is 2.
	 */
	public final void setCommentViewSize(int m, boolean load_kifu) {
		Log.w("KifuLog", "### ===== setCommentViewSize ===== ai_graph_mode=" + m);
		if (checkAutoSetting() || m == 2) {
			// レイアウト確定後にコメント欄の大きさを決める
			layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					setCommentViewSizeSub(m, load_kifu);
				}
			};
			container.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		}
	}

	/**
	 * comm_height = full - view1 - buttons + 5 - date height. For example, graph top 995 (+5 =
	 * 1000), date 40 (view1 960), buttons 120 and full 1800 give 685.
	 */
	public final void setCommentViewSizeSub(int m, boolean load_kifu) {
		Log.w("KifuLog", "### ===== setCommentViewSizeSub ===== ai_graph_mode=" + m);
		int full_height = getVisibleHeight();
		int comment_top;
		int view1_height = boardView.getGraphTop();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		time_graph = prefs.getBoolean("pref_time_graph_checkbox", true);
		MiscUtils.appendBoolAndLog(new StringBuilder("# time_graph="), time_graph, "KifuLog");
		if (time_graph && isTimeGraphTarget()) {
			int bottom = boardView.getGraphHeight();
			view1_height = bottom;
			androidx.activity.b_2.t("# getTimeGraphBottom=", bottom, "KifuLog");
		}
		view1_height += 5;
		if (dateView != null) {
			int height = dateView.getHeight();
			Log.d("KifuLog", "### dateTextView あり 高さ=" + height);
			view1_height = view1_height - height;
			comment_top = height;
		} else {
			comment_top = 0;
		}
		// If the buttons row is missing, buttonsHeight keeps its previous value.
		LinearLayout buttons = (LinearLayout) buttonLayout.findViewById(R.id.buttons);
		if (buttons != null) {
			buttonsHeight = buttons.getHeight();
			if (buttonsHeight == 0)
				Log.e("KifuLog", "*** buttons 高さ=" + buttonsHeight);
			else
				androidx.activity.b_2.w(new StringBuilder("# buttons 高さ="), buttonsHeight, "KifuLog");
		}
		int comm_height = full_height - view1_height - buttonsHeight + 5;
		comm_height = comm_height - comment_top;
		androidx.activity.b_2.q(view1_height, comm_height, "### view1_height=", " comm_height=", "KifuLog");
		// In AI graph mode 2 the area is the first height stored while the graph was hidden,
		// falling back to computeBoardHeight() while none is stored. The AI graph and a 10 px gap
		// are taken from it, and the time graph moves down by aiGraphHeight + 15.
		if (m == 2 && ai_graph_visible) {
			int board_height;
			int area_height;
			if (time_graph) {
				if (commentHeight1st == 0) {
					Log.e("KifuLog", "*** comment_height_1st=" + commentHeight1st);
					board_height = computeBoardHeight();
					Log.w("KifuLog", "get_ai_graph_height()=" + board_height);
					area_height = board_height;
				} else {
					Log.w("KifuLog", "comment_height_1st に comm_height=" + comm_height);
					Log.w("KifuLog", "comment_height_1st=" + commentHeight1st);
					area_height = commentHeight1st;
				}
			} else {
				if (commentHeight1stNoSg == 0) {
					Log.e("KifuLog", "*** comment_height_1st_no_sg=" + commentHeight1stNoSg);
					board_height = computeBoardHeight();
					Log.w("KifuLog", "get_ai_graph_height()=" + board_height);
					area_height = board_height;
				} else {
					Log.w("KifuLog", "comment_height_1st_no_sg に comm_height=" + comm_height);
					Log.w("KifuLog", "comment_height_1st_no_sg=" + commentHeight1stNoSg);
					area_height = commentHeight1stNoSg;
				}
			}
			Log.d("KifuLog", "# ai_graph_height=" + aiGraphHeight);
			Log.w("KifuLog", "### AIグラフとコメントを表示するためコメント高さを小さく");
			comm_height = area_height - aiGraphHeight;
			comm_height -= 10;
			Log.w("KifuLog", "new_comm_height=" + comm_height);
			setupTimeGraphSub(view1_height + aiGraphHeight + 15, true, comm_height);
		} else {
			setupTimeGraphSub(view1_height, false, comm_height);
			// On a kifu load, the height left after setupTimeGraphSub is kept separately for time
			// graph on and off, for later use by mode 2.
			if (load_kifu) {
				if (time_graph) {
					commentHeight1st = commentHeight2;
					Log.w("KifuLog", "### comment_height_1st=" + commentHeight1st);
				} else {
					commentHeight1stNoSg = commentHeight2;
					Log.w("KifuLog", "### comment_height_1st_no_sg=" + commentHeight1stNoSg);
				}
			}
		}
	}

	/**
	 * Rates show only when the AI setting is 1 and gameId is in aiChecker. Meijin games read
	 * pref_ai, and the rest use getAiMode.
	 */
	public final void showAiRates() {
		boolean show_ai = false;
		if (isMeijin) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			String ai_s = prefs.getString("pref_ai", "1");
			int ai = Integer.parseInt(ai_s);
			if (ai == 1) {
				if (aiChecker.contains(gameId))
					show_ai = true;
			}
		} else { // not isMeijin
			int ai = ShogiLiveHelper.getAiMode(this.activity);
			if (ai == 1) {
				if (aiChecker.contains(gameId))
					show_ai = true;
			}
		}
		androidx.activity.b_2.v("# show_ai ", "KifuLog", show_ai);
		if (show_ai) {
			// Play modes 1 and 2 never show AI rates.
			if (boardView.playMode == 1 || boardView.playMode == 2) {
				clearComments();
				return;
			}
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// With the flip option on, the top and bottom labels swap sides.
			String yobiInUseValue = getString(R.string.pref_flip_checkbox);
			boolean yobiInUse = prefs.getBoolean(yobiInUseValue, false);
			short[] s = boardPosition.board;
			if ((s[39] % 10) <= 3 && (s[40] % 10) >= 7) {
				// この局面では率ではなく点数を表示する
				commentTopView.setBackgroundColor(Color.argb(200, 255, 255, 255));
				bottomLabel.setBackgroundColor(Color.argb(200, 255, 255, 255));
				if (yobiInUse) {
					commentTopView.setText(boardPosition.getScore(0) + "点");
					bottomLabel.setText(boardPosition.getScore(0x80) + "点");
				} else {
					commentTopView.setText(boardPosition.getScore(0x80) + "点");
					bottomLabel.setText(boardPosition.getScore(0) + "点");
				}
				return;
			}

			// A negative rate means none for this move. If the current move has type 1 and a value
			// below 11, the previous move's rate is used instead.
			int rate = aiController.getRate(gameState.moveNumber);
			if (rate < 0 && gameState.moveNumber > 0) {
				CounterRecord counterRecord = gameState.getCurrentMove();
				if (counterRecord.type == 1 && counterRecord.value < 11) {
					rate = aiController.getRate(gameState.moveNumber - 1);
				}
			}
			Log.d("KifuLog", "## showAI move_no=" + gameState.moveNumber + " rate=" + rate);
			if (rate < 0) {
				clearComments();
			} else {
				// Both backgrounds are set again by the rate bands below.
				String msg = getCurrentMoveText();
				if (msg == null) {
					commentTopView.setBackgroundColor(Color.argb(200, 255, 255, 255));
					bottomLabel.setBackgroundColor(Color.argb(200, 255, 255, 255));
				} else {
					commentTopView.setBackgroundColor(Color.argb(200, 148, 255, 185));
					bottomLabel.setBackgroundColor(Color.argb(200, 148, 255, 185));
				}
				if (yobiInUse) {
					commentTopView.setText((100 - rate) + "％");
					bottomLabel.setText(rate + "％");
					// Bands: 80 and above, over 60, 40 and above, over 20, and the rest. The side
					// holding the rate gets green for high values and red for low. Rate 70
					// unflipped shows the top label as "70％" on light green and the bottom as
					// "30％" on light red.
					if (rate >= 80) {
						bottomLabel.setBackgroundColor(Color.argb(200, 148, 255, 175));
						commentTopView.setBackgroundColor(Color.argb(200, 255, 148, 148));
					} else {
						if (rate > 60) {
							bottomLabel.setBackgroundColor(Color.argb(200, 205, 255, 205));
							commentTopView.setBackgroundColor(Color.argb(200, 255, 215, 215));
						} else {
							if (rate >= 40) {
								bottomLabel.setBackgroundColor(Color.argb(200, 255, 255, 255));
								commentTopView.setBackgroundColor(Color.argb(200, 255, 255, 255));
							} else {
								if (rate > 20) {
									commentTopView.setBackgroundColor(Color.argb(200, 205, 255, 205));
									bottomLabel.setBackgroundColor(Color.argb(200, 255, 215, 215));
								} else {
									commentTopView.setBackgroundColor(Color.argb(200, 148, 255, 175));
									bottomLabel.setBackgroundColor(Color.argb(200, 255, 148, 148));
								}
							}
						}
					}
				} else { // !yobiInUse
					commentTopView.setText(rate + "％");
					bottomLabel.setText((100 - rate) + "％");
					if (rate >= 80) {
						commentTopView.setBackgroundColor(Color.argb(200, 148, 255, 175));
						bottomLabel.setBackgroundColor(Color.argb(200, 255, 148, 148));
					} else {
						if (rate > 60) {
							commentTopView.setBackgroundColor(Color.argb(200, 205, 255, 205));
							bottomLabel.setBackgroundColor(Color.argb(200, 255, 215, 215));
						} else {
							if (rate >= 40) {
								commentTopView.setBackgroundColor(Color.argb(200, 255, 255, 255));
								bottomLabel.setBackgroundColor(Color.argb(200, 255, 255, 255));
							} else {
								if (rate > 20) {
									bottomLabel.setBackgroundColor(Color.argb(200, 205, 255, 205));
									commentTopView.setBackgroundColor(Color.argb(200, 255, 215, 215));
								} else {
									bottomLabel.setBackgroundColor(Color.argb(200, 148, 255, 175));
									commentTopView.setBackgroundColor(Color.argb(200, 255, 148, 148));
								}
							}
						}
					}
				}
			}
		} else { // !show_ai
			clearComments();
		}
	}

} // KansenActivity
