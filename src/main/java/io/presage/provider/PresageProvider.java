/*
 * A static lookup of configuration that the host application declares in its manifest; the tests
 * put the key there through Robolectric.
 */
package io.presage.provider;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class PresageProvider {

    private PresageProvider() {
    }

    /**
     * The host application's API key, from the meta-data io.presage.API_KEY of its manifest.
     * Null when it has none.
     */
    public static String getApiKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all, so it is checked
            // before getString; a missing key also gives null.
            return info.metaData == null ? null : info.metaData.getString("io.presage.API_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
