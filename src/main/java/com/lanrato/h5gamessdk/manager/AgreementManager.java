/*
 * Shows the user agreement and keeps its state. With a logo, one reused SQAgreementDialog loads
 * the agreement URL and reports dismissal through the callback saved by showAgreementView. Without
 * a logo, the agreement opens in a web view page through UrlManager. The checked state lives in
 * memory and is saved to preferences by setAgreementChecked. A flag in the same preference file
 * records whether the dialog was ever shown, and isFirst reads it.
 */
package com.lanrato.h5gamessdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.h5gamessdk.view.SQAgreementDialog;
import com.gamesdk.baselibs.utils.DBUtil;

/**
 * 用户协议展示控制管理类
 * 1.提供界面展示接口
 * 2.提供对本地协议状态的统一管理接口
 *
 */

public class AgreementManager {

    /**日志标签*/
    public static final String TAG = "AgreementManager";


    /**用户协议所在文件*/
    public static final String SP_FILE_AGREEMENT = "SP_FILE_AGREEMENT";
    /**用户协议是否为勾选状态*/
    public static final String KEY_AGREEMENT_CHECKED = "KEY_AGREEMENT_CHECKED";
    /**用户是否已经访问过用户协议*/
    public static final String KEY_AGREEMENT_FIRST_FLAG = "KEY_AGREEMENT_FIRST_FLAG";

    /**用户协议url的from_sdk标识*/
    public static final int AGREEMENT_URL_FLAG_YSZC = 1;
    /**用户协议url的from_sdk标识*/
    public static final int AGREEMENT_URL_FLAG_ZCXY = 2;

    private static AgreementManager instance;

    /**
     * The dialog is created once and reused until destroyDialog clears it.
     */
    private SQAgreementDialog sqAgreementDialog;

    /**
     * The last callback passed to showAgreementView is attached to the dialog when it opens.
     */
    private SQAgreementDialog.DialogDismissCallback callback;

    /**用户协议勾选状态*/
    private boolean isAgreementChecked = false;

    private AgreementManager(){}

    public static AgreementManager getInstance(){
        if (instance == null){
            synchronized (AgreementManager.class){
                if (instance == null){
                    instance = new AgreementManager();
                }
            }
        }

        return instance;
    }

    public void showAgreementView(Context context, SQAgreementDialog.DialogDismissCallback callback, String agreementUrl){
        this.callback = callback;

        // 1.有Logo 以弹框形式展示
        // 2.无Logo 使用指定页面webview进行展示

        if(AccountManager.getInstance().isShowLogo()) {
            showAgreementDialog(context, agreementUrl);
        } else {
            String userAgreementUrl = UrlManager.getInstance().getUrlByName("USER_AGREEMENT") +
                    "&tpltype=" + (AccountManager.getInstance().isShowLogo() ? 1 : 3);
            UrlManager.getInstance().startWebView(context, userAgreementUrl, "用户协议", null);
        }
    }

    /**
     * 用户协议展示
     */
    public void showAgreementView(Context context, SQAgreementDialog.DialogDismissCallback callback){
        // The no-URL form loads the agreement with from_sdk set to AGREEMENT_URL_FLAG_YSZC.
        showAgreementView(context, callback, getUserAgreementUrl(AgreementManager.AGREEMENT_URL_FLAG_YSZC));
    }

    /**
     * 根据【用户协议】开关的位置标识，获取用户协议的url
     */
    public String getUserAgreementUrl(int flag){
        // With a logo and flag 2, this appends "&tpltype=1&from_sdk=2" to the USER_AGREEMENT URL.
        return UrlManager.getInstance().getUrlByName("USER_AGREEMENT") +
                "&tpltype=" + (AccountManager.getInstance().isShowLogo() ? 1 : 3) +
                "&from_sdk=" + flag;
    }

    private void showAgreementDialog(Context context, String agreementUrl){
        if(sqAgreementDialog == null){
            // The dialog keeps the context of the first caller until destroyDialog is called.
            sqAgreementDialog = new SQAgreementDialog(context);
        }

        // While the dialog is open, further calls do nothing, so the page is not reloaded and the
        // callback is not replaced.
        if (!sqAgreementDialog.isShowing()) {
            sqAgreementDialog.show();

            //没有传入url时使用默认的用户协议url
            if(TextUtils.isEmpty(agreementUrl)){
                agreementUrl = getUserAgreementUrl(AgreementManager.AGREEMENT_URL_FLAG_YSZC);
            }
            sqAgreementDialog.loadUrl(agreementUrl);

            // The shown flag is written each time the dialog opens, so isFirst returns false
            // afterwards.
            sqAgreementDialog.setDismissListn(callback);

            //标记用户协议已经展示过
            DBUtil.setInteger(SDKAppManager.getInstance().getContext(), SP_FILE_AGREEMENT, KEY_AGREEMENT_FIRST_FLAG, 1);
        }
    }

    /**
     * 手动设置用户协议勾选状态
     */
    public void setAgreementChecked(boolean state){
        // The in-memory value starts false and changes only here, while the stored copy is written
        // alongside it.
        isAgreementChecked = state;

        DBUtil.setBoolean(SDKAppManager.getInstance().getContext(), SP_FILE_AGREEMENT, KEY_AGREEMENT_CHECKED, state);
    }

    /**
     * 获取用户协议勾选状态
     */
    public boolean isAgreementChecked(){
        return isAgreementChecked;
    }

    /**
     * 判断用户协议弹框是否从未展示过
     */
    public boolean isFirst(){
        // This returns true until the dialog has opened once and stored 1.
        return DBUtil.getInteger(SDKAppManager.getInstance().getContext(), SP_FILE_AGREEMENT, KEY_AGREEMENT_FIRST_FLAG) != 1;
    }

    /**
     * 销毁dialog
     */
    public void destroyDialog(){
        if(sqAgreementDialog != null){
            sqAgreementDialog.dismiss();
        }
        // The next showAgreementDialog builds a new dialog with that call's context.
        sqAgreementDialog = null;
    }

    /**
     * 有Logo模式，用户协议弹框是否正在展示
     */
    public boolean isShowAgreementDialog() {
        // This is false without a logo, since that mode opens a web page instead of the dialog.
        return sqAgreementDialog != null && sqAgreementDialog.isShowing();
    }
}
