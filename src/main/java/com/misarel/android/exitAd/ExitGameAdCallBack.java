package com.misarel.android.exitAd;

/**
 * In the shown code, load success, load failure and ad closed are posted to the GL thread before
 * these methods are called.
 */
public interface ExitGameAdCallBack {
    //success
    //handle Ad
    abstract void onExitGame();
    abstract void onLoadAdSuccess();
    //fail
    abstract void onLoadAdFailed(int code, String message);
    abstract void onAdError(int code, String message);
    //onAdStateChanged
    abstract void onAdStateChanged(String reason);
    // onAdExposed
    abstract void onAdExposed();
    // onAdClicked
    abstract void onAdClicked();
    //点击跳关
    abstract void onGoLevel();
    // onAdClosed
    abstract void onAdClosed();
    //**video**
    // onVideoLoad
    abstract void onVideoLoad();
    // onVideoError
    abstract void onVideoError(int code, String message);
    // onVideoStart
    abstract void onVideoStart();
    // onVideoPause
    abstract void onVideoPause();
    // onVideoResume
    abstract void onVideoResume();
    // onVideoCompleted
    abstract void onVideoCompleted();

};
