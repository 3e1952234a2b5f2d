// Adapter: a call of the HTTP client, handing the work to OkHttp's okhttp3.Call.
// The code names no type for it, so it has a name of its own here.
package b;

import java.io.IOException;

public final class Call {
    private final okhttp3.Call call;

    Call(okhttp3.Call call) {
        this.call = call;
    }

    /** Executes the call and blocks until the response arrives. */
    public m do__2() throws IOException {
        return new m(call.execute());
    }
}
