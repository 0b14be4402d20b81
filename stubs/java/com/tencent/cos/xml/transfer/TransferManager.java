/*
 * Replacement for the Tencent COS SDK and its cloud (not to be had here): only the members the
 * game calls. Uploads are stored in a folder of the app's own storage, by bucket and key.
 */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;

public class TransferManager {
    private final CosXmlService service;
    private final TransferConfig config;

    public TransferManager(CosXmlService service, TransferConfig config) {
        this.service = service;
        this.config = config;
    }

    /** The upload starts once the caller's current main-thread work is done, off that thread. */
    public COSXMLUploadTask upload(String bucket, String key, byte[] data) {
        return new COSXMLUploadTask(service, config, bucket, key, data);
    }
}
