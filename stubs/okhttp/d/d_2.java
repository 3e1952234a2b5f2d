// Adapter: the I/O library's buffered sink, handing the work to Okio's okio.BufferedSink.
package d;

import java.io.IOException;

public final class d_2 {
    public final okio.BufferedSink sink;

    public d_2(okio.BufferedSink sink) {
        this.sink = sink;
    }

    /** Flushes and closes the sink and what it writes to. */
    public void close() throws IOException {
        sink.close();
    }
}
