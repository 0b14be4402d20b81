/*
 * Persists string key-value pairs in a serialized HashMap kept in a hidden file on external
 * storage. initializeData loads the map once per process into a static field, and each setKeyChain
 * call rewrites the whole file through updateKeyChain. Every stored key is the keyId and the name
 * joined by an underscore.
 */
package com.misarel.android;

import android.os.Environment;
import android.util.Log;

import com.misarel.android.permissions.PermissionProxy;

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

public class AndroidKeyChainUtils implements Serializable{
	private static final long serialVersionUID = 1L;
	private static final String TAG = AndroidKeyChainUtils.class.getName();
	private static Map<String,String> androidData;
	private static final String FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/.sys/.keychain";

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

	/**
	 * Loads only while androidData is null; a missing or unreadable file yields an empty map, so
	 * later callers never see null.
	 */
	private static void initializeData() {
		if (androidData == null) {
			File file = new File(FILE_PATH);
			if(file.exists()){
				try (ObjectInputStream io = openMapStream(file)) {
					androidData = (Map<String, String>) io.readObject();
				}catch (Exception e) {
					Log.e(TAG, "AndroidKeyChainUtils read file error!", e);
				}
			}
			if(androidData == null)
				androidData = new HashMap<String,String>();
		}
	}

	private static boolean updateKeyChain() {
		boolean ret = true;
		try {
			// Without the write_external_storage permission, the file is left untouched and false
			// is returned, but the in-memory change made by setKeyChain remains.
			if (PermissionProxy.getInstance().hasPermission("write_external_storage") == false) {
				return false;
			}

			File file = new File(FILE_PATH);
			if (!file.exists()) {
				File dir = file.getParentFile();
				dir.mkdirs();
			}

			try (ObjectOutputStream io = new ObjectOutputStream(new FileOutputStream(FILE_PATH))) {
				io.writeObject(androidData);
			}
		} catch (Exception e) {
			ret = false;
			Log.e(TAG, "AndroidKeyChainUtils write file error!", e);
		}
		return ret;
	}

	/**
	 *
	 * @param keyId
	 * @param name
	 * @param value
	 * @return true:set success, false:set fail
	 */
	public synchronized static boolean setKeyChain(String keyId, String name, String value) {
		if(name == null || "".equals(name)){
			return false;
		}

		// Composite key: keyId "save" and name "level" give "save_level"; a null keyId becomes
		// "null_level" through string concatenation.
		name = keyId + "_" + name;

		initializeData();
		if (androidData.containsKey(name)) {
			androidData.remove(name);
		}
		// A null value leaves the key removed, so setKeyChain with null deletes the entry and
		// persists that deletion.
		if(value != null) {
			androidData.put(name, value);
		}
		return updateKeyChain();
	}

	/**
	 * Missing keys, and null or empty names, return an empty string.
	 */
	public synchronized static String getKeyChain(String keyId, String name) {
		return getKeyChain(keyId, name, "");
	}

	public synchronized static String getKeyChain(String keyId, String name, String defaultValue) {
		if(name == null || "".equals(name)){
			return defaultValue;
		}

		name = keyId + "_" + name;

		initializeData();

		if (androidData.containsKey(name)) {
			return androidData.get(name);
		} else {
			return defaultValue;
		}
	}

}
