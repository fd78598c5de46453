/*
 * Wraps one ResultCallback so that callbacksByKey can map a key to it.
 */
package result;

/**
 * The callback registered for one result key.
 */
public final class CallbackEntry {
    public final ResultCallback callback;

    public CallbackEntry(ResultCallback callback) {
        this.callback = callback;
    }
}
