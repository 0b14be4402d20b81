/*
 * Stand-in for the Douyin open SDK, which talks to the Douyin app (a host program): only the
 * members the game calls. Requests go to the Douyin app as intents; its answers come back as
 * intents that handleIntent reads.
 */
package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

/** A request to the Douyin app, written into the intent's extras. */
public abstract class BaseReq {
    public String mState;
    public String callerLocalEntry;

    public void toBundle(Bundle bundle) {
        bundle.putString(BaseResp.EXTRA_STATE, mState);
        bundle.putString("douyin.caller_local_entry", callerLocalEntry);
    }
}
