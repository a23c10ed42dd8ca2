/*
 * Inflates fragment_first4, checks that its button and text view are present, and keeps the button
 * in a WrappedTarget holder. onCreateView fills the holder, and onViewCreated reads it to attach a
 * FragmentSwapListener built with this fragment and 11. onDestroyView clears the holder again, so
 * onViewCreated depends on onCreateView having run first for the same view.
 */
package com.obtevo.shogilive.sub2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBindings;
import app.platform.WrappedTarget;

public class First4Fragment extends Fragment {

    public WrappedTarget binding;

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        View rootView = inflater.inflate(R.layout.fragment_first4, container, false);
        // id is set before each lookup so that, if the lookup fails, the exception message names
        // that view's resource.
        int id = R.id.button_first;
        Button button = ViewBindings.findChildViewById(rootView, R.id.button_first);
        if (button == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(
                                                                                    rootView.getResources().getResourceName(id)
                                                                                                          ));
        }
        id = R.id.textview_first;
        TextView textview = ViewBindings.findChildViewById(rootView, R.id.textview_first);
        if (textview == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(
                                                                                    rootView.getResources().getResourceName(id)
                                                                                                          ));
        }
        // This cast requires the layout root to be a ConstraintLayout; any other root type throws
        // ClassCastException here.
        ConstraintLayout root = (ConstraintLayout) rootView;
        binding = new WrappedTarget();
        // Only the button is kept; the text view is checked for presence but not stored.
        binding.target = button;


        return root;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so clearing the holder drops the reference to the
        // destroyed button.
        binding = null;
    }

    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((Button) binding.target).setOnClickListener(
                new FragmentSwapListener(this, 11));
    }

}
