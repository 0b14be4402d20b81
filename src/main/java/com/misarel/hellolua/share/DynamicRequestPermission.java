/*
 * Turns a comma-separated list of numeric permission codes into Android runtime permission names
 * and asks the system only for those not yet granted. One shared instance keeps the callback from
 * the latest call, so each call replaces the one before. If every permission is already granted,
 * the callback's onButton1Click(true) runs at once. Otherwise the request goes out with code 123,
 * and whoever handles the result can match it through getRequestCode and reach the callback
 * through getCallBackFunction.
 */
package com.misarel.hellolua.share;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.misarel.android.MainActivityHolder;

public class DynamicRequestPermission {

    /**
     * The same value is passed to requestPermissions and returned by getRequestCode, so the result
     * can be matched to this request.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 123;
    /**
     * Codes accepted in permissionSetting. Each one that is not skipped maps to one Android
     * permission in the switch below.
     */
    private static final int GPS_ALLOW = 1;
    private static final int CAMERA_ALLOW = 2;
    private static final int SMS_ALLOW = 3;
    private static final int PHOTO_ALLOW = 4;
    private static final int PHONE_STATE = 5;
    private static final int WRITE_EXTERNAL_STORAGE = 6;
    /**
     * Set on every call and never cleared here. It is null until the first request, or if a caller
     * passes null.
     */
    private ITrafficAlertDialogCallback _callbackFunc;

    private static final DynamicRequestPermission instance = new DynamicRequestPermission();

    public static DynamicRequestPermission getInstance(){
        return instance;
    }

    /**
     * Example: "1,2,3" checks fine location and camera and skips SMS. Entries are parsed with
     * Integer.parseInt, so an empty entry or one with spaces, such as "1, 2", throws
     * NumberFormatException. A null setting throws NullPointerException.
     */
    public void requestFragmetPermission(String permissionSetting, ITrafficAlertDialogCallback cb)
    {
        _callbackFunc = cb;

        // Starts empty and grows by one entry for each permission that is still missing.
        String[] permissions = new String[0];

        String[] strArray = permissionSetting.split(",");

        for (int i=0; i<strArray.length; i++) {

            int state = Integer.parseInt(strArray[i]);

            // Code 4 leaves this default in place, so it checks the camera permission.
            String permission = "android.permission.CAMERA";

            switch (state) {
                case GPS_ALLOW:
                    permission = "android.permission.ACCESS_FINE_LOCATION";
                    break;
                case CAMERA_ALLOW:
                    permission = "android.permission.CAMERA";
                    break;
                case PHONE_STATE:
                    permission = "android.permission.READ_PHONE_STATE";
                    break;
                case PHOTO_ALLOW:

                    break;
                case SMS_ALLOW:
                    // No SMS permission is asked for.
                    continue;
                case WRITE_EXTERNAL_STORAGE:
                    permission = "android.permission.WRITE_EXTERNAL_STORAGE";
                    break;
                default:
                    // An unknown code asks for nothing; the others are still asked for.
                    continue;
            }

            // Only ungranted permissions are collected. A permission reached twice, such as
            // through codes 2 and 4, is added twice.
            if (ContextCompat.checkSelfPermission(MainActivityHolder.ACTIVITY,
                    permission)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions = insertStr(permissions, permission);
            }
        }

        // The callback runs here only when there is nothing to ask for. When a request is sent, it
        // is left for the result handler.
        if(permissions.length > 0) {
            ActivityCompat.requestPermissions(MainActivityHolder.ACTIVITY, permissions, REQUEST_CODE_PERMISSIONS);
        }
        else {
            if (_callbackFunc != null) {
                _callbackFunc.onButton1Click(true);
            }
        }

    }

    /**
     * Copies into an array one slot longer and puts the new string last. For example, ["a"] plus
     * "b" gives ["a","b"].
     */
    private static String[] insertStr(String[] arr, String str)
    {
        int size = arr.length;
        String[] tmp = new String[size + 1];
        System.arraycopy(arr, 0, tmp, 0, size);
        tmp[size] = str;
        return tmp;
    }

    /**
     * Returns the callback from the latest requestFragmetPermission call, or null if none was
     * given.
     */
    public ITrafficAlertDialogCallback getCallBackFunction()
    {
        return _callbackFunc;
    }

    public int getRequestCode() {
        return REQUEST_CODE_PERMISSIONS;
    }
}
