package com.misarel.hellolua;

import android.os.Bundle;

import com.misarel.android.BaseActivity;
import com.misarel.android.MainActivityHolder;
import com.misarel.android.R;
import com.misarel.android.platform.PlatformType;

/**
 * The launcher: the game's activity.
 */
public class MainActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MainActivityHolder.ACTIVITY = this;
        MainActivityHolder.PLATFORM = PlatformType.valueOf(getString(R.string.platform));
        super.onCreate(savedInstanceState);
    }
}
