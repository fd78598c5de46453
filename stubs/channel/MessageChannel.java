// Stand-in for the Flutter engine's method channel (not served by any registry): a named channel
// on an engine's messenger, whose value is the EngineProvider that routes its calls.
package channel;

import b0.MethodCall;

import embedding.EngineProvider;

import h3.Result;

import i3.MethodCallHandler;

import shared.TaggedHolder;

import java.util.ArrayList;

public final class MessageChannel {
    public final EngineProvider engine;
    public final String name;

    public MessageChannel(TaggedHolder messenger, String name) {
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
}
