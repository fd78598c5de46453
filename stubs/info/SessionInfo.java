// Stand-in for the Flutter engine's SessionInfo (not served by any registry): only a field type of WorkerState.
package info;

public final class SessionInfo {
}
