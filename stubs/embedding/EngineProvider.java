// Stand-in for the Flutter engine (not served by any registry): one engine per activity, whose
// messenger routes method calls between the app's channels and the Dart side (a test or the start).
package embedding;

import android.app.Activity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import shared.TaggedHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class EngineProvider {
    /** What deliver answers when the handler reports notImplemented. */
    public static final Object NOT_IMPLEMENTED = new Object();
    private static final Map<Activity, EngineProvider> engines = new WeakHashMap<>();

    public final Runner runner = new Runner(new TaggedHolder(0, this));
    /** Handlers by channel name, as the app set them. */
    public final Map<String, MethodCallHandler> handlers = new LinkedHashMap<>();
    /** Calls the app sent to Dart, by channel name. */
    public final Map<String, List<MethodCall>> sent = new LinkedHashMap<>();

    public static synchronized EngineProvider get(Activity activity) {
        return engines.computeIfAbsent(activity, key -> new EngineProvider());
    }

    /** The Dart side calls method on a channel and gets the handler's answer. */
    public Object deliver(String channel, String method, Object arguments) {
        Object[] answer = new Object[1];
        handlers.get(channel).onMethodCall(new MethodCall(method, arguments), new Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }

            @Override
            public void notImplemented() {
                answer[0] = NOT_IMPLEMENTED;
            }
        });
        return answer[0];
    }

    public static final class Runner {
        public final TaggedHolder messenger;

        Runner(TaggedHolder messenger) {
            this.messenger = messenger;
        }
    }
}
