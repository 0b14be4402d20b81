/*
 * A single-method interface, so callers can pass a lambda.
 */
package org.cocos2dx.lib;

/**
 * Answers Cocos2dxRenderer.snapshot: 1 when the files were written, 0 when one was not.
 */
public interface Cocos2dxSnapCallback {
    void onSnapshot(int result);
}
