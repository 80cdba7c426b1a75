// Stand-in for Google Play services' Task: an already-completed result or failure of a call.
package com.google.android.gms.tasks;

public class Task<T> {

    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** A task completed successfully with the given result. */
    public static <T> Task<T> forResult(T result) {
        return new Task<T>(result, null);
    }

    /** A task that failed with the given exception. */
    public static <T> Task<T> forException(Exception exception) {
        return new Task<T>(null, exception);
    }

    /** Tasks here are always complete, so the listener is called at once. */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        // Google's Task schedules this on the main thread, not inline.
        listener.onComplete(this);
        return this;
    }

    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (exception == null) {
            return result;
        }
        if (type.isInstance(exception)) {
            throw type.cast(exception);
        }
        throw new IllegalStateException(exception);
    }
}
