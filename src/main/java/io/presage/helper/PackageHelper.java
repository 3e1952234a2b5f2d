/*
 * Looks up a package's PackageInfo through the context's PackageManager and turns an unknown name
 * into null instead of an exception.
 */
package io.presage.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageHelper {

    /** The package's info, null when the package is unknown. */
    public PackageInfo loadPackageInfo(Context context, String packageName) {
        try {
            // Flags 0 asks for no optional parts of the info.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
