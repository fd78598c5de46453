// Stand-in for the Flutter engine's FlutterJNI (not served by any registry): only a field type of WorkerState.
package io.flutter.embedding.engine;

public final class FlutterJNI {
}
