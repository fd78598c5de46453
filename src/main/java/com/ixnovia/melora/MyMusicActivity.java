/*
 * Flutter activity that connects Android entry points to Dart. At engine setup it registers three
 * method channels, each handled by a PlayerMethodHandler of a different kind. Intents from
 * onCreate and onNewIntent go through handleIntent. It turns a media action extra, shared text or
 * a viewed URI into a call on the actions channel, and removes the consumed data from the intent.
 * The static helpers read a boolean or a string from a map, falling back to false or an empty
 * string.
 */
package com.ixnovia.melora;

import io.flutter.plugin.common.MethodChannel;

import embedding.EngineProvider;

import io.flutter.embedding.android.FlutterActivity;

import media.channel.PlayerMethodHandler;

import shared.TaggedHolder;

import kotlin.text.StringsKt;

import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.os.PowerManager;

public final class MyMusicActivity extends FlutterActivity {
    public static Equalizer equalizer;
    public static PowerManager.WakeLock wakeLock;



    /**
     * A null map, a missing key or a non-Boolean value all give false.
     */
    public static boolean getBooleanArg(String key, java.util.Map map) {
        Boolean bool;
        if (map != null) {
            Object obj = map.get(key);
            bool = obj instanceof Boolean ? (Boolean) obj : null;
        } else {
            bool = null;
        }
        if (bool != null) {
            return bool.booleanValue();
        }
        return false;
    }

    /**
     * Any non-null value becomes text through toString, so an Integer 5 gives "5"; a null map or a
     * missing key gives an empty string.
     */
    public static String getStringArg(String key, java.util.Map map) {
        Object value;
        if (map != null && (value = map.get(key)) != null) {
            String str = value.toString();
            if (str != null) {
                return str;
            }
        }
        return "";
    }

    public final void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // The media action is checked first. Removing the extra means a later handleIntent on the
        // same Intent object does not send it again.
        String mediaAction = intent.getStringExtra("mymusic_action");
        if (mediaAction != null) {
            intent.removeExtra("mymusic_action");
            invokeAction("mediaAction", mediaAction);
        } else {
            if ("android.intent.action.SEND".equals(intent.getAction())) {
                String extra = intent.getStringExtra("android.intent.extra.TEXT");
                intent.removeExtra("android.intent.extra.TEXT");
                // The text extra is removed before this check, so blank or absent text is dropped
                // without a call.
                if (extra == null || StringsKt.isBlank(extra)) {
                    return;
                }
                invokeAction("shareLink", extra);
                return;
            }
            if ("android.intent.action.VIEW".equals(intent.getAction()) && intent.getData() != null) {
                String url = String.valueOf(intent.getData());
                // Clearing the data likewise keeps the same link from being sent twice.
                intent.setData(null);
                invokeAction("shareLink", url);
            }
        }
    }

    public final void invokeAction(String name, String payload) {
        // A new channel object is built for each call on the engine's messenger. The null result
        // callback means any reply from Dart is ignored.
        MethodChannel channel = new MethodChannel(EngineProvider.get(this).runner.messenger, "com.ixnovia.melora/actions");
        channel.invokeMethod(name, payload, null);
    }

    /** Dart reaches the equalizer (kind 0), player (kind 1) and icon (kind 2) calls here. */
    @Override
    public final void configureFlutterEngine(EngineProvider engine) {
        super.configureFlutterEngine(engine);
        TaggedHolder messenger = engine.runner.messenger;
        new MethodChannel(messenger, "com.ixnovia.melora/equalizer").setMethodCallHandler(new PlayerMethodHandler(this, 0));
        new MethodChannel(messenger, "com.ixnovia.melora/player").setMethodCallHandler(new PlayerMethodHandler(this, 1));
        new MethodChannel(messenger, "com.ixnovia.melora/icon").setMethodCallHandler(new PlayerMethodHandler(this, 2));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent.
        setIntent(intent);
        handleIntent(intent);
    }

}
