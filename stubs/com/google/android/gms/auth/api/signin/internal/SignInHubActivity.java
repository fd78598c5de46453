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

public class SignInHubActivity extends BackAwareActivity {
    public final ContextHolder k = new ContextHolder();
    public ViewModelStore o;
    public final OnDrawExecutor q = new OnDrawExecutor(this);
    public final ReportState r = new ReportState();

    public SignInHubActivity() {
        m.addObserver(new SignInLifecycleObserver(this, 0));
        m.addObserver(new SignInLifecycleObserver(this, 1));
        m.addObserver(new SignInLifecycleObserver(this, 2));
    }

    public ViewModelStore f() {
        return o;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        k.b = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        q.attachToView(getWindow().getDecorView());
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        NonConfigState state = new NonConfigState();
        state.store = o;
        return state;
    }

    @Override
    public void reportFullyDrawn() {
        super.reportFullyDrawn();
        synchronized (r.lock) {
            r.active = true;
        }
    }

    /** The context available to the activity's listeners, while it lives. */
    public static final class ContextHolder {
        public Context b;
    }
}
