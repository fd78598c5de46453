/*
 * Routes activity results to callbacks through a chain of maps. keysByRequestCode turns a request
 * code into a key, callbacksByKey gives that key's callback, and launchedKeys lists the keys still
 * waiting for an answer.
 */
package app.compat;

import result.CallbackEntry;

import android.app.Instrumentation;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Results by request code: each goes to the callback of its key once, or waits as pending until a
 * callback is registered.
 */
public final class ResultRegistry {
    public final Map<Integer, String> keysByRequestCode = new HashMap<>();
    public final Map<String, CallbackEntry> callbacksByKey = new HashMap<>();
    public final ArrayList<String> launchedKeys = new ArrayList<>();
    public final Map<String, Object> parsedResults = new HashMap<>();
    public final Map<String, Object> pendingResults = new HashMap<>();

    /**
     * An unknown code is dropped. A key with no callback stores the result as pending, replacing
     * any earlier pending result and removing any parsed one. A key with a callback gets the
     * result only if the key is in launchedKeys, and removing it makes delivery one-shot: with
     * code 1 mapped to a and launchedKeys [a], the first call delivers and empties the list, and a
     * second call delivers nothing.
     */
    public final void dispatchResult(int requestCode, int resultCode, Intent data) {
        String key = this.keysByRequestCode.get(requestCode);
        if (key == null) {
            return;
        }
        Object result = new Instrumentation.ActivityResult(resultCode, data);
        CallbackEntry entry = this.callbacksByKey.get(key);
        if (entry == null) {
            this.parsedResults.remove(key);
            this.pendingResults.put(key, result);
        } else if (this.launchedKeys.remove(key)) {
            entry.callback.onResult(result);
        }
    }
}
