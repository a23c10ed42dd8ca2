package b3;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stand-in for emoji2's EmojiTextWatcher (package-private in emoji2-views-helper), under the
 * obfuscated name CallbackAdapter uses: watches the EditText and changes nothing.
 */
public final class h_2 implements TextWatcher {
    public final EditText editText;

    public h_2(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
