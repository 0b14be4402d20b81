/*
 * Stand-in for the RichTap haptic engine (a device): only the members the game calls. It plays
 * on the device's Vibrator: a pattern's events ({"Pattern":[{"Event":{"RelativeTime":ms,
 * "Duration":ms,"Parameters":{"Intensity":0-100}}}]}) as a waveform, and one-shots as pulses.
 * RichTap mode needs a vibrator with amplitude control.
 */
package com.appaac.haptic;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AACHapticUtils {
    private static final long ONE_SHOT_MILLIS = 30;

    private static final AACHapticUtils instance = new AACHapticUtils();

    private Vibrator vibrator;
    private int loopInterval = 0;
    private int loopTimes = 0;

    public static AACHapticUtils getInstance() {
        return instance;
    }

    public void init(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            vibrator = null;
            throw new IllegalStateException("no vibrator");
        }
    }

    public void quit() {
        stop();
        vibrator = null;
    }

    public boolean isNonRichTapMode() {
        return vibrator == null || !vibrator.hasAmplitudeControl();
    }

    /**
     * Plays the pattern's events repeat + 1 times, or as many times as the last sendLoopParameter
     * asked for, loopInterval ms apart.
     */
    public void playPattern(String pattern, int effectId, int repeat) throws Exception {
        int rounds = loopTimes > 1 ? loopTimes : Math.max(1, repeat + 1);
        JSONArray events = new JSONObject(pattern).getJSONArray("Pattern");
        List<Long> timings = new ArrayList<>();
        List<Integer> amplitudes = new ArrayList<>();
        for (int round = 0; round < rounds; round++) {
            long at = 0;
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i).getJSONObject("Event");
                long start = event.getLong("RelativeTime");
                long duration = event.optLong("Duration", ONE_SHOT_MILLIS);
                int intensity = event.getJSONObject("Parameters").getInt("Intensity");
                timings.add(Math.max(0, start - at) + (round > 0 && i == 0 ? loopInterval : 0));
                amplitudes.add(0);
                timings.add(duration);
                amplitudes.add(Math.max(1, Math.min(255, intensity * 255 / 100)));
                at = start + duration;
            }
        }
        vibrate(timings, amplitudes);
    }

    /** repeat + 1 short pulses, ONE_SHOT_MILLIS apart. */
    public void playOneShot(int effectId, int repeat) {
        List<Long> timings = new ArrayList<>();
        List<Integer> amplitudes = new ArrayList<>();
        for (int i = 0; i <= Math.max(0, repeat); i++) {
            timings.add(i == 0 ? 0 : ONE_SHOT_MILLIS);
            amplitudes.add(0);
            timings.add(ONE_SHOT_MILLIS);
            amplitudes.add(VibrationEffect.DEFAULT_AMPLITUDE);
        }
        vibrate(timings, amplitudes);
    }

    /** Sets how the next patterns loop: the gap in ms and how many times they play. */
    public void sendLoopParameter(int interval, int times) {
        loopInterval = Math.max(0, interval);
        loopTimes = times;
    }

    public void stop() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    private void vibrate(List<Long> timings, List<Integer> amplitudes) {
        long[] t = new long[timings.size()];
        int[] a = new int[amplitudes.size()];
        for (int i = 0; i < t.length; i++) {
            t[i] = timings.get(i);
            a[i] = vibrator.hasAmplitudeControl() || amplitudes.get(i) == 0 ? amplitudes.get(i) : VibrationEffect.DEFAULT_AMPLITUDE;
        }
        vibrator.vibrate(VibrationEffect.createWaveform(t, a, -1));
    }
}
