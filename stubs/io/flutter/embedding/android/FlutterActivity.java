// Stand-in for the Flutter embedding's host activity (not served by any registry): on create it
// gets the activity's engine and lets the app configure it.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import embedding.EngineProvider;

public class FlutterActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Flutter's, onCreate creates no engine or view first.
        configureFlutterEngine(EngineProvider.get(this));
    }

    public void configureFlutterEngine(EngineProvider engine) {
    }
}
