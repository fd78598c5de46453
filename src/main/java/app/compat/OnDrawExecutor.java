/*
 * Executor that runs each submitted task inside the next draw pass of the activity's decor view.
 * execute stores the task and triggers a redraw; when the listener is not attached, it instead
 * posts a TaggedRunnable wrapping this object to the next animation frame. onDraw runs and clears
 * the stored task. run, which onDraw posts, removes the draw listener. That happens after a task
 * runs while the activity's report state is active, or once ten seconds from construction have
 * passed with nothing pending.
 */
package app.compat;

import report.ReportState;

import tasks.TaggedRunnable;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import java.util.concurrent.Executor;

public final class OnDrawExecutor implements Executor, ViewTreeObserver.OnDrawListener, Runnable {
    public final SignInHubActivity activity;
    public boolean attached;
    /**
     * Uptime in milliseconds, ten seconds after construction; for example, built at uptime 5000 it
     * is 15000.
     */
    public final long deadline;
    public Runnable pendingAction;

    public OnDrawExecutor(SignInHubActivity activity) {
        this.activity = activity;
        this.deadline = SystemClock.uptimeMillis() + 10000;
        this.attached = false;
    }

    public final void attachToView(View view) {
        // The attached flag keeps the same listener from being added twice.
        if (!this.attached) {
            this.attached = true;
            view.getViewTreeObserver().addOnDrawListener(this);
        }
    }

    @Override
    public final void execute(Runnable runnable) {
        // Only one task is held, so a second execute before the next draw replaces the first.
        this.pendingAction = runnable;
        // invalidate the decor view or post it to the next animation frame,
        // which will cause onDraw to be called
        View decorView = this.activity.getWindow().getDecorView();
        if (this.attached) {
            // invalidate is used on the main thread and postInvalidate from any other thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                decorView.invalidate();
            } else {
                decorView.postInvalidate();
            }
        } else {
            decorView.postOnAnimation(new TaggedRunnable(13, this));
        }
    }

    @Override
    public final void onDraw() {
        Runnable action = this.pendingAction;
        if (action != null) {
            action.run();
            this.pendingAction = null;
            ReportState helper = this.activity.reportState;
            boolean runnerActive;
            synchronized (helper.lock) {
                runnerActive = helper.active;
            }
            if (runnerActive) {
                // Clearing attached sends a later execute back through the animation-frame path.
                this.attached = false;
                this.activity.getWindow().getDecorView().post(this);
            }
        } else if (SystemClock.uptimeMillis() > this.deadline) {
            // nothing pending and the deadline has passed: stop listening
            this.attached = false;
            this.activity.getWindow().getDecorView().post(this);
        }
    }

    @Override
    public final void run() {
        // posted after onDraw - we're no longer in the draw dispatch
        this.activity.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(this);
    }
}
