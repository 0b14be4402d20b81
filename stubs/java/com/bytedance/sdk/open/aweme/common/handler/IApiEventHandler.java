/*
 * Stand-in for the Douyin open SDK, which talks to the Douyin app (a host program): only the
 * members the game calls. Requests go to the Douyin app as intents; its answers come back as
 * intents that handleIntent reads.
 */
package com.bytedance.sdk.open.aweme.common.handler;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public interface IApiEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);

    void onErrorIntent(Intent intent);
}
