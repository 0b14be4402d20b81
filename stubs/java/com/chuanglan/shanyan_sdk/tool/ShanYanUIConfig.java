/*
 * Stand-in for the one-key login SDK, a sign-in service: only the members the game calls. It
 * opens a plain auth page and answers with a token made on this device.
 */
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

import java.util.ArrayList;
import java.util.List;

/** How the auth page looks: sizes and offsets in dp, text sizes in sp. */
public class ShanYanUIConfig {
    /** A view the app adds to the auth page, and whether a click on it closes the page. */
    public static class CustomView {
        public final View view;
        public final boolean finishOnClick;
        public final ShanYanCustomInterface listener;

        CustomView(View view, boolean finishOnClick, ShanYanCustomInterface listener) {
            this.view = view;
            this.finishOnClick = finishOnClick;
            this.listener = listener;
        }
    }

    public int navColor = 0xffffffff;
    public String navText = "";
    public int navTextColor = 0xff000000;
    public Drawable authBackground;
    public Drawable logo;
    public int logoWidth = 70;
    public int logoHeight = 70;
    public int logoOffsetY = 50;
    public boolean logoHidden;
    public int numberColor = 0xff333333;
    public int numberOffsetY = 140;
    public int numberSize = 18;
    public String logBtnText = "本机号码一键登录";
    public int logBtnTextColor = 0xffffffff;
    public Drawable logBtnBackground;
    public int logBtnOffsetY = 220;
    public int logBtnTextSize = 15;
    public int logBtnHeight = 45;
    public final List<CustomView> customViews = new ArrayList<>();

    public static class Builder {
        private final ShanYanUIConfig config = new ShanYanUIConfig();

        public Builder setNavColor(int color) { config.navColor = color; return this; }
        public Builder setNavText(String text) { config.navText = text; return this; }
        public Builder setNavTextColor(int color) { config.navTextColor = color; return this; }
        /**
         * Ignored in this stub, which draws no return image; the real SDK sets the auth page's
         * back icon with it.
         */
        public Builder setNavReturnImgPath(Drawable drawable) { return this; }
        public Builder setAuthBGImgPath(Drawable drawable) { config.authBackground = drawable; return this; }
        public Builder setLogoImgPath(Drawable drawable) { config.logo = drawable; return this; }
        public Builder setLogoWidth(int width) { config.logoWidth = width; return this; }
        public Builder setLogoHeight(int height) { config.logoHeight = height; return this; }
        public Builder setLogoOffsetY(int offset) { config.logoOffsetY = offset; return this; }
        public Builder setLogoHidden(boolean hidden) { config.logoHidden = hidden; return this; }
        public Builder setNumberColor(int color) { config.numberColor = color; return this; }
        public Builder setNumFieldOffsetY(int offset) { config.numberOffsetY = offset; return this; }
        public Builder setNumberSize(int size) { config.numberSize = size; return this; }
        public Builder setLogBtnText(String text) { config.logBtnText = text; return this; }
        public Builder setLogBtnTextColor(int color) { config.logBtnTextColor = color; return this; }
        public Builder setLogBtnImgPath(Drawable drawable) { config.logBtnBackground = drawable; return this; }
        public Builder setLogBtnOffsetY(int offset) { config.logBtnOffsetY = offset; return this; }
        public Builder setLogBtnTextSize(int size) { config.logBtnTextSize = size; return this; }
        public Builder setLogBtnHeight(int height) { config.logBtnHeight = height; return this; }
        /**
         * Ignored here, as are the checkbox, privacy and slogan setters below; the real SDK styles
         * those parts of its auth page, which this stub never draws.
         */
        public Builder setAppPrivacyColor(int textColor, int linkColor) { return this; }
        public Builder setPrivacyOffsetBottomY(int offset) { return this; }
        public Builder setUncheckedImgPath(Drawable drawable) { return this; }
        public Builder setCheckedImgPath(Drawable drawable) { return this; }
        public Builder setCheckBoxHidden(boolean hidden) { return this; }
        public Builder setPrivacyState(boolean checked) { return this; }
        public Builder setSloganTextColor(int color) { return this; }
        public Builder setSloganOffsetY(int offset) { return this; }
        public Builder setSloganHidden(boolean hidden) { return this; }

        /**
         * inTitleBar is ignored, so every custom view goes into the page body, while the real SDK
         * can place it in the title bar.
         */
        public Builder addCustomView(View view, boolean finishOnClick, boolean inTitleBar, ShanYanCustomInterface listener) {
            config.customViews.add(new CustomView(view, finishOnClick, listener));
            return this;
        }

        public ShanYanUIConfig build() {
            return config;
        }
    }
}
