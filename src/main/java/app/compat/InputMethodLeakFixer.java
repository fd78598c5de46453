/*
 * Lifecycle observer with two behaviors picked by kind. Kind 0 is built with an activity; on
 * ON_CREATE at API 33 or higher it gives the activity's BackDispatcher the back-invoked dispatcher
 * looked up for the source. Kind 1 is built with no arguments. On ON_DESTROY it uses reflection on
 * InputMethodManager to clear its next served view when the served view is no longer attached to a
 * window. The reflected fields are cached in static fields shared by every instance, and state
 * records whether the lookup has been done.
 */
package app.compat;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.window.OnBackInvokedDispatcher;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.lang.reflect.Field;

public final class InputMethodLeakFixer implements LifecycleEventObserver {
    /**
     * Reflected InputMethodManager fields, filled by the first kind 1 ON_DESTROY and reused by
     * every later one.
     */
    public static Field handlerField;
    public static Field nextServedViewField;
    public static Field servedViewField;
    // 0: fields not looked up yet, 1: fields found, 2: lookup failed
    public static int state;
    /**
     * 0 selects the back-dispatcher path and 1 the input-method path. Which one applies is fixed
     * by the constructor used.
     */
    public final int kind;
    public BackAwareActivity activity;

    public InputMethodLeakFixer() {
        this.kind = 1;
    }

    public InputMethodLeakFixer(BackAwareActivity activity) {
        this.kind = 0;
        this.activity = activity;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (this.kind) {
            case 0:
                if (event == Lifecycle.Event.ON_CREATE && Build.VERSION.SDK_INT >= 33) {
                    BackDispatcher dispatcher = this.activity.backDispatcher;
                    OnBackInvokedDispatcher invoker = BackInvokerLookup.get((BackAwareActivity) source);
                    dispatcher.invoker = invoker;
                    // updateEnabled runs again with the unchanged flag, now that the new invoker
                    // is in place.
                    dispatcher.updateEnabled(dispatcher.enabled);
                    return;
                }
                return;
            default:
                if (event == Lifecycle.Event.ON_DESTROY) {
                    if (state == 0) {
                        try {
                            // state is set to 2 before the lookups. If any getDeclaredField throws
                            // NoSuchFieldException, the lookup stays marked as failed and is never
                            // retried; only reaching the end sets state to 1.
                            state = 2;
                            Field declaredField = InputMethodManager.class.getDeclaredField("mServedView");
                            servedViewField = declaredField;
                            declaredField.setAccessible(true);
                            Field declaredField2 = InputMethodManager.class.getDeclaredField("mNextServedView");
                            nextServedViewField = declaredField2;
                            declaredField2.setAccessible(true);
                            Field declaredField3 = InputMethodManager.class.getDeclaredField("mH");
                            handlerField = declaredField3;
                            declaredField3.setAccessible(true);
                            state = 1;
                        } catch (NoSuchFieldException e) {
                        }
                    }
                    if (state == 1) {
                        InputMethodManager inputMethodManager = (InputMethodManager) ((BackAwareActivity) source).getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Reflection access errors, or a served-view value that is not a View, end
                        // the work quietly.
                        try {
                            Object obj = handlerField.get(inputMethodManager);
                            // The object held in mH serves as the lock; if it is null, nothing is
                            // cleared.
                            if (obj != null) {
                                // clear the next served view only when the served view is detached
                                synchronized (obj) {
                                    View view = (View) servedViewField.get(inputMethodManager);
                                    if (view == null) {
                                        return;
                                    }
                                    if (view.isAttachedToWindow()) {
                                        return;
                                    }
                                    try {
                                        nextServedViewField.set(inputMethodManager, null);
                                    } catch (IllegalAccessException e2) {
                                        return;
                                    }
                                }
                                inputMethodManager.isActive();
                                return;
                            }
                            return;
                        } catch (IllegalAccessException e3) {
                            return;
                        } catch (ClassCastException e4) {
                            return;
                        }
                    }
                    return;
                }
                return;
        }
    }
}
