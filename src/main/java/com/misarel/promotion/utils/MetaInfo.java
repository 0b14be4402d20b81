/*
 * Gathers device and app facts as strings: the locale, build values, network addresses, the real
 * screen size and the package name read from MainActivityHolder.ACTIVITY. The network lookups log
 * any failure and fall back to an empty string.
 */
package com.misarel.promotion.utils;

import android.os.Build;
import android.util.DisplayMetrics;

import com.misarel.android.MainActivityHolder;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The device and app facts the statistics events carry.
 */
public class MetaInfo {
    public static String getCountry() {
        // Empty when the default locale has no country.
        return Locale.getDefault().getCountry();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Now in Beijing time, as yyyy-MM-dd HH:mm:ss. */
    public static String getBeijingTimeStr() {
        // A fresh formatter per call avoids sharing SimpleDateFormat across threads. Locale.US
        // keeps the digits ASCII, and the fixed zone makes the result independent of the device's
        // time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(new Date());
    }

    /** The first IPv4 address that is not the loopback's, or "". */
    public static String getIpAddress() {
        try {
            // Interfaces and addresses are taken in the order the system lists them, so with
            // several, the first non-loopback IPv4 address wins; IPv6 addresses are skipped.
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(network.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            android.util.Log.e("MetaInfo", "getIpAddress", e);
        }
        return "";
    }

    /** The first hardware address of a network interface, as aa:bb:..., or "". */
    public static String getMacAddress() {
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = network.getHardwareAddress();
                if (mac != null && mac.length > 0) {
                    StringBuilder text = new StringBuilder();
                    for (byte b : mac) {
                        // Masking with 0xff turns a signed byte such as -1 into 255, printed ff.
                        // The colon goes before every byte except the first.
                        text.append(text.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
                    }
                    return text.toString();
                }
            }
        } catch (Exception e) {
            android.util.Log.e("MetaInfo", "getMacAddress", e);
        }
        return "";
    }

    public static String getPackageName() {
        return MainActivityHolder.ACTIVITY.getPackageName();
    }

    public static String getUdid() {
        return com.misarel.android.MetaInfo.getUdid();
    }

    /** The screen's real size in pixels, as WIDTHxHEIGHT. */
    public static String getResolution() {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics includes the areas taken by system bars, so the size is the whole
        // display, such as 1080x2340.
        MainActivityHolder.ACTIVITY.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
