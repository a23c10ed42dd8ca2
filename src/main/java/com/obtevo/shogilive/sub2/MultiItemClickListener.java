/*
 * Handles taps in MultiActivity's dialog lists, by the kind fixed at construction. Kind 0 takes
 * the tapped row as the board size (0, 1 or 2), rebuilds, redraws and lays out the views, closes
 * sizeDialog and stores the size under MultiBoardSize. Any other kind reorders the slots array:
 * the tapped entry swaps with its neighbour above or below depending on orderDirection, and the
 * order dialog is closed and shown again.
 */
package com.obtevo.shogilive.sub2;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

public final class MultiItemClickListener implements AdapterView.OnItemClickListener {

    public final int kind;
    public final MultiActivity activity;

    public MultiItemClickListener(MultiActivity activity, int kind){
        this.kind=kind;
        this.activity=activity;

    }

    @Override
    public final void onItemClick(AdapterView parent, View view,int position, long id){
        switch (this.kind) {
            default:
                androidx.activity.b_2.t("onItemClick position=", position, "Kakinoki");
                MultiActivity localMultiActivity = this.activity;
                // Move the selected game up or down in the order
                if (localMultiActivity.orderDirection == 0) {
                    // Row 0 cannot move up, so it is ignored; e.g. position 2 swaps slots[1] and
                    // slots[2].
                    if (position > 0) {
                        androidx.appcompat.app.y0_2[] arrayOfy02 = localMultiActivity.slots;
                        int i = position - 1;
                        androidx.appcompat.app.y0_2 y02 = arrayOfy02[i];
                        arrayOfy02[i] = arrayOfy02[position];
                        arrayOfy02[position] = y02;
                        // The dialog is closed and showOrderDialog is called again after every
                        // swap, so the next tap starts from a freshly shown list.
                        localMultiActivity.orderDialog.dismiss();
                        this.activity.showOrderDialog();
                    }
                } else if ((localMultiActivity.orderDirection == 1) && (position < localMultiActivity.gameCount - 1)) {
                    androidx.appcompat.app.y0_2[] arrayOfy03 = localMultiActivity.slots;
                    int j = position + 1;
                    androidx.appcompat.app.y0_2 y03 = arrayOfy03[j];
                    arrayOfy03[j] = arrayOfy03[position];
                    arrayOfy03[position] = y03;
                    localMultiActivity.orderDialog.dismiss();
                    this.activity.showOrderDialog();

                }
                return;
            case 0:
                MultiActivity localMultiActivity2 = this.activity;
                // Positions beyond 2 leave boardSize as it was, but the views are still rebuilt
                // and the size saved.
                if (position == 0) {
                    localMultiActivity2.boardSize=0;
                }
                else  if (position == 1) {
                    localMultiActivity2.boardSize=1;
                }
                else  if (position == 2) {
                    localMultiActivity2.boardSize=2;
                }
                androidx.activity.b_2.w(MiscUtils.buildWithInt("onItemClick position=", position, " size="), localMultiActivity2.boardSize, "Kakinoki");
                if(localMultiActivity2.imageBoardFlag){
                    localMultiActivity2.rebuildViews();
                }else{
                    localMultiActivity2.rebuildViews();
                }
                MultiActivity.redrawAll(localMultiActivity2);
                localMultiActivity2.layoutViews();
                localMultiActivity2.sizeDialog.dismiss();
                SharedPreferences.Editor localEditor2 = PreferenceManager.getDefaultSharedPreferences(localMultiActivity2).edit();
                localEditor2.putInt("MultiBoardSize", localMultiActivity2.boardSize);
                // apply updates the preferences in memory at once and writes them to disk in the
                // background.
                localEditor2.apply();
        }
    }
}
