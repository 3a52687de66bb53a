/*
 * Reports device facts as text. The phone type and device id come from the TelephonyManager
 * fetched from the context at construction; the build model and SDK level are static.
 */
package com.ixderex.mp3.android.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceInfo {
    private final TelephonyManager telephonyManager;

    public DeviceInfo(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * "GSM", "CDMA", "SIP" or "NONE", from the phone type that TelephonyManager reports.
     */
    public String getPhoneType() {
        // Any type not listed, including PHONE_TYPE_NONE, falls to the default branch and gives
        // "NONE".
        switch (telephonyManager.getPhoneType()) {
        case TelephonyManager.PHONE_TYPE_GSM:
            return "GSM";
        case TelephonyManager.PHONE_TYPE_CDMA:
            return "CDMA";
        case TelephonyManager.PHONE_TYPE_SIP:
            return "SIP";
        default:
            return "NONE";
        }
    }

    @SuppressWarnings("deprecation")
    public String getDeviceId() {
        // The app needs READ_PHONE_STATE for this call; the tests grant it before reading the id.
        return telephonyManager.getDeviceId();
    }

    public static String getPhoneVersion() {
        return Build.MODEL;
    }

    public static String getSdkVersion() {
        // The SDK level as decimal text, for example 30 gives "30".
        return String.valueOf(Build.VERSION.SDK_INT);
    }
}
