package com.misarel.android.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.misarel.android.MainActivityHolder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Asks for the permissions the game starts with. Permissions are named in lower case without the
 * "android.permission." prefix, such as "read_phone_state".
 */
public class PermissionProxy {
    public static final int REQUEST_CODE_INIT_PERMISSIONS = 1001;

    private static final String PREFS_NAME = "permission_proxy";
    private static final String KEY_INIT_QUERY_TIME = "init_permissions_query_time";
    /** The init permissions are asked for at most once in this period. */
    private static final long INIT_QUERY_INTERVAL_MS = 48L * 60 * 60 * 1000;

    private static PermissionProxy instance;

    private final Set<String> initLaxPerms = new LinkedHashSet<>();
    private PermissionCallback initCallback;

    public static synchronized PermissionProxy getInstance() {
        if (instance == null) {
            instance = new PermissionProxy();
        }
        return instance;
    }

    private static String toPermission(String name) {
        return name.contains(".") ? name : "android.permission." + name.toUpperCase(Locale.US);
    }

    private static SharedPreferences getPreferences() {
        return MainActivityHolder.ACTIVITY.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean hasPermission(String name) {
        return ContextCompat.checkSelfPermission(MainActivityHolder.ACTIVITY, toPermission(name))
                == PackageManager.PERMISSION_GRANTED;
    }

    public boolean shouldQueryInitPermissions() {
        long last = getPreferences().getLong(KEY_INIT_QUERY_TIME, 0);
        return System.currentTimeMillis() - last >= INIT_QUERY_INTERVAL_MS;
    }

    public void updateInitPermissionsQueryTime() {
        getPreferences().edit().putLong(KEY_INIT_QUERY_TIME, System.currentTimeMillis()).apply();
    }

    public void addInitLaxPerms(String name) {
        initLaxPerms.add(toPermission(name));
    }

    /**
     * Asks for the init permissions not granted yet. The callback gets onGrant at once when none is
     * missing, else when the result comes back with all granted; otherwise onDeny, or onDenyNeverAsk
     * when the system will not ask again, for each refused one.
     */
    public void onActivityCreate(Activity activity, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : initLaxPerms) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onGrant();
            }
            return;
        }
        initCallback = callback;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE_INIT_PERMISSIONS);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = initCallback;
        if (requestCode != REQUEST_CODE_INIT_PERMISSIONS || callback == null) {
            return;
        }
        initCallback = null;
        // Empty arrays mean the request was cancelled, which grants nothing.
        boolean granted = permissions.length > 0;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivityHolder.ACTIVITY, permissions[i])) {
                    callback.onDeny(permissions[i]);
                } else {
                    callback.onDenyNeverAsk(permissions[i]);
                }
            }
        }
        if (granted) {
            callback.onGrant();
        }
    }
}
