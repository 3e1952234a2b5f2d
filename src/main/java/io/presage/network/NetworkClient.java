package io.presage.network;

import android.content.Context;
import android.net.NetworkInfo;

import b.a_2;
import b.ac;
import b.h;
import b.m;
import b.u;
import b.z;

import io.presage.helper.ConnectivityHelper;
import io.presage.network.retry.RetryCallback;
import io.presage.network.retry.RetryManager;
import io.presage.util.Logger;
import io.presage.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Builds endpoint URLs and sends requests with one stored header set. That set gets fresh
 * Connectivity and Timezone values before each sendRequest, executeRequest and execute. With
 * retryOnFailure set, a failed call that has a failure handler is handed to RetryManager.
 */
public class NetworkClient {

    public static final String TAG = "ChoiBounge";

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
                    return String.format("http%s://%s-%s.qa.cloud.internal.example/%s/%s", "", "%s", "%s", "%s", "%s");
                case QA_HTTPS:
                    return String.format("http%s://%s-%s.qa.cloud.internal.example/%s/%s", "s", "%s", "%s", "%s", "%s");
                default:
                    Logger.logWarning(TAG, "server url wrong config, return prod https url");
                    return String.format("http%s://%s-%s.%sservice.example/%s/%s", "s", "%s", "%s", "", "%s", "%s");
            }
        }
    }

    private static ServerEnvironment secureServer;
    private static ServerEnvironment plainServer;

    // Picks the servers for the build flavor
    static {
        // The switch subject is the literal "prod", so only the PROD pair is ever selected here.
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

    private final static h jsonMediaType = h.do__2("application/json; charset=utf-8");

    private final static Pattern nonWordPattern = Pattern.compile("[^\\w-]");

    private final static Pattern whitespacePattern = Pattern.compile("[\\s]");

    private z headers;

    private Context context;

    private u httpClient;

    private final String userAgent = System.getProperty("http.agent");

    private boolean retryOnFailure;

    private ClientInfo clientInfo;

    public NetworkClient(Context context, boolean retryOnFailure) {
        super();
        // Only the application context is kept, so the client never holds on to a shorter-lived
        // Context passed in.
        this.context = context.getApplicationContext();
        this.retryOnFailure = retryOnFailure;
        this.clientInfo = new ClientInfo(this.context);
        this.httpClient = new u.a_2().do__5(new GzipInterceptor()).if__4();
        // User-Agent comes from the system http.agent property only when that property is
        // non-empty. Otherwise the header set starts empty.
        if (this.userAgent != null && userAgent.isEmpty() == false) {
            this.headers = new z.a_2().do__3("User-Agent",
                    filterPrintable(this.userAgent)).do__4();
        }
        else {
            this.headers = new z.a_2().do__4();
        }
        // Only clients created with retryOnFailure are registered with RetryManager. Other clients
        // never enqueue retries.
        if (this.retryOnFailure) {
            RetryManager.getInstance().register(this);
        }
    }

    /**
     * Keeps only printable ASCII, codes 32 to 126, so the result can be used as a header value.
     * For example "Dalvik\t(é)" becomes "Dalvik()". An empty input gives "".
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

    /**
     * Headers are refreshed before the URL is built and the call is made, so this request carries
     * the current Connectivity and Timezone values. An unknown method name yields an empty URL.
     */
    public void sendRequest(String method,
                            int httpMethodType,
                            String bodyData,
                            ResponseCallback successHandler,
                            final RetryCallback failureHandler) {
        this.refreshConnectivityHeader();
        this.refreshTimezoneHeader();
        this.callWithCallback(this.buildUrl(method),
                this.headers,
                httpMethodType,
                bodyData,
                successHandler,
                failureHandler);
    }

    /**
     * Blocks until executeCall returns. Any status other than 200, including other 2xx codes, goes
     * to onFailure with that code. A thrown exception goes to onFailure with -1 and the exception
     * message, which may be null. In both cases the request is rebuilt from the same arguments and
     * enqueued for retry only when retryOnFailure is set and failureHandler is non-null.
     */
    public void callWithCallback(String url,
                                 z headers,
                                 int httpMethodType,
                                 String bodyData,
                                 ResponseCallback successHandler,
                                 RetryCallback failureHandler) {
        try {
            m response = this.executeCall(url, headers, httpMethodType, bodyData);
            int responseCode = response.if__2();

            if (responseCode != 200) {
                if (successHandler != null) {
                    successHandler.onFailure(responseCode, response.try_().new_());
                } else {
                    response.try_().close();
                }
                if (failureHandler != null && retryOnFailure) {
                    RetryManager.getInstance().enqueue(buildRequest(url, headers, httpMethodType, bodyData), failureHandler);
                }
            } else {
                String responseBody = response.try_().new_();
                if (successHandler != null) {
                    successHandler.onSuccess(responseBody);
                }
            }
        } catch (Exception e) {
            Logger.logError(TAG, "http call failed", e);
            if (successHandler != null) {
                if (successHandler != null) {
                    successHandler.onFailure(-1, e.getMessage());
                }
            }
            if (failureHandler != null && retryOnFailure) {
                RetryManager.getInstance().enqueue(buildRequest(url, headers, httpMethodType, bodyData), failureHandler);
            }
        }
    }

    public m executeCall(String url,
                         z headers,
                         int httpMethodType,
                         String bodyData) throws Exception {
        ac request = this.buildRequest(url, headers, httpMethodType, bodyData);
        m response = httpClient.do__4(request).do__2();
        return response;
    }

    public m executeRequest(String method,
                            int httpMethodType,
                            String bodyData) throws Exception {
        this.refreshConnectivityHeader();
        this.refreshTimezoneHeader();
        return this.executeCall(this.buildUrl(method), headers, httpMethodType, bodyData);
    }

    /**
     * Refreshes the stored headers for later calls only. The given request is sent as it is and
     * does not pick them up.
     */
    public m execute(ac request) throws Exception {
        this.refreshConnectivityHeader();
        this.refreshTimezoneHeader();
        return httpClient.do__4(request).do__2();
    }

    public ac buildRequest(String url,
                           z headers,
                           int httpMethodType,
                           String bodyData) {
        // 0 builds a request without body, 1 and 2 send bodyData as JSON
        switch (httpMethodType) {
            case 0:
                return new ac.a_2()
                        .do__5(headers)
                        .do__3(url)
                        .do__6()
                        .for_();
            case 1:
                return new ac.a_2()
                        .do__5(headers)
                        .do__3(url)
                        .do__7(a_2.a(jsonMediaType, bodyData))
                        .for_();
            case 2:
                return new ac.a_2()
                        .do__5(headers)
                        .do__3(url)
                        .if__4(a_2.a(jsonMediaType, bodyData))
                        .for_();
            // Any other type is logged and yields null instead of throwing.
            default:
                Logger.logWarning(TAG, "Wrong http method");
                return null;
        }
    }

    private void refreshConnectivityHeader() {
        // The result is "UNKNOWN" when there is no network info, the type name on Wi-Fi, and "type
        // - subtype" otherwise, such as "MOBILE - LTE". It stays "NONE" only when the lookup
        // throws. That exception is swallowed, so a request is never stopped by it.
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
        headers = headers.for_().if__3("Connectivity").do__3("Connectivity", connectivity).do__4();
    }

    private void refreshTimezoneHeader() {
        headers = headers.for_().if__3("Timezone").do__3("Timezone", Utils.getTimezone()).do__4();
    }

    /**
     * Each entry is "name:value" with no space, for example "User:abc". Returns null only while no
     * header set exists.
     */
    public List<String> getHeaders() {
        List<String> list = new ArrayList<>();
        if (this.headers != null) {
            for (String name : this.headers.if__3()) {
                list.add(name + ":" + this.headers.do__2(name));
            }
            return list;
        }
        return null;
    }

    /**
     * A null array leaves the Api-Key header as it was. Otherwise Utils.arrayToString turns the
     * array into one header value.
     */
    public void setApiKey(String[] apiKey) {
        if (this.headers != null && apiKey != null) {
            this.headers = this.headers.for_().if__3("Api-Key").do__3("Api-Key", Utils.arrayToString(apiKey)).do__4();
        }
    }

    public String getHeader(String headerName) {
        if (this.headers == null) {
            return null;
        }
        return this.headers.do__2(headerName);
    }

    /**
     * As with setApiKey, a null array leaves Sdk-Version unchanged.
     */
    public void setSdkVersion(String[] versions) {
        if (this.headers != null && versions != null) {
            this.headers = this.headers.for_().if__3("Sdk-Version").do__3("Sdk-Version", Utils.arrayToString(versions)).do__4();
        }
    }

    public void setUser(String user) {
        if (this.headers != null && user != null) {
            this.headers = this.headers.for_().if__3("User").do__3("User", user).do__4();
        }
    }

    /**
     * Unlike in the constructor, an empty string is still applied here. The value is filtered to
     * printable ASCII first.
     */
    public void setUserAgent(String userAgent) {
        if (this.headers != null && userAgent != null) {
            this.headers = this.headers.for_().if__3("User-Agent").do__3("User-Agent", filterPrintable(userAgent)).do__4();
        }
    }

    /**
     * Seconds become whole milliseconds by truncation: 1.5 gives 1500 and 0.0004 gives 0.
     * httpClient is replaced, so only calls made after this use the new value.
     */
    public void setTimeoutSeconds(float seconds) {
        this.httpClient = this.httpClient.double_()
                .do__2((long) (seconds * 1000), TimeUnit.MILLISECONDS)
                .if__4();
    }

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
                return "";
        }
    }

    public ClientInfo getClientInfo() {
        return this.clientInfo;
    }
}
