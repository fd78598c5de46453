/*
 * Lifecycle observer for SignInHubActivity with three behaviors chosen by kind. The stop behavior
 * cancels pending input events on the decor view, if one exists. The destroy behavior drops the
 * context held in contextHolder, clears the view-model store unless the activity is being
 * recreated, and detaches the activity's OnDrawExecutor from the decor view. The remaining kind
 * fills the activity's view-model store once, preferring the store kept in the last
 * non-configuration instance, and then unregisters itself.
 */
package app.compat;

import android.view.View;
import android.view.Window;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStore;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

/**
 * kind 0 acts on ON_STOP, kind 1 on ON_DESTROY; any other kind restores the view-model store on
 * whatever event arrives first.
 */
public final class SignInLifecycleObserver implements LifecycleEventObserver {
    public final int kind;
    public final SignInHubActivity activity;

    public SignInLifecycleObserver(SignInHubActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (this.kind) {
            case 0:
                if (event == Lifecycle.Event.ON_STOP) {
                    Window window = this.activity.getWindow();
                    // peekDecorView does not create a decor view, so an activity whose window
                    // never built one yields null and nothing is cancelled.
                    View view = window != null ? window.peekDecorView() : null;
                    if (view != null) {
                        view.cancelPendingInputEvents();
                        return;
                    }
                    return;
                }
                return;
            case 1:
                if (event == Lifecycle.Event.ON_DESTROY) {
                    this.activity.contextHolder.context = null;
                    // The view-model store is not cleared during a configuration change, when the
                    // activity is only being recreated.
                    if (!this.activity.isChangingConfigurations()) {
                        this.activity.getViewModelStore().clear();
                    }
                    OnDrawExecutor exec = this.activity.drawExecutor;
                    // Both the posted run callback and the draw listener are removed, so the
                    // executor does not act after destruction.
                    exec.activity.getWindow().getDecorView().removeCallbacks(exec);
                    exec.activity.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(exec);
                    return;
                }
                return;
            default:
                // Only an unset store is filled, so an existing store is kept. A new empty store
                // is the fallback when nothing was retained.
                if (this.activity.viewModelStore == null) {
                    NonConfigState retained = (NonConfigState) this.activity.getLastNonConfigurationInstance();
                    if (retained != null) {
                        this.activity.viewModelStore = retained.store;
                    }
                    if (this.activity.viewModelStore == null) {
                        this.activity.viewModelStore = new ViewModelStore();
                    }
                }
                // Removing itself makes the restore happen once, whatever event triggered it.
                this.activity.lifecycleRegistry.removeObserver(this);
                return;
        }
    }
}
