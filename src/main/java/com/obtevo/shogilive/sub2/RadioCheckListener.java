/*
 * Records the checked up or down radio button as orderDirection on the owning activity, which is
 * cast to MeijinMultiActivity in mode 0 and to MultiActivity in any other mode. Up stores 0 and
 * down stores 1, the same values that MeijinItemClickListener checks when it swaps slots.
 */
package com.obtevo.shogilive.sub2;

import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

public final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final AppCompatActivity activity;
    public final int mode;
    /**
     * The view searched for the checked button, which is used only to log its text.
     */
    public final View root;

    public RadioCheckListener(AppCompatActivity appCompatActivity, View v, int mode) {
        this.mode = mode;
        this.activity = appCompatActivity;
        this.root = v;
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (mode) {
            case 0:
                // The cast throws ClassCastException if mode 0 is paired with any other activity
                // type.
                MeijinMultiActivity outer = (MeijinMultiActivity) activity;
                RadioButton btn = (RadioButton) root.findViewById(checkedId);
                // The lookup returns null when checkedId is not found under root, for example -1
                // when the group's check is cleared; this case is only logged.
                if (btn == null) {
                    Log.d("AppLog", "*** onCheckedChanged null");
                } else {
                    Log.d("AppLog", "onCheckedChanged " + btn.getText());
                }
                // Any other id leaves orderDirection unchanged.
                if (checkedId == R.id.radioButtonUp) {
                    outer.orderDirection = 0;
                    break;
                } else if (checkedId == R.id.radioButtonDown) {
                    outer.orderDirection = 1;
                    break;
                }
                break;
            default:
                MultiActivity outer2 = (MultiActivity) activity;
                RadioButton btn2 = (RadioButton) root.findViewById(checkedId);
                if (btn2 == null) {
                    Log.d("AppLog", "*** onCheckedChanged null");
                } else {
                    Log.d("AppLog", "onCheckedChanged " + btn2.getText());
                }
                if (checkedId == R.id.radioButtonUp) {
                    outer2.orderDirection = 0;
                    break;
                } else if (checkedId == R.id.radioButtonDown) {
                    outer2.orderDirection = 1;
                    break;
                }
                break;
        }
    }
}
