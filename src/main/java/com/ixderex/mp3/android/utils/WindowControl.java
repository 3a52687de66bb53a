package com.ixderex.mp3.android.utils;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

public class WindowControl {
    /**
     * The package's versionCode, or 0 when the package can't be found.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (NameNotFoundException e) {
            return 0;
        }
    }
}
