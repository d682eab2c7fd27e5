/*
 * Lazily created process-wide singleton that holds the Context the SDK works with and maps
 * ResConstant field names to resource names by reflection. Creating the instance also registers
 * Constant as UrlManager's URL source.
 */
package com.lanrato.h5gamessdk.manager;

import android.content.Context;

import com.lanrato.h5gamessdk.Constant;
import com.lanrato.h5gamessdk.ResConstant;
import com.gamesdk.baselibs.utils.Logger;

/**
 * 保存SDK当前使用的context，并提供资源名（ResConstant字段）的查找。
 */
public class SDKAppManager {

    private static SDKAppManager instance;

    private Context context;

    private SDKAppManager() {
        // SDK启动时告知UrlManager URL配置类，否则所有URL都为空
        UrlManager.getInstance().setUrlClazzName(Constant.class.getName());
    }

    public static synchronized SDKAppManager getInstance() {
        if (instance == null) {
            instance = new SDKAppManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 返回ResConstant中对应字段的值，如 getResName("SDK_NOT_LOGIN") 为 "sq_h5_sdk_not_login"；找不到时返回""
     */
    public String getResName(String field) {
        try {
            // getField finds only public fields, and get(null) works because the field is static.
            // A missing or non-public field, or an instance field, throws and lands in the catch.
            return String.valueOf(ResConstant.class.getField(field).get(null));
        } catch (Exception e) {
            Logger.e("getResName fail, field:" + field);
            return "";
        }
    }
}
