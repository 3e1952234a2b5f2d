// Adapter: the HTTP client's interceptor, handed to OkHttp as an okhttp3.Interceptor.
package b;

import java.io.IOException;

public interface y {

    m a(a_2 chain) throws IOException;

    /** The chain of a call: its request, and the rest of the call. */
    final class a_2 {
        private final okhttp3.Interceptor.Chain chain;

        a_2(okhttp3.Interceptor.Chain chain) {
            this.chain = chain;
        }

        public ac do__3() {
            return new ac(chain.request());
        }

        /** Sends the request on and returns its response. */
        public m do__2(ac request) throws IOException {
            return new m(chain.proceed(request.request));
        }
    }
}
