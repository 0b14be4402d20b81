/*
 * Produces a device identifier per caller key, backed by a serialized key-to-id HashMap in a
 * hidden external-storage file. getUdid reloads that file on each call. On API 25 and lower it
 * returns the system ANDROID_ID and rewrites the file when the stored entry differs. On newer
 * releases it returns the stored entry, or else falls back through Android ID, vendor VAID, a
 * SharedPreferences value and finally a new random UUID. Single lookups are cached in static
 * fields, and the no-argument variants use MainActivityHolder's activity.
 */
package com.misarel.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.misarel.android.utils.LogUtils;
import com.misarel.android.utils.StringUtil;
import com.misarel.android.utils.XiaomiIdentifierManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AndroidIdUtils implements Serializable{
    private static final long serialVersionUID = 1L;
    private static final String TAG = AndroidIdUtils.class.getName();
    /**
     * In-memory copy of the file's map, replaced on each successful getUdid read and written back
     * whole by updateAndroidId.
     */
    private static Map<String,String> androidIdMap;
    private static final String FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/.sys/.device";
    private static final String KEY_ID_MODE = "mode";
    private static final String KEY_DEVICE_ID = "udid";

    private static final String MODE_ANDROID_ID = "AndroidId";
    private static final String MODE_VAID = "VAID";
    private static final String MODE_STORED_ID = "StoredId";
    private static final String MODE_UUID = "UUID";

    /**
     * androidId and deviceVAID keep their first non-null lookup, with an empty string meaning no
     * value, so each source is queried once per process; storedId is kept only once it is
     * non-null.
     */
    private static String androidId;
    private static String storedId;
    private static String deviceVAID;

    private static final String PROJECT_NAME = "animal";
    private static final String SP_NAME = PROJECT_NAME + "_device_id";

    public static String getStoredDeviceId() {
        return getStoredDeviceId(MainActivityHolder.ACTIVITY);
    }

    public static String getAndroidId() {
        return getAndroidId(MainActivityHolder.ACTIVITY);
    }

    public static String getDeviceVAID(){
        return getDeviceVAID(MainActivityHolder.ACTIVITY);
    }

    public static String getUdid() {
        return getUdid(MainActivityHolder.ACTIVITY, PROJECT_NAME);
    }

    public static String getAndroidId(Context context) {
        if(androidId == null) {
            androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            LogUtils.d(TAG, "getAndroidId=" + androidId);
            // An ID of sixteen zeros is replaced with an empty string, the same value deviceVAID
            // gets when no identifier is available.
            if ("0000000000000000".equalsIgnoreCase(androidId)) {
                androidId = "";
            }
        }
        return androidId;
    }

    public static String getDeviceVAID(Context context) {
        if(deviceVAID == null) {
            if (XiaomiIdentifierManager.isSupported()) {
                deviceVAID = XiaomiIdentifierManager.getVAID(context);
                LogUtils.d(TAG, "getDeviceVAID=" + deviceVAID);
            } else {
                deviceVAID = "";
            }
        }
        return deviceVAID;
    }

    public static String getStoredDeviceId(Context context) {
        // A null result is not cached, so later calls read the file again until an entry for the
        // project key appears.
        if(null == storedId) {
            storedId = getAndroidIdReadOnly(PROJECT_NAME);
            LogUtils.d(TAG, "getStoredDeviceId=" + storedId);
        }
        return storedId;
    }

    /**
     * Every file read goes through this stream: resolveClass accepts only the HashMap and String
     * class names and throws InvalidClassException for any other, which the callers' catch blocks
     * log, leaving them without a map.
     */
    private static ObjectInputStream openMapStream(File file) throws IOException {
        return new ObjectInputStream(new FileInputStream(file)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!HashMap.class.getName().equals(name) && !String.class.getName().equals(name)) {
                    throw new InvalidClassException(name, "Unexpected class in stored map");
                }
                return super.resolveClass(desc);
            }
        };
    }

    public static synchronized String getUdid(Context context, String idKey) {
        File file = new File(FILE_PATH);
        if(file.exists()){
            // If reading fails, androidIdMap keeps whatever an earlier call loaded, or stays null
            // and is replaced by an empty map below.
            try (ObjectInputStream io = openMapStream(file)) {
                androidIdMap = (Map<String, String>) io.readObject();
            }catch (Exception e) {
                Log.e(TAG, "AndroidIdUtils read file error!", e);
            }
        }
        if(androidIdMap == null)
            androidIdMap = new HashMap<>();
        String cacheId = null;
        // Up to API 25 the live ANDROID_ID wins and is returned as read; the file is rewritten
        // only on a mismatch, e.g. a stored "a1" and a fresh "b2" cause one write of "b2".
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            cacheId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if(!StringUtil.equals(androidIdMap.get(idKey),cacheId)){
                updateAndroidId(idKey, cacheId);
            }
        }else {
            // Newer releases prefer a stored entry; without one the fallback chain runs, and its
            // result is returned without being written to the file.
            if(androidIdMap.get(idKey) == null){
                cacheId = getAndroidId(context);
                if(StringUtil.isEmpty(cacheId)){
                    cacheId = getDeviceVAID(context);
                    if(StringUtil.isEmpty(cacheId)){
                        SharedPreferences sp = context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE);
                        cacheId = sp.getString(KEY_DEVICE_ID, "");
                        // The generated UUID is committed synchronously, so later calls return the
                        // same value while no earlier source yields one.
                        if(StringUtil.isEmpty(cacheId)){
                            cacheId = UUID.randomUUID().toString();
                            sp.edit().putString(KEY_DEVICE_ID, cacheId).commit();
                        }
                    }
                }
            }else {
                cacheId = androidIdMap.get(idKey);
            }

        }
        return cacheId;
    }

    /**
     * Reads the file fresh on every call, with no caching and no writes; returns null when the
     * file is missing, unreadable or lacks projectName.
     */
    public synchronized static String getAndroidIdReadOnly(String projectName) {
        File file = new File(FILE_PATH);
        Map<String,String> map = null;
        if(file.exists()){
            try (ObjectInputStream io = openMapStream(file)) {
                map = (Map<String, String>) io.readObject();
            }catch (Exception e) {
                Log.e(TAG, "AndroidIdUtils read file error!", e);
            }
        }
        String cacheId = null;
        if(map != null){
            cacheId = map.get(projectName);
        }
        return cacheId;
    }

    private static void updateAndroidId(String appName, String newValue){
        // The entry is put before the write, so a failed write still leaves the new value in
        // memory for this process.
        androidIdMap.put(appName, newValue);
        try{
            File file = new File(FILE_PATH);
            if(!file.exists()){
                File dir = file.getParentFile();
                dir.mkdirs();
            }
            try (ObjectOutputStream io = new ObjectOutputStream(new FileOutputStream(file))) {
                io.writeObject(androidIdMap);
            }
        }catch (Exception e){
            Log.e(TAG, "AndroidIdUtils write file error!", e);
        }
    }

}
