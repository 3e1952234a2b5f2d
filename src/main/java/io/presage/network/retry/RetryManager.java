/*
 * A singleton that schedules one delayed resend of a request on a single daemon thread and reports
 * the outcome to a RetryCallback. register stores a NetworkClient, and enqueue takes that client
 * when it is called, so each resend goes through the client registered before it was queued.
 * Resends run one at a time, in schedule order, on the shared thread.
 */
package io.presage.network.retry;

import io.presage.network.NetworkClient;
import io.presage.util.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Resends a failed request once, on a background thread after a fixed delay, through the client
 * registered last.
 */
public final class RetryManager {

    public static final String TAG = "RetryManager";

    static final long RETRY_DELAY_SECONDS = 3;

    private static final RetryManager instance = new RetryManager();

    /**
     * A daemon thread, so a pending retry never keeps the JVM alive; a task still waiting when the
     * process ends is dropped.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });

    private volatile NetworkClient client;

    private RetryManager() {
    }

    public static RetryManager getInstance() {
        return instance;
    }

    public void register(NetworkClient client) {
        this.client = client;
    }

    /** Status 200 goes to onSuccess, another status to onFailure, an exception to onFailure(-1). */
    public void enqueue(final Request request, final RetryCallback callback) {
        // Read once here, so a later register call cannot change which client sends this request.
        final NetworkClient sender = this.client;
        executor.schedule(() -> {
            try {
                Response response = sender.execute(request);
                String body = response.body().string();
                if (response.code() == 200) {
                    callback.onSuccess(body);
                } else {
                    callback.onFailure(response.code(), body);
                }
            } catch (Exception e) {
                Logger.logError(TAG, "retry failed", e);
                callback.onFailure(-1, e.getMessage());
            }
        }, RETRY_DELAY_SECONDS, TimeUnit.SECONDS);
    }
}
