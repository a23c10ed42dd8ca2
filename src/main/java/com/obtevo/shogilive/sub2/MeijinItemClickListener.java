/*
 * Serves two item lists of MeijinMultiActivity, chosen by mode. In mode 0 the clicked row sets
 * boardSizeMode, then the boards are rebuilt, refreshed and laid out, the size dialog is closed,
 * and the choice is saved as "MultiBoardSize" in the default shared preferences. In any other mode
 * the clicked game slot is swapped with its neighbour above or below, as orderDirection says, and
 * the order dialog is dismissed and shown again.
 */
package com.obtevo.shogilive.sub2;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

public final class MeijinItemClickListener implements AdapterView.OnItemClickListener {
    public final int mode;
    public final MeijinMultiActivity owner;

    public MeijinItemClickListener(MeijinMultiActivity meijinActivity, int mode) {
        this.owner = meijinActivity;
        this.mode = mode;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        switch (mode) {
            case 0:
                androidx.activity.b_2.t("onItemClick position=", position, "AppLog");
                MeijinMultiActivity meijinMultiActivity = owner;
                // A position above 2 leaves boardSizeMode unchanged, but the boards are still
                // rebuilt and the current value saved.
                if (position == 0) {
                    meijinMultiActivity.boardSizeMode = 0;
                } else if (position == 1) {
                    meijinMultiActivity.boardSizeMode = 1;
                } else if (position == 2) {
                    meijinMultiActivity.boardSizeMode = 2;
                }
                if (meijinMultiActivity.imageBoardFlag) {
                    meijinMultiActivity.addShogis();
                } else {
                    meijinMultiActivity.addShogis();
                }
                MeijinMultiActivity.refreshAllShogis(meijinMultiActivity);
                meijinMultiActivity.layoutShogis();
                meijinMultiActivity.sizeDialog.dismiss();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(meijinMultiActivity);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("MultiBoardSize", meijinMultiActivity.boardSizeMode);
                // apply() updates the in-memory preferences at once and writes them to disk in the
                // background.
                editor.apply();
                return;
            default:
                androidx.activity.b_2.t("onItemClick position=", position, "AppLog");
                MeijinMultiActivity meijinMultiActivity2 = owner;
                int which = meijinMultiActivity2.orderDirection;
                // Direction 0 moves the clicked slot up: clicking row 3 swaps slots 2 and 3, and
                // row 0 is ignored since nothing lies above it.
                if (which == 0) {
                    if (position > 0) {
                        androidx.appcompat.app.y0_2 yr = meijinMultiActivity2.gameSlots[position - 1];
                        meijinMultiActivity2.gameSlots[position - 1] = meijinMultiActivity2.gameSlots[position];
                        meijinMultiActivity2.gameSlots[position] = yr;
                        meijinMultiActivity2.orderDialog.dismiss();
                        meijinMultiActivity2.showOrderDialog();
                    }
                } else if (which == 1 && position < meijinMultiActivity2.gameCount - 1) {
                    androidx.appcompat.app.y0_2 yr2 = meijinMultiActivity2.gameSlots[position + 1];
                    meijinMultiActivity2.gameSlots[position + 1] = meijinMultiActivity2.gameSlots[position];
                    meijinMultiActivity2.gameSlots[position] = yr2;
                    meijinMultiActivity2.orderDialog.dismiss();
                    meijinMultiActivity2.showOrderDialog();
                }
                return;
        }
    }
}
