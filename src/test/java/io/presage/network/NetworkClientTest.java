/*
 * Tests NetworkClient against MockWebServer: endpoint URLs, request building for each method code,
 * header setters, gzip handling, failure reporting and the one-time retry. The endpoints use fixed
 * hosts, so each test routes them through the server as the HTTP proxy with system properties that
 * are set before and cleared after every test. Recorder keeps callbacks in a queue, so a test can
 * check their order and count, and a poll that gives null shows a callback never fired.
 */
package io.presage.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import io.presage.network.retry.RetryCallback;

import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.GzipSource;
import okio.Okio;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    private final Context context = RuntimeEnvironment.getApplication();

    private final Headers noHeaders = new Headers.Builder().build();

    /** Records each callback as "ok:body" or "code:message". */
    static class Recorder implements ResponseCallback, RetryCallback {
        /**
         * A thread-safe queue, because retries report on RetryManager's thread while the test
         * polls from its own.
         */
        final BlockingQueue<String> results = new LinkedBlockingQueue<>();

        public void onSuccess(String response) {
            results.add("ok:" + response);
        }

        public void onFailure(int code, String message) {
            results.add(code + ":" + message);
        }
    }

    /** The fixed endpoint hosts are reached through MockWebServer acting as the HTTP proxy. */
    @Before
    public void useServerAsProxy() {
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void clearProperties() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // http.agent is set by headerSettersFilterAndIgnoreNull and read as the default
        // User-Agent, so it is cleared too.
        System.clearProperty("http.agent");
    }

    private String url() {
        return server.url("/v2/p").toString();
    }

    private static String gunzip(Buffer buffer) throws Exception {
        return Okio.buffer(new GzipSource(buffer)).readUtf8();
    }

    @Test
    public void buildUrlNamesEachEndpoint() {
        NetworkClient client = new NetworkClient(context, false);
        // empty_profig uses plain http while profig uses https, on the same host and path.
        assertEquals("http://p-v2.service.example/v2/p", client.buildUrl("empty_profig"));
        assertEquals("https://p-v2.service.example/v2/p", client.buildUrl("profig"));
        assertEquals("https://tr-v1.service.example/v1/track", client.buildUrl("track"));
        // An unknown endpoint name gives an empty string rather than null or an exception.
        assertEquals("", client.buildUrl("unknown"));
    }

    @Test
    public void sendRequestReachesEndpointWithFreshHeaders() throws Exception {
        server.enqueue(new MockResponse().setBody("welcome"));
        NetworkClient client = new NetworkClient(context, false);
        client.setUser("u1");
        Recorder recorder = new Recorder();

        // Method 1 is POST, as the request line below shows; the success is polled without
        // waiting, so this callback must have run before sendRequest returned.
        client.sendRequest("empty_profig", 1, "{\"a\":1}", recorder, null);

        assertEquals("ok:welcome", recorder.results.poll());
        RecordedRequest request = server.takeRequest();
        assertEquals("POST http://p-v2.service.example/v2/p HTTP/1.1", request.getRequestLine());
        assertEquals("u1", request.getHeader("User"));
        assertEquals(TimeZone.getDefault().getID(), request.getHeader("Timezone"));
        assertEquals(client.getHeader("Connectivity"), request.getHeader("Connectivity"));
    }

    @Test
    public void otherStatusAndTimeoutGoToOnFailure() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("unread"));
        server.enqueue(new MockResponse().setResponseCode(201).setBody("created"));
        server.enqueue(new MockResponse().setBody("late").setBodyDelay(2, TimeUnit.SECONDS));
        NetworkClient client = new NetworkClient(context, false);
        Recorder recorder = new Recorder();

        // With no callback the 500 is only consumed, so the first entry the recorder sees comes
        // from the 201.
        client.callWithCallback(url(), noHeaders, 0, null, null, null);
        // 201 goes to onFailure, not onSuccess, and is recorded as 201:created.
        client.callWithCallback(url(), noHeaders, 0, null, recorder, null);
        // Half a second is less than the 2-second body delay, so the call times out and is
        // reported with code -1 and the exception message.
        client.setTimeoutSeconds(0.5f);
        client.callWithCallback(url(), noHeaders, 0, null, recorder, null);

        assertEquals("201:created", recorder.results.poll());
        assertTrue(recorder.results.poll().startsWith("-1:"));
        // The unread 500 body is released, so its connection is reused
        server.takeRequest();
        assertEquals(1, server.takeRequest().getSequenceNumber());
    }

    @Test
    public void buildRequestAndExecuteReturnTheResponse() throws Exception {
        server.enqueue(new MockResponse().setBody("one"));
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setResponseCode(500));
        NetworkClient client = new NetworkClient(context, false);

        // Method codes: 0 is GET and drops the body, 1 is POST, 2 is PUT (checked on the server
        // below), and 3 gives no request at all.
        Request get = client.buildRequest(url(), noHeaders, 0, "{}");
        assertEquals("GET", get.method());
        assertNull(get.body());
        assertEquals("POST", client.buildRequest(url(), noHeaders, 1, "{}").method());
        assertNull(client.buildRequest(url(), noHeaders, 3, "{}"));

        // execute and executeCall return the raw Response, so an error status such as 404 comes
        // back as a response, not as a failure.
        assertEquals("one", client.execute(get).body().string());
        assertEquals(404, client.executeCall(url(), noHeaders, 2, "{}").code());
        assertEquals(500, client.executeRequest("empty_profig", 0, null).code());
        server.takeRequest();
        assertEquals("PUT", server.takeRequest().getMethod());
        assertEquals("GET http://p-v2.service.example/v2/p HTTP/1.1", server.takeRequest().getRequestLine());
    }

    @Test
    public void headerSettersFilterAndIgnoreNull() {
        // The tab and the non-ASCII character are dropped from the default agent, leaving
        // Dalvik().
        System.setProperty("http.agent", "Dalvik\t(\u00e9)");
        NetworkClient client = new NetworkClient(context, false);
        assertEquals("Dalvik()", client.getHeader("User-Agent"));

        client.setApiKey(new String[]{"k1", "k2"});
        client.setSdkVersion(new String[]{"2.1.15"});
        client.setUser("u1");
        client.setUserAgent("A\nB");
        // Each setter given null leaves the earlier value in place, as the assertions show; the
        // newline in A\nB is removed, giving AB.
        client.setApiKey(null);
        client.setSdkVersion(null);
        client.setUser(null);
        client.setUserAgent(null);

        assertEquals("[k1, k2]", client.getHeader("Api-Key"));
        assertEquals("[2.1.15]", client.getHeader("Sdk-Version"));
        assertEquals("AB", client.getHeader("User-Agent"));
        assertTrue(client.getHeaders().contains("User:u1"));
        // Four headers are in the client's own set after these calls, one of them User:u1;
        // getHeaders lists its entries as name:value.
        assertEquals(4, client.getHeaders().size());
    }

    @Test
    public void gzipCompressesRequestsAndDecompressesMarkedResponses() throws Exception {
        Buffer packed = new Buffer();
        try (BufferedSink sink = Okio.buffer(new GzipSink(packed))) {
            sink.writeUtf8("unpacked");
        }
        // The response marks its gzip body only through this x-amz-meta header, written as GZIP in
        // upper case; the client still unzips it, and both the marker and Content-Length are gone
        // from what execute returns.
        server.enqueue(new MockResponse().setBody(packed).setHeader("X-Amz-Meta-Content-Encoding", "GZIP"));
        server.enqueue(new MockResponse().setBody("plain"));
        server.enqueue(new MockResponse());
        NetworkClient client = new NetworkClient(context, false);
        Request post = client.buildRequest(url(), noHeaders, 1, "{\"a\":1}");

        Response unpacked = client.execute(post);
        // A GET with no body and an unmarked response: the body and its Content-Length of 5 pass
        // through as sent.
        Response plain = client.execute(client.buildRequest(url(), noHeaders, 0, null));
        // A request that already names Content-Encoding identity is sent uncompressed, as the last
        // recorded body shows.
        client.execute(post.newBuilder().header("Content-Encoding", "identity").build());

        assertEquals("unpacked", unpacked.body().string());
        assertNull(unpacked.header("Content-Length"));
        assertNull(unpacked.header("x-amz-meta-content-encoding"));
        assertEquals("plain", plain.body().string());
        assertEquals("5", plain.header("Content-Length"));
        RecordedRequest compressed = server.takeRequest();
        assertEquals("gzip", compressed.getHeader("Content-Encoding"));
        assertEquals("{\"a\":1}", gunzip(compressed.getBody()));
        assertNull(server.takeRequest().getHeader("Content-Encoding"));
        assertEquals("{\"a\":1}", server.takeRequest().getBody().readUtf8());
    }

    @Test
    public void failedCallIsResentOnceOnlyWithRetryOnFailure() throws Exception {
        Recorder first = new Recorder();
        Recorder notRetried = new Recorder();
        Recorder retried = new Recorder();
        server.enqueue(new MockResponse().setResponseCode(500).setBody("a"));
        server.enqueue(new MockResponse().setResponseCode(503).setBody("b"));
        server.enqueue(new MockResponse().setBody("c"));

        new NetworkClient(context, false).callWithCallback(url(), noHeaders, 0, null, first, notRetried);
        // Built with true: the 503 reaches first, then RetryManager resends the same POST about 3
        // seconds later, and the 200 answer c goes to retried, not to first.
        new NetworkClient(context, true).callWithCallback(url(), noHeaders, 1, "{}", first, retried);

        assertEquals("500:a", first.results.poll());
        assertEquals("503:b", first.results.poll());
        // Waits up to 10 seconds to cover the 3-second retry delay; notRetried is checked only
        // after this, and the request count confirms exactly one resend.
        assertEquals("ok:c", retried.results.poll(10, TimeUnit.SECONDS));
        assertNull(notRetried.results.poll());
        assertEquals(3, server.getRequestCount());
    }
}
