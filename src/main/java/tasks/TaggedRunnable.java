/*
 * Acts on its tag when run: only tag 13 does anything, and every other tag makes run a no-op.
 */
package tasks;

import app.compat.OnDrawExecutor;

/**
 * A posted task whose tag says what to do with target; tag 13 runs an OnDrawExecutor's pending
 * action once and clears it.
 */
public final class TaggedRunnable implements Runnable {
    public final int tag;
    public final Object target;

    public TaggedRunnable(int tag, Object target) {
        this.tag = tag;
        this.target = target;
    }

    @Override
    public final void run() {
        if (this.tag == 13) {
            // The cast throws ClassCastException if a tag-13 task carries anything but an
            // OnDrawExecutor.
            OnDrawExecutor executor = (OnDrawExecutor) this.target;
            Runnable action = executor.pendingAction;
            if (action != null) {
                action.run();
                // The field is cleared only after the action returns, so an action that throws
                // stays pending; once cleared, a second run of the same task finds nothing to do.
                executor.pendingAction = null;
            }
        }
    }
}
