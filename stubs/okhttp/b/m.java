// Adapter: the HTTP client's response, handing the work to OkHttp's okhttp3.Response.
package b;

public final class m {
    final okhttp3.Response response;

    m(okhttp3.Response response) {
        this.response = response;
    }

    /** The status code. */
    public int if__2() {
        return response.code();
    }

    /** The body, or null. */
    public ResponseBody try_() {
        return response.body() == null ? null : new ResponseBody(response.body());
    }

    /** The value of the named header, or null. */
    public String do__3(String name) {
        return response.header(name);
    }

    public z new_() {
        return new z(response.headers());
    }

    /** A builder holding a copy of this response. */
    public a_2 byte_() {
        return new a_2(response.newBuilder());
    }

    public static final class a_2 {
        private final okhttp3.Response.Builder builder;

        a_2(okhttp3.Response.Builder builder) {
            this.builder = builder;
        }

        public a_2 do__8(z headers) {
            builder.headers(headers.headers);
            return this;
        }

        public a_2 do__9(ResponseBody body) {
            builder.body(body == null ? null : body.body);
            return this;
        }

        public m do__13() {
            return new m(builder.build());
        }
    }
}
