/*
 * Runs the library end to end as a host application would. It sets an API key in the Robolectric
 * manifest meta-data, configures a NetworkClient with a user, an SDK version and that key, then
 * sends two requests to empty_profig. It waits for one retry outcome; results are only printed and
 * nothing is asserted.
 */
package io.presage.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import io.presage.network.NetworkClient;
import io.presage.network.ResponseCallback;
import io.presage.network.retry.RetryCallback;
import io.presage.provider.PresageProvider;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library as a host application uses it; Robolectric stands for the Android host. Run it
 * through the stand-in ad service as the README says. Surefire leaves it out of `mvn -B test`.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkClientExample {

    @Test
    public void sendRequests() throws Exception {
        // The host application's part: its API key in its manifest meta-data.
        Context context = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("io.presage.API_KEY", "host-app-key");
        // getInternalMutablePackageInfo edits the package that Robolectric reports, so
        // PresageProvider.getApiKey below reads host-app-key; this must run before the key is
        // read.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;

        // true makes failed calls resend once through RetryManager, as NetworkClientTest shows, so
        // retryCallback can fire.
        NetworkClient client = new NetworkClient(context, true);
        client.setUser("example-user");
        client.setSdkVersion(new String[]{"2.1.15"});
        client.setApiKey(new String[]{PresageProvider.getApiKey(context)});

        // A count of one: the first retry outcome, success or failure, releases the wait.
        final CountDownLatch retryReported = new CountDownLatch(1);
        ResponseCallback responseCallback = new ResponseCallback() {
            public void onSuccess(String response) {
                System.out.println("response: " + response);
            }

            public void onFailure(int code, String message) {
                System.out.println("failure " + code + ": " + message);
            }
        };
        RetryCallback retryCallback = new RetryCallback() {
            public void onSuccess(String response) {
                System.out.println("retry response: " + response);
                retryReported.countDown();
            }

            public void onFailure(int code, String message) {
                System.out.println("retry failure " + code + ": " + message);
                retryReported.countDown();
            }
        };

        // The system property body, when given, replaces this default JSON object.
        client.sendRequest("empty_profig", 1, System.getProperty("body", "{\"placement\":\"home\"}"),
                responseCallback, retryCallback);
        // Method 1 is POST; an empty body is no JSON object, so a server that demands one answers
        // with a failure, which the client built with true resends.
        client.sendRequest("empty_profig", 1, "", responseCallback, retryCallback);
        // Retries run on RetryManager's daemon thread after 3 seconds, so the test waits here or
        // it would end before any retry reports.
        retryReported.await(30, TimeUnit.SECONDS);
    }
}
