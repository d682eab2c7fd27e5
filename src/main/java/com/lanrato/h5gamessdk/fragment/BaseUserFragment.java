/*
 * Shared setup for account screens. init() fetches the LoginManager singleton. initView() finds
 * the account, password, eye and back views, routes eye and back clicks to this fragment's
 * onClick, shows back only when allowed, and applies the initial password mode. Subclasses call
 * the register helpers after initView to add done-key handling and clear buttons, and call
 * changePwdDisplayState to switch the eye. A clear button is registered at most once per EditText.
 */
package com.lanrato.h5gamessdk.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.gamessdk.modules.login.ThirdLoginManager;
import com.lanrato.h5gamessdk.manager.LoginManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;

import java.util.HashSet;
import java.util.Set;

/**
 * 账号类界面（登录、注册）的基类：账号、密码输入框，密码显示切换，清除按钮，软键盘完成键，返回一键登录。
 */
public class BaseUserFragment extends BaseFragment {

    protected EditText et_login;
    protected EditText et_login_pwd;
    protected View btn_user_action;
    protected ImageView iv_pwd_eye;
    protected View tv_go_back;
    /**
     * Set in init(), before any view exists.
     */
    protected LoginManager loginPresenter;
    /** 密码是否明文显示 */
    protected boolean isPwdDisplay = false;

    /**
     * Records fields that already have a clear button, so registering again does not stack a
     * second watcher and listener.
     */
    private final Set<EditText> cleanRegistered = new HashSet<>();

    /**
     * 软键盘“完成”键的处理
     */
    public interface SoftInputDoneEvent {
        void doneEvent();
    }

    @Override
    public void init() {
        super.init();
        loginPresenter = LoginManager.getInstance();
    }

    @Override
    public void initView() {
        super.initView();
        et_login = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "et_login"));
        et_login_pwd = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "et_login_pwd"));
        iv_pwd_eye = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "iv_pwd_eye"));
        // The layout must contain iv_pwd_eye and tv_go_back, or these calls throw
        // NullPointerException.
        iv_pwd_eye.setOnClickListener(this);
        tv_go_back = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "tv_go_back"));
        tv_go_back.setOnClickListener(this);
        // 只有一键登录可用且允许返回时才显示“返回”
        tv_go_back.setVisibility(MainFragment.isCanBack() && ThirdLoginManager.getInstance().isSupport() ? View.VISIBLE : View.GONE);
        // Applies isPwdDisplay, false by default, so the field and eye icon agree from the start.
        changePwdDisplayState(et_login_pwd, isPwdDisplay);
    }

    /**
     * 输入框按“完成”时执行event
     */
    protected void registerSoftInputDoneEvent(EditText editText, final SoftInputDoneEvent event) {
        if (editText == null || event == null) {
            return;
        }
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // Only the Done action is consumed. Other actions return false so default handling
                // goes on.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    event.doneEvent();
                    return true;
                }
                return false;
            }
        });
    }

    protected void registerCleanEditText(EditText editText) {
        registerCleanEditText(editText, "iv_clean");
    }

    /**
     * 输入框有内容时显示清除按钮（控件名cleanIconName），点击清空并调用cleanDone(清空前的内容)
     */
    protected void registerCleanEditText(final EditText editText, String cleanIconName) {
        // Found by id anywhere in mContentView, so fields need distinct icon names to get distinct
        // buttons.
        final View cleanIcon = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), cleanIconName));
        // Does nothing if either view is missing or this field was registered before; add()
        // returns false for a duplicate.
        if (editText == null || cleanIcon == null || !cleanRegistered.add(editText)) {
            return;
        }
        // INVISIBLE rather than GONE keeps the icon's space, so the row does not shift as text
        // appears.
        cleanIcon.setVisibility(editText.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                cleanIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        cleanIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read before clearing so cleanDone gets what was removed. setText("")
                // also fires afterTextChanged, which hides the icon.
                String inputStr = editText.getText().toString();
                editText.setText("");
                cleanDone(inputStr);
            }
        });
    }

    /**
     * 清除按钮清空输入框之后调用
     *
     * @param inputStr 清空前的内容
     */
    protected void cleanDone(String inputStr) {
        Logger.d("clean input: " + inputStr);
    }

    /**
     * 切换密码明文/密文显示，并更新眼睛图标
     */
    protected void changePwdDisplayState(EditText editText, boolean display) {
        if (editText == null) {
            return;
        }
        editText.setTransformationMethod(display ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        // Puts the cursor back at the end of the text after the mode switch.
        editText.setSelection(editText.getText().length());
        if (iv_pwd_eye != null) {
            iv_pwd_eye.setImageResource(ResourceMan.getDrawableId(getActivity(),
                    SDKAppManager.getInstance().getResName(display ? "SDK_ICON_EYE_ON" : "SDK_ICON_EYE_OFF")));
        }
    }

    protected void requestFocus(EditText editText) {
        if (editText == null) {
            return;
        }
        // Both focus modes are enabled first, since requestFocus fails on a view that is not
        // focusable in the current mode.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
    }
}
