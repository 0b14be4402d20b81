/*
 * Finds a channel string stored in the installed APK's signing block. The Context-based methods
 * resolve the APK path from ApplicationInfo.sourceDir and pass the file to a raw reader, which
 * asks PayloadReader for the payload under one of the block IDs below. getRaw decodes a
 * zero-terminated UTF-8 string from a single block, while getByteDanceRaw reads blocks as JSON and
 * returns the first non-empty hume_channel_id.
 */
package com.misarel.gsp.android.dc.utils.walle;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * Android Signature Scheme v2
 */
public final class ChannelReader {

	private ChannelReader() {}

	public static final String CHANNEL_KEY = "channel";

	/**
	 * Block IDs used as PayloadReader keys: getRaw reads only APK_CHANNEL_BLOCK_ID_MT, and
	 * getByteDanceRaw tries all three.
	 */
	public static final int APK_CHANNEL_BLOCK_ID_MT = 0x71777777;
	public static final int APK_CHANNEL_BLOCK_ID = 0x71777778;
	public static final int APK_CHANNEL_BLOCK_ID_TT = 0x99666666; // 头条联运

	/***
	 * 获取v2 signature的渠道信息
	 *
	 * @param context
	 * @return 渠道信息
	 */
	public static String getApkV2ChannelInfo(Context context) {
		// Any Throwable, including a null sourceDir or a read failure, ends in a null result.
		try {
			ApplicationInfo appInfo = context.getApplicationInfo();
			if (appInfo == null) {
				return null;
			}

			String sourceDir = appInfo.sourceDir;
			return getRaw(new File(sourceDir));

		} catch (Throwable e) {
		}

		return null;
	}

	/***
	 * 获取ApkSigningBlock中的渠道ID
	 *
	 * @param file
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String getRaw(File file) throws UnsupportedEncodingException {
        byte[] bytes = PayloadReader.get(file, APK_CHANNEL_BLOCK_ID_MT);
        if (bytes != null) {
            // The length runs up to the first zero byte, so bytes {'a','b',0,'c'} decode to "ab",
            // and a payload that starts with zero gives null.
            int length = 0;
            for (int i = 0; i < bytes.length; i++) {
                if (bytes[i] == 0) {
                    break;
                }

                length++;
            }

			if (length == 0) {
				return null;
            }

			return new String(bytes, 0, length, "UTF-8");
		}
		return null;
	}

	public static String getTTChannelID(Context context) {
		try {
			ApplicationInfo appInfo = context.getApplicationInfo();
			if (appInfo == null) {
				return null;
			}

			String sourceDir = appInfo.sourceDir;
			return getByteDanceRaw(new File(sourceDir));
		} catch (Throwable e) {
		}
		return null;
	}

	public static String getByteDanceRaw(File file) {
		// Blocks are tried in this order, so an id in the TT block wins over the other two.
		int[] blockIds = { ChannelReader.APK_CHANNEL_BLOCK_ID_TT, ChannelReader.APK_CHANNEL_BLOCK_ID_MT, ChannelReader.APK_CHANNEL_BLOCK_ID};
		// Returned as "" rather than null when no block has a usable id; a block that fails to
		// parse as JSON is logged and skipped.
		String channelId = "";
		for (int i = 0; i != blockIds.length; i++) {
			String json = PayloadReader.getString(file, blockIds[i]);
			if(!TextUtils.isEmpty(json)) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					channelId = jsonObject.optString("hume_channel_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(!TextUtils.isEmpty(channelId)) {
					break;
				}
			}
		}
		return channelId;
	}
}
