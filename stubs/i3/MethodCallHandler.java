// Stand-in for the Flutter engine's method-call handler (not served by any registry).
package i3;

import b0.MethodCall;

import h3.Result;

public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
}
