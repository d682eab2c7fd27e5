/*
 * Runs a 60-second lockout on a verify-code button, shared by all instances through static state.
 * prepareCountDownTime resets the count and blocks sending, and startCountDownTime schedules a
 * one-second tick on the main looper. Each tick lowers the count and redraws the most recently
 * constructed view, so a rebuilt screen resumes the remaining seconds instead of starting over.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.gamesdk.baselibs.utils.ResourceMan;

/**
 * 获取验证码按钮：发送后倒计时60秒，期间不可点击。
 * isSendCodeValid在倒计时期间为false（所有实例共用），界面重建时也不能提前重发。
 */
public class CountDownView extends TextView {

    public static final int COUNT_DOWN_SECONDS = 60;

    /** 当前是否允许发送验证码 */
    public static boolean isSendCodeValid = true;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static int remainSeconds = 0;
    private static CountDownView current;

    private static final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remainSeconds--;
            if (remainSeconds > 0) {
                // Starting from 60, the first tick shows 59s; the sixtieth tick reaches 0,
                // re-enables sending and posts nothing more.
                handler.postDelayed(this, 1000);
            } else {
                isSendCodeValid = true;
            }
            if (current != null) {
                current.updateState();
            }
        }
    };

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the newest view receives tick updates; earlier instances keep whatever state they
        // last drew.
        current = this;
        updateState();
    }

    /**
     * 准备倒计时：置为不可发送
     */
    public void prepareCountDownTime() {
        // Removing any pending tick keeps a single tick chain, so repeated calls cannot make the
        // count fall faster.
        handler.removeCallbacks(tick);
        remainSeconds = COUNT_DOWN_SECONDS;
        isSendCodeValid = false;
        updateState();
    }

    public void startCountDownTime() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    private void updateState() {
        // isSendCodeValid为准：允许发送时不再显示剩余秒数
        if (!isSendCodeValid && remainSeconds > 0) {
            setEnabled(false);
            setText(remainSeconds + "s");
        } else {
            setEnabled(true);
            int textId = ResourceMan.getStringId(getContext(), SDKAppManager.getInstance().getResName("SDK_GET_VERIFY_CODE"));
            if (textId != 0) {
                setText(textId);
            }
        }
    }
}
