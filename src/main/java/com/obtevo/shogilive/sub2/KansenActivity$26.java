package com.obtevo.shogilive.sub2;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import format.FormatUtil;
import text.StringUtils;

    /**
     * Handles taps in the activity's menu list. Positions 0 to 8 are fixed slots. Later items are
     * matched against the activity's menu_* indices, in the order written, and the first match
     * wins.
     */
    class KansenActivity$26 implements AdapterView.OnItemClickListener {
        final KansenActivity kansenActivity;

        public KansenActivity$26(KansenActivity activity) {
            kansenActivity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            androidx.activity.b_2.t("onItemClick position=", position, "Kakinoki");
            if (position == 0) {
                kansenActivity.analysis();
            } else if (position == 1) {
                Kifu kifu = kansenActivity.kifu;

                // A play mode of 1 or 2 means play was already started, so the same item replays
                // instead of starting play again.
                int mode = kansenActivity.board.playMode;
                if( mode == 1 || mode == 2 )
                {
                    kansenActivity.replay();
                }
                else
                {
                    Log.d("Kakinoki", "### 指し継ぎ開始 " + kifu.moveNumber);
                    kansenActivity.resume();

                    // takeBack0 records the move number that play continues from. It is set after
                    // resume() and appears in the tracking label below.
                    kansenActivity.takeBack0 = kifu.moveNumber;
                    KyokumenBoard board = kansenActivity.board;
                    KansenActivity boardActivity = board.activity;
                    Kifu boardKifu = board.kifu;
                    // When the board's current move number is under 11, the selection goes back to
                    // square (0, 0) and board.activity's takeBack0 is taken from the board's own
                    // kifu instead.
                    if (boardKifu.getCurrentMove().number < 11) {
                        board.selectSquare(0, 0);
                        boardActivity.takeBack0 = boardKifu.moveNumber;
                        board.invalidate();
                    }
                    androidx.activity.b_2.w(new StringBuilder("### == gameStart 手数=").append(boardKifu.moveNumber)
                            .append(" 手番="), board.position.turn, "Kakinoki");
                    // Setting playMode to 1 here sends the next tap on this item into the replay
                    // branch above.
                    board.playMode = 1;
                    board.invalidate();
                    boardActivity.prepareSasitugi();
                    boardActivity.updateSasitugi();

                    int labelHeight = kansenActivity.board.labelHeight;
                    Log.d("Kakinoki", "### label_h=" + labelHeight);
                    // The end-of-play button is built in code and added to rootLayout, just under
                    // the board.
                    kansenActivity.playEndButton = new TextView(kansenActivity);
                    kansenActivity.playEndButton.setTextColor(Color.rgb(255, 255, 255));
                    // -12303292 is the opaque ARGB colour 0xFF444444; the checkbox below uses the
                    // same one.
                    kansenActivity.playEndButton.setBackgroundColor(-12303292);
                    kansenActivity.playEndButton.setText(R.string.play_end_button);
                    Log.d("Kakinoki", " buttonHeight=" + labelHeight);
                    // -2 is WRAP_CONTENT for the width; the height matches the board's label
                    // height.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, labelHeight);
                    kansenActivity.playEndButton.setLayoutParams(params);
                    // The button starts 10 px left of the board's centre and runs to its right
                    // edge. With boardWidth 1080, x = 530 and width = 550. Integer division rounds
                    // odd widths down.
                    kansenActivity.playEndButton.setX(kansenActivity.board.boardWidth / 2 - 10);
                    KyokumenBoard board1 = kansenActivity.board;
                    // Y is nine rows of cells plus boardTop, standHeight and bottomMargin, so the
                    // button sits just below the board.
                    kansenActivity.playEndButton.setY(board1.cellSize * 9 + board1.boardTop + board1.standHeight + board1.bottomMargin);
                    int boardWidth = kansenActivity.board.boardWidth;
                    kansenActivity.playEndButton.setWidth(boardWidth - (boardWidth / 2 - 10));
                    // 17 is Gravity.CENTER, which centres the label in the button.
                    kansenActivity.playEndButton.setGravity(17);
                    ViewGroup.LayoutParams layoutParams = kansenActivity.playEndButton.getLayoutParams();
                    new LinearLayout.LayoutParams(layoutParams).setMargins(0, 0, 0, 0);
                    kansenActivity.rootLayout.addView(kansenActivity.playEndButton);
                    kansenActivity.playEndButton.setOnClickListener(new KansenActivity$11(kansenActivity));

                    kansenActivity.autoPromoteCheckBox = new CheckBox(kansenActivity);
                    kansenActivity.autoPromoteCheckBox.setText(R.string.auto_promote_checkbox);
                    KyokumenBoard board2 = kansenActivity.board;
                    // The checkbox goes one label height plus 6 px below the top of the end
                    // button.
                    kansenActivity.autoPromoteCheckBox.setY(board2.cellSize * 9 + board2.boardTop + board2.standHeight + board2.bottomMargin + labelHeight + 6);
                    kansenActivity.autoPromoteCheckBox.setBackgroundColor(-12303292);
                    kansenActivity.autoPromoteCheckBox.setChecked(kansenActivity.autoPromote);
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(-2, labelHeight);
                    kansenActivity.autoPromoteCheckBox.setLayoutParams(params1);
                    kansenActivity.rootLayout.addView(kansenActivity.autoPromoteCheckBox);
                    kansenActivity.autoPromoteCheckBox.setOnClickListener(new KansenActivity$12(kansenActivity));

                    // Tracking errors are logged and swallowed, so a tracker failure never undoes
                    // the play mode already set up.
                    try {
                        String label = kansenActivity.getGameLabel() + " " + kansenActivity.takeBack0 + "手";
                        AppPrefs.track(kansenActivity.thisActivity, "指し継ぎ");
                        AppPrefs.track(kansenActivity.thisActivity, "指し継ぎ/" + label);
                    } catch (Exception e) {
                        androidx.activity.b_2.B(e, "***tracker Exception", "Kakinoki");
                    }
                }
            } else if (position == 2) {
                kansenActivity.startActivity(new Intent(kansenActivity, MobileActivity.class));
            } else if (position == 3) {
                kansenActivity.createSettingDialog().show();
            } else if (position == 4) {
                kansenActivity.quit();
            } else if (position == 5) {
                kansenActivity.createVFlagDialog().show();
            } else if (position == 6) {
                kansenActivity.reload();
            } else if (position == 9 && kansenActivity.isShareTwitter) {
                Log.d("Kakinoki", "## === menu_twitter2 ===");
                Kifu kifu = kansenActivity.kifu;
                if( kifu != null ) {
                    String s = kifu.whitePlayer;
                    if( s != null ) {
                        s = s.replaceAll("【無料】","");
                        int idx = s.indexOf("】");
                        if( idx >= 0 ){
                            s = s.substring(idx+1);
                        }
                        s = s.replaceAll("\u3000","");
                        String s2 = FormatUtil.join("#ShogiLive ", s, " ");
                        // A modified kifu uses the T/V/X and U/W/Y annotations for the two sides.
                        // Otherwise annotationR and annotationS are used, each after its own
                        // prefix character.
                        if (kifu.modified) {
                            s2 += kifu.annotationT + kifu.annotationV + kifu.annotationX;
                            s2 += "\uff0d";
                            s2 += kifu.annotationU + kifu.annotationW + kifu.annotationY;
                        } else {
                            s2 += "\u2617" + kifu.annotationR;
                            s2 += "\uff0d";
                            s2 += "\u2616" + kifu.annotationS;
                        }
                        s2 += " ";
                        s2 = StringUtils.concat(s2, "#");
                        String msg;
                        // Only the exact code "ja" gets 手 after the move number; any other
                        // language gets ". ".
                        if( kansenActivity.language.equals("ja") ){
                            msg = FormatUtil.append(StringUtils.toBuilder(s2), kifu.moveNumber, "手 ");
                        }else{
                            msg = FormatUtil.append(StringUtils.toBuilder(s2), kifu.moveNumber,  ". ");
                        }
                        // The message is always built, but the browser intent is sent only when
                        // twitterEnabled is set.
                        if( kansenActivity.twitterEnabled ) {
                            Log.d("Kakinoki", "## === menu_twitter3 ===");
                            Log.d("Kakinoki", "msg=" + msg);
                            // Encoding is needed because the text holds spaces, '#' and non-ASCII
                            // characters. An unencoded '#' would start the URL fragment and cut
                            // off the tweet text.
                            final String encodedResult = URLEncoder.encode(msg);
                            Log.d("Kakinoki", "encodedResult=" + encodedResult);
                            Uri twitterUri = Uri.parse("http://twitter.com/intent/tweet?text=" + encodedResult);
                            kansenActivity.startActivity(new Intent(Intent.ACTION_VIEW, twitterUri));
                        }
                    }
                }
            } else if (position == 7) {
                AppPrefs.track(kansenActivity, "観戦ヘルプ");
                kansenActivity.startActivity(new Intent(kansenActivity, HelpView.class));
            } else if (position == 8) {
                kansenActivity.createHelp2Dialog().show();
            } else if (position == kansenActivity.menu_favorite && kansenActivity.favoriteEnabled) {
                Kifu kifu = kansenActivity.kifu;
                // Nothing happens unless favoriteItem is set. An existing entry is removed by file
                // id when a kifu file is open, otherwise by gameId. A new entry is added only when
                // neither is listed.
                if( kansenActivity.favoriteItem != null ){
                    if (kansenActivity.kifuFile != null && kansenActivity.favoriteList.contains(kansenActivity.kifuFileId) ) {
                        // The id passed for removal is parsed from the file name, not taken from
                        // kifuFileId.
                        int id0 = GameIdParser.parseFileId(kansenActivity.kifuFileName);
                        kansenActivity.favoriteList.removeEntry(kansenActivity.thisActivity, kansenActivity.gameId, id0);
                        if( kansenActivity.language.equals("ja") ){
                            Toast.makeText(kansenActivity.thisActivity,"お気に入りから削除しました。",Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(kansenActivity.thisActivity,"Deleted from Favorite",Toast.LENGTH_LONG).show();
                        }
                    } else if ( kansenActivity.favoriteList.contains(kansenActivity.gameId)) {
                        kansenActivity.favoriteList.removeEntry(kansenActivity.thisActivity, kansenActivity.gameId, 0);
                        if( kansenActivity.language.equals("ja") ){
                            Toast.makeText(kansenActivity.thisActivity,"お気に入りから削除しました。",Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(kansenActivity.thisActivity,"Deleted from Favorite",Toast.LENGTH_LONG).show();
                        }
                    }else {
                        FavoriteEntry entry = new FavoriteEntry();
                        entry.extra = kansenActivity.gameId;
                        if (kansenActivity.kifuFile != null) {
                            String s = kansenActivity.kifuFileName;
                            if (s != null) {
                                // Names shorter than 19 characters are stored whole. Longer ones
                                // keep only the part from index 19: 25 characters leave the last
                                // 6, and exactly 19 leave an empty string.
                                if (s.length() < 19) {
                                    entry.teai = s;
                                } else {
                                    entry.teai = s.substring(19);
                                }
                            } else {
                                entry.teai = null;
                            }
                            // maxMove holds the kifu file id, or 0 when no file is open.
                            entry.maxMove = kansenActivity.kifuFileId;
                        } else {
                            entry.maxMove = 0;
                        }
                        String date = kifu.gameTitle;
                        // Only titles longer than 10 characters set a date, using their first 10.
                        // Shorter or null titles leave entry.date unset.
                        if( date != null && date.length() > 10 ){
                            date = kifu.gameTitle.substring(0,10);
                            androidx.activity.b_2.u("## date=", date, "Kakinoki");
                            entry.date = date;
                        }
                        entry.sente = kifu.whitePlayer;
                        entry.type = kifu.annotationT + kifu.annotationV + kifu.annotationX;
                        entry.gote = kifu.annotationU + kifu.annotationW + kifu.annotationY;
                        entry.extra3 = kifu.siteName;
                        entry.source = 1;

                        int ret = kansenActivity.favoriteList.addEntry(entry);
                        // addEntry returning -1 is treated as the list being full. Nothing is
                        // saved, and the alert asks the user to delete entries.
                        if( ret == -1 ){
                            if( kansenActivity.language.equals("ja") ){
                                AppPrefs.showAlert(kansenActivity,"上限 100局 に達しています。","削除して下さい。");
                            }else{
                                AppPrefs.showAlert(kansenActivity,"Over the limit","Please delete.");
                            }
                        }else {
                            // The list is saved before the optional server registration, so the
                            // local entry persists even without a user name.
                            kansenActivity.favoriteList.saveMyBookmark2(kansenActivity.thisActivity);
                            kansenActivity.favoriteList.show2();
                            FavoriteList favoriteList = kansenActivity.favoriteList;
                            KansenActivity obj = kansenActivity.thisActivity;
                            String userName = AppPrefs.getString(obj, "user_name");
                            // Registration runs only when a user_name preference exists; the
                            // success toast is shown either way.
                            if (userName != null) {
                                boolean meijinFlag = favoriteList.meijinFlag;
                                FavoriteRegisterTask t = new FavoriteRegisterTask();
                                t.extra = userName;
                                t.context = entry;
                                t.busy = meijinFlag;
                                t.execute(new String[0]);
                                favoriteList.show2();
                            }

                            if (kansenActivity.language.equals("ja")) {
                                Toast.makeText(kansenActivity.thisActivity, "お気に入りに登録しました。", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(kansenActivity.thisActivity, "Registered to Favorite", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            } else if (position == kansenActivity.menu_video) {
                Log.d("Kakinoki", "## === menu_video === ");

                kansenActivity.resume();

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(kansenActivity);
                prefs.getInt("today_game_id", 0);
                androidx.activity.b_2.u("## today_video_url=", prefs.getString("today_video_url", ""), "Kakinoki");
                String youtube_id = prefs.getString("today_youtube_id", "");
                androidx.activity.b_2.u("## today_youtube_id=", youtube_id, "Kakinoki");
                // A non-empty today_youtube_id selects YouTube. Otherwise the in-app player is
                // used, or the video page when there is no player.
                if( youtube_id != null && youtube_id.length() > 0){
                    kansenActivity.useYouTube = true;
                }else{
                    kansenActivity.useYouTube = false;
                }
                LogUtil.appendAndLog(new StringBuilder("## UseYouTube="), kansenActivity.useYouTube, "Kakinoki");
                if( kansenActivity.useYouTube ){
                    kansenActivity.openVideoPage();
                }
                else {
                    if (kansenActivity.videoPlayer != null) {
                        kansenActivity.playVideo();
                    } else {
                        kansenActivity.openVideoPage();
                    }
                }
            } else if (position == KansenActivity.menu_search) {
                Kifu kifu = kansenActivity.kifu;
                Log.d("Kakinoki"," === menu_search === " + kifu.siteName);
                AppPrefs.track(kansenActivity, "観戦検索");
                // Opens the game list in search mode, with the site name as the keyword.
                Intent intent = new Intent(kansenActivity, GameListActivity2.class);
                intent.putExtra("search", true);
                intent.putExtra("keyword",kifu.siteName);
                kansenActivity.startActivity(intent);
            } else if( position == kansenActivity.menu_search_position ){
                Log.d("Kakinoki","### === menu_search_position ");

                // Only one controller gets the daily update, chosen by useSearchMode.
                if( kansenActivity.useSearchMode ){
                    SearchModeController.dailyUpdate(false);
                }else {
                    SearchPositionController.dailyUpdate(false);
                }

                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(kansenActivity.getApplicationContext());
                // Defaults when never saved: the teban and sengo checks are on and the hasifu
                // check is off.
                boolean search_position_check_teban = prefs.getBoolean("search_position_check_teban",true);
                boolean search_position_check_sengo = prefs.getBoolean("search_position_check_sengo",true);
                boolean search_position_check_hasifu = prefs.getBoolean("search_position_check_hasifu",false);

                final View inflatedView = LayoutInflater.from(kansenActivity).inflate(R.layout.dialog_search_position, null);

                // The checkboxes are kept in activity fields, so they stay reachable after this
                // method returns, while the dialog is still open.
                kansenActivity.checkBoxTeban = (CheckBox)inflatedView.findViewById(R.id.checkBoxTeban);
                kansenActivity.checkBoxTeban.setChecked(search_position_check_teban);

                kansenActivity.checkBoxSengo = (CheckBox)inflatedView.findViewById(R.id.checkBoxSengo);
                kansenActivity.checkBoxSengo.setChecked(search_position_check_sengo);

                kansenActivity.checkBoxHasifu = (CheckBox)inflatedView.findViewById(R.id.checkBoxHasifu);
                kansenActivity.checkBoxHasifu.setChecked(search_position_check_hasifu);

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(kansenActivity);
                alertDialog.setTitle(R.string.dialog_search_position_title);
                alertDialog.setMessage(kansenActivity.getString(R.string.dialog_search_position_message));
                alertDialog.setView(inflatedView);
                alertDialog.setIcon(R.drawable.icon);
                // OK（肯定）ボタンの情報をセット
                alertDialog.setPositiveButton(R.string.dialog_yes, new KansenActivity$21(kansenActivity));
                alertDialog.setNegativeButton(R.string.dialog_no, new KansenActivity$22(kansenActivity));
                alertDialog.create();
                alertDialog.show();
            }
            else if( position == kansenActivity.menu_board ){
                kansenActivity.openBoardMenu();
            }
            else if( position == kansenActivity.menu_reset ){
                kansenActivity.reset();
            }

            // This runs for every position, including ones no branch matched, so the menu always
            // closes after a tap.
            kansenActivity.menuDialog.dismiss();
        }
    }
