package app.compat;

import result.CallbackEntry;

import shared.TaggedHolder;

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

    /** Delivered by the same rule as ActivityResultRunnable kind 0, as an ActivityResult. */
    public final void dispatchResult(int requestCode, int resultCode, Intent data) {
        Object result = new Instrumentation.ActivityResult(resultCode, data);
        new ActivityResultRunnable(this, requestCode, new TaggedHolder(0, result), 0).run();
    }
}
