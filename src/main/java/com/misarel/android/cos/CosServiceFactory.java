package com.misarel.android.cos;

import android.content.Context;

import com.tencent.cos.xml.CosXmlService;

/**
 * Builds the COS service for a bucket's region with the game's credentials.
 */
public class CosServiceFactory {
    public static CosXmlService getCosXmlService(Context context, String region, String secretId, String secretKey,
                                                 boolean isHttps) {
        return new CosXmlService(context, region, secretId, secretKey, isHttps);
    }
}
