package binding;

import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * View binding of fragment_second4: the root layout and its button.
 */
public final class FragmentBinding {
    public final ConstraintLayout root;
    public final Button button;

    public FragmentBinding(ConstraintLayout root, Button button) {
        this.root = root;
        this.button = button;
    }
}
