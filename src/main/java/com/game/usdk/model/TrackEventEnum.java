/*
 * Eight tracked event names covering permission, login, token verification and exit.
 */
package com.game.usdk.model;

/**
 * SDK 采集事件，以 name() 作为事件名上报
 */
public enum TrackEventEnum {
    SDK_INVOKE_PERMISSION,
    SDK_PERMISSION_RESULT,
    SDK_INVOKE_LOGIN,
    SDK_LOGIN_SUCCESS,
    SDK_LOGIN_FAIL,
    SDK_VERIFY_TOKEN_SUCCESS,
    SDK_VERIFY_TOKEN_FAIL,
    SDK_EXIT
}
