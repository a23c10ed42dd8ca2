/*
 * Handles taps on two kinds of list, chosen by kind. Kind 0 is the game list, where the tapped
 * position picks a game id from the activity's gameIds and opens it. Any other kind is a menu,
 * where the position starts a fixed screen.
 */
package com.obtevo.shogilive.sub2;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

// 棋譜一覧の項目が選択された
public final class ItemClickListener implements AdapterView.OnItemClickListener{
    public final int kind;
	public final Top2018Activity2 activity;

	public ItemClickListener(Top2018Activity2 activity2, int kind) {
		this.kind = kind;
		activity = activity2;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		switch(this.kind) {
			case 0:
				androidx.activity.b_2.t("onItemClick position=", position, "K");
				Top2018Activity2 ma = activity;
				// Position indexes gameIds directly, so a position past the array throws; an id of
				// 0 opens nothing.
				ma.reviewStep = ma.gameIds[position] ;
				if (ma.reviewStep != 0) {
					// Without an ordered subscription, a game already watched under FreeTrial
					// opens through moveToKansen and any other game through moveToKansenFree; with
					// a subscription every nonzero id goes to moveToKansen.
					if(!AppPrefs.hasOrderedSubscription(ma.getApplicationContext())) {
						if(FreeTrial.isWatched(ma.reviewStep)) {
							ma.moveToKansen(ma.reviewStep);
						} else{
							ma.moveToKansenFree(ma.reviewStep);
						}
						return ;
					}
					ma.moveToKansen(ma.reviewStep);
				}
				break;
			default:
				androidx.activity.b_2.t("# onItemClick position=", position, "K");
				androidx.activity.b_2.t("# selectItem position=", position, "K");
				ma = activity;

				// Menu positions are 0 preferences, 1 billing, 2 announcements, 3 help and 5 a web
				// page passed as a url extra; 4 and any other position do nothing.
				if (position == 0) {
					Intent prefActivity = new Intent(ma, PreferenceActivity2.class);
					ma.startActivity(prefActivity);
				} else {
					if (position == 1) {
						Log.d("K", "billScreen");
						Intent intent = new Intent(ma.activity, BillingActivity5.class);
						ma.startActivity(intent);
					}else if (position == 2) {
						Intent intent3;
						intent3 = new Intent(ma, AnnounceActivity.class);
						ma.startActivity(intent3);
					} else if ((position == 3)) {
						Intent intent2 = new Intent(ma,HelpView.class);
						ma.startActivity(intent2);
					} else if ((position == 5)) {
						Intent intent = new Intent(ma, WebActivity.class);
						intent.putExtra("url", "https://www.association.example/game/schedule/");
						ma.startActivity(intent);
					}
				}
				break;
		}
    }
};
