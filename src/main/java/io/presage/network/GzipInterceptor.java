/*
 * An OkHttp interceptor that gzips outgoing request bodies and gunzips responses flagged by the
 * x-amz-meta-content-encoding header. intercept rewrites the request, sends it down the chain,
 * then hands the response to gunzipResponse only when that header says gzip, case-insensitively.
 */
package io.presage.network;

import io.presage.util.Logger;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.RealResponseBody;
import okio.BufferedSink;
import okio.GzipSink;
import okio.GzipSource;
import okio.Okio;

final class GzipInterceptor implements Interceptor {
    public static final String TAG = "GoroDaimon";

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request request;
        // Requests without a body, or that already declare a Content-Encoding, pass through
        // unchanged, so a body is never compressed twice.
        if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
             request = originalRequest;
        }else {
             request = originalRequest.newBuilder().
                    header("Content-Encoding", "gzip")
                    .method(originalRequest.method(), gzipRequestBody(originalRequest.body()))
                    .build();

            Logger.logDebug(TAG, "" + request);
        }

        Response response = chain.proceed(request);
        
        if (response.header("x-amz-meta-content-encoding") == null ||
                !response.header("x-amz-meta-content-encoding").equalsIgnoreCase("gzip")) {
            return response;
        }
       return gunzipResponse(response);
    }

    /**
     * Wraps a request body so that it is written gzip-compressed
     * @param body
     * Body to compress in gzip
     * @return gzip body
     */
    private RequestBody gzipRequestBody(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Compressed bytes stream straight into the real sink. Closing the gzip sink
                // writes the gzip trailer; without it the server would receive a truncated stream.
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                gzipSink.close();
            }

            @Override
            public long contentLength() {
                // -1 marks the length as unknown, because the compressed size is only known after
                // writing, so OkHttp sends the body chunked.
                return -1;
            }
        };
    }

    /**
     * Gunzip a response body
     * @param response
     * response with body to gunzip
     * @return gunzipped body
     * @throws IOException
     */
    private Response gunzipResponse(Response response) throws IOException {
        if (response.body() == null) {
            return response;
        }
        // The gzip source wraps the original body source, so bytes are inflated lazily as the
        // caller reads.
        GzipSource gzipSource = new GzipSource(response.body().source());
        // Content-Length would still give the compressed size, and the two encoding headers would
        // invite a second decompression, so all three are dropped from the rebuilt response.
        Headers strippedHeaders = response.headers()
                .newBuilder()
                .removeAll("Content-Encoding")
                .removeAll("Content-Length")
                .removeAll("x-amz-meta-content-encoding")
                .build();
        return response.newBuilder()
                .headers(strippedHeaders)
                .body(new RealResponseBody(strippedHeaders, Okio.buffer(gzipSource)))
                .build();
    }
}
