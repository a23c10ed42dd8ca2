package intrinsics;

import java.util.Arrays;

/**
 * Stand-in for outside library code merged into MiscUtils (the library is not served by any
 * registry). Only the called members.
 */
public final class Preconditions {
    private Preconditions() {
    }

    /** drops the stack frames up to and including the last one of the named class */
    public static <T extends Throwable> T sanitizeStackTrace(T throwable, String classNameToDrop) {
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        int lastIndex = -1;
        for (int i = 0; i < stackTrace.length; i++) {
            if (classNameToDrop.equals(stackTrace[i].getClassName())) {
                lastIndex = i;
            }
        }
        throwable.setStackTrace(Arrays.copyOfRange(stackTrace, lastIndex + 1, stackTrace.length));
        return throwable;
    }
}
