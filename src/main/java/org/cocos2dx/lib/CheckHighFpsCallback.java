/*
 * A single-method interface, so callers can pass a lambda.
 */
package org.cocos2dx.lib;

/**
 * Answers Cocos2dxRenderer.checkHighFrameRate: 1 when the device sustains a high frame rate, 2
 * when it does not.
 */
public interface CheckHighFpsCallback {
    void onCheckComplete(int result);
}
