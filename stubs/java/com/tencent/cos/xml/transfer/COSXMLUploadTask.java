/*
 * Replacement for the Tencent COS SDK and its cloud (not to be had here): only the members the
 * game calls. Uploads are stored in a folder of the app's own storage, by bucket and key.
 */
package com.tencent.cos.xml.transfer;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One upload. It starts after the listeners are set (the caller's main-thread work is done), runs
 * on its own thread, and reports state, progress and its result there.
 */
public class COSXMLUploadTask {
    private final CosXmlService service;
    private final TransferConfig config;
    private final CosXmlRequest request;
    private final byte[] data;
    private TransferStateListener stateListener;
    private CosXmlProgressListener progressListener;
    private CosXmlResultListener resultListener;

    COSXMLUploadTask(CosXmlService service, TransferConfig config, String bucket, String key, byte[] data) {
        this.service = service;
        this.config = config;
        this.request = new CosXmlRequest(bucket, key);
        this.data = data;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        store();
                    }
                }, "cos-upload").start();
            }
        });
    }

    public void setTransferStateListener(TransferStateListener listener) {
        this.stateListener = listener;
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        this.progressListener = listener;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        this.resultListener = listener;
    }

    private void state(TransferState state) {
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }

    private void store() {
        state(TransferState.IN_PROGRESS);
        File file = service.objectFile(request.bucket, request.key);
        try {
            if (service.isReleased()) {
                throw new IOException("the service is released");
            }
            File dir = file.getParentFile();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot make " + dir);
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                for (int done = 0; done < data.length; ) {
                    int part = Math.min(config.partSize, data.length - done);
                    out.write(data, done, part);
                    done += part;
                    if (progressListener != null) {
                        progressListener.onProgress(done, data.length);
                    }
                }
            }
        } catch (IOException e) {
            state(TransferState.FAILED);
            if (resultListener != null) {
                // Every failure, even a released service, comes as a client exception with a null
                // service exception; the real SDK uses the service exception for errors the server
                // returns.
                resultListener.onFail(request, new CosXmlClientException("upload failed: " + e.getMessage(), e), null);
            }
            return;
        }
        state(TransferState.COMPLETED);
        CosXmlResult result = new CosXmlResult();
        // accessUrl is a file: URI of the copy in app storage, where the real service answers with
        // the object's web address in its bucket.
        result.accessUrl = file.toURI().toString();
        if (resultListener != null) {
            resultListener.onSuccess(request, result);
        }
    }
}
