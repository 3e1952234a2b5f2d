// Adapter: the I/O library's buffered source, handing the work to Okio's okio.BufferedSource.
// The code names no type for it, so it has a name of its own here.
package d;

public final class BufferedSource {
    public final okio.BufferedSource source;

    public BufferedSource(okio.BufferedSource source) {
        this.source = source;
    }
}
