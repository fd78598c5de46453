/*
 * Function0 adapter that, when invoked, calls reportFullyDrawn on the held activity and returns
 * null as its result.
 */
package app.compat;

import kotlin.jvm.functions.Function0;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

public final class FullyDrawnReporter implements Function0 {
    public final SignInHubActivity activity;

    public FullyDrawnReporter(SignInHubActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        this.activity.reportFullyDrawn();
        return null;
    }
}
