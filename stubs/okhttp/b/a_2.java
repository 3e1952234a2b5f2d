// Adapter: the HTTP client's request body, handed to OkHttp as an okhttp3.RequestBody.
package b;

import d.d_2;

import java.io.IOException;

public abstract class a_2 {

    /** Content type. */
    public abstract h a();

    /** Writes the body to the sink. */
    public abstract void a(d_2 sink) throws IOException;

    /** Length in bytes, -1 when unknown. */
    public abstract long b();

    /** A body of the string, encoded as UTF-8 unless the content type names another charset. */
    public static a_2 a(h contentType, String content) {
        return of(okhttp3.RequestBody.create(contentType == null ? null : contentType.mediaType, content));
    }

    static a_2 of(final okhttp3.RequestBody body) {
        return new a_2() {
            @Override
            public h a() {
                return body.contentType() == null ? null : new h(body.contentType());
            }

            @Override
            public void a(d_2 sink) throws IOException {
                body.writeTo(sink.sink);
            }

            @Override
            public long b() {
                try {
                    return body.contentLength();
                } catch (IOException e) {
                    return -1;
                }
            }
        };
    }

    okhttp3.RequestBody toOkHttp() {
        return new okhttp3.RequestBody() {
            @Override
            public okhttp3.MediaType contentType() {
                h type = a_2.this.a();
                return type == null ? null : type.mediaType;
            }

            @Override
            public long contentLength() {
                return a_2.this.b();
            }

            @Override
            public void writeTo(okio.BufferedSink sink) throws IOException {
                a_2.this.a(new d_2(sink));
            }
        };
    }
}
