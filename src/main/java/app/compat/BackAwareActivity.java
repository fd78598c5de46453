/*
 * Gives a plain platform Activity an AndroidX lifecycle by forwarding each platform callback to
 * lifecycleRegistry as its Lifecycle.Event, so observers on that registry react to the activity's
 * own progress. On the way up the event follows the super call, and on the way down it comes
 * first. Observers therefore see ON_CREATE only once the activity is created, and see ON_PAUSE,
 * ON_STOP and ON_DESTROY while the activity is still in its earlier state.
 */
package app.compat;

import android.app.Activity;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/**
 * An activity that is its own LifecycleOwner: its lifecycleRegistry moves through each event with
 * the activity, and its back dispatcher is hooked up on create.
 */
public class BackAwareActivity extends Activity implements LifecycleOwner {
    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    /**
     * this::onBackPressed adapts Activity.onBackPressed to OnBackInvokedCallback.onBackInvoked, so
     * a back invocation ends in the activity's usual back handling.
     */
    public final BackDispatcher backDispatcher = new BackDispatcher(this::onBackPressed);

    public BackAwareActivity() {
        // Observers added here, before any event is handled, receive every event from ON_CREATE
        // on.
        this.lifecycleRegistry.addObserver(new InputMethodLeakFixer(this));
        this.lifecycleRegistry.addObserver(new InputMethodLeakFixer());
    }

    @Override
    public Lifecycle getLifecycle() {
        return this.lifecycleRegistry;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }
}
