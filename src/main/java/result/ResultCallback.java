/*
 * Receives one result; ResultRegistry passes an Instrumentation.ActivityResult.
 */
package result;

public interface ResultCallback {
    void onResult(Object result);
}
