/*
 * Captures the running package's version code into a shared static string at construction time and
 * formats a one-line OS description.
 */
package app.account;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;

public class AppInfo {
    public static AppInfo instance;
    public static String versionCode = "";
    public static AssetManager assetManager;

    public AppInfo(Context ctx) {
        if (ctx != null) {
            PackageManager pm = ctx.getPackageManager();
            String pkgName = ctx.getPackageName();
            try {
                PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
                // getLongVersionCode exists only from API 28 (P); older releases fall back to the
                // deprecated int versionCode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    versionCode = String.valueOf(packageInfo.getLongVersionCode());
                } else {
                    versionCode = String.valueOf(packageInfo.versionCode);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A failed lookup only prints the trace, so versionCode keeps its previous value,
                // which is empty if it was never set.
                e.printStackTrace();
            }
        }
    }

    public static String getSystemInfo() {
        String rel = Build.VERSION.RELEASE;
        return "Android SDK: " + Build.VERSION.SDK_INT + " (" + rel + ")";
    }
}
