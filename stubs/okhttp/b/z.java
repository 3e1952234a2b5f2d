// Adapter: the HTTP client's immutable headers, handing the work to OkHttp's okhttp3.Headers.
package b;

import java.util.Set;

public final class z {
    final okhttp3.Headers headers;

    z(okhttp3.Headers headers) {
        this.headers = headers;
    }

    /** A builder holding a copy of these headers. */
    public a_2 for_() {
        return new a_2(headers.newBuilder());
    }

    /** The header names. */
    public Set<String> if__3() {
        return headers.names();
    }

    /** The last value of the named header, or null. */
    public String do__2(String name) {
        return headers.get(name);
    }

    public static final class a_2 {
        private final okhttp3.Headers.Builder builder;

        public a_2() {
            this(new okhttp3.Headers.Builder());
        }

        a_2(okhttp3.Headers.Builder builder) {
            this.builder = builder;
        }

        /** Adds a header. */
        public a_2 do__3(String name, String value) {
            builder.add(name, value);
            return this;
        }

        /** Removes every header of that name. */
        public a_2 if__3(String name) {
            builder.removeAll(name);
            return this;
        }

        public z do__4() {
            return new z(builder.build());
        }
    }
}
