/*
 * Wraps the AACHapticUtils singleton in static calls gated by the ready flag, which
 * setupWithContext sets only after init succeeds and cleanup clears. Before setup, or after
 * cleanup, the playback and RichTap query calls return without touching the library. Each
 * exception the library throws is printed rather than propagated.
 */
package com.misarel.android;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;

import com.appaac.haptic.AACHapticUtils;
import com.misarel.hellolua.share.SensorService;

public class RichTapProxy {
	private static boolean ready = false;

	public static void setup() {
		RichTapProxy.setupWithContext(MainActivityHolder.ACTIVITY.getBaseContext());
	}

	public static void cleanup() {
		if(ready) {
			try {
				AACHapticUtils.getInstance().quit();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Cleared even when quit throws, so setup must run again before playback works.
			ready = false;
		}
	}

	public static void setupWithContext(final Context context) {
		try {
			AACHapticUtils.getInstance().init(context);
			ready = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Independent of ready: it needs API 26 (Oreo) or newer and a vibrator from SensorService that
	 * reports vibration hardware.
	 */
	public static boolean isSupportHaptic() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return false;
		}
		Vibrator vibrator = SensorService.getInstance().getVibrator();
		if (vibrator == null) {
			return false;
		}
		return vibrator.hasVibrator();
	}

	public static boolean isSupportRichTap() {
		return RichTapProxy.isSupport();
	}

	public static boolean isSupport() {
		if(!ready) return false;

		try {
			// Supported only when the library is not in non-RichTap mode; an exception counts as
			// unsupported.
			return !AACHapticUtils.getInstance().isNonRichTapMode();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public static void playEffect(String effect, int id, int repeat) {
		if(!ready) return;

		try {
			AACHapticUtils.getInstance().playPattern(effect, id, repeat);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void stop() {
		if(!ready) return;

		try {
			AACHapticUtils.getInstance().stop();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void sendLoopParameter(int loopInterval, int loopTimes) {
		if(!ready) return;

		try {
			AACHapticUtils.getInstance().sendLoopParameter(loopInterval, loopTimes);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void playOneShot(int roleId, int repeat) {
		if(!ready) return;

		try {
			AACHapticUtils.getInstance().playOneShot(roleId, repeat);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
