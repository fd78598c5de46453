/*
 * Carries the ViewModelStore from one activity instance to the next.
 */
package app.compat;

import androidx.lifecycle.ViewModelStore;

/**
 * What an activity retains across a configuration change.
 */
public final class NonConfigState {
    public ViewModelStore store;
}
