// Stand-in for the Flutter engine's EngineConfig (not served by any registry): only a field type of WorkerState.
package core;

public final class EngineConfig {
}
