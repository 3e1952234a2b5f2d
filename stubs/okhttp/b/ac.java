// Adapter: the HTTP client's request, handing the work to OkHttp's okhttp3.Request.
package b;

public final class ac {
    final okhttp3.Request request;

    ac(okhttp3.Request request) {
        this.request = request;
    }

    /** The body, null for a request without one. */
    public b.a_2 int_() {
        return request.body() == null ? null : b.a_2.of(request.body());
    }

    /** The value of the named header, or null. */
    public String do__3(String name) {
        return request.header(name);
    }

    /** A builder holding a copy of this request. */
    public a_2 new_() {
        return new a_2(request.newBuilder());
    }

    /** The method, such as "GET". */
    public String if__2() {
        return request.method();
    }

    @Override
    public String toString() {
        return request.toString();
    }

    public static final class a_2 {
        private final okhttp3.Request.Builder builder;

        public a_2() {
            this(new okhttp3.Request.Builder());
        }

        a_2(okhttp3.Request.Builder builder) {
            this.builder = builder;
        }

        /** Replaces all headers. */
        public a_2 do__5(z headers) {
            builder.headers(headers.headers);
            return this;
        }

        public a_2 do__3(String url) {
            builder.url(url);
            return this;
        }

        public a_2 do__6() {
            builder.get();
            return this;
        }

        public a_2 do__7(b.a_2 body) {
            builder.post(body.toOkHttp());
            return this;
        }

        public a_2 if__4(b.a_2 body) {
            builder.put(body.toOkHttp());
            return this;
        }

        /** Sets a header, replacing any of that name. */
        public a_2 do__4(String name, String value) {
            builder.header(name, value);
            return this;
        }

        public a_2 do__8(String method, b.a_2 body) {
            builder.method(method, body == null ? null : body.toOkHttp());
            return this;
        }

        public ac for_() {
            return new ac(builder.build());
        }
    }
}
