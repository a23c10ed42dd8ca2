package b0;

/**
 * Stand-in for AndroidX ProfileInstaller's diagnostics callback (ProfileInstaller is not on the
 * classpath), under the obfuscated name CallbackAdapter implements: e() a diagnostic, g(code, data)
 * a result.
 */
public interface d_2 {
    void e();

    void g(int code, Object data);
}
