/*
 * Gets the result of a resend that RetryManager runs on its own thread after the delay.
 */
package io.presage.network.retry;

/** Hears how a retried request ended. */
public interface RetryCallback {

    void onSuccess(String response);

    void onFailure(int code, String message);
}
