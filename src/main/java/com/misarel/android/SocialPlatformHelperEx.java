package com.misarel.android;

import android.content.res.Configuration;

/**
 * A platform helper that also takes back presses, configuration changes and permission results.
 */
public interface SocialPlatformHelperEx extends SocialPlatformHelper {
    /** @return true when the helper handled the back press */
    boolean onBackPressed();

    void onApplicationConfigurationChanged(Configuration config);

    void onActivityConfigurationChanged(Configuration config);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
