package com.misarel.android.platform;

import com.misarel.android.InvokeCallback;

import java.util.List;
import java.util.Map;

/**
 * Shares through one platform; ShareType names the delegate for each.
 */
public interface ShareDelegate {
    void shareText(boolean isFriend, Map<String, String> params, InvokeCallback callback);

    void shareImage(boolean isFriend, Map<String, String> params, InvokeCallback callback);

    void shareVideo(boolean isFriend, Map<String, String> params, InvokeCallback callback);

    void shareLink(boolean isFriend, Map<String, String> params, InvokeCallback callback);

    void sendInviteMessage(List<String> friends, Map<String, String> params, InvokeCallback callback);
}
