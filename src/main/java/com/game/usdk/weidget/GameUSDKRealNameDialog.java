/*
 * Collects a name and an ID number, checks them locally, and posts them through HttpTask together
 * with the current user's uid and token and the app id. Back and outside touch are disabled, so
 * the dialog ends only through finish: either the close button, which is hidden when forced, or a
 * successful reply. Server and network errors keep it open and show the message in the tips view
 * and as a toast.
 */
package com.game.usdk.weidget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.game.usdk.GameUSDK;
import com.game.usdk.model.GameUser;
import com.game.usdk.xutils.http.GameSDKCallback;
import com.game.usdk.xutils.http.HttpTask;
import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.game.usdk.xutils.tools.utils.ResUtil;

import java.util.HashMap;

/**
 * 统一SDK的实名认证框：姓名与身份证号提交到SDK服务器。
 * 关闭时回调 onDismiss(0)，认证成功回调 onDismiss(1)。
 */
public class GameUSDKRealNameDialog extends Dialog implements View.OnClickListener {

    public static final String URL_REALNAME = "https://login-api.example/index.php?c=anti-addiction&a=realname";

    public static final int CODE_REALNAME_CANCEL = 0;
    public static final int CODE_REALNAME_SUCCESS = 1;

    private View closeBtn;
    private View submitBtn;
    private EditText nameEdit;
    private EditText idCardEdit;
    private TextView tipsText;

    /**
     * isForce is kept so that a setForce call before show() takes effect when onCreate calls it
     * again. submitting blocks a second request while one is in flight.
     */
    private boolean isForce = false;
    private boolean submitting = false;
    private DialogDismissCallback dismissCallback;

    public GameUSDKRealNameDialog(Context context) {
        super(context, ResUtil.style(context, "GameSDKNoTransparentDialog"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        View rootView = LayoutInflater.from(context).inflate(ResUtil.layout(context, "gus_view_dialog_realname"), null, false);
        closeBtn = rootView.findViewById(ResUtil.view(context, "gus_realname_close"));
        submitBtn = rootView.findViewById(ResUtil.view(context, "gus_realname_submit"));
        nameEdit = rootView.findViewById(ResUtil.view(context, "gus_realname_name"));
        idCardEdit = rootView.findViewById(ResUtil.view(context, "gus_realname_idcard"));
        tipsText = rootView.findViewById(ResUtil.view(context, "gus_realname_tips"));
        closeBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setForce(isForce);
    }

    /**
     * 强制实名：隐藏关闭按钮
     */
    public void setForce(boolean isForce) {
        // Before onCreate closeBtn is null, so only the field changes and the visibility is
        // applied later.
        this.isForce = isForce;
        if (closeBtn != null) {
            closeBtn.setVisibility(isForce ? View.GONE : View.VISIBLE);
        }
    }

    public void setDismissCallback(DialogDismissCallback callback) {
        this.dismissCallback = callback;
    }

    @Override
    public void onClick(View v) {
        if (v == closeBtn) {
            finish(CODE_REALNAME_CANCEL);
        } else if (v == submitBtn) {
            // Both inputs are trimmed, so a name of only spaces counts as empty.
            submit(nameEdit.getText().toString().trim(), idCardEdit.getText().toString().trim());
        }
    }

    private void submit(String name, String idCard) {
        if (TextUtils.isEmpty(name)) {
            showTips("请填写您的姓名");
            return;
        }
        // Only the length is checked: 15 or 18 characters pass and, for example, a 17-character
        // entry is rejected; the characters themselves are not checked here.
        if (idCard.length() != 15 && idCard.length() != 18) {
            showTips("请填写正确的身份证号码");
            return;
        }
        // Checked after validation, so invalid input still shows a tip while a request is pending.
        if (submitting) {
            return;
        }
        GameUser user = GameUSDK.getInstance().getGameUser();
        HashMap<String, String> params = new HashMap<>();
        // A null uid or token is sent as an empty string rather than dropped, since HttpTask skips
        // null values.
        params.put("uid", user.getUid() == null ? "" : user.getUid());
        params.put("token", user.getToken() == null ? "" : user.getToken());
        params.put("game_id", GameUSDK.getInstance().getAppId());
        params.put("name", name);
        params.put("idcard", idCard);
        submitting = true;
        new HttpTask(getContext()).post(URL_REALNAME, params, new GameSDKCallback() {
            // HttpTask runs these callbacks on the main thread, so the flag is cleared and the
            // views are touched there.
            @Override
            public void onSuccess(String data, String tag) {
                submitting = false;
                CommonUtils.showToast(getContext(), "实名认证成功");
                finish(CODE_REALNAME_SUCCESS);
            }

            @Override
            public void onError(int code, String msg) {
                submitting = false;
                showTips(msg);
            }

            @Override
            public void onNetError(String msg) {
                submitting = false;
                showTips(msg);
            }
        });
    }

    private void showTips(String msg) {
        if (tipsText != null) {
            tipsText.setText(msg);
        }
        CommonUtils.showToast(getContext(), msg);
    }

    /**
     * Dismisses before notifying the callback; with no callback set, the dialog just closes.
     */
    private void finish(int status) {
        dismiss();
        if (dismissCallback != null) {
            dismissCallback.onDismiss(status);
        }
    }

    public interface DialogDismissCallback {
        void onDismiss(int status);
    }
}
