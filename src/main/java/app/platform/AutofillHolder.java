/*
 * Binds a view to the platform AutofillManager: the constructor fetches the manager through the
 * view's context, throws IllegalStateException when none is returned, and only then marks the view
 * important for autofill.
 */
package app.platform;

import android.view.View;
import android.view.autofill.AutofillManager;

import z0.n_2;

public final class AutofillHolder {
    public final n_2 view;
    public final WrappedTarget callback;
    public final AutofillManager autofillManager;

    public AutofillHolder(n_2 view, WrappedTarget callback) {
        this.view = view;
        this.callback = callback;
        AutofillManager systemService = view.getContext().getSystemService(AutofillManager.class);
        if (systemService == null) {
            throw new IllegalStateException("Autofill service could not be located.");
        }
        this.autofillManager = systemService;
        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }
}
