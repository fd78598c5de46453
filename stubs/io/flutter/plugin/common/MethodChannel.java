// Stand-in for the Flutter engine's method channel (not served by any registry): a named channel
// on an engine's messenger, whose value is the EngineProvider that routes its calls.
package io.flutter.plugin.common;

import embedding.EngineProvider;

import shared.TaggedHolder;

import java.util.ArrayList;

public final class MethodChannel {
    public final EngineProvider engine;
    public final String name;

    /**
     * Flutter's constructor takes a BinaryMessenger; this one takes a holder whose value must be
     * an EngineProvider, or the cast throws.
     */
    public MethodChannel(TaggedHolder messenger, String name) {
        this.engine = (EngineProvider) messenger.value;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        engine.handlers.put(name, handler);
    }

    /** Keeps the call where the Dart side reads it; Dart here never answers, so result is unused. */
    public void invokeMethod(String method, Object arguments, Result result) {
        engine.sent.computeIfAbsent(name, key -> new ArrayList<>()).add(new MethodCall(method, arguments));
    }

    /** The answer to one call from Dart. */
    public interface Result {
        void success(Object result);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }
}
