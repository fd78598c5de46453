// Stand-in for Google Sign-In's hub activity (a sign-in service, not rebuilt): it holds only what
// app.compat reads, so that plumbing runs in a real activity.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelStore;

import app.compat.BackAwareActivity;
import app.compat.NonConfigState;
import app.compat.OnDrawExecutor;
import app.compat.SignInLifecycleObserver;

import report.ReportState;

/**
 * It has no sign-in flow. Google Sign-In's hub activity starts the sign-in request it was launched
 * with, while this one only builds the lifecycle parts that app.compat reads.
 */
public class SignInHubActivity extends BackAwareActivity {
    public final ContextHolder contextHolder = new ContextHolder();
    public ViewModelStore viewModelStore;
    public final OnDrawExecutor drawExecutor = new OnDrawExecutor(this);
    public final ReportState reportState = new ReportState();

    public SignInHubActivity() {
        lifecycleRegistry.addObserver(new SignInLifecycleObserver(this, 0));
        lifecycleRegistry.addObserver(new SignInLifecycleObserver(this, 1));
        lifecycleRegistry.addObserver(new SignInLifecycleObserver(this, 2));
    }

    public ViewModelStore getViewModelStore() {
        return viewModelStore;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        contextHolder.context = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        drawExecutor.attachToView(getWindow().getDecorView());
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        NonConfigState state = new NonConfigState();
        state.store = viewModelStore;
        return state;
    }

    @Override
    public void reportFullyDrawn() {
        super.reportFullyDrawn();
        synchronized (reportState.lock) {
            reportState.active = true;
        }
    }

    /** The context available to the activity's listeners, while it lives. */
    public static final class ContextHolder {
        public Context context;
    }
}
