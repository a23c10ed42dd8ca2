package kd;

import java.io.Closeable;
import java.nio.charset.Charset;

/**
 * Stand-in for Okio's BufferedSource (OkHttp/Okio are not on the classpath), under the obfuscated
 * name WrappedTarget reads: p reads the rest as text.
 */
public interface g extends Closeable {
    String p(Charset charset);
}
