package com.misarel.android;

/**
 * The signed-in game user's id; the game sets it.
 */
public class UserIdHolder {
    private static String userId = null;

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String id) {
        userId = id;
    }
}
