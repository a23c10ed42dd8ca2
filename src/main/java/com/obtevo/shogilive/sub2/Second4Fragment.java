/*
 * Inflates fragment_second4, checks that both button_second and textview_second exist, and keeps
 * the root and button in a FragmentBinding. In onViewCreated the button is wired to
 * FragmentSwapListener with 15. The binding is valid from onCreateView until onDestroyView clears
 * it.
 */
package com.obtevo.shogilive.sub2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBindings;

import binding.FragmentBinding;

public class Second4Fragment extends Fragment {

    public FragmentBinding binding;

    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {

        View view = inflater.inflate(R.layout.fragment_second4, container, false);

        // id tracks which view is being checked, so the exception names the missing one, e.g.
        // textview_second when only the text view is absent.
        int id = R.id.button_second;
        Button button = ViewBindings.findChildViewById(view, R.id.button_second);
        if (button != null) {
            id = R.id.textview_second;
            TextView textView = ViewBindings.findChildViewById(view, R.id.textview_second);
            if (textView != null) {
                // This cast requires the layout root to be a ConstraintLayout.
                ConstraintLayout layout = (ConstraintLayout) view;
                binding = new FragmentBinding(layout, button);

                return layout;
                // ConstraintLayout型のインスタンスを返す
            }
        }

        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroyView() {

        super.onDestroyView();

        // Dropping the binding stops the fragment from holding destroyed views while it lives
        // without a view.
        binding = null;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // This relies on onCreateView having set binding, which holds because it either returns
        // with binding set or throws.
        binding.button.setOnClickListener(
                new FragmentSwapListener(this, 15));
    }
}
