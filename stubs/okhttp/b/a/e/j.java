// Adapter: a response body made of headers and a buffered source, handed to OkHttp.
package b.a.e;

import b.ResponseBody;
import b.z;

import d.BufferedSource;

public final class j extends ResponseBody {

    /** Content type and length come from the headers; the length is -1 when they have none. */
    public j(z headers, BufferedSource source) {
        super(okhttp3.ResponseBody.create(
                headers.do__2("Content-Type") == null ? null : okhttp3.MediaType.parse(headers.do__2("Content-Type")),
                headers.do__2("Content-Length") == null ? -1 : Long.parseLong(headers.do__2("Content-Length")),
                source.source));
    }
}
