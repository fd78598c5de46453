/*
 * Registers one fixed callback with an OnBackInvokedDispatcher, or unregisters it, as enabled
 * changes; until invoker is set, only the flag is kept.
 */
package app.compat;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/**
 * Keeps the activity's back callback registered with the invoker while enabled.
 */
public final class BackDispatcher {
    public final OnBackInvokedCallback callback;
    public OnBackInvokedDispatcher invoker;
    public boolean enabled;

    public BackDispatcher(OnBackInvokedCallback callback) {
        this.callback = callback;
    }

    public final void updateEnabled(boolean enabled) {
        this.enabled = enabled;
        // With no invoker yet, nothing is registered, but enabled still records the last request.
        if (this.invoker == null) {
            return;
        }
        if (enabled) {
            this.invoker.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, this.callback);
        } else {
            this.invoker.unregisterOnBackInvokedCallback(this.callback);
        }
    }
}
