/*
 * Stand-in for the ShanYan one-key sign-in SDK's com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig:
 * the look of the auth page. The Builder keeps each setting it is given by name (the setter's
 * name without "set"); the OneKeyLoginManager stand-in shows no page, it only keeps and logs the
 * config.
 */
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ShanYanUIConfig {

    private final Map<String, Object> mSettings;

    private ShanYanUIConfig(Map<String, Object> settings) {
        mSettings = Collections.unmodifiableMap(new LinkedHashMap<String, Object>(settings));
    }

    @Override
    public String toString() {
        return "ShanYanUIConfig" + mSettings;
    }

    public static class Builder {

        private final Map<String, Object> mSettings = new LinkedHashMap<String, Object>();

        public Builder setDialogTheme(boolean isDialog, int width, int height, int offsetX, int offsetY,
                                      boolean option) {
            mSettings.put("DialogTheme", Arrays.<Object>asList(isDialog, width, height, offsetX, offsetY, option));
            return this;
        }

        public Builder setAuthBGImgPath(Drawable drawable) {
            mSettings.put("AuthBGImgPath", drawable);
            return this;
        }

        public Builder setDialogDimAmount(float dimAmount) {
            mSettings.put("DialogDimAmount", dimAmount);
            return this;
        }

        public Builder setNavColor(int color) {
            mSettings.put("NavColor", color);
            return this;
        }

        public Builder setNavText(String text) {
            mSettings.put("NavText", text);
            return this;
        }

        public Builder setNavTextColor(int color) {
            mSettings.put("NavTextColor", color);
            return this;
        }

        public Builder setNavReturnImgPath(Drawable drawable) {
            mSettings.put("NavReturnImgPath", drawable);
            return this;
        }

        public Builder setNavReturnBtnWidth(int width) {
            mSettings.put("NavReturnBtnWidth", width);
            return this;
        }

        public Builder setNavReturnBtnHeight(int height) {
            mSettings.put("NavReturnBtnHeight", height);
            return this;
        }

        public Builder setNavReturnBtnOffsetRightX(int offsetX) {
            mSettings.put("NavReturnBtnOffsetRightX", offsetX);
            return this;
        }

        public Builder setLogoImgPath(Drawable drawable) {
            mSettings.put("LogoImgPath", drawable);
            return this;
        }

        public Builder setLogoWidth(int width) {
            mSettings.put("LogoWidth", width);
            return this;
        }

        public Builder setLogoHeight(int height) {
            mSettings.put("LogoHeight", height);
            return this;
        }

        public Builder setLogoOffsetY(int offsetY) {
            mSettings.put("LogoOffsetY", offsetY);
            return this;
        }

        public Builder setLogoHidden(boolean hidden) {
            mSettings.put("LogoHidden", hidden);
            return this;
        }

        public Builder setNumberColor(int color) {
            mSettings.put("NumberColor", color);
            return this;
        }

        public Builder setNumFieldOffsetY(int offsetY) {
            mSettings.put("NumFieldOffsetY", offsetY);
            return this;
        }

        public Builder setNumberSize(int size) {
            mSettings.put("NumberSize", size);
            return this;
        }

        public Builder setNumberBold(boolean bold) {
            mSettings.put("NumberBold", bold);
            return this;
        }

        public Builder setSloganTextColor(int color) {
            mSettings.put("SloganTextColor", color);
            return this;
        }

        public Builder setSloganOffsetY(int offsetY) {
            mSettings.put("SloganOffsetY", offsetY);
            return this;
        }

        public Builder setSloganTextSize(int size) {
            mSettings.put("SloganTextSize", size);
            return this;
        }

        public Builder setSloganHidden(boolean hidden) {
            mSettings.put("SloganHidden", hidden);
            return this;
        }

        public Builder setShanYanSloganHidden(boolean hidden) {
            mSettings.put("ShanYanSloganHidden", hidden);
            return this;
        }

        public Builder setLogBtnText(String text) {
            mSettings.put("LogBtnText", text);
            return this;
        }

        public Builder setLogBtnTextColor(int color) {
            mSettings.put("LogBtnTextColor", color);
            return this;
        }

        public Builder setLogBtnImgPath(Drawable drawable) {
            mSettings.put("LogBtnImgPath", drawable);
            return this;
        }

        public Builder setLogBtnOffsetY(int offsetY) {
            mSettings.put("LogBtnOffsetY", offsetY);
            return this;
        }

        public Builder setLogBtnTextSize(int size) {
            mSettings.put("LogBtnTextSize", size);
            return this;
        }

        public Builder setLogBtnWidth(int width) {
            mSettings.put("LogBtnWidth", width);
            return this;
        }

        public Builder setLogBtnHeight(int height) {
            mSettings.put("LogBtnHeight", height);
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) {
            mSettings.put("AppPrivacyOne", Arrays.<Object>asList(name, url));
            return this;
        }

        public Builder setAppPrivacyColor(int baseColor, int privacyColor) {
            mSettings.put("AppPrivacyColor", Arrays.<Object>asList(baseColor, privacyColor));
            return this;
        }

        public Builder setPrivacyOffsetBottomY(int offsetY) {
            mSettings.put("PrivacyOffsetBottomY", offsetY);
            return this;
        }

        public Builder setUncheckedImgPath(Drawable drawable) {
            mSettings.put("UncheckedImgPath", drawable);
            return this;
        }

        public Builder setCheckedImgPath(Drawable drawable) {
            mSettings.put("CheckedImgPath", drawable);
            return this;
        }

        public Builder setPrivacyState(boolean checked) {
            mSettings.put("PrivacyState", checked);
            return this;
        }

        public Builder setPrivacyOffsetGravityLeft(boolean left) {
            mSettings.put("PrivacyOffsetGravityLeft", left);
            return this;
        }

        public Builder setPrivacyOffsetX(int offsetX) {
            mSettings.put("PrivacyOffsetX", offsetX);
            return this;
        }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig(mSettings);
        }
    }
}
