/*
 * Two-button message dialog that keeps its texts and click listeners in fields, so they can be set
 * before show(). onCreate inflates the layout by resource name and applies the stored values.
 * Setter calls made later update the views directly. Each apply method does nothing until onCreate
 * has found the views.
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

import com.game.usdk.xutils.tools.utils.ResUtil;

/**
 * 通用对话框：标题、内容与两个按钮。按钮文字为空时隐藏该按钮。
 * 内容可在 show() 前后设置。
 */
public class GameUSDKCommonDialog extends Dialog {

    private TextView titleText;
    private TextView messageText;
    private Button button1;
    private Button button2;

    /**
     * Pending values: they outlive the views and are read again when onCreate builds the content.
     */
    private String title;
    private String message;
    private String button1Text;
    private String button2Text;
    private View.OnClickListener button1Listener;
    private View.OnClickListener button2Listener;

    public GameUSDKCommonDialog(Context context) {
        super(context, ResUtil.style(context, "GameSDKNoTransparentDialog"));
    }

    /**
     * Looks up the views by name through ResUtil, then replays the stored title, message and
     * buttons onto them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        View rootView = LayoutInflater.from(context).inflate(ResUtil.layout(context, "gus_view_dialog_common"), null, false);
        titleText = rootView.findViewById(ResUtil.view(context, "gus_dialog_title"));
        messageText = rootView.findViewById(ResUtil.view(context, "gus_dialog_message"));
        button1 = rootView.findViewById(ResUtil.view(context, "gus_dialog_button1"));
        button2 = rootView.findViewById(ResUtil.view(context, "gus_dialog_button2"));
        setContentView(rootView);
        applyTitle();
        applyMessage();
        applyButton(button1, button1Text, button1Listener);
        applyButton(button2, button2Text, button2Listener);
    }

    /**
     * Overloads Dialog.setTitle(CharSequence); a String argument selects this version, which also
     * hides the title view when the text is null or empty.
     */
    public void setTitle(String title) {
        this.title = title;
        applyTitle();
    }

    public void setMessage(String message) {
        this.message = message;
        applyMessage();
    }

    public void setButton1(String text, View.OnClickListener listener) {
        this.button1Text = text;
        this.button1Listener = listener;
        applyButton(button1, text, listener);
    }

    public void setButton2(String text, View.OnClickListener listener) {
        this.button2Text = text;
        this.button2Listener = listener;
        applyButton(button2, text, listener);
    }

    private void applyTitle() {
        if (titleText != null) {
            titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            titleText.setText(title);
        }
    }

    /**
     * Unlike the title and the buttons, the message view stays visible even when the message is
     * empty.
     */
    private void applyMessage() {
        if (messageText != null) {
            messageText.setText(message);
        }
    }

    /**
     * The listener is attached even when the button is hidden. A click only runs the listener; the
     * dialog does not dismiss itself.
     */
    private static void applyButton(Button button, String text, View.OnClickListener listener) {
        if (button != null) {
            button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            button.setText(text);
            button.setOnClickListener(listener);
        }
    }
}
