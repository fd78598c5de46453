// Stand-in for the Flutter engine's method-channel result (not served by any registry).
package h3;

public interface Result {
    void success(Object result);

    void notImplemented();
}
