/*
 * Mutable holder of a background worker's state: a running flag, the configuration, an executor
 * with its submitted task, a start time, a FlutterJNI handle and session info. It has no logic of
 * its own.
 */
package app.engine;

import core.EngineConfig;

import info.SessionInfo;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public final class WorkerState {
    public boolean running;
    public EngineConfig config;
    public ExecutorService executor;
    public Future<?> task;
    public long startTime;
    public FlutterJNI flutterJni;
    public SessionInfo session;
}
