/*
 * Checks app.compat plumbing under Robolectric. Units such as result dispatch and back-event
 * copying are called directly. Lifecycle behaviour runs in a real SignInHubActivity built by
 * ActivityController, whose pause, stop, destroy and recreate calls raise the events that the
 * activity's observers react to. Draw-driven checks call dispatchOnDraw on the decor view's
 * ViewTreeObserver by hand and advance the main looper's clock to reach posted or delayed work.
 */
package app.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.window.BackEvent;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelStore;

import app.store.CacheHolder;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import result.CallbackEntry;

import shared.TaggedHolder;

@RunWith(RobolectricTestRunner.class)
public class SignInPlumbingTest {

    /**
     * Fills the three entries a result passes through, as ResultRegistry.dispatchResult reads
     * them: code to key, key to CallbackEntry, and key marked as launched. results::add records
     * each delivered value in order.
     */
    private static ResultRegistry registryWaitingFor(int requestCode, String key, List<Object> results) {
        ResultRegistry registry = new ResultRegistry();
        registry.keysByRequestCode.put(requestCode, key);
        registry.callbacksByKey.put(key, new CallbackEntry(results::add));
        registry.launchedKeys.add(key);
        return registry;
    }

    @Test
    public void resultIsDeliveredOnceOrKeptPending() {
        List<Object> results = new ArrayList<>();
        ResultRegistry registry = registryWaitingFor(1, "a", results);
        // The first result, 5, is delivered and takes key a off launchedKeys, so the second
        // result, 6, is dropped and results holds only 5.
        new ActivityResultRunnable(registry, 1, new TaggedHolder(0, 5), 0).run();
        new ActivityResultRunnable(registry, 1, new TaggedHolder(0, 6), 0).run();
        assertEquals(List.of(5), results);

        // Key b has a request code but no callback and an old pending value. The expected outcome
        // is 7 in parsedResults and no pending entry left for b.
        registry.keysByRequestCode.put(2, "b");
        registry.pendingResults.put("b", "stale");
        new ActivityResultRunnable(registry, 2, new TaggedHolder(0, 7), 0).run();
        assertEquals(7, registry.parsedResults.get("b"));
        assertFalse(registry.pendingResults.containsKey("b"));
    }

    @Test
    public void failedIntentSenderLaunchIsReportedAsCanceledResult() {
        List<Object> results = new ArrayList<>();
        ResultRegistry registry = registryWaitingFor(3, "c", results);
        // Here the value is the exception and the last argument is 1. The expected answer is a
        // canceled result (code 0, RESULT_CANCELED) whose data carries the INTENT_SENDER_REQUEST
        // action and the very same exception object.
        IntentSender.SendIntentException failure = new IntentSender.SendIntentException("gone");
        new ActivityResultRunnable(registry, 3, failure, 1).run();
        Instrumentation.ActivityResult result = (Instrumentation.ActivityResult) results.get(0);
        assertEquals(0, result.getResultCode());
        Intent data = result.getResultData();
        assertEquals("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST", data.getAction());
        assertSame(failure, data.getSerializableExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION"));
    }

    @Test
    public void backEventValuesAreCopied() {
        // EDGE_RIGHT is 1, which is why toString shows swipeEdge=1; the copy must keep each value
        // exactly as passed.
        BackEvent event = BackEventHelper.INSTANCE.createBackEvent(1f, 2f, 0.5f, BackEvent.EDGE_RIGHT);
        BackEventCompat copy = new BackEventCompat(event);
        assertEquals("BackEventCompat{touchX=1.0, touchY=2.0, progress=0.5, swipeEdge=1}", copy.toString());
    }

    @Test
    public void stopCancelsPendingInputAndDestroyClearsContextStoreAndDrawExecutor() {
        // setup drives create, start and resume, so the context holder is already filled when the
        // assertions begin.
        ActivityController<SignInHubActivity> controller = Robolectric.buildActivity(SignInHubActivity.class).setup();
        SignInHubActivity activity = controller.get();
        assertSame(activity, activity.contextHolder.context);
        boolean[] cancelled = {false};
        // The anonymous view records when it is asked to cancel pending input events; it becomes
        // the content view so the stop path can reach it.
        activity.setContentView(new View(activity) {
            @Override
            public void onCancelPendingInputEvents() {
                super.onCancelPendingInputEvents();
                cancelled[0] = true;
            }
        });
        // A model is stored so the test can show that destroy clears the store, which it checks as
        // no keys left.
        ViewModelStore store = activity.getViewModelStore();
        store.put("model", new ViewModel() { });

        // Stop alone must cancel pending input on the content view; the flag is checked before
        // destroy runs.
        controller.pause().stop();
        assertTrue(cancelled[0]);
        // A real destroy, not a configuration change, so the context holder is emptied and the
        // store is cleared.
        controller.destroy();
        assertNull(activity.contextHolder.context);
        assertTrue(store.keys().isEmpty());
        List<String> ran = new ArrayList<>();
        // Setting pendingAction by hand and then drawing shows the executor no longer runs
        // anything on draw after destroy.
        activity.drawExecutor.pendingAction = () -> ran.add("late");
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        assertTrue(ran.isEmpty());
    }

    @Test
    public void configurationChangeKeepsTheStoreForTheNextActivity() {
        ActivityController<SignInHubActivity> controller = Robolectric.buildActivity(SignInHubActivity.class).setup();
        ViewModelStore store = controller.get().getViewModelStore();
        store.put("model", new ViewModel() { });
        SignInHubActivity before = controller.get();
        // recreate destroys the instance for a configuration change and builds a new one. The
        // store must come back through onRetainNonConfigurationInstance as the same object, with
        // its model still in it, so this destroy must not clear it.
        controller.recreate();
        assertNotSame(before, controller.get());
        assertSame(store, controller.get().getViewModelStore());
        assertEquals(1, store.keys().size());
    }

    @Test
    public void drawExecutorRunsOnNextDrawUntilFullyDrawnIsReported() {
        SignInHubActivity activity = Robolectric.buildActivity(SignInHubActivity.class).setup().get();
        List<String> ran = new ArrayList<>();
        // Not listening to draws yet: the action waits for the next animation frame.
        activity.drawExecutor.execute(() -> ran.add("frame"));
        // 100 ms of looper time lets the next frame run the waiting action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(List.of("frame"), ran);

        // setContentView attaches the executor to the decor view, so from here on actions wait for
        // a draw.
        activity.setContentView(new View(activity));
        activity.drawExecutor.execute(() -> ran.add("draw"));
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        assertEquals(List.of("frame", "draw"), ran);

        // Reporting fully drawn sets reportState.active. The action queued afterwards still runs
        // on the next draw, but an action set after that draw never runs.
        new FullyDrawnReporter(activity).invoke();
        assertTrue(activity.reportState.active);
        activity.drawExecutor.execute(() -> ran.add("last"));
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        // Idling lets any work posted during that draw finish before the final check.
        shadowOf(Looper.getMainLooper()).idle();
        activity.drawExecutor.pendingAction = () -> ran.add("after");
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        assertEquals(List.of("frame", "draw", "last"), ran);
    }

    @Test
    public void drawExecutorStopsListeningAfterTenSecondsIdle() {
        SignInHubActivity activity = Robolectric.buildActivity(SignInHubActivity.class).setup().get();
        activity.setContentView(new View(activity));
        // Eleven seconds with nothing to run passes a ten-second idle period. The following draw
        // and idle then leave the executor no longer running actions, so the late one stays unrun.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> ran = new ArrayList<>();
        activity.drawExecutor.pendingAction = () -> ran.add("late");
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        assertTrue(ran.isEmpty());
    }

    @Test
    public void backDispatcherGetsTheInvokerOnCreateAndDestroyClearsTheNextServedView() throws Exception {
        ActivityController<SignInHubActivity> controller = Robolectric.buildActivity(SignInHubActivity.class).setup();
        SignInHubActivity activity = controller.get();
        // Once setup has run create, the dispatcher's invoker must be the activity's own
        // OnBackInvokedDispatcher.
        assertSame(activity.getOnBackInvokedDispatcher(), activity.backDispatcher.invoker);

        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // mServedView and mNextServedView are private InputMethodManager fields reached by
        // reflection. getDeclaredField throws NoSuchFieldException on a platform build that lacks
        // them, which fails the test.
        Field served = InputMethodManager.class.getDeclaredField("mServedView");
        Field next = InputMethodManager.class.getDeclaredField("mNextServedView");
        served.setAccessible(true);
        next.setAccessible(true);
        // Both fields point at views of this activity so destroy has something to clear; only
        // mNextServedView is checked afterwards.
        served.set(manager, new View(activity));
        next.set(manager, new View(activity));
        controller.pause().stop().destroy();
        assertNull(next.get(manager));
    }

    @Test
    public void cacheIsBuiltOnceFromTheApplicationContext() {
        SignInHubActivity activity = Robolectric.buildActivity(SignInHubActivity.class).setup().get();
        // getCache accepts the activity and returns a holder whose value is the application
        // context. Asking again with the application context returns the same holder, so one cache
        // serves the whole application.
        TaggedHolder cache = CacheHolder.getCache(activity);
        assertSame(activity.getApplicationContext(), cache.value);
        assertSame(cache, CacheHolder.getCache(activity.getApplicationContext()));
    }
}
