/*
 * Each getter wraps its platform call in a catch-all. A SecurityException or a null
 * TelephonyManager then yields the same "" that nonNull gives for a null value.
 */
package com.dorbebex.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device identifiers; each is "" when the device or a missing permission gives none.
 */
public class Utils {

    private Utils() {
    }

    public static String getDeviceID(Context context) {
        try {
            return nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        try {
            // Without the phone-state permission getDeviceId throws SecurityException, and the
            // catch returns "" instead.
            return nonNull(telephony(context).getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMSI(Context context) {
        try {
            return nonNull(telephony(context).getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    private static TelephonyManager telephony(Context context) {
        // getSystemService may return null on devices without telephony; the callers' catch blocks
        // handle the resulting NullPointerException.
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }
}
