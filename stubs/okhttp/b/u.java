// Adapter: the HTTP client, handing the work to OkHttp's okhttp3.OkHttpClient.
package b;

import java.util.concurrent.TimeUnit;

public final class u {
    private final okhttp3.OkHttpClient client;

    u(okhttp3.OkHttpClient client) {
        this.client = client;
    }

    /** A call that sends the request. */
    public Call do__4(ac request) {
        return new Call(client.newCall(request.request));
    }

    /** A builder holding a copy of this client's settings. */
    public a_2 double_() {
        return new a_2(client.newBuilder());
    }

    public static final class a_2 {
        private final okhttp3.OkHttpClient.Builder builder;

        public a_2() {
            this(new okhttp3.OkHttpClient.Builder());
        }

        a_2(okhttp3.OkHttpClient.Builder builder) {
            this.builder = builder;
        }

        /** Adds an application interceptor, run around each call. */
        public a_2 do__5(final y interceptor) {
            builder.addInterceptor(chain -> interceptor.a(new y.a_2(chain)).response);
            return this;
        }

        /** The read timeout. */
        public a_2 do__2(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        public u if__4() {
            return new u(builder.build());
        }
    }
}
