/*
 * Exercises device-id lookup, the key-chain store and runtime permission requests against a
 * started activity. Setup clears the cached id and key-chain fields and the vaid stub, so each
 * lookup goes back to its sources. The file helper deletes a class's private FILE_PATH file, so
 * each test starts without it. The id test then adds sources one at a time, clearing only the
 * cache involved, to show the order in which getUdid prefers them.
 */
package com.misarel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.android.id.impl.IdProviderImpl;
import com.misarel.GameHost;
import com.misarel.hellolua.MainActivity;
import com.misarel.hellolua.share.DynamicRequestPermission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdsTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = GameHost.start();
        for (String field : new String[] {"androidIdMap", "androidId", "storedId", "deviceVAID"}) {
            GameHost.reset(AndroidIdUtils.class, field);
        }
        GameHost.reset(AndroidKeyChainUtils.class, "androidData");
        IdProviderImpl.vaid = "";
    }

    /**
     * Reads the class's private static FILE_PATH, deletes that file, and returns it so the test
     * can write or check it later.
     */
    private static File file(Class<?> owner) throws Exception {
        Field path = owner.getDeclaredField("FILE_PATH");
        path.setAccessible(true);
        File file = new File((String) path.get(null));
        file.delete();
        return file;
    }

    @Test
    public void udidComesFromTheStoredFileThenAndroidIdThenVaidThenAKeptUuid() throws Exception {
        File stored = file(AndroidIdUtils.class);
        // There is no stored file yet, so the read-only lookup for the animal key finds nothing.
        assertNull(AndroidIdUtils.getAndroidIdReadOnly("animal"));
        String uuid = AndroidIdUtils.getUdid();
        // With no other source available, getUdid returns a 36-character UUID string.
        assertEquals(36, uuid.length());
        // Clearing only the vaid cache still gives the same UUID, so the UUID is kept somewhere
        // beyond that field.
        GameHost.reset(AndroidIdUtils.class, "deviceVAID");
        assertEquals(uuid, AndroidIdUtils.getUdid());

        // Once its cache is cleared, a non-empty vaid wins over the kept UUID.
        IdProviderImpl.vaid = "vaid-1";
        GameHost.reset(AndroidIdUtils.class, "deviceVAID");
        assertEquals("vaid-1", AndroidIdUtils.getUdid());

        // An android id wins over the vaid; the androidId cache is cleared so the new setting is
        // read.
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        GameHost.reset(AndroidIdUtils.class, "androidId");
        assertEquals("android-1", AndroidIdUtils.getUdid());
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0000000000000000");
        GameHost.reset(AndroidIdUtils.class, "androidId");
        assertEquals("vaid-1", AndroidIdUtils.getUdid());

        // A serialized map with an animal entry in the stored file wins over every other source,
        // and getStoredDeviceId reads the same entry.
        stored.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(stored))) {
            out.writeObject(new HashMap<>(Map.of("animal", "stored-1")));
        }
        assertEquals("stored-1", AndroidIdUtils.getUdid());
        assertEquals("stored-1", AndroidIdUtils.getStoredDeviceId());
    }

    @Test
    public void keyChainKeepsValuesAndWritesOnlyWithTheStoragePermission() throws Exception {
        // Without the storage permission, the write returns false and creates no file, yet the
        // value is kept in memory and reads back.
        File keychain = file(AndroidKeyChainUtils.class);
        assertFalse(AndroidKeyChainUtils.setKeyChain("game", "token", "a"));
        assertFalse(keychain.exists());
        assertEquals("a", AndroidKeyChainUtils.getKeyChain("game", "token"));

        // Once the permission is granted, the write persists; clearing the androidData cache shows
        // the value is read back from the file.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(AndroidKeyChainUtils.setKeyChain("game", "token", "b"));
        assertTrue(keychain.exists());
        GameHost.reset(AndroidKeyChainUtils.class, "androidData");
        assertEquals("b", AndroidKeyChainUtils.getKeyChain("game", "token"));
        // After a null write, the three-argument getter falls back to its default.
        assertTrue(AndroidKeyChainUtils.setKeyChain("game", "token", null));
        assertEquals("none", AndroidKeyChainUtils.getKeyChain("game", "token", "none"));
        // An unknown group reads as the empty string, and an empty key is refused.
        assertEquals("", AndroidKeyChainUtils.getKeyChain("other", "token"));
        assertFalse(AndroidKeyChainUtils.setKeyChain("game", "", "c"));
    }

    @Test
    public void dynamicPermissionsAskOnlyForThoseNotGranted() {
        // Permission codes arrive as a comma-separated list. With the camera already granted, only
        // the two missing permissions are requested, and no answer comes until the result arrives.
        List<Boolean> answers = new ArrayList<>();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DynamicRequestPermission.getInstance().requestFragmetPermission("1,2,6", answers::add);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                List.of(asked));
        assertEquals(List.of(), answers);
        // One granted and one denied result give a single false answer.
        activity.onRequestPermissionsResult(DynamicRequestPermission.getInstance().getRequestCode(), asked,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(List.of(false), answers);
        // The first request is still open, so Android cancels this one with an empty result.
        DynamicRequestPermission.getInstance().requestFragmetPermission("1,2", answers::add);
        assertEquals(List.of(false, false), answers);

        // With location now granted, both permissions are held, so this request answers true at
        // once, and so does the one for code 9.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DynamicRequestPermission.getInstance().requestFragmetPermission("1,2", answers::add);
        DynamicRequestPermission.getInstance().requestFragmetPermission("9", answers::add);
        assertEquals(List.of(false, false, true, true), answers);
    }
}
