/*
 * Replacement for the Tencent COS SDK and its cloud (not to be had here): only the members the
 * game calls. Uploads are stored in a folder of the app's own storage, by bucket and key.
 */
package com.tencent.cos.xml;

import android.content.Context;

import java.io.File;

public class CosXmlService {
    private final File root;
    private volatile boolean released;

    /** A service for one region, storing under the app's files folder in cos/REGION. */
    public CosXmlService(Context context, String region, String secretId, String secretKey, boolean isHttps) {
        // The keys are only null-checked and isHttps is ignored, since uploads stay in local
        // storage rather than going to the COS cloud as in the real SDK.
        if (region == null || region.isEmpty() || secretId == null || secretKey == null) {
            throw new IllegalArgumentException("region, secret id and secret key are required");
        }
        this.root = new File(context.getFilesDir(), "cos/" + region);
    }

    /** Where an object of a bucket is stored. */
    public File objectFile(String bucket, String key) {
        return new File(new File(root, bucket), key);
    }

    public boolean isReleased() {
        return released;
    }

    public void release() {
        released = true;
    }
}
