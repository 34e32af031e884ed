/*
 * Reports whether one fixed package is installed by scanning the full list of installed
 * applications for an exact package-name match.
 */
package com.bralaria.scanner.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class PackagesUtils {

    public static boolean isLife360AppInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals("com.life360.android.safetymapd")) return true;
        }
        return false;
    }
}
