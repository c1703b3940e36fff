/*
 * Stand-in for Play Services' Task (com.google.android.gms:play-services-tasks is not served): the
 * finished outcome of an operation, a result or an exception. Here only finished tasks exist.
 */
package com.google.android.gms.tasks;

import androidx.annotation.Nullable;

public class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    private Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    public boolean isComplete() {
        return true;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /**
     * Throws, as the real task does, when the task failed.
     */
    public TResult getResult() {
        if (exception != null) {
            // The real task wraps the failure in RuntimeExecutionException; here it is
            // IllegalStateException, so catches of the former miss it.
            throw new IllegalStateException(exception);
        }
        return result;
    }

    @Nullable
    public Exception getException() {
        return exception;
    }
}
