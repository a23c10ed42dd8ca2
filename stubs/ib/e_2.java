package ib;

import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * Stand-in for the Firebase JSON encoder context (firebase-encoders-json, in the build through
 * Firebase messaging, keeps it package-private), under the obfuscated name WrappedTarget uses: g
 * writes a value (its string form here), i ends the document, b is the JSON writer.
 */
public class e_2 {
    public final JsonWriter b;

    public e_2(Writer writer, Map objectEncoders, Map valueEncoders, Object fallbackEncoder, boolean ignoreNullValues) {
        this.b = new JsonWriter(writer);
    }

    public e_2 g(Object value) throws IOException {
        b.value(String.valueOf(value));
        return this;
    }

    public void i() throws IOException {
        b.flush();
    }
}
