// Adapter: the HTTP client's response body, handing the work to OkHttp's okhttp3.ResponseBody.
// The code names no type for it, so it has a name of its own here.
package b;

import d.BufferedSource;

import java.io.IOException;

public class ResponseBody {
    final okhttp3.ResponseBody body;

    protected ResponseBody(okhttp3.ResponseBody body) {
        this.body = body;
    }

    /** Reads the whole body as a string and closes it. */
    public String new_() throws IOException {
        return body.string();
    }

    /** Releases the body unread. */
    public void close() {
        body.close();
    }

    public BufferedSource int_() {
        return new BufferedSource(body.source());
    }
}
