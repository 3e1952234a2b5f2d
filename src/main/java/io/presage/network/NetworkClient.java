/*
 * Sends the SDK's HTTP calls through one OkHttpClient that carries GzipInterceptor. Callers name
 * an endpoint; buildUrl turns it into a URL from the environment picked in the static block, and
 * buildRequest adds headers and an optional JSON body. executeCall then runs the request
 * synchronously on the calling thread. One Headers field is shared by all calls: setters replace
 * single entries, and sendRequest, executeRequest and execute refresh Connectivity and Timezone
 * before sending.
 */
package io.presage.network;

import android.content.Context;
import android.net.NetworkInfo;

import io.presage.helper.ConnectivityHelper;
import io.presage.network.retry.RetryCallback;
import io.presage.network.retry.RetryManager;
import io.presage.util.Logger;
import io.presage.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkClient {

    public static final String TAG = "ChoiBounge";

    /**
     * Each constant yields a URL template that still holds four %s placeholders for buildUrl.
     */
    public enum ServerEnvironment {
        PROD_HTTP,
        PROD_HTTPS,
        STAGING_HTTP,
        STAGING_HTTPS,
        DEV_A_HTTP,
        DEV_A_HTTPS,
        DEV_B_HTTP,
        DEV_B_HTTPS,
        DEV_C_HTTP,
        DEV_C_HTTPS,
        QA_HTTP,
        QA_HTTPS;

        public String getUrlFormat() {
            switch (this) {
                case PROD_HTTP:
                    // The outer format fills the scheme suffix and environment part, while each
                    // "%s" argument prints %s back. The result keeps four placeholders, two
                    // forming the host label and two the path; PROD_HTTPS, for instance, becomes
                    // an https template whose host starts with %s-%s.
                    return String.format("http%s://%s-%s.%sservice.example/%s/%s", "", "%s", "%s", "", "%s", "%s");
                case PROD_HTTPS:
                    return String.format("http%s://%s-%s.%sservice.example/%s/%s", "s", "%s", "%s", "", "%s", "%s");
                case STAGING_HTTP:
                    return String.format("http%s://%s-%s.%sservice.example/%s/%s", "", "%s", "%s", "staging.", "%s", "%s");
                case STAGING_HTTPS:
                    return String.format("http%s://%s-%s.%sservice.example/%s/%s", "s", "%s", "%s", "staging.", "%s", "%s");
                case DEV_A_HTTP:
                    return String.format("http%s://%s-%s.dev%s.cloud.internal.example/%s/%s", "", "%s", "%s", "a", "%s", "%s");
                case DEV_A_HTTPS:
                    return String.format("http%s://%s-%s.dev%s.cloud.internal.example/%s/%s", "s", "%s", "%s", "a", "%s", "%s");
                case DEV_B_HTTP:
                    return String.format("http%s://%s-%s.dev%s.cloud.internal.example/%s/%s", "", "%s", "%s", "b", "%s", "%s");
                case DEV_B_HTTPS:
                    return String.format("http%s://%s-%s.dev%s.cloud.internal.example/%s/%s", "s", "%s", "%s", "b", "%s", "%s");
                case DEV_C_HTTP:
                    return String.format("http%s://%s-%s.dev%s.cloud.internal.example/%s/%s", "", "%s", "%s", "c", "%s", "%s");
                case DEV_C_HTTPS:
                    return String.format("http%s://%s-%s.dev%s.cloud.internal.example/%s/%s", "s", "%s", "%s", "c", "%s", "%s");
                case QA_HTTP:
                    // This template has no environment slot, so five arguments fill five
                    // placeholders and it still leaves four, like the others.
                    return String.format("http%s://%s-%s.qa.cloud.internal.example/%s/%s", "", "%s", "%s", "%s", "%s");
                case QA_HTTPS:
                    return String.format("http%s://%s-%s.qa.cloud.internal.example/%s/%s", "s", "%s", "%s", "%s", "%s");
                default:
                    Logger.logWarning(TAG, "server url wrong config, return prod https url");
                    return String.format("http%s://%s-%s.%sservice.example/%s/%s", "s", "%s", "%s", "", "%s", "%s");
            }
        }
    }

    /**
     * secureServer serves every endpoint in buildUrl except empty_profig, which uses plainServer.
     */
    private static ServerEnvironment secureServer;
    private static ServerEnvironment plainServer;

    // Picks the servers for the build flavor
    static {
        // With the literal "prod" the prod case runs, so secureServer is PROD_HTTPS and
        // plainServer is PROD_HTTP.
        switch ("prod") {
            case "dev":
                secureServer = ServerEnvironment.DEV_A_HTTPS;
                plainServer = ServerEnvironment.DEV_A_HTTP;
                break;
            case "staging":
                secureServer = ServerEnvironment.STAGING_HTTPS;
                plainServer = ServerEnvironment.STAGING_HTTP;
                break;
            case "prod":
                secureServer = ServerEnvironment.PROD_HTTPS;
                plainServer = ServerEnvironment.PROD_HTTP;
                break;
            default:
                secureServer = ServerEnvironment.PROD_HTTPS;
                plainServer = ServerEnvironment.PROD_HTTP;
        }
    }

    private final static MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    private final static Pattern nonWordPattern = Pattern.compile("[^\\w-]");

    private final static Pattern whitespacePattern = Pattern.compile("[\\s]");

    /**
     * The header set used by sendRequest and executeRequest. It is never null after construction,
     * and each setter or refresh replaces it with a rebuilt copy because Headers is immutable.
     */
    private Headers headers;

    private Context context;

    private OkHttpClient httpClient;

    /**
     * Android's default HTTP user agent from the system property. It may be null, hence the
     * fallback to an empty header set.
     */
    private final String userAgent = System.getProperty("http.agent");

    private boolean retryOnFailure;

    private ClientInfo clientInfo;

    public NetworkClient(Context context, boolean retryOnFailure) {
        super();
        // The application context is kept so the client never holds on to an Activity.
        this.context = context.getApplicationContext();
        this.retryOnFailure = retryOnFailure;
        this.clientInfo = new ClientInfo(this.context);
        // Every request from this client passes through GzipInterceptor, so bodies are gzipped on
        // the way out.
        this.httpClient = new OkHttpClient.Builder().addInterceptor(new GzipInterceptor()).build();
        if (this.userAgent != null && userAgent.isEmpty() == false) {
            this.headers = new Headers.Builder().add("User-Agent",
                    filterPrintable(this.userAgent)).build();
        }
        else {
            this.headers = new Headers.Builder().build();
        }
        if (this.retryOnFailure) {
            // Registration happens only with retries on, the same flag that gates enqueueing in
            // callWithCallback.
            RetryManager.getInstance().register(this);
        }
    }

    /**
     * Keeps only characters 32 to 126, the printable ASCII range, because OkHttp rejects header
     * values with control or non-ASCII characters. For example "a\tb" becomes "ab", and an input
     * of only control characters gives an empty string.
     */
    private String filterPrintable(String input) {
        String out = "";
        int length = input.length();
        char character = 0;
        for (int i = 0; i < length; i += 1) {
            character = input.charAt(i);
            if (character > 31 && character < 127) {
                out += character;
            }
        }
        return out;
    }

    public void sendRequest(String method,
                            int httpMethodType,
                            String bodyData,
                            ResponseCallback successHandler,
                            final RetryCallback failureHandler) {
        // Both refreshes rewrite the shared headers field before it is passed on, so each call
        // reports current connectivity and time zone.
        this.refreshConnectivityHeader();
        this.refreshTimezoneHeader();
        this.callWithCallback(this.buildUrl(method),
                this.headers,
                httpMethodType,
                bodyData,
                successHandler,
                failureHandler);
    }

    public void callWithCallback(String url,
                                 Headers headers,
                                 int httpMethodType,
                                 String bodyData,
                                 ResponseCallback successHandler,
                                 RetryCallback failureHandler) {
        try {
            Response response = this.executeCall(url, headers, httpMethodType, bodyData);
            int responseCode = response.code();

            // Only 200 counts as success. Any other status, including other 2xx codes, takes the
            // failure path with the body text as message.
            if (responseCode != 200) {
                if (successHandler != null) {
                    successHandler.onFailure(responseCode, response.body().string());
                } else {
                    // Without a handler the body is closed so the connection is released; string()
                    // in the other branch closes it too.
                    response.body().close();
                }
                if (failureHandler != null && retryOnFailure) {
                    // The request is rebuilt from the same arguments and queued with
                    // failureHandler in RetryManager.
                    RetryManager.getInstance().enqueue(buildRequest(url, headers, httpMethodType, bodyData), failureHandler);
                }
            } else {
                String responseBody = response.body().string();
                if (successHandler != null) {
                    successHandler.onSuccess(responseBody);
                }
            }
        } catch (Exception e) {
            Logger.logError(TAG, "http call failed", e);
            if (successHandler != null) {
                // -1 marks a call that produced no HTTP status, with the exception message as
                // text, which may be null.
                successHandler.onFailure(-1, e.getMessage());
            }
            if (failureHandler != null && retryOnFailure) {
                RetryManager.getInstance().enqueue(buildRequest(url, headers, httpMethodType, bodyData), failureHandler);
            }
        }
    }

    public Response executeCall(String url,
                         Headers headers,
                         int httpMethodType,
                         String bodyData) throws Exception {
        Request request = this.buildRequest(url, headers, httpMethodType, bodyData);
        // Runs synchronously on the calling thread, so it must not be called from Android's main
        // thread.
        return httpClient.newCall(request).execute();
    }

    public Response executeRequest(String method,
                            int httpMethodType,
                            String bodyData) throws Exception {
        this.refreshConnectivityHeader();
        this.refreshTimezoneHeader();
        return this.executeCall(this.buildUrl(method), headers, httpMethodType, bodyData);
    }

    public Response execute(Request request) throws Exception {
        this.refreshConnectivityHeader();
        this.refreshTimezoneHeader();
        // The refreshes update only the stored headers; the passed request keeps its own headers
        // and is sent as built.
        return httpClient.newCall(request).execute();
    }

    public Request buildRequest(String url,
                           Headers headers,
                           int httpMethodType,
                           String bodyData) {
        // 0 builds a request without body, 1 and 2 send bodyData as JSON
        switch (httpMethodType) {
            case 0:
                return new Request.Builder()
                        .headers(headers)
                        .url(url)
                        .get()
                        .build();
            // bodyData goes out as UTF-8 JSON, and a null bodyData makes RequestBody.create throw.
            case 1:
                return new Request.Builder()
                        .headers(headers)
                        .url(url)
                        .post(RequestBody.create(jsonMediaType, bodyData))
                        .build();
            case 2:
                return new Request.Builder()
                        .headers(headers)
                        .url(url)
                        .put(RequestBody.create(jsonMediaType, bodyData))
                        .build();
            // Any other value yields null rather than a request; this method itself throws nothing
            // for it.
            default:
                Logger.logWarning(TAG, "Wrong http method");
                return null;
        }
    }

    private void refreshConnectivityHeader() {
        String connectivity = "NONE";
        try {
            NetworkInfo netInfo = ConnectivityHelper.getNetworkInfo(context);
            if (netInfo == null) {
                connectivity = "UNKNOWN";
            } else if (ConnectivityHelper.isWifi(context) == true) {
                connectivity = netInfo.getTypeName();
            } else {
                connectivity = new StringBuilder(netInfo.getTypeName()).append(" - ").append(netInfo.getSubtypeName()).toString();
            }
        } catch (Exception e) {
        }
        // removeAll before add keeps exactly one Connectivity entry, since Headers.Builder.add
        // appends duplicates. The value follows the same rules as in ClientInfo.buildDeviceInfo.
        headers = headers.newBuilder().removeAll("Connectivity").add("Connectivity", connectivity).build();
    }

    private void refreshTimezoneHeader() {
        // Utils.getTimezone supplies the value, replaced the same way so repeated calls never
        // stack entries.
        headers = headers.newBuilder().removeAll("Timezone").add("Timezone", Utils.getTimezone()).build();
    }

    public List<String> getHeaders() {
        List<String> list = new ArrayList<>();
        if (this.headers != null) {
            for (String name : this.headers.names()) {
                // get returns the last value for a name, so each name appears once in the list as
                // name:value.
                list.add(name + ":" + this.headers.get(name));
            }
            return list;
        }
        return null;
    }

    public void setApiKey(String[] apiKey) {
        if (this.headers != null && apiKey != null) {
            // Utils.arrayToString turns the key array into the header value; a null array is
            // ignored and the old value stays.
            this.headers = this.headers.newBuilder().removeAll("Api-Key").add("Api-Key", Utils.arrayToString(apiKey)).build();
        }
    }

    public String getHeader(String headerName) {
        if (this.headers == null) {
            return null;
        }
        return this.headers.get(headerName);
    }

    public void setSdkVersion(String[] versions) {
        if (this.headers != null && versions != null) {
            this.headers = this.headers.newBuilder().removeAll("Sdk-Version").add("Sdk-Version", Utils.arrayToString(versions)).build();
        }
    }

    public void setUser(String user) {
        if (this.headers != null && user != null) {
            // Unlike setUserAgent, the user value is not filtered, so non-printable characters
            // make OkHttp throw here.
            this.headers = this.headers.newBuilder().removeAll("User").add("User", user).build();
        }
    }

    public void setUserAgent(String userAgent) {
        if (this.headers != null && userAgent != null) {
            // Filtered like the constructor's value, so an agent string with control characters
            // does not make the builder throw.
            this.headers = this.headers.newBuilder().removeAll("User-Agent").add("User-Agent", filterPrintable(userAgent)).build();
        }
    }

    public void setTimeoutSeconds(float seconds) {
        // Only the read timeout changes; for example 2.5 seconds becomes 2500 ms. The rebuilt
        // client keeps the interceptor and shares the old client's connection pool.
        this.httpClient = this.httpClient.newBuilder()
                .readTimeout((long) (seconds * 1000), TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Fills the four placeholders of the environment template: the first two make the host label
     * joined by a hyphen, the last two the path. For "tasks", t and v2 form the host label t-v2,
     * and v1 and t give the path /v1/t.
     */
    public String buildUrl(String method) {
        switch (method) {
            case "empty_profig":
                return String.format(plainServer.getUrlFormat(), "p", "v2", "v2", "p");
            case "profig":
                return String.format(secureServer.getUrlFormat(), "p", "v2", "v2", "p");
            case "apps":
                return String.format(secureServer.getUrlFormat(), "a", "v2", "v2", "a");
            case "tasks":
                return String.format(secureServer.getUrlFormat(), "t", "v2", "v1", "t");
            case "android_accounts":
                return String.format(secureServer.getUrlFormat(), "ac", "v1", "v1", "ac");
            case "ip_tracker":
                return String.format(secureServer.getUrlFormat(), "it", "v2", "v2", "it");
            case "apps_usage":
                return String.format(secureServer.getUrlFormat(), "au", "v2", "v2", "au");
            case "event":
                return String.format(secureServer.getUrlFormat(), "e", "v2", "v2", "e");
            case "ips":
                return String.format(secureServer.getUrlFormat(), "i", "v2", "v2", "i");
            case "track":
                return String.format(secureServer.getUrlFormat(), "tr", "v1", "v1", "track");
            case "videotracking":
                return String.format(secureServer.getUrlFormat(), "v", "v1", "v1", "videotracking");
            case "ad_history":
                return String.format(secureServer.getUrlFormat(), "ah", "v1", "v1", "ad_history");
            case "ad_to_serve":
                return String.format(secureServer.getUrlFormat(), "as", "v1", "v1", "ad_to_serve");
            case "presage":
                return String.format(secureServer.getUrlFormat(), "pr", "v1", "v1", "presage");
            case "launch":
                return String.format(secureServer.getUrlFormat(), "l", "v1", "v1", "launch");
            case "predict":
                return String.format(secureServer.getUrlFormat(), "pd", "v1", "v1", "predict");
            case "ad_sync":
                return String.format(secureServer.getUrlFormat(), "sy", "v1", "v1", "ad_sync");
            case "precache_log":
                return String.format(secureServer.getUrlFormat(), "pl", "v2", "v2", "pl");
            default:
                Logger.logDebug(TAG, "get unknown url");
                // An unknown name gives an empty string, which Request.Builder rejects as a URL,
                // so sendRequest ends in its exception path.
                return "";
        }
    }

    public ClientInfo getClientInfo() {
        return this.clientInfo;
    }
}
