/*
 * Stand-in for the GSP customer-service SDK (the maker's SDK, which no registry serves): keeps the
 * environment it is given and answers init module by module.
 */
package com.misarel.gsp.android;

import android.app.Activity;

import com.misarel.gsp.android.base.GspErrorCode;
import com.misarel.gsp.android.exception.GspException;

public class GspEnvironment {
    public enum GspModuleId {
        CONFIG,
        CUSTOMER_SERVICE,
        PUSH
    }

    private static final GspEnvironment instance = new GspEnvironment();

    private boolean devEnv;
    private String pushUrl;
    private String appId;
    private String serverNode;

    public static GspEnvironment getInstance() {
        return instance;
    }

    public void setDevEnv(boolean devEnv) {
        this.devEnv = devEnv;
    }

    public boolean isDevEnv() {
        return devEnv;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getServerNode() {
        return serverNode;
    }

    /**
     * Answers each module, then all: SUCCESS with an activity and app id; without them, every module
     * fails with INVALID_PARAMS. A null callback is refused.
     */
    public void init(Activity activity, String appId, String secretKey, String serverNode, CallbackModuleInit callback)
            throws GspException {
        if (callback == null) {
            throw new GspException(GspErrorCode.INVALID_PARAMS, "callback is null");
        }
        boolean valid = activity != null && appId != null && !appId.isEmpty() && secretKey != null;
        GspErrorCode code = valid ? GspErrorCode.SUCCESS : GspErrorCode.INVALID_PARAMS;
        String message = valid ? "" : "activity, app id and secret key are required";
        if (valid) {
            this.appId = appId;
            this.serverNode = serverNode;
        }
        for (GspModuleId id : GspModuleId.values()) {
            callback.onMoudleComplete(id, code, message);
        }
        callback.onAllMoudleComplete(code, message);
    }

    public void setGameUserId(String gameUserId) throws GspException {
        if (gameUserId == null) {
            throw new GspException(GspErrorCode.INVALID_PARAMS, "game user id is null");
        }
        HEJiraParams.getInstace().setUid(gameUserId);
    }
}
