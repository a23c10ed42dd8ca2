package j4;

import java.io.IOException;

/**
 * Stand-in for a media3 loader callback in the obfuscated form WrappedTarget implements (it has a
 * load-started call that media3 1.4.1's Loader.Callback lacks): f completed, j canceled, h started,
 * o failed.
 */
public interface i_2 {
    void f(k_2 call, long current, long total);

    void j(k_2 call, long current, long total, boolean released);

    void h(k_2 call, long current, long total, int retryCount);

    h_2 o(k_2 call, long current, long total, IOException exception, int errorCount);
}
