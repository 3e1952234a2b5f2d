// Adapter: the I/O library's static helpers, handing the work to Okio's okio.Okio.
package d;

public final class m {

    private m() {
    }

    /** Buffers a sink. */
    public static d_2 do__3(q sink) {
        return new d_2(okio.Okio.buffer(sink.sink));
    }

    /** Buffers a source. */
    public static BufferedSource do__2(k source) {
        return new BufferedSource(okio.Okio.buffer(source.source));
    }
}
