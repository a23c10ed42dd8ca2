package com.obtevo.shogilive.sub2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import player.VideoPlayerView;
import stringutil.StringUtil;
import textutil.BuilderUtil;

public class KansenActivity extends YouTubeBaseActivity implements View.OnClickListener, View.OnTouchListener {

	private static final String DEBUG_TAG = "Kakinoki";

	public boolean video_hide_flag;
	public KifuView kifuView;
	public WinRateGraph ai_graph;
	public KifuCache2 kifuCache2;
	public TextView videoCommentTextView;
	public TextView ai_comment;
	public ScrollView videoCommentScrollView;
	public TextView titleView;
	public TabletKifu tabletKifu;
	public AiGameList checker;
	public VideoPlayerView videoPlayerView;
	public TextView commentView;
	public ScrollView commentScroll;
	public FrameLayout container;
	public CheckBox scroll_check_box;
	public int mAiGraphHeight;
	public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
	public int mGameID;
	public int commentHeight1st;
	public WinRateGraphView mAiGraphView;
	public int callGameList;
	public int b_yomi;
	public boolean mIsMeijin;
	public boolean auto_update_flag;
	public int screenWidth;
	public ImageButton mAiButton;
	public long jumpExecTime; // 手数ジャンプ画面を開いた 時刻
	public String language;
	public boolean font_flag;
	public boolean active_flag;
	public final Point2 guide;
	public final KifuTree kifuTree;
	public final Board boardPosition;
	public boolean compact_flag;
	public Typeface typeface;
	public boolean game_over_flag;
	public boolean auto_search_flag;
	public boolean mContinueSearch;
	public int ai_graph_mode;
	public AlertDialog dialog;
	public int reloadIntervalMSec;
	public AlertDialog moveListDialog;

	//------------------------------------------
	// 検討メニュー
	//------------------------------------------
	public final void showAIMenuDialog() {
		Log.w(DEBUG_TAG, "# showAIMenuDialog ");
		Log.w(DEBUG_TAG, "# ai_graph_mode=" + ai_graph_mode);

		boolean slider_show = mAiGraphView.sliderVisible;
		//リスト
		List<String> list = new ArrayList<String>();
		// The number of entries changes with the mode. The comment entry is optional, so the
		// slider entry sits at position 1 or 2.
		if(language.equals("ja")){
			list.add("AI グラフを消す");
			if(ai_graph_mode == 2){
				list.add("コメントを表示しない");
			} else if(isWideScreen()){
				list.add("コメントも表示する");
			}
			if(slider_show){
				list.add("スライダを消す");
			}else{
				list.add("スライダを表示する");
			}
		}else{ // english
			list.add("Hide AI Graph");
			if(ai_graph_mode == 2){
				list.add("Hide Comment");
			} else if(compact_flag){
				list.add("Show Comment");
			}
			if(slider_show){
				list.add("Hide Slider");
			}else{
				list.add("Show Slider");
			}
		}

		// ListView を作成
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.menu_list_item, list));
		listView.setOnItemClickListener(new DialogAiMenuListener(this));

		dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_menu_title)
			.setPositiveButton(R.string.dialog_cancel, null)
			.setView(listView).setIcon(R.drawable.icon).create();
		dialog.show();

	}

	public final void showComment() {
		try{
			// While video is shown or hidden-video mode is on, the comment goes to the video text
			// view and the main comment view is blanked. Otherwise it goes to the main view.
			if((videoPlayerView != null || video_hide_flag) && videoCommentTextView != null){
				commentView.setText("");

				if(videoCommentScrollView != null){

					videoCommentScrollView.scrollTo(0, 0); //上へ

				}else{
					Log.d(DEBUG_TAG,"*** videoCommentScrollView = null ");
				}

				if(videoCommentTextView != null){
					String comment = getComment();
					// A null comment is shown as empty text so the previous move's comment does
					// not remain.
					if(comment != null){
						videoCommentTextView.setText(comment);
					}else{
						Log.d(DEBUG_TAG,"# comment = null");
						videoCommentTextView.setText("");
					}
				}else{
					Log.d(DEBUG_TAG,"*** videoCommentTextView = null ");
				}
			}else{
				commentScroll.scrollTo(0, 0); //上へ
				// 再生中でないとき
				String comment = getComment();
				if(comment != null){
					commentView.setText(comment);
				}else{
					commentView.setText("");
				}

			}

		}catch(Exception e){
			androidx.activity.b_2.B(e, "showComment ", DEBUG_TAG);
		}

	}

	public final void showDate() {
		// 日付欄の再描画
		if(kifuView != null){
			// This is the top of the date strip, just below the nine board rows plus margins. Only
			// that strip left of the piece stand is redrawn.
			int top = kifuView.square_height * 9 + kifuView.board_y + kifuView.board_margin + kifuView.date_margin;
			kifuView.invalidate(new Rect(0, top, kifuView.stand_left - 5, kifuView.date_height + top));
		}

		try {
			String formated_date = kifuTree.game_title;
			if(formated_date != null){
				String[] arr = formated_date.split("/");
				if(arr.length >= 3){

					int y= 0;
					int m = 0;
					int d = 0;

					try {
						y = Integer.parseInt(arr[0]);
						m = Integer.parseInt(arr[1]);

						String day_str = arr[2];
						// Anything after the first space in the day field is dropped. For example
						// "1/2/3 10:00" formats as "1/02/03 ".
						int p = day_str.indexOf(" ");
						if(p > 0){
							day_str = day_str.substring(0, p);
						}
						d = Integer.parseInt(day_str);

						//時刻を読み捨て
						formated_date = String.format(Locale.JAPAN,"%d/%02d/%02d ", y,m,d);

					} catch (NumberFormatException e) {
						Log.e(DEBUG_TAG,"showDate " + e);
					}

				}
			}
		} catch (Exception e) {
			androidx.activity.b_2.B(e, "*** showDate ", DEBUG_TAG);
		}


	}

	public final void showKifuListDialog() {
		Log.d(DEBUG_TAG, "--- showKifuListDialog ");

		if(isAiEnabled()){
			// AIが利用可能な環境
			long now = System.currentTimeMillis();
			long last_show = now - jumpExecTime;
			//前回表示ジャンプ表示からの経過時間
			Log.d(DEBUG_TAG, "前回実行から " + last_show + "ms");
			// Calls within 1000 ms of the last launch are ignored. jumpExecTime is updated only
			// when the screen actually opens.
			if(last_show < 1000){
				Log.d(DEBUG_TAG, "* 前回実行から " + last_show + "ms で実行しない");
				return;
			}
			jumpExecTime = now;
			Intent intent = new Intent(KansenActivity.this, JumpActivity.class);
			intent.putExtra("kifu", kifuTree);
			intent.putExtra("game_id", "" + mGameID);
			intent.putExtra("call_game_list", callGameList);

			int play_mode = kifuView.play_mode;
			boolean sasitugi = false;
			// Play modes 1 and 2 are passed to the jump screen as sasitugi.
			if(play_mode == 1 || play_mode == 2){
				sasitugi = true;
			}
			intent.putExtra("sasitugi", sasitugi);
			intent.putExtra("meijin", mIsMeijin);
			startActivityForResult(intent, 0);

		}else{
			// 全棋譜の棋譜リスト表示
			ArrayList<StringHolder2> items = new ArrayList<StringHolder2>(); //項目の一覧
			boolean b_yomi2 = kifuTree.hasSpecialBranch();
			// 開始局面
			String title = kifuTree.getComment(0); //開始局面のコメントから
			String mark = "";
			if(title != null && !title.isEmpty()){
				if(title.contains("※")){ //研究記号を含む
					mark = "#";
				} else {
					mark = "*"; //コメントあり
				}
			}
			String comment0;
			if(language.equals("ja")){
				if(!kifuTree.hasWeightedNode()){
					comment0 = mark + " === 開始局面 ===";
				} else if (b_yomi2) {
					comment0 = mark + "開始局面 消費時間（１手/累積）";
				} else {
					comment0 = mark + "開始局面 消費時間（１手/累積）分";
				}
			}else{
				if(!kifuTree.hasWeightedNode()){
					comment0 = mark + " === Initial ===";
				} else {
					comment0 = mark + "Initial Time(Move/Total)";
				}
			}
			// Row 0 is the initial position, so a row index equals its move number.
			// setSelection(kifuTree.moveNumber) depends on this.
			items.add(new StringHolder2(comment0));
			int move_count2 = 1;
			// Moves are numbered from 1 until the first null node, so a tree with only the start
			// position gives a one-row list.
			for (; ; ++move_count2) {
				KifuNode node_data = kifuTree.getNode(move_count2);
				if (node_data == null) {
					break;
				}
				String label;
				//------------------
				title = kifuTree.getComment(move_count2); //コメント
				// Move rows start with a space mark, which keeps them aligned with rows marked #
				// (contains ※) or * (has a comment).
				mark = " ";
				if (title != null && !title.isEmpty() ) {
					if(title.contains("※")){ //研究記号を含む
						mark = "#";
					} else {
						mark = "*"; //コメントあり
					}
				}
				label = kifuTree.formatMoveDetail(0, 1, node_data, 5);
				if(active_flag || (font_flag && typeface != null)){ //▲を☗に
					label = label.replaceAll("▲", "☗");
					label = label.replaceAll("△", "☖");
				}

				String index_s =  String.format(Locale.JAPAN, "%3d ", move_count2);
				if(kifuTree.hasWeightedNode()){
					String sp = " ";
					short v = node_data.time; //個別の考慮時間
					int t2 = 0; // 累積の考慮時間
					KifuNode next = kifuTree.getNode(move_count2);
					if (next != null) {
						t2  = kifuTree.sumMoveWeights(next);
					}
					String time_s;
					if(b_yomi2){
						time_s = ShogiLiveHelper.formatMinutesSeconds(v) + " / " + ShogiLiveHelper.formatMinutesSeconds(t2);
					} else{
						// In minute mode a move with zero time shows no time column at all.
						time_s = (v==0) ? "" :
								ShogiLiveHelper.formatMinutes(v) + " / " + ShogiLiveHelper.formatMinutes(t2);
					}
					//-----------------------------------------------
					label = mark + index_s + label + sp + time_s;
					items.add(new StringHolder2(label));

				}else{
					label = StringUtil.concat(mark, index_s, label);
					items.add(new StringHolder2(label));
				}

			}
			// The ListView of information
			ListView listView = new ListView(this);
			listView.setAdapter(new MoveListAdapter(this, items, kifuTree));
			listView.setScrollingCacheEnabled(false);
			listView.setSelection(kifuTree.moveNumber);

			// Fast scroll is enabled only when rows carry no time column.
			if (kifuTree.hasWeightedNode() == false) {
				listView.setFastScrollEnabled(true);
			}

			listView.setOnItemClickListener(new DialogKifuListMovelListener(this));

			moveListDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_kifu_list_jump_title)
			.setPositiveButton(R.string.dialog_cancel, null)
			.setView(listView)
			.setIcon(R.drawable.icon)
			.create();
			moveListDialog.show();
			//-------------
			return;

		}

	}

	//------------------------------------------
	// 最新の局面の経過時間（休憩時間を考慮）を盤に表示
	//------------------------------------------
	public final void showRealTime() {
		Log.d(DEBUG_TAG, "### showRealTime");
		// Cleared first so that every early return leaves no stale time on the board.
		kifuView.elapsed_time = 0L;
		// Elapsed time is meaningful only while the latest position is displayed.
		if(kifuTree.isNotLatest()){
			Log.d(DEBUG_TAG, "* 最新の局面でない ");
			return;
		}
		int x = guide.x;
		String file_name = BuilderUtil.appendToString(new StringBuilder(""), tabletKifu.kifu_id, ".json");
		Log.d(DEBUG_TAG, "## TabletKifu load '" + file_name + "'");
		String str = ShogiLiveHelper.readFile((Context) tabletKifu.context, file_name);
		int r = -1;
		if(str == null){
			androidx.activity.b_2.u("*** str== null ", file_name, DEBUG_TAG);
		}else{
			try {
				int c = tabletKifu.parse(str);
				Log.d(DEBUG_TAG, "## load " + file_name + " ");
				r = c;
			} catch (NumberFormatException e) {
				Log.e(DEBUG_TAG, "*** load NumberFormatException " + e.getMessage());
			} catch (Exception e) {
				androidx.activity.b_2.s(e, "*** TabletKifu load ", DEBUG_TAG);
			}
		}
		// The time is computed only when parse returned 0. r keeps -1 when the file is absent or
		// parsing throws.
		if(r == 0){
			int move_no = kifuTree.moveNumber;
			Log.d(DEBUG_TAG, "### --- GetSpendTime  move_no=" + move_no);
			long move_time = tabletKifu.getMoveTime(move_no);
			long elapsed; // 経過秒数
			// Each rule stores its result in elapsed and leaves the block with break calc. The
			// first matching rule wins: sealed move, then lunch, dinner, day-2 lunch, day-2
			// dinner. Only when none match does the plain now minus move time apply.
			calc: {
				// A missing move time yields 0 here, which the min check later leaves undisplayed.
				if(move_time == 0L){
					androidx.activity.b_2.t("### tablet_time1 == 0  move_no=", move_no, DEBUG_TAG);
					elapsed = 0L;
					break calc;
				}
				Log.d(DEBUG_TAG, "### " + move_no + "手 時刻=" + ShogiLiveHelper.formatTime(move_time));
				long now = new Date().getTime();
				androidx.activity.b_2.u("# NowTimeStr=", ShogiLiveHelper.formatTime(now), DEBUG_TAG);
				if(tabletKifu.sealed_move > 0){
					androidx.activity.b_2.w(new StringBuilder("### 封じ手手数=").append(tabletKifu.sealed_move)
							.append(" tesuu="), tabletKifu.tesuu, DEBUG_TAG);
					// When the sealed move is the latest move, no thinking time is shown.
					if(tabletKifu.tesuu == tabletKifu.sealed_move){
						Log.d(DEBUG_TAG, "### 封じ手後");
						if(tabletKifu.tesuu == tabletKifu.sealed_move){
							Log.d(DEBUG_TAG, "### 封じ手は、考慮時間なし\n");
						}
						elapsed = 0L;
						break calc;
					}
				}
				// 昼食休憩
				if(tabletKifu.lunch_start > 0L && now >= tabletKifu.lunch_start
						&& tabletKifu.getMoveTime(move_no) <= tabletKifu.lunch_start){
					// The seconds played before the break count toward the total. The break itself
					// does not. Example: move 20 min before lunch_start, now 20 min after
					// lunch_end gives before=1200 and passed=2400, so 40 min are shown.
					int before = (int) (tabletKifu.lunch_start - move_time) / 1000;
					int before_min = before / 60;
					androidx.activity.b_2.r(before_min, "### 昼食休憩後  休憩前=", "分", DEBUG_TAG);
					if(now >= tabletKifu.lunch_end){
						int passed = (int) (now - tabletKifu.lunch_end) / 1000 + before;
						Log.d(DEBUG_TAG, "### 昼食休憩後で、指してない  経過=" + passed / 60 + "分");
						elapsed = passed;
						break calc;
					}
					// Still inside the break, so the count stays frozen at the time played before
					// it.
					androidx.activity.b_2.r(before_min, "### 昼食休憩中  経過=", "分", DEBUG_TAG);
					elapsed = before;
					break calc;
				}
				// 夕食休憩
				if(tabletKifu.dinner_start > 0L && now >= tabletKifu.dinner_start
						&& tabletKifu.getMoveTime(move_no) <= tabletKifu.dinner_start){
					int before = (int) (tabletKifu.dinner_start - move_time) / 1000;
					int before_min = before / 60;
					androidx.activity.b_2.r(before_min, "### 夕食休憩後  休憩前=", "分", DEBUG_TAG);
					if(now >= tabletKifu.dinner_end){
						int passed = (int) (now - tabletKifu.dinner_end) / 1000 + before;
						Log.d(DEBUG_TAG, "#### 夕食休憩後で、指してない  経過=" + passed / 60 + "分");
						elapsed = passed;
						break calc;
					}
					androidx.activity.b_2.r(before_min, "#### 夕食休憩中  経過=", "分", DEBUG_TAG);
					elapsed = before;
					break calc;
				}
				// ２日目昼食休憩
				if(tabletKifu.lunch2_start > 0L && now >= tabletKifu.lunch2_start
						&& tabletKifu.getMoveTime(move_no) <= tabletKifu.lunch2_start){
					int before = (int) (tabletKifu.lunch2_start - move_time) / 1000;
					int before_min = before / 60;
					androidx.activity.b_2.r(before_min, "### ２日目昼食休憩後  休憩前=", "分", DEBUG_TAG);
					if(now >= tabletKifu.lunch2_end){
						int passed = (int) (now - tabletKifu.lunch2_end) / 1000 + before;
						Log.d(DEBUG_TAG, "#### ２日目昼食休憩後で、指してない  経過=" + passed / 60 + "分");
						elapsed = passed;
						break calc;
					}
					androidx.activity.b_2.r(before_min, "#### ２日目昼食休憩中  経過=", "分", DEBUG_TAG);
					elapsed = before;
					break calc;
				}
				// ２日目夕食休憩
				if(tabletKifu.dinner2_start > 0L && now >= tabletKifu.dinner2_start
						&& tabletKifu.getMoveTime(move_no) <= tabletKifu.dinner2_start){
					int before = (int) (tabletKifu.dinner2_start - move_time) / 1000;
					int before_min = before / 60;
					androidx.activity.b_2.r(before_min, "### ２日目夕食休憩後  休憩前=", "分", DEBUG_TAG);
					if(now >= tabletKifu.dinner2_end){
						int passed = (int) (now - tabletKifu.dinner2_end) / 1000 + before;
						Log.d(DEBUG_TAG, "#### ２日目夕食休憩後で、指してない  経過=" + passed / 60 + "分");
						elapsed = passed;
						break calc;
					}
					androidx.activity.b_2.r(before_min, "#### ２日目夕食休憩中  経過=", "分", DEBUG_TAG);
					elapsed = before;
					break calc;
				}
				elapsed = (now - move_time) / 1000L;
			}
			// ６時間以上は表示しない
			if(elapsed >= 21600L){
				elapsed = 0L;
			}
			long min = elapsed / 60L;
			long sec = elapsed % 60L;
			LogUtil.appendAndLog(new StringBuilder("### 経過時間=").append(min).append("分"), sec, "秒", DEBUG_TAG);
			if(min != 0L){
				kifuView.elapsed_time = elapsed;
				kifuView.invalidate();
			}
		}else{
			androidx.activity.b_2.t("*** showRealTime tabletKifu.load() r=", r, DEBUG_TAG);
		}
	}

	public final boolean isWideScreen() {
		if(!compact_flag){
			// Compact mode always counts as wide. Otherwise the board height must be at least half
			// the screen width. Example: 540 / 1080 = 0.5 gives true, 500 / 1080 gives false.
			float rate = (float) computeBoardHeight() / screenWidth;
			Log.w(DEBUG_TAG, "width_height_rate=" + rate);
			if(rate < 0.5){
				return false;
			}
		}
		return true;
	}

	public final void showAiYomi() {
		Log.d(DEBUG_TAG, "# show_ai_yomi ");
		String yomi = getCurrentMoveText();
		if(yomi == null) {
			Log.w(DEBUG_TAG, "***  yomi == null ");
			return;
		}

		if(active_flag || (font_flag && typeface != null)){ //▲を☗に
			yomi = yomi.replaceAll("▲", "☗");
			yomi = yomi.replaceAll("△", "☖");
		}
		int move_no = kifuTree.moveNumber;
		String moveText = "";
		//--------------------------------------------
		if(move_no == 0){
			moveText = "（開始局面）";
		}else{
			KifuNode node = kifuTree.getNode(move_no);
			if(node != null){
				moveText = androidx.activity.b_2.o(new StringBuilder("（"), kifuTree.formatMoveDetail(2, 1, node, 0),
						"まで）");

				if(active_flag){ //▲を☗に
					moveText = moveText.replaceAll("▲", "☗");
					moveText = moveText.replaceAll("△", "☖");
				}
			}
		}
		String title = kifuTree.moveNumber +"手" + moveText + "のAIの読み";

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(yomi);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		builder.setPositiveButton("OK", listener);
		Dialog dialog = builder.create();
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		// ここではアラートダイアログを下部に配置
		layoutParams.gravity = Gravity.BOTTOM;
		// 下部からのマージンを指定
		layoutParams.y = 150;
		// オプションを指定
		dialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.show();
	}

}
