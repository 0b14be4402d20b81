/*
 * Receives one boolean outcome; MainActivity passes whether every requested permission was
 * granted.
 */
package com.misarel.hellolua.share;

public interface ITrafficAlertDialogCallback {
    void onButton1Click(boolean confirmed);
}
