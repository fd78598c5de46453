/*
 * Runs one deferred action against a ResultRegistry, chosen by kind. Kind 0 delivers an already
 * parsed result for a request code. It maps the code to a key, then either calls that key's
 * callback once if the key was launched, or stores the result for later. Any other kind reports a
 * failed IntentSender launch by dispatching a canceled result (code 0) whose intent carries the
 * exception.
 */
package app.compat;

import result.CallbackEntry;
import result.ResultCallback;

import shared.TaggedHolder;

import android.content.Intent;
import android.content.IntentSender;

public final class ActivityResultRunnable implements Runnable {
    public final int kind;
    public final Object payload;
    public final ResultRegistry registry;
    public final int requestCode;

    public ActivityResultRunnable(ResultRegistry registry, int requestCode, Object payload, int kind) {
        this.kind = kind;
        this.registry = registry;
        this.requestCode = requestCode;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // For kind 0 the payload must be a TaggedHolder, and its value is passed to the
                // callback unchanged.
                Object resultCode = ((TaggedHolder) this.payload).value;
                String key = registry.keysByRequestCode.get(requestCode);
                if (key != null) {
                    CallbackEntry info = registry.callbacksByKey.get(key);
                    if (info != null) {
                        ResultCallback callback = info.callback;
                        // remove both checks and consumes the launch mark, so a second delivery
                        // for the same key finds it gone and calls nothing.
                        if (registry.launchedKeys.remove(key)) {
                            callback.onResult(resultCode);
                            return;
                        }
                        return;
                    }
                    // With no callback registered yet, the already parsed result is kept for the
                    // key and any raw pending result for it is dropped.
                    registry.pendingResults.remove(key);
                    registry.parsedResults.put(key, resultCode);
                    return;
                }
                return;
            default:
                Intent intent = new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", (IntentSender.SendIntentException) this.payload);
                this.registry.dispatchResult(this.requestCode, 0, intent);
                return;
        }
    }
}
