package com.misarel.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * A platform service that takes part in the Application's and MainActivity's lifecycle.
 */
public interface SocialPlatformHelper {
    void onAppAttachBaseContext(Application app, Context baseContext);

    void onApplicationCreate(Application app);

    void onApplicationTerminate(Application app);

    void onActivityCreate(Bundle savedInstanceState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onActivityStart();

    void onActivityRestart();

    void onActivityResume();

    void onActivityNewIntent(Intent intent);

    void onActivityPause();

    void onActivityStop();

    void onActivityDestroy();
}
