/*
 * Builds list rows from one of two item types, chosen by which constructor ran: TodayListItem rows
 * in mode 0 and GameListItem rows in mode 1. getView asks isEnabled whether a row is a header,
 * meaning its leading text starts with "-". Header rows get a freshly inflated separator that
 * shows the counts passed to the constructor. Game rows reuse a view tagged with a holder, fill in
 * its text and colour it by status and kind. Rows of kind 3 or more are replaced by a bold menu
 * layout. Both text sizes come from a stored percentage that is read once, at construction.
 */
package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

// mode 0: today list (TodayListItem), mode 1: MeijinActivity list (GameListItem)
public final class GamesAdapter extends ArrayAdapter {

	/**
	 * 0 selects the TodayListItem path and 1 the GameListItem path. The constructor fixes it, and
	 * both getView and isEnabled branch on it.
	 */
	public final int mode;
	public final LayoutInflater inflater;
	public final Activity activity;
	/**
	 * These counts appear only in separator headers: unwatchedCount and totalCount in today's
	 * header, and weekCount in the week or recent header.
	 */
	public final int unwatchedCount;
	public final int totalCount;
	public final int weekCount;
	/**
	 * Both sizes go to TextView.setTextSize(float), so they are in sp. The large size is used for
	 * the name, detail and status text, the small size for the title line.
	 */
	public final float largeTextSize;
	public final float smallTextSize;

	/**
	 * Selects mode 0. The items list goes to ArrayAdapter, so getItem returns its elements, which
	 * getView and isEnabled cast to TodayListItem.
	 */
	public GamesAdapter(Activity context, ArrayList items,
			int unwatchedCount, int totalCount, int weekCount) {
		super(context, 0, items);
		mode = 0;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = context;
		this.unwatchedCount = unwatchedCount;
		this.totalCount = totalCount;
		this.weekCount = weekCount;
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// The preference is stored as a string percentage. A value that is not numeric makes
		// parseInt throw NumberFormatException out of the constructor.
		int scale = Integer.parseInt(sharedPref.getString("pref_game_list_text_size", "100"));
		Log.w("K", " ### GamesAdapter game_list_text_size=" + scale );
		// Dividing by 100f keeps fractions. At the default 100 the sizes are 18 and 16, at 150
		// they are 27 and 24, and at 90 they are 16.2 and 14.4.
		largeTextSize = scale * 18 / 100f;
		smallTextSize = scale * 16 / 100f;
	}

	/**
	 * Same setup as the first constructor but selects mode 1, so rows are read as GameListItem.
	 * Overload resolution picks this constructor when the argument's static type is
	 * MeijinActivity.
	 */
	public GamesAdapter(MeijinActivity context, ArrayList items,
			int unwatchedCount, int totalCount, int weekCount) {
		super(context, 0, items);
		mode = 1;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = context;
		this.unwatchedCount = unwatchedCount;
		this.totalCount = totalCount;
		this.weekCount = weekCount;
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		int scale = Integer.parseInt(sharedPref.getString("pref_game_list_text_size", "100"));
		Log.w("LiveList", " ### MeijinAdapter2 game_list_text_size=" + scale );
		largeTextSize = scale * 18 / 100f;
		smallTextSize = scale * 16 / 100f;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (mode) {
		case 0:
		{
			TodayListItem item = (TodayListItem) getItem(position);
			View v;
			// A null item returns whatever view the list offered for recycling, unchanged.
			if (item == null) {
				v = convertView;
			}
			else {
				String day = item.day;
				String name = item.name;
				int kind = item.kind;
				String status = item.status;
				ViewHolder3 holder;

				// convertView is reused only when this branch built it, or when the row is a
				// header, and only for kind below 3. Kind 3 and above get a different layout
				// inflated further down.
				if (convertView != null && (convertView.getId() == R.layout.today_list_item || !isEnabled(position)) && kind < 3) {
					holder = (ViewHolder3) convertView.getTag();
					v = convertView;
				} else {
					v = inflater.inflate(R.layout.today_list_item, parent, false);
					holder = new ViewHolder3();
					holder.titleView = (TextView) v.findViewById(R.id.day);
					holder.subtitleView = (TextView) v.findViewById(R.id.name);
					holder.iconView = (TextView) v.findViewById(R.id.game);
					v.setTag(holder);
					// Stamping the layout id onto the view is what the reuse check above tests
					// for. Menu rows overwrite it with their own id, so they are never reused as
					// game rows.
					v.setId(R.layout.today_list_item);
				}

				// Header rows drop the view prepared above and always inflate a new separator, so
				// separators are never bound through the holder.
				if (!isEnabled(position)) {
					// 区切り線
					v = inflater.inflate(R.layout.games_list_separetor_item, parent, false);
					TextView header = (TextView) v.findViewById(R.id.header);
					// Position 0 shows today's totals, a row named week shows the week count, and
					// any other header shows the menu index label. AppPrefs.romanizeNames switches
					// the counter words between Japanese and English.
					if (position == 0) {
						if(!AppPrefs.romanizeNames)
							header.setText(activity.getString(R.string.today_title) + "\u3000" + totalCount + "局" 
									+ "\u3000（未観戦 " + unwatchedCount + "局）");
						else
							header.setText(activity.getString(R.string.today_title) + "\u3000" + totalCount + "games" 
									+ "\u3000(" + unwatchedCount + "games not watched)");
					}
					else if (name.equals("week")) {
						if(!AppPrefs.romanizeNames)
							header.setText(activity.getString(R.string.week_title) + "\u3000" + weekCount + "局");
						else
							header.setText(activity.getString(R.string.week_title) + "\u3000" + weekCount + "games");
					}
					else
						header.setText(activity.getString(R.string.games_menu_index));

					v.setBackgroundColor(Color.rgb(124, 104, 83));
				}
				else {
					holder.titleView.setText(day);
					holder.subtitleView.setText(name);
					holder.iconView.setText(status);

					// Titles that contain the 【 bracket are drawn blue; all others are dark grey.
					if (day.contains("【"))
						holder.titleView.setTextColor(Color.BLUE);
					else
						holder.titleView.setTextColor(Color.rgb(68, 68, 68));

					// Size and typeface are reset on every bind because a recycled view may still
					// have the bold 22sp look that unknown statuses get below.
					holder.subtitleView.setTextSize(largeTextSize);
					holder.subtitleView.setTypeface(null, Typeface.NORMAL);
					holder.iconView.setTextSize(largeTextSize);
					holder.titleView.setTextSize(smallTextSize);

					// The status text, in Japanese or English, sets the badge colour: gold while
					// playing, grey for any finished result, pale green before the start, and
					// transparent and blank for week rows. Any other status gets a transparent
					// badge and a bold 22sp name.
					if (status.equals("対局中") || status.equals("Playing")) {
						holder.iconView.setTextColor(Color.BLACK);
						holder.iconView.setBackgroundColor(Color.rgb(255, 215, 0));
					} else if (status.equals("終\u3000局") || status.equals("End")
						|| status.equals("千日手") || status.equals("Draw")
						|| status.equals("持将棋")
						|| status.equals("反則負け") || status.equals("Foul")
						|| status.equals("時間切れ") || status.equals("Time over")
						|| status.equals("不戦局") || status.equals("Default")) {
						holder.iconView.setTextColor(Color.rgb(255, 255, 255));
						holder.iconView.setBackgroundColor(Color.rgb(128, 128, 128));
					} else if (status.equals("対局前") || status.equals("Before")) {
						holder.iconView.setTextColor(Color.BLACK);
						holder.iconView.setBackgroundColor(Color.rgb(152, 231, 152));
					} else if (status.equals("week")) {
						holder.iconView.setBackgroundColor(Color.argb(0, 0, 0, 0));
						holder.iconView.setText("");
					} else {
						holder.iconView.setTextColor(Color.BLACK);
						holder.iconView.setBackgroundColor(Color.argb(0, 0, 0, 0));
						holder.subtitleView.setTextSize(22);
						holder.subtitleView.setTypeface(null, Typeface.BOLD);
					}

					// Kind 3 and above swap in the menu layout, and the holder's subtitle field is
					// pointed at the new view's name. The new view gets no holder tag and a
					// different id, so the reuse check never treats it as a game row. Kind 4 is
					// green, kind 5 blue and other kinds brown, all on a beige background.
					if (kind >= 3) {
						v = inflater.inflate(R.layout.games_menu_list_item, parent, false);
						holder.subtitleView = (TextView) v.findViewById(R.id.name);
						holder.subtitleView.setText(name);
						holder.subtitleView.setTextSize(22);
						holder.subtitleView.setTypeface(null, Typeface.BOLD);
						v.setId(R.layout.games_menu_list_item);
						if (kind == 4) {
							holder.subtitleView.setTextColor(Color.rgb(0, 128, 0));
							v.setBackgroundColor(Color.rgb(234, 228, 217));
						} else if (kind == 5) {
							holder.subtitleView.setTextColor(Color.BLUE);
							v.setBackgroundColor(Color.rgb(234, 228, 217));
						} else {
							holder.subtitleView.setTextColor(Color.rgb(100, 59, 8));
							v.setBackgroundColor(Color.rgb(234, 228, 217));
						}
					} else {
						// For kinds below 3: kind 0 is black on white, kind 1 green on white, and
						// kind 2 black on light grey.
						v.setBackgroundColor(Color.rgb(255, 255, 255));
						if (kind == 0) {
							holder.subtitleView.setTextColor(Color.BLACK);
						} else if (kind == 1) {
							holder.subtitleView.setTextColor(Color.rgb(0, 120, 0));
						} else {
							holder.subtitleView.setTextColor(Color.BLACK);
							v.setBackgroundColor(Color.rgb(233, 233, 233));
						}
					}
				}
			}
			return v;
		}
		default:
		{
			// In mode 1 a null item is allowed on game rows: kind defaults to 0 and the text
			// fields are blanked.
			ViewHolder5 holder;
			View v;

			GameListItem item = (GameListItem) getItem(position);

			int kind;
			if(item != null){
				kind = item.kind;
			}
			else {
				kind = 0;
			}

			// Same reuse rule as mode 0, applied to the games_list_item2 layout.
			if (convertView != null && (convertView.getId() == R.layout.games_list_item2 || !isEnabled(position)) && kind < 3) {
				holder = (ViewHolder5) convertView.getTag();
				v = convertView;
			} else {
				v = inflater.inflate(R.layout.games_list_item2, parent, false);
				holder = new ViewHolder5();
				holder.titleView = (TextView) v.findViewById(R.id.day);
				holder.dateView = (TextView) v.findViewById(R.id.name);
				holder.countView = (TextView) v.findViewById(R.id.game);
				holder.statusView = (TextView) v.findViewById(R.id.senkei);
				holder.detailView = (TextView) v.findViewById(R.id.name2);
				v.setTag(holder);
				v.setId(R.layout.games_list_item2);
			}

			if (!isEnabled(position)) {
				// 区切り線
				v = inflater.inflate(R.layout.games_list_separetor_item, parent, false);
				TextView header = (TextView) v.findViewById(R.id.header);
				// Positions 0 and 1 with item kind 6 show today's totals. A row named week shows
				// the week count under the recent title, and any other header shows the menu index
				// label.
				if (position <= 1 && item.kind == 6) {
					if(!AppPrefs.romanizeNames)
						header.setText(activity.getString(R.string.today_title) + "\u3000" + totalCount + "局" 
								+ "\u3000（未観戦 " + unwatchedCount + "局）");
					else
						header.setText(activity.getString(R.string.today_title) + "\u3000" + totalCount + "games" 
								+ "\u3000(" + unwatchedCount + "games not watched)");
				}
				else if( item.name.equals("week"))
				{
					if(!AppPrefs.romanizeNames)
						header.setText(activity.getString(R.string.recent_title) + "\u3000" + weekCount + "局");
					else
						header.setText(activity.getString(R.string.recent_title) + "\u3000" + weekCount + "games");
				}
				else
					header.setText(activity.getString(R.string.games_menu_index));

				v.setBackgroundColor(Color.rgb(124, 104, 83));
			} 
			else {
				if(item == null) {
					holder.titleView.setText("");
					holder.dateView.setText("");
					holder.countView.setText("");
					holder.statusView.setText("");
				}
				else {
					holder.titleView.setText(item.title);
					holder.dateView.setText(item.name);
					holder.countView.setText(item.status);
					holder.statusView.setText(item.info);
				}
				// The detail line is cleared on every bind and filled only by week rows below, so
				// a recycled view never keeps an earlier week name.
				holder.detailView.setText("");

				if(item != null && item.title.contains("【"))
				{
					holder.titleView.setTextColor(Color.BLUE);
				}
				else {
					holder.titleView.setTextColor(Color.rgb(68, 68, 68));
				}
				// Sizes and typefaces are reapplied on every bind so that a recycled view matches
				// the current preference-based sizes.
				holder.dateView.setTextSize(largeTextSize);
				holder.dateView.setTypeface(null, Typeface.NORMAL);
				holder.detailView.setTextSize(largeTextSize);
				holder.detailView.setTypeface(null, Typeface.NORMAL);
				
				holder.countView.setTextSize(largeTextSize);
				holder.titleView.setTextSize(smallTextSize);
				holder.statusView.setTextSize(smallTextSize);

				// Same status colours as mode 0. Week rows also move the name from the date line
				// to the detail line and blank the badge.
				if(item != null) {
					String status = item.status;
					if (status.equals("対局中") || status.equals("Playing")) {
						holder.countView.setTextColor(Color.BLACK);
						holder.countView.setBackgroundColor(Color.rgb(255, 215, 0));
					} else if (status.equals("終\u3000局") || status.equals("End")
						|| status.equals("千日手") || status.equals("Draw")
						|| status.equals("持将棋")
						|| status.equals("反則負け") || status.equals("Foul")
						|| status.equals("時間切れ") || status.equals("Time over")
						|| status.equals("不戦局") || status.equals("Default")) {
						holder.countView.setTextColor(Color.rgb(255, 255, 255));
						holder.countView.setBackgroundColor(Color.rgb(128, 128, 128));
					} else if (status.equals("対局前") || status.equals("Before")) {
						holder.countView.setTextColor(Color.BLACK);
						holder.countView.setBackgroundColor(Color.rgb(152, 231, 152));
					} else if (status.equals("week")) {
						holder.countView.setBackgroundColor(Color.argb(0, 0, 0, 0));
						holder.countView.setText("");
						holder.dateView.setText("");
						holder.detailView.setText(item.name);
					} else {
						holder.countView.setTextColor(Color.BLACK);
						holder.countView.setBackgroundColor(Color.argb(0, 0, 0, 0));
					}
				}

				// As in mode 0, kind 3 and above swap in the menu layout, but here kinds 4 and 5
				// are both green and other kinds are brown.
				if (kind >= 3) {
					v = inflater.inflate(R.layout.games_menu_list_item, parent, false);
					holder.dateView = (TextView) v.findViewById(R.id.name);
					holder.dateView.setText(item.name);
					holder.dateView.setTextSize(22);
					holder.dateView.setTypeface(null, Typeface.BOLD);
					v.setId(R.layout.games_menu_list_item);
					if (kind == 5) {
						holder.dateView.setTextColor(Color.rgb(0, 128, 0));
						v.setBackgroundColor(Color.rgb(234, 228, 217));
					} else if (kind == 4) {
						holder.dateView.setTextColor(Color.rgb(0, 128, 0));
						v.setBackgroundColor(Color.rgb(234, 228, 217));
					}
					else {
						holder.dateView.setTextColor(Color.rgb(100, 59, 8));
						v.setBackgroundColor(Color.rgb(234, 228, 217));
					}
				} else {
					// For kinds below 3, the detail line takes the same colour as the date line.
					v.setBackgroundColor(Color.rgb(255, 255, 255));
					if (kind == 0) {
						holder.dateView.setTextColor(Color.BLACK);
						holder.detailView.setTextColor(Color.BLACK);
					} else if (kind == 1) {
						holder.dateView.setTextColor(Color.rgb(0, 120, 0));
						holder.detailView.setTextColor(Color.rgb(0, 120, 0));
					} else {
						holder.dateView.setTextColor(Color.BLACK);
						holder.detailView.setTextColor(Color.BLACK);
						v.setBackgroundColor(Color.rgb(233, 233, 233));
					}	
				}
			}

			return v;
		}
		}
	}
	
	/**
	 * A disabled row cannot be clicked, and getView draws it as a separator. Mode 0 tests the day
	 * field; mode 1 tests the title and treats a null item as enabled.
	 */
	@Override
	public boolean isEnabled(int which) {
		switch (mode) {
		case 0:
			return !((TodayListItem) getItem(which)).day.startsWith("-");
		default:
		{
			GameListItem item = (GameListItem) getItem(which);
			return item != null ? !item.title.startsWith("-") : true;
		}
		}
	}
}
