/*
 * Runs the app once under Robolectric as a command-line start. The share property picks the launch
 * intent, the activity is built and resumed with it, and the engine tied to that activity is read
 * to print which channels got handlers and which calls went to Dart.
 */
package com.ixnovia.melora;

import android.content.Intent;

import embedding.EngineProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches MyMusicActivity as the launcher does, or as a share target with -Dshare=TEXT,
 * and prints the channels it registered and what it sent to Dart.
 * Run with: mvn -q test -Dtest=MeloraStart [-Dshare=TEXT]
 */
@RunWith(RobolectricTestRunner.class)
public class MeloraStart {

    @Test
    public void start() {
        // With no -Dshare the property is null and a launcher intent is built; any given value
        // becomes the EXTRA_TEXT of a text/plain ACTION_SEND intent.
        String share = System.getProperty("share");
        Intent intent = share == null
            ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            : new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, share);
        MyMusicActivity activity = Robolectric.buildActivity(MyMusicActivity.class, intent).setup().get();
        // get keys engines by activity, so this returns the engine created for this activity
        // during setup, or a fresh empty one if none was.
        EngineProvider engine = EngineProvider.get(activity);
        System.out.println("channels registered: " + engine.handlers.keySet());
        // sent keeps insertion order, so channels print in the order their first call was
        // recorded, and each channel's calls print in the order they were sent.
        engine.sent.forEach((channel, calls) -> calls.forEach(call ->
            System.out.println("sent to Dart on " + channel + ": " + call.method + " " + call.arguments)));
    }
}
