package ad;

import java.io.Closeable;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for OkHttp's internal utilities (OkHttp is not on the classpath), under the obfuscated
 * name WrappedTarget calls: i the default charset, b the charset to read with, d closes quietly.
 */
public final class c_2 {
    public static final Charset i = StandardCharsets.UTF_8;

    private c_2() {
    }

    public static Charset b(kd.g source, Charset charset) {
        return charset;
    }

    public static void d(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }
}
