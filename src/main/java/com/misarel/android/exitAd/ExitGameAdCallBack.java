package com.misarel.android.exitAd;

/**
 * In the shown code, load success, load failure and ad closed are posted to the GL thread before
 * these methods are called.
 */
public interface ExitGameAdCallBack {
    //success
    //handle Ad
    void onExitGame();
    void onLoadAdSuccess();
    //fail
    void onLoadAdFailed(int code, String message);
    void onAdError(int code, String message);
    //onAdStateChanged
    void onAdStateChanged(String reason);
    // onAdExposed
    void onAdExposed();
    // onAdClicked
    void onAdClicked();
    //点击跳关
    void onGoLevel();
    // onAdClosed
    void onAdClosed();
    //**video**
    // onVideoLoad
    void onVideoLoad();
    // onVideoError
    void onVideoError(int code, String message);
    // onVideoStart
    void onVideoStart();
    // onVideoPause
    void onVideoPause();
    // onVideoResume
    void onVideoResume();
    // onVideoCompleted
    void onVideoCompleted();

}
