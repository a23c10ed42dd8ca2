package sqlite;

import androidx.sqlite.db.SupportSQLiteProgram;

/**
 * Stand-in for the argument-binding part of an AndroidX SQLite query that MediaHolder implements
 * (the whole SupportSQLiteQuery also needs the SQL, which this holder lacks): bindTo binds the
 * arguments.
 */
public interface ArgsBinder {
    void bindTo(SupportSQLiteProgram statement);
}
