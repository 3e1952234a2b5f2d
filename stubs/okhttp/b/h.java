// Adapter: the HTTP client's media type, handing the work to OkHttp's okhttp3.MediaType.
package b;

public final class h {
    final okhttp3.MediaType mediaType;

    h(okhttp3.MediaType mediaType) {
        this.mediaType = mediaType;
    }

    /** Parses a media type such as "application/json; charset=utf-8"; null when it is not one. */
    public static h do__2(String value) {
        okhttp3.MediaType parsed = okhttp3.MediaType.parse(value);
        return parsed == null ? null : new h(parsed);
    }
}
