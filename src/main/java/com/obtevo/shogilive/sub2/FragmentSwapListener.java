/*
 * Switches a fragment screen when a button is clicked, and the kind chosen at construction decides
 * both the cast of owner and the target. Kind 11 replaces a First4Fragment with a new
 * Second4Fragment and kind 15 does the reverse, each through the parent fragment manager; any
 * other kind only logs.
 */
package com.obtevo.shogilive.sub2;

import android.util.Log;
import android.view.View;

/**
 * The app's button click listener: the kind given with the
 * owner picks the action.
 * 11 = First4Fragment: go to Second4Fragment. 15 = Second4Fragment: back to First4Fragment.
 */
public final class FragmentSwapListener implements View.OnClickListener {

    public final Object owner;
    public final int kind;

    public FragmentSwapListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 11: {
                First4Fragment fragment = (First4Fragment) owner;
                // The clicked fragment's own container id is reused, so the new fragment takes its
                // place.
                fragment.getParentFragmentManager().beginTransaction()
                        .replace(fragment.getId(), new Second4Fragment())
                        .commit();
                return;
            }
            case 15: {
                Second4Fragment fragment = (Second4Fragment) owner;
                fragment.getParentFragmentManager().beginTransaction()
                        .replace(fragment.getId(), new First4Fragment())
                        .commit();
                return;
            }
            default:
                Log.d("ShogiLive", "onClick kind=" + kind);
        }
    }
}
