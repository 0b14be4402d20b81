/*
 * Replacement for the Tencent COS SDK and its cloud (not to be had here): only the members the
 * game calls. Uploads are stored in a folder of the app's own storage, by bucket and key.
 */
package com.tencent.cos.xml.listener;

public interface CosXmlProgressListener {
    void onProgress(long complete, long target);
}
