/*
 * Gives direct access to an activity's OnBackInvokedDispatcher, the type BackDispatcher.invoker
 * holds.
 */
package app.compat;

import android.app.Activity;
import android.window.OnBackInvokedDispatcher;

/**
 * OnBackInvokedDispatcher exists only from API 33; callers check the level first.
 */
public final class BackInvokerLookup {
    public static OnBackInvokedDispatcher get(Activity activity) {
        return activity.getOnBackInvokedDispatcher();
    }
}
