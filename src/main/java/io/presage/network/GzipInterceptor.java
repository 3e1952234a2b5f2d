package io.presage.network;

import b.a.e.j;
import b.ac;
import b.h;
import b.m;
import b.y;
import b.z;

import d.d_2;
import d.k;
import d.q;

import io.presage.util.Logger;

import java.io.IOException;

/**
 * Compresses outgoing bodies. Decompresses responses that mark themselves as gzip through
 * x-amz-meta-content-encoding.
 */
final class GzipInterceptor implements y {
    public static final String TAG = "GoroDaimon";

    @Override
    public m a(y.a_2 chain) throws IOException {
        ac originalRequest = chain.do__3();
        ac request;
        // Requests where int_() is null, or that already declare a Content-Encoding, pass through
        // unchanged, so a body is never compressed twice.
        if (originalRequest.int_() == null || originalRequest.do__3("Content-Encoding") != null) {
             request = originalRequest;
        }else {
             request = originalRequest.new_().
                    do__4("Content-Encoding", "gzip")
                    .do__8(originalRequest.if__2(), gzipRequestBody(originalRequest.int_()))
                    .for_();

            Logger.logDebug(TAG, "" + request);
        }

        m response = chain.do__2(request);
        
        // The comparison ignores case. A missing header or any other value returns the response
        // untouched.
        if (response.do__3("x-amz-meta-content-encoding") == null ||
                !response.do__3("x-amz-meta-content-encoding").equalsIgnoreCase("gzip")) {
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
    private b.a_2 gzipRequestBody(final b.a_2 body) {
        return new b.a_2() {
            @Override
            public h a() {
                return body.a();
            }

            @Override
            public void a(d_2 sink) throws IOException {
                // gzipSink is closed after writing so everything it buffered reaches sink. Leaving
                // it open could cut the body short.
                d_2 gzipSink = d.m.do__3(new q(sink));
                body.a(gzipSink);
                gzipSink.close();
            }

            @Override
            public long b() {
                // Returns -1 because the compressed size is not known before writing.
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
    private m gunzipResponse(m response) throws IOException {
        if (response.try_() == null) {
            return response;
        }
        k gzipSource = new k(response.try_().int_());
        // These headers describe the compressed bytes and would be wrong for the decompressed
        // body, so they are removed.
        z strippedHeaders = response.new_()
                .for_()
                .if__3("Content-Encoding")
                .if__3("Content-Length")
                .if__3("x-amz-meta-content-encoding")
                .do__4();
        return response.byte_()
                .do__8(strippedHeaders)
                .do__9(new j(strippedHeaders, d.m.do__2(gzipSource)))
                .do__13();
    }
}
