/*
 * Handles taps on two lists of a Top2018Activity, chosen by the kind given at construction: kind 0
 * for the game list, any other value for the side menu. For the game list, a tap position is
 * mapped onto fixed link rows, today's games and the week's games, using todayGames.count and
 * weekGames.count. A tapped game opens at once if it is tagged free; otherwise it passes through
 * the subscription and free-trial checks. The chosen game id is stored on the activity in
 * savedSelection, and in currentGameId for the trial dialog. Menu taps start one activity per
 * fixed position.
 */
package com.obtevo.shogilive.sub2;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import androidx.activity.b_2;

public final class ListItemClickListener implements AdapterView.OnItemClickListener
{
	/**
	 * 0 sends taps through the game-list logic; any other value sends them through the menu logic.
	 */
	public final int kind;
	public final Top2018Activity activity;
	
	public ListItemClickListener(Top2018Activity activity, int kind)
	{
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		switch(kind)
		{
			case 0:
				//game list  game select. 
				b_2.t("onItemClick position=" , position , "K");

				// Position 0 is the list's title row, so a tap there does nothing.
				if (position == 0)
				{ // 「対局一覧」の部分
				}
				else
				{
					// Taps do nothing until today's games are loaded.
					if (activity.todayGames != null)
					{
						if(activity.todayGames.count == 0)
						{
							// With no games today, the fixed links are at positions 3, 4 and 5.
							// For example, a tap at 4 opens the schedule page.
							if (position == 3)
							{
								Top2018Activity.startBlogToday(activity);
								return;
							}
							else if (position == 4)
							{ // 対局スケジュール
								// WebActivity receives the page to load in the url extra.
								Intent intent = new Intent(activity.activeInstance, WebActivity.class);
								intent.putExtra("url", "https://www.board-league.example/m/schedule.php");
								activity.startActivity(intent);
								return;
							}
							else if (position == 5)
							{ // バックナンバー
								activity.startActivity(new Intent(activity.activeInstance, GameListActivity2.class));
								return;
							}
						}
						else
						{
							// With games today, those games take positions 1 to count, followed by
							// a separator at count+1 and the fixed links from count+2 to count+4.
							// For example, count 3 puts the blog at 5, the schedule at 6 and the
							// back numbers at 7.
							if (position == activity.todayGames.count + 1)
							{ // 区切り線
								return;
							}
							else if (position == activity.todayGames.count + 2)
							{
								Top2018Activity.startBlogToday(activity);
								return;
							}
							else if (position == activity.todayGames.count + 3)
							{ // 対局スケジュール
								Intent intent = new Intent(activity.activeInstance, WebActivity.class);
								intent.putExtra("url", "https://www.board-league.example/m/schedule.php");
								activity.startActivity(intent);
								return;
							}
							else if (position == activity.todayGames.count + 4)
							{ // バックナンバー
								activity.startActivity(new Intent(activity.activeInstance, GameListActivity2.class));
								return;
							}
						}
						
						// 「対局一覧」の部分
						int offset = 0;
						// offset is the last position in today's block: 1 when there are no games,
						// otherwise count.
						if(activity.todayGames.count == 0)
							offset++;
						else
							offset += activity.todayGames.count;

						// Taps beyond today's block are week games, which start 6 rows after
						// offset. With count 3, offset becomes 9, so position 9 is week game 0 and
						// position 8 gives j of -1 and does nothing. With count 0, offset becomes
						// 7.
						if(position > offset) // week games
						{
							offset += 6;

							int j = position - offset;
							b_2.q( position , j , "position="," j=", "K");
							if(j >= 0)
							{
								// j equal to the week game count is the row just past the last
								// week game; it opens the back-number list.
								if(j == activity.weekGames.count)
									activity.startActivity(new Intent(activity.activeInstance, GameListActivity2.class));
								else
								{
									GameInfo game = activity.weekGames.getGame(j);
									if(game != null)
									{
										b_2.w(new StringBuilder("game_id="), game.gameId, "K");
										activity.savedSelection = game.gameId;
										// Games whose kisen text contains the 【無料】 marker open at
										// once, with no billing check.
										if(game.kisen.contains("【無料】"))
										{
											activity.openKansen(game.gameId);
										}
										else
										{
											// check billing state
											boolean premium = AppPrefs.hasOrderedSubscription(activity.activeInstance);
											// Without a subscription, startSubscription runs
											// first, and the trial logic below still runs during
											// the same tap.
											if(!premium)
												Top2018Activity.startSubscription(activity);
											if(!premium)
											{
												// An already watched game reopens. Otherwise a trial
												// confirmation is offered while fewer than 5 games
												// have been watched; after that a used-up notice
												// with a buy button is shown instead.
												if(FreeTrial.isWatched(activity.savedSelection))
												{
													activity.openKansen(activity.savedSelection);
												}
												else if(FreeTrial.watchedCount < 5)
												{
													// free trial confirmation
													int selection = activity.savedSelection;
													Log.d("K", "trial_alert ");
													// The positive button's listener receives only the
													// activity and a code, so the chosen game is passed
													// on through currentGameId.
													activity.currentGameId = selection;
													AlertDialog.Builder builder = new AlertDialog.Builder(activity);
													int remaining = FreeTrial.getRemaining();
													// The message is the Japanese text when the activity
													// language is ja and English otherwise, with the
													// remaining count filled in.
													String message = activity.language.equals("ja")
															? String.format("\u7121\u6599\u306e\u304a\u8a66\u3057\u3067\u89b3\u6226\u3057\u307e\u3059\u304b\uff1f\u3000\uff15\u5c40\u307e\u3067\u89b3\u6226\u3067\u304d\u307e\u3059\uff08\u6b8b\u308a %d\u5c40\uff09\u3002",
															Integer.valueOf(remaining))
															: String.format("Free trial ?  you can watch free 5 games  (%d games left).",
															Integer.valueOf(remaining));
													builder.setTitle(R.string.dialog_confirm_title);
													builder.setMessage(message);
													builder.setPositiveButton(R.string.dialog_yes, new Top2018DialogListener(activity, 0));
													builder.setNegativeButton(R.string.dialog_no, new DismissClickListener(23));
													builder.create();
													builder.show();
												}
												else
												{
													// free trial used up
													AlertDialog.Builder builder = new AlertDialog.Builder(activity);
													builder.setTitle(activity.getString(R.string.free10_over_title));
													builder.setMessage(activity.getString(R.string.free10_over_message));
													builder.setPositiveButton(R.string.free10_over_ok, new DismissClickListener(24));
													builder.setNeutralButton(R.string.free10_over_buy, new Top2018DialogListener(activity, 1));
													builder.create();
													builder.show();
												}
											}
											else if(!premium)
											{
												String user_name = AppPrefs.getStringPref(activity.activeInstance, "user_name");
												String password = AppPrefs.getStringPref(activity.activeInstance, "password");
												String purchase_token = AppPrefs.getStringPref(activity.activeInstance, "purchaseToken");
												b_2.u("purchaseToken=", purchase_token == null ? null : "***", "K");
												if(user_name != null && password != null && purchase_token != null && purchase_token.length() != 0)
												{
													activity.currentGameId = game.gameId;

													String subs_id = AppPrefs.getStringPref(activity.activeInstance, "SubscriptionID");
													if(subs_id == null)
														subs_id = "monthly_subscription2";

													if(!AppPrefs.checkPurchaseState(activity, activity.activeInstance, subs_id))
														AppPrefs.showPurchaseRequired(activity);
												}
												else
												{
													AppPrefs.showPurchaseRequired(activity);
												}
											}
											else
											{
												activity.openKansen(game.gameId);
											}
										}
									}
								}
							}
						}
						else
						{
							// Today's games start at position 1, so the game index is position
							// minus 1; for example, position 1 is game 0. A null game is ignored.
							GameInfo game = activity.todayGames.getGame(position - 1);
							if(game != null)
							{
								b_2.w(new StringBuilder("game_id="), game.gameId, "K");
								activity.savedSelection = game.gameId;
								if(game.kisen.indexOf("【無料】") >= 0)
								{
									activity.openKansen(game.gameId);
								}
								else
								{
									// check billing state
									boolean premium = AppPrefs.hasOrderedSubscription(activity.getApplicationContext());
									if(!premium)
										Top2018Activity.startSubscription(activity);
									if(!premium)
									{
										// Unlike the week path, a non-subscriber's unwatched game
										// from today goes straight to openKansenFree, with no
										// confirmation dialog.
										if(FreeTrial.isWatched(activity.savedSelection))
											activity.openKansen(activity.savedSelection);
										else
											activity.openKansenFree(activity.savedSelection);
									}
									else if(!premium)
									{
										String user_name = AppPrefs.getStringPref(activity.activeInstance, "user_name");
										String password = AppPrefs.getStringPref(activity.activeInstance, "password");
										String purchase_token = AppPrefs.getStringPref(activity.activeInstance, "purchaseToken");
										b_2.u("purchaseToken=", purchase_token == null ? null : "***", "K");
										if(user_name != null && password != null && purchase_token != null && purchase_token.length() != 0)
										{
											String subs_id = AppPrefs.getStringPref(activity.activeInstance, "SubscriptionID");
											if(subs_id == null)
												subs_id = "monthly_subscription2";

											if(!AppPrefs.checkPurchaseState(activity, activity.activeInstance, subs_id))
												activity.openKansenFree(activity.savedSelection);
										}
										else
										{
											activity.openKansenFree(activity.savedSelection);
										}
									}
									else
									{
										activity.openKansen(game.gameId);
									}
								}
							}
						}
					}
				}
				break;

			default:
				//menu selection.
			
				b_2.t("# onItemClick position=" , position , "K");
		        
				b_2.t("# selectItem position=" , position , "K");

				// Menu positions: 0 opens settings, 1 billing, 2 announcements, 3 help and 5 the
				// schedule web page. Position 4 and any others do nothing.
				if (position == 0) {
					activity.startActivity(new Intent(activity, PreferenceActivity2.class));
				}
				else if (position == 1) {
					// billing ---------------------------------------------
					Log.d("K", "billScreen" );
					
					activity.startActivity(new Intent(activity.activeInstance, BillingActivity5.class));
					
				}
				else if (position == 2) {
					// announcement ---------------------------------------------
					activity.startActivity(new Intent(activity, AnnounceActivity.class));
					
				}
				else if (position == 3) {
					// help --------------------------------------------
					activity.startActivity(new Intent(activity, HelpView.class));
					
				}
				else if (position == 5) {
					Intent intent = new Intent(activity, WebActivity.class);
					intent.putExtra("url", "https://www.board-league.example/game/schedule/");
					activity.startActivity(intent);
				}
					
				break;
		}
	}

}
