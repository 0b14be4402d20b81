/*
 * Replacement for the Tencent COS SDK and its cloud (not to be had here): only the members the
 * game calls. Uploads are stored in a folder of the app's own storage, by bucket and key.
 */
package com.tencent.cos.xml.transfer;

public class TransferConfig {
    /** Uploads are written in parts of this many bytes, each reported as progress. */
    final int partSize;

    TransferConfig(int partSize) {
        this.partSize = partSize;
    }

    /**
     * This builder has no setters, unlike the real one, so parts are always 64 KiB.
     */
    public static class Builder {
        private int partSize = 64 * 1024;

        public TransferConfig build() {
            return new TransferConfig(partSize);
        }
    }
}
