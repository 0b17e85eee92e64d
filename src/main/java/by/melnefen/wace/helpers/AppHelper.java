/*
 * Looks up an installed app by package name through PackageManager and returns its icon, its label
 * or whether it exists. Each method catches NameNotFoundException and returns a fallback instead:
 * null, an empty string or false.
 */
package by.melnefen.wace.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class AppHelper {

    public static Drawable getIcon(Context mContext, String packageName) {
        PackageManager packageManager = mContext.getPackageManager();

        try {
            return packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getName(Context mContext, String packageName) {
        // Stays empty when the package is not installed.
        String title = "";
        final PackageManager pm = mContext.getPackageManager();
        try {
            title = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (final PackageManager.NameNotFoundException e) {

        }

        return title;
    }

    public static boolean isExist(Context mContext, String packageName) {
        boolean exist = true;

        PackageManager pm = mContext.getPackageManager();
        try {
            // Flags 0 request no extra details; only whether the lookup throws matters.
            pm.getPackageInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            exist = false;
        }

        return exist;
    }
}
