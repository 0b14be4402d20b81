/*
 * Stand-in for the one-key login SDK, a sign-in service: only the members the game calls. It
 * opens a plain auth page and answers with a token made on this device.
 */
package com.chuanglan.shanyan_sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

/** The auth page, laid out from the ShanYanUIConfig: logo, number, login button, custom views. */
public class OneKeyLoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final OneKeyLoginManager manager = OneKeyLoginManager.getInstance();
        ShanYanUIConfig config = manager.getConfig();
        RelativeLayout page = new RelativeLayout(this);
        page.setBackgroundColor(config.navColor);
        if (config.authBackground != null) {
            page.setBackground(config.authBackground);
        }
        TextView nav = new TextView(this);
        nav.setText(config.navText);
        nav.setTextColor(config.navTextColor);
        page.addView(nav, place(-1, 48, 0));
        if (config.logo != null && !config.logoHidden) {
            ImageView logo = new ImageView(this);
            logo.setImageDrawable(config.logo);
            page.addView(logo, place(config.logoWidth, config.logoHeight, config.logoOffsetY));
        }
        // Shows a fixed label where the real auth page shows the user's masked phone number; this
        // stub draws no privacy line, checkbox or slogan either.
        TextView number = new TextView(this);
        number.setText("本机号码");
        number.setTextColor(config.numberColor);
        number.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.numberSize);
        page.addView(number, place(-2, -2, config.numberOffsetY));
        Button login = new Button(this);
        login.setText(config.logBtnText);
        login.setTextColor(config.logBtnTextColor);
        login.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.logBtnTextSize);
        login.setBackgroundColor(Color.rgb(0, 133, 208));
        if (config.logBtnBackground != null) {
            login.setBackground(config.logBtnBackground);
        }
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manager.onLogin();
            }
        });
        page.addView(login, place(280, config.logBtnHeight, config.logBtnOffsetY));
        for (final ShanYanUIConfig.CustomView custom : config.customViews) {
            if (custom.view.getParent() != null) {
                ((ViewGroup) custom.view.getParent()).removeView(custom.view);
            }
            custom.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    custom.listener.onClick(OneKeyLoginActivity.this, v);
                    if (custom.finishOnClick) {
                        finish();
                    }
                }
            });
            page.addView(custom.view);
        }
        setContentView(page);
        manager.onPageShown(this);
    }

    /** Centred horizontally, offsetY dp from the top; sizes in dp, or -1/-2 for match/wrap. */
    private RelativeLayout.LayoutParams place(int widthDp, int heightDp, int offsetYDp) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dp(widthDp), dp(heightDp));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = dp(offsetYDp);
        return params;
    }

    private int dp(int value) {
        return value < 0 ? value : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
