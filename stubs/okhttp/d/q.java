// Adapter: the I/O library's gzip sink, handing the work to Okio's okio.GzipSink.
package d;

public final class q {
    final okio.GzipSink sink;

    /** Compresses what is written to it into the given sink. */
    public q(d_2 sink) {
        this.sink = new okio.GzipSink(sink.sink);
    }
}
