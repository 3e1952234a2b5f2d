/*
 * Checks what ClientInfo, taken from a NetworkClient, puts into its device-info JSON and its HTTP
 * headers. Each test starts with key1 as the manifest API key. Each ends by clearing the shared
 * SdkState user, since that singleton outlives a test and the headers read the user from it.
 * Connectivity is driven through Robolectric's ConnectivityManager shadow.
 */
package io.presage.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Headers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ClientInfoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private ClientInfo clientInfo;

    /** Sets the API key as the host application's manifest meta-data. */
    @Before
    public void setApiKey() {
        Bundle metaData = new Bundle();
        metaData.putString("io.presage.API_KEY", "key1");
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
        // Built only after the meta-data is in place, so the key1 expected below is there to be
        // read.
        clientInfo = new NetworkClient(context, false).getClientInfo();
    }

    @After
    public void clearUser() {
        SdkState.getInstance().setUser(null);
    }

    @Test
    public void buildDeviceInfoDescribesDevice() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Truncated to whole seconds because the at field carries no milliseconds: 12:00:00.750
        // becomes 12:00:00.000, so a timestamp written in that same second still passes the lower
        // bound.
        long before = new Date().getTime() / 1000 * 1000;

        JSONObject info = clientInfo.buildDeviceInfo();

        long at = format.parse(info.getString("at")).getTime();
        assertTrue(at >= before && at <= new Date().getTime());
        assertEquals(Locale.getDefault().getISO3Country(), info.getString("country"));
        assertEquals(115, info.getInt("build"));
        assertEquals("key1", info.getJSONArray("apps_publishers").getString(0));
        assertEquals("2.1.15", info.getString("version"));
    }

    /**
     * Builds a connected NetworkInfo of the given type and sets its type and subtype names by
     * reflection, the two names the connectivity field is expected to be built from.
     */
    private static NetworkInfo network(int type, String typeName, String subtypeName) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true);
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        ReflectionHelpers.setField(info, "mSubtypeName", subtypeName);
        return info;
    }

    @Test
    public void connectivityNamesNetwork() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE", "LTE"));
        String mobile = clientInfo.buildDeviceInfo().getString("connectivity");
        shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI", ""));
        String wifi = clientInfo.buildDeviceInfo().getString("connectivity");
        shadowOf(manager).setActiveNetworkInfo(null);

        // Type and subtype are joined by " - " when a subtype exists, the type stands alone when
        // the subtype is empty, and UNKNOWN means no active network.
        assertEquals("MOBILE - LTE", mobile);
        assertEquals("WIFI", wifi);
        assertEquals("UNKNOWN", clientInfo.buildDeviceInfo().getString("connectivity"));
    }

    @Test
    public void headersCarryUserAgentAndOnlyNonEmptyUser() {
        // An empty user must leave the User header out entirely while a non-empty one is sent;
        // each header set is built right after its user is set.
        SdkState.getInstance().setUser("");
        Headers base = clientInfo.buildBaseHeaders();
        SdkState.getInstance().setUser("u7");
        Headers sdk = clientInfo.buildSdkHeaders();

        assertNull(base.get("User"));
        // Expected to be SDK version, API key and Android release joined by slashes.
        assertEquals("2.1.15/key1/" + Build.VERSION.RELEASE, base.get("User-Agent"));
        assertEquals("u7", sdk.get("User"));
        assertEquals("2.1.15/key1/" + Build.VERSION.RELEASE, sdk.get("User-Agent"));
        assertEquals("[2.1.15]", sdk.get("Sdk-Version"));
        assertEquals("[key1]", sdk.get("Api-Key"));
    }
}
