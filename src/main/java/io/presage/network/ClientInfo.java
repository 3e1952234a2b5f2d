/*
 * Gathers what the SDK reports about the device and itself. buildDeviceInfo fills a JSON object
 * with connectivity, UTC time, country code, build number, api key and SDK version.
 * buildBaseHeaders and buildSdkHeaders build OkHttp header sets with the optional User value and a
 * slash-separated User-Agent. The api key and user are read again from PresageProvider and
 * SdkState on every call, so nothing is cached between calls.
 */
package io.presage.network;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Build;

import io.presage.helper.ConnectivityHelper;
import io.presage.helper.PackageHelper;
import io.presage.provider.PresageProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientInfo {

    public Context context;

    public ClientInfo(Context context) {
        super();
        this.context = context;
    }

    public JSONObject buildDeviceInfo() {
        JSONObject info = new JSONObject();

        // Stays NONE only if the lookup below throws. A null NetworkInfo gives UNKNOWN, Wi-Fi
        // gives just the type name, and other networks give type and subtype joined by " - ", such
        // as MOBILE - LTE.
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
        // A JSONException stops filling at the failing key, so the returned object may hold only
        // the fields put before it.
        try {
            info.put("connectivity", connectivity);
            info.put("at", this.formatTimestamp());
            info.put("country", this.getCountryCode(context));
            info.put("build", 115);
            // A one-element list holding the api key from the null-safe helper, sent as a JSON
            // array.
            List<String> applicationIdList = new ArrayList<>();
            applicationIdList.add(getApiKey(context));
            info.put("apps_publishers", new JSONArray(applicationIdList));
            info.put("version", "2.1.15");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    public Headers buildBaseHeaders() {
        Headers.Builder headersBuilder = new Headers.Builder();
        // User is added only for a non-null, non-empty value; SdkState is queried again for each
        // check.
        if (SdkState.getInstance().getUser() != null && SdkState.getInstance().getUser().isEmpty() == false) {
            headersBuilder.add("User", SdkState.getInstance().getUser());
        }
        new PackageHelper().loadPackageInfo(context, context.getPackageName());

        StringBuilder userAgentBuilder = new StringBuilder("2.1.15").append("/")
                .append(PresageProvider.getApiKey(context)).append("/")
                .append(Build.VERSION.RELEASE);

        String userAgent = userAgentBuilder.toString();
        if (userAgent != null && userAgent.isEmpty() == false) {
            headersBuilder.add("User-Agent", userAgent);
        }
        return headersBuilder.build();
    }

    public Headers buildSdkHeaders() {
        Headers.Builder headersBuilder = new Headers.Builder();

        if (SdkState.getInstance().getUser() != null && SdkState.getInstance().getUser().isEmpty() == false) {
            headersBuilder.add("User", SdkState.getInstance().getUser());
        }

        new PackageHelper().loadPackageInfo(context, context.getPackageName());

        StringBuilder userAgentBuilder = new StringBuilder("2.1.15")
                .append("/")
                .append(PresageProvider.getApiKey(context))
                .append("/")
                .append(Build.VERSION.RELEASE);

        String userAgent = userAgentBuilder.toString();
        if (userAgent != null && userAgent.isEmpty() == false) {
            headersBuilder.add("User-Agent", userAgent);
        }

        // Version and key are wrapped in square brackets, so the Api-Key value reads like [key].
        headersBuilder.add("Sdk-Version", "[2.1.15]");
        headersBuilder.add("Api-Key", "[" + getApiKey(context) + "]");
        return headersBuilder.build();
    }

    private String formatTimestamp() {
        // A fresh SimpleDateFormat per call avoids sharing one, since that class is not
        // thread-safe. The pattern prints UTC time to the second with a literal Z and no
        // milliseconds.
        TimeZone tz = TimeZone.getTimeZone("UTC");
        String format = "yyyy-MM-dd'T'HH:mm:ss'Z'";
        DateFormat df = new SimpleDateFormat(format);
        df.setTimeZone(tz);
        return df.format(new Date());
    }

    private String getCountryCode(Context context){
        // Returned when the lookup throws, for example when the country has no three-letter code;
        // a locale without a country yields an empty string instead.
        String iso = "ZZZ";
        try {
            iso = context.getResources().getConfiguration().locale.getISO3Country();
        } catch (Exception e) {
        }
        return iso;
    }
    /**
     * Returns null for a null context instead of passing it on to PresageProvider.
     */
    private String getApiKey(Context c) {
        return c == null ? null : PresageProvider.getApiKey(c);
    }

}
