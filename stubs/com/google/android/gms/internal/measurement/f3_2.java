package com.google.android.gms.internal.measurement;

import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stand-in for an R8-merged library holder under this obfuscated name (no library exposes
 * it); CallbackAdapter keeps an EditText (r_3) and its text watcher (s) in it. Only these fields.
 */
public class f3_2 {
    public EditText r_3;
    public TextWatcher s;
}
