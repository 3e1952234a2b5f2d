/*
 * Gets a request's outcome; a timeout arrives as onFailure with code -1.
 */
package io.presage.network;

public interface ResponseCallback {

    void onSuccess(String response);

    void onFailure(int code, String message);
}
