package com.misarel.android.permissions;

public interface TwoChoicesCallback {
    void onConfirm();

    void onCancel();
}
