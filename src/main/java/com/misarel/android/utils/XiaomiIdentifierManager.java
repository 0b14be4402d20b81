/*
 * Loads a vendor identifier provider by reflection once, when the class is first used. The
 * instance and its getVAID method are kept in static fields that isSupported() and getVAID() read.
 */
package com.misarel.android.utils;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Reads the VAID from the vendor's identifier provider (com.android.id.impl.IdProviderImpl), which
 * only Xiaomi's system has; elsewhere isSupported() is false.
 */
public class XiaomiIdentifierManager {
    private static Object sIdProvider;
    private static Method sGetVAID;

    static {
        try {
            Class<?> providerClass = Class.forName("com.android.id.impl.IdProviderImpl");
            sIdProvider = providerClass.newInstance();
            sGetVAID = providerClass.getMethod("getVAID", Context.class);
        } catch (Exception e) {
            // Any failure leaves one or both fields null, which isSupported() reports as false.
            LogUtils.d("XiaomiIdentifierManager", "no identifier provider: " + e);
        }
    }

    public static boolean isSupported() {
        return sIdProvider != null && sGetVAID != null;
    }

    public static String getVAID(Context context) {
        try {
            // When isSupported() is false, the null method fails inside this try, so the caller
            // gets null after a logged error rather than an exception.
            return (String) sGetVAID.invoke(sIdProvider, context);
        } catch (Exception e) {
            LogUtils.e("XiaomiIdentifierManager", "getVAID failed: %s", e.toString());
            return null;
        }
    }
}
