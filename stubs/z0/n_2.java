package z0;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for an obfuscated library view that holds autofill (its library is not on the
 * classpath); AutofillHolder only reads its context and marks it important for autofill.
 */
public class n_2 extends View {
    public n_2(Context context) {
        super(context);
    }
}
