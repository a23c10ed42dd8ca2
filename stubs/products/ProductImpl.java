package products;

import android.content.Context;

/**
 * Stand-in for a library product that MediaHolder creates (the library is not on the classpath):
 * the context and a value.
 */
public class ProductImpl implements Product {
    public final Context context;
    public final Object value;

    public ProductImpl(Context context, Object value) {
        this.context = context;
        this.value = value;
    }
}
