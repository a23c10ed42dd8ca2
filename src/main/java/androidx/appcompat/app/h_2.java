package androidx.appcompat.app;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.android.billingclient.api.g;

import java.util.Set;

/**
 * The subscription screen's catalog spinner adapter (the app's own class): one name per catalog
 * row b; a row whose product id is in the owned set c cannot be chosen again.
 */
public final class h_2 extends ArrayAdapter<String> {
    public g[] b;
    public Set c;

    public h_2(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public boolean isEnabled(int position) {
        return c == null || !c.contains(b[position].a);
    }
}
