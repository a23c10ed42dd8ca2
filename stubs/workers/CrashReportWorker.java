package workers;

/**
 * Stand-in for a library worker that one MediaHolder constructor keeps (the library is not on the
 * classpath). No members are used.
 */
public class CrashReportWorker {
}
