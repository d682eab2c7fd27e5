/*
 * Holds one request's settings, all fixed in the constructor with no setters. DoRequestUtils reads
 * url, params and showProgress; the context stored here is only returned by getContext.
 */
package com.gamesdk.baselibs.network.model;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 一次 POST 请求：地址、发起请求的 context、表单字段，以及是否显示加载框。
 */
public class RequestModel {

    private String url;
    private Context context;
    private Map<String, ?> params;
    private boolean showProgress;

    public RequestModel(String url, Context context, Map<String, ?> params, boolean showProgress) {
        this.url = url;
        this.context = context;
        // A null map becomes an empty HashMap, so callers of getParams never get null and such a
        // request sends an empty form.
        this.params = params == null ? new HashMap<String, Object>() : params;
        this.showProgress = showProgress;
    }

    public String getUrl() {
        return url;
    }

    public Context getContext() {
        return context;
    }

    public Map<String, ?> getParams() {
        return params;
    }

    public boolean isShowProgress() {
        return showProgress;
    }
}
