package com.misarel.android;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import android.widget.FrameLayout;

public class BaseActivity extends Cocos2dxActivity {
    public FrameLayout getFrameLayout() {
        return mFrameLayout;
    }

    public Cocos2dxGLSurfaceView getCocos2dxGLSurfaceView() {
        return mGLSurfaceView;
    }
}
