package com.misarel.android.platform;

import com.misarel.android.InvokeCallback;

import java.util.Map;

/**
 * Signs in through one platform; AuthorizeType names the delegate for each.
 */
public interface AuthorizeDelegate {
    void login(InvokeCallback callback);

    void logout(InvokeCallback callback);

    boolean isLogin();

    void getUserProfile(InvokeCallback callback);

    Map<String, String> getAccountInfo();

    void inviteFriends(InvokeCallback callback);

    void getFriends(long leaderboardId, long startRank, InvokeCallback callback);

    void showLeaderBoard();

    void submitUserScore(long leaderboardId, double score, InvokeCallback callback);

    void createRole(String userid, String roleid);

    void checkLogin(InvokeCallback callback);
}
