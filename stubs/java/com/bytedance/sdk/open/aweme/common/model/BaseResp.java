/*
 * Stand-in for the Douyin open SDK, which talks to the Douyin app (a host program): only the
 * members the game calls. Requests go to the Douyin app as intents; its answers come back as
 * intents that handleIntent reads.
 */
package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

/** The Douyin app's answer, carried in the extras of the intent that comes back. */
public abstract class BaseResp {
    public static final String EXTRA_TYPE = "douyin.resp.type";
    public static final String EXTRA_ERROR_CODE = "douyin.resp.error_code";
    public static final String EXTRA_ERROR_MSG = "douyin.resp.error_msg";
    public static final String EXTRA_STATE = "douyin.state";
    public static final int SUCCESS = 0;

    public int errorCode;
    public String errorMsg;
    public String mState;

    public abstract int getType();

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt(EXTRA_TYPE, getType());
        bundle.putInt(EXTRA_ERROR_CODE, errorCode);
        bundle.putString(EXTRA_ERROR_MSG, errorMsg);
        bundle.putString(EXTRA_STATE, mState);
    }

    public void fromBundle(Bundle bundle) {
        errorCode = bundle.getInt(EXTRA_ERROR_CODE);
        errorMsg = bundle.getString(EXTRA_ERROR_MSG);
        mState = bundle.getString(EXTRA_STATE);
    }
}
