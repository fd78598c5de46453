/*
 * SignInHubActivity.reportFullyDrawn sets active to true while holding lock.
 */
package report;

/**
 * Whether the activity has reported itself fully drawn; read and written under lock.
 */
public final class ReportState {
    public final Object lock = new Object();
    public boolean active;
}
