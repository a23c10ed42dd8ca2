package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

/**
 * Stand-in for Google Play services' Task (not served here), under the obfuscated member names
 * MediaHolder calls: f whether it succeeded, d its result, g chains a continuation on an executor.
 */
public abstract class Task {
    public abstract boolean f();

    public abstract Object d();

    public abstract Task g(Executor executor, Object continuation);
}
