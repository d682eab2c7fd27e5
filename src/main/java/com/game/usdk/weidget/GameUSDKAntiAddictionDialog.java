/*
 * A non-cancelable dialog with a title, a content line, a description and one button, used for
 * anti-addiction notices. Views are inflated and bound only in onCreate, so setTitle, setContent,
 * setDesc and setShowOkView do nothing until the dialog has been created. The button has two modes
 * chosen by isOkModel. In tips mode it only closes the dialog; otherwise it first logs out through
 * GameUSDK and notifies the switch-account listener. Either way the optional dismiss callback runs
 * before dismiss.
 */
package com.game.usdk.weidget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.xutils.tools.utils.ResUtil;

public class GameUSDKAntiAddictionDialog extends Dialog implements View.OnClickListener {

    private TextView titleText;
    private TextView contentText;
    private TextView descText;
    private Button okView;

    private Context context;
    private View rootView;
    /**
     * False: the button logs out and switches account before closing. True, set by setTipsConform:
     * the button only closes.
     */
    private boolean isOkModel = false;


    public GameUSDKAntiAddictionDialog(Context context) {
        super(context, ResUtil.style(context, "GameSDKNoTransparentDialog"));
        this.context = context;
    }

    /**
     * themeResId is ignored; the same dialog style as the single-argument constructor is used.
     */
    public GameUSDKAntiAddictionDialog(Context context, int themeResId) {
        super(context, ResUtil.style(context, "GameSDKNoTransparentDialog"));
        this.context = context;
    }

    public View getRootView() {
        return this.rootView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initView();
        this.setContentView(this.rootView);

        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }

    /**
     * Null or empty text hides the view instead of showing a blank line; setContent and setDesc
     * follow the same rule.
     */
    public void setTitle(String title) {
        if (this.titleText != null) {
            this.titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            this.titleText.setText(title);
        }
    }

    public void setContent(String content) {
        if (this.contentText != null) {
            this.contentText.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            this.contentText.setText(content);
        }
    }

    public void setDesc(String desc) {
        if (this.descText != null) {
            this.descText.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
            this.descText.setText(desc);
        }
    }

    /**
     * show only picks the label: true gives the acknowledgement text, false the switch-account
     * text. The button is made visible in both cases.
     */
    public void setShowOkView(boolean show){
        if (this.okView != null) {
            this.okView.setText(show ? "我知道了" : "切换帐号");
            this.okView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empty tips change nothing, isOkModel included. For example, setTipsConform("x") hides the
     * title and content, shows x as the description and turns the button into a plain close
     * button.
     */
    public void setTipsConform(String tips){
        if(!TextUtils.isEmpty(tips)){
            this.setTitle("");
            this.setContent("");
            this.setDesc(tips);
            this.setShowOkView(true);
            this.isOkModel = true;
        }
    }

    private void initView() {
        // The layout is inflated with no parent and later passed to setContentView in onCreate.
        this.rootView = LayoutInflater.from(this.getContext()).inflate(ResUtil.layout(this.getContext(), "gus_view_dialog_anti_addiction"), null, false);

        this.titleText = (TextView) findView("text_addiction_title");
        this.contentText = (TextView) findView("text_addiction_content");
        this.descText = (TextView) findView("text_addiction_desc");
        this.okView = (Button) findView("btn_ok");
        this.okView.setOnClickListener(this);

        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }

    private View findView(String res) {
        // Ids are resolved against GameUSDK's context rather than the dialog's own, so GameUSDK
        // must already hold a context when the dialog is created.
        return this.rootView.findViewById(ResUtil.view(GameUSDK.getInstance().getContext(), res));
    }

    @Override
    public void onClick(View v) {
        if (v == this.okView) {
            if (!this.isOkModel) {
                this.changeFXAccount();
            }
            this.pop();
        }
    }

    private void changeFXAccount() {
        // The logout outcome is ignored: both callbacks are empty.
        GameUSDK.getInstance().logout(context, new GameULogoutListener() {
            @Override
            public void logoutSuccess() {
            }

            @Override
            public void logoutFail(int code, String errMsg) {
            }
        });
        // The switch-account listener is told about success right away, without waiting for the
        // logout callbacks. A null listener here would throw.
        GameUSDK.getInstance().getSwitchAccountListener().logoutSuccess();
    }

    private void pop() {
        // The callback runs before dismiss, so it still sees the dialog as showing.
        if (this.dismissListn != null) {
            this.dismissListn.onDismiss();
        }
        this.dismiss();
    }

    public interface DialogDismissCallback {
        void onDismiss();
    }

    private DialogDismissCallback dismissListn;

    public void setDismissListn(DialogDismissCallback dismissListn) {
        this.dismissListn = dismissListn;
    }
}
