/*
 * A singleton that hands out device services. The vibrator is fetched from
 * MainActivityHolder.ACTIVITY on each call, so that activity must be set first.
 */
package com.misarel.hellolua.share;

import android.content.Context;
import android.os.Vibrator;

import com.misarel.android.MainActivityHolder;

/**
 * The device's sensors and actuators the game uses.
 */
public class SensorService {
    private static final SensorService instance = new SensorService();

    public static SensorService getInstance() {
        return instance;
    }

    public Vibrator getVibrator() {
        return (Vibrator) MainActivityHolder.ACTIVITY.getSystemService(Context.VIBRATOR_SERVICE);
    }
}
