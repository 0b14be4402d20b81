/*
 * Receives the Douyin SDK's reply to a share that named this activity as callerLocalEntry:
 * onCreate passes the launching intent to DouYinOpenApi.handleIntent, which calls back onResp or
 * onErrorIntent here. The outcome is forwarded to the callback stored in DouyinShareProxy, and the
 * activity finishes in every path.
 */
package com.misarel.android.DouyinShare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinShareCallBackActivity extends Activity implements IApiEventHandler {
    public static final String ACTION_STAY_IN_TT = "com.aweme.opensdk.action.stay.in.dy";
    DouYinOpenApi douYinOpenApi;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        douYinOpenApi = DouYinOpenApiFactory.create(this);
        douYinOpenApi.handleIntent(getIntent(), this);
    }

    /**
     * Incoming requests are ignored; only responses are acted on.
     */
    @Override
    public void onReq(BaseReq req)
    {
    }

    @Override
    public void onResp(BaseResp resp)
    {
        try
        {
             // 回到当前地方，表示分享流程结束
            if (resp.getType() == 4) {
                // Responses of any other type finish without calling the callback. A success
                // reports an empty result string.
                if (resp.isSuccess())
                {
                    DouyinShareProxy.getInstance().onSuccess("");
                }
                else
                {
                    // If errorMsg is null, concat throws and the catch below reports code 0 with
                    // that exception's message instead.
                    Share.Response response = (Share.Response) resp;
                    String subErrorCode = Integer.toString(response.subErrorCode);
                    // With errorMsg "x" and subErrorCode 7 this builds "x.subErrorCode:7", sent
                    // with the response's own errorCode.
                    String msg = response.errorMsg.concat(".subErrorCode:").concat(subErrorCode);
                    DouyinShareProxy.getInstance().onError(response.errorCode,msg);
                }
                
            }
        }
        catch (Exception e) {
            final String message = e.getMessage();
            DouyinShareProxy.getInstance().onError(0,message);
        }
        finally
        {
            finish();
        }
    }
    @Override
    public void onErrorIntent(Intent intent)
    {
        // Reports a fixed error with code 0 and closes this activity.
        DouyinShareProxy.getInstance().onError(0,"失败");
        finish();
    }
}
