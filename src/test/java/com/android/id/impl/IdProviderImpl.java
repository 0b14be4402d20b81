/*
 * Hands back whatever string a test last put in the static vaid, for any context.
 */
package com.android.id.impl;

import android.content.Context;

/** Plays a Xiaomi device's identifier provider in tests. */
public class IdProviderImpl {
    public static String vaid = "";

    public String getVAID(Context context) {
        return vaid;
    }
}
