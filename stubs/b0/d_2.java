package b0;

/**
 * Stand-in for the interface, under its obfuscated name, that CallbackAdapter implements with
 * ProfileInstaller's diagnostics callback merged in by R8: e() logs a diagnostic, g(code, data) a
 * result. The served profileinstaller 1.3.0 has that callback as ProfileInstaller.DiagnosticsCallback
 * with other methods (onDiagnosticReceived, onResultReceived), so it can't take this place; its
 * ProfileInstallReceiver reports to a callback of its own, and nothing in the app calls e() or g().
 */
public interface d_2 {
    void e();

    void g(int code, Object data);
}
