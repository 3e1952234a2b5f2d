// Adapter: the I/O library's gzip source, handing the work to Okio's okio.GzipSource.
package d;

public final class k {
    final okio.GzipSource source;

    /** Decompresses what it reads from the given source. */
    public k(BufferedSource source) {
        this.source = new okio.GzipSource(source.source);
    }
}
