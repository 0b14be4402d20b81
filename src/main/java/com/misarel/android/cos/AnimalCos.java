/*
 * Wraps a Tencent COS byte-array upload behind one lazily created instance. The static tsSetup,
 * tsUpload and tsCleanup post their work to the activity's UI thread. There, setup builds a
 * CosXmlService and TransferManager from the region, bucket and credentials, upload starts a
 * transfer, and cleanup releases the service. Every upload outcome, including a call made before
 * setup, ends in uploadCallback, which logs it and passes key, error number and message to
 * nativeUploadCallback on the GL thread. setup must run before upload, and after cleanup uploads
 * report "no setup." until setup runs again.
 */
package com.misarel.android.cos;

import android.util.Log;

import com.misarel.android.MainActivityHolder;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.cos.xml.transfer.TransferStateListener;

public class AnimalCos {

    static private String TAG =  AnimalCos.class.getCanonicalName();

    static private AnimalCos singleton  = null;

    /**
     * Lazy creation without locking; the ts* methods call it only from inside UI-thread runnables.
     */
    static public AnimalCos getSingleton() {
        if (AnimalCos.singleton == null) {
            AnimalCos.singleton = new AnimalCos();
        }
        return AnimalCos.singleton;
    }

    private String bucketName = null;
    private String secretId = null;
    private String secretKey = null;
    private String bucketRegion = null;

    private CosXmlService service = null;
    private TransferManager transferManager = null;

    /**
     * A second call while service is non-null only logs and returns, so new region, bucket or
     * credentials are ignored until cleanup clears service.
     */
    void setup(String pBucketRegion, String pBucketName, String pSecretId, String pSecretKey) {
        if (this.service != null) {
            Log.d(TAG, "setup should call once.");
            return;
        }

        this.bucketName = pBucketName;
        this.secretId = pSecretId;
        this.secretKey = pSecretKey;
        this.bucketRegion = pBucketRegion;

        this.service = CosServiceFactory.getCosXmlService(
                MainActivityHolder.ACTIVITY,
                this.bucketRegion,
                this.secretId,
                this.secretKey,
                true
        );

        // Default transfer settings; the manager is bound to the service built just above.
        TransferConfig transferConfig = new TransferConfig.Builder().build();
        this.transferManager = new TransferManager(this.service, transferConfig);
    }

    /**
     * Only the service is released and cleared, while transferManager keeps its reference. Because
     * upload also checks service, it then reports "no setup.", and a later setup passes its guard
     * and rebuilds both.
     */
    void cleanup() {
        if (this.service != null) {
            this.service.release();
            this.service = null;
        }
    }

    void upload(String pKey, byte[] pData) {
        // Reports failure through the normal callback with errno 1 instead of throwing, so the
        // native side still gets an answer for this key.
        if (this.transferManager == null || this.service == null) {
            uploadCallback(pKey, 1, "no setup.");
            return;
        }
        COSXMLUploadTask task = this.transferManager.upload(this.bucketName, pKey, pData);
        // The state and progress listeners do nothing; only the result listener below reports
        // back.
        task.setTransferStateListener(new TransferStateListener() {
            @Override
            public void onStateChanged(TransferState state) {}
        });
        task.setCosXmlProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long current, long max) {}
        });
        task.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                AnimalCos.this.uploadCallback(pKey, 0, "");
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                // Joins whichever exceptions are present. With both, the text is "exception: "
                // plus the client text and a newline, then the service text. A service error alone
                // gives just its text, and neither gives an empty string.
                String message = "";
                if (clientException != null) {
                    message += "exception: "+ clientException.toString() + "\n";
                }
                if (serviceException != null) {
                    message += serviceException.toString();
                }
                AnimalCos.this.uploadCallback(pKey, 1, message);
            }
        });
    }

    /**
     * Common exit for every outcome, with errno 0 for success and 1 for any failure. The native
     * call is posted to the GL thread rather than run on the listener's or the UI thread.
     */
    void uploadCallback(final String pKey, final int pErrno, final String pMessage) {
        Log.d(TAG, "key: " + pKey + " errno:" + pErrno + " message:" + pMessage);
        MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
            public void run() {
                AnimalCos.nativeUploadCallback(pKey, pErrno, pMessage);
            }});
    }

    static native void nativeUploadCallback(String key, int errno, String message);

    /**
     * Returns before setup has run, because the work is queued through runOnUiThread. A tsUpload
     * issued after this call on the same thread is queued behind it, so it sees the configured
     * service.
     */
    static void tsSetup(
        final String pBucketRegion,
        final String pBucketName,
        final String pSecretId,
        final String pSecretKey
    ) {
        Log.d(TAG, "tsSetup: ");
        MainActivityHolder.ACTIVITY.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        AnimalCos.getSingleton().setup(
                                pBucketRegion,
                                pBucketName,
                                pSecretId,
                                pSecretKey
                        );
                    }
                }
        );
    }

    static void tsCleanup() {
        MainActivityHolder.ACTIVITY.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        AnimalCos.getSingleton().cleanup();
                    }
                }
        );
    }

    /**
     * Logs only the key. The data reaches upload on the UI thread, and the result comes back later
     * through nativeUploadCallback with the same key.
     */
    static void tsUpload(final String key, final byte[] data) {
        Log.d(TAG, "tsUpload: " + key);
        MainActivityHolder.ACTIVITY.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        AnimalCos.getSingleton().upload(key, data);
                    }
                }
        );
    }

}
