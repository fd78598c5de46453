// Stand-in for the Flutter engine's method call (not served by any registry): a method name and
// its arguments, as they cross a method channel.
package io.flutter.plugin.common;

/**
 * Lacks Flutter's argument(key) and hasArgument accessors.
 */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
