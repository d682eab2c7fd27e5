/*
 * Popup menu opened from the float button. The constructor inflates the layout, shows the stored
 * login account and builds the items from the current FloatConfig. notifyUpdate rebuilds the items
 * after config or red-dot changes, and updateList re-creates their views. show() places the popup
 * against the float button on the side set by updateTransitionState. Each click first dismisses
 * the popup, then routes to the SDK user center, a share web page or logout.
 */
package com.lanrato.h5gamessdk.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrato.h5gamessdk.IGameSDK;
import com.lanrato.h5gamessdk.SQGamesSDK;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.manager.InitConfigManager;
import com.lanrato.h5gamessdk.manager.UrlManager;
import com.gamesdk.baselibs.utils.ApplicationPrefUtils;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击浮标弹出的菜单：账号、用户中心、礼包、客服、分享（配置开启时）、切换账号。
 */
public class FloatDialog extends PopupWindow {

    private final Context context;
    private final FloatView2 floatView;
    private final List<FloatMenuItem> menuList = new ArrayList<>();
    private final LinearLayout menuLayout;
    private final TextView accountLabel;
    private final TextView vouchersLabel;
    /**
     * Starts as true, so until updateTransitionState is called the popup aligns with the button's
     * left edge.
     */
    private boolean isLeftShow = true;

    public FloatDialog(Context context, FloatView2 floatView) {
        super(context);
        this.context = context;
        this.floatView = floatView;
        View rootView = LayoutInflater.from(context).inflate(ResourceMan.getLayoutId(context, "sq_h5_sdk_float_dialog"), null);
        menuLayout = rootView.findViewById(ResourceMan.getResourceId(context, "layout_float_menu"));
        accountLabel = rootView.findViewById(ResourceMan.getResourceId(context, "tv_float_account"));
        vouchersLabel = rootView.findViewById(ResourceMan.getResourceId(context, "tv_float_vouchers"));
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, together with a non-null background, lets a tap outside
        // or the back key dismiss the popup on older Android versions too.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Reads the account saved in app preferences once, at construction; call
        // updateAccountLabel to refresh it after an account change.
        updateAccountLabel(ApplicationPrefUtils.getString(context, "login_account", ""));
        notifyUpdate();
    }

    /**
     * Returns the live list, so changes callers make to items, such as red-point flags, appear on
     * the next updateList.
     */
    public List<FloatMenuItem> getMenuList() {
        return menuList;
    }

    /**
     * 按浮标配置重建菜单项。
     */
    public void notifyUpdate() {
        FloatConfig config = InitConfigManager.getInstance().getFloatConfig();
        menuList.clear();
        // Items keep a fixed order: user, gift, service, optional share, then logout.
        menuList.add(new FloatMenuItem(FloatMenuItem.FLOAT_MENU_INDEX_USER, "用户中心", config.isFloatShowUserRedDot()));
        menuList.add(new FloatMenuItem(FloatMenuItem.FLOAT_MENU_INDEX_GIFT, "礼包", config.isFloatShowGiftRedDot()));
        menuList.add(new FloatMenuItem(FloatMenuItem.FLOAT_MENU_INDEX_SERVICE, "客服", false));
        if (config.isFloatShowShare()) {
            // The share red point shows while the key_float_share_isClick flag read here is false.
            menuList.add(new FloatMenuItem(FloatMenuItem.FLOAT_MENU_INDEX_SHARE, "分享",
                    !ApplicationPrefUtils.getBoolean(context, "key_float_share_isClick", false)));
        }
        menuList.add(new FloatMenuItem(FloatMenuItem.FLOAT_MENU_INDEX_LOGOUT, "切换账号", false));
        updateList();
    }

    public void updateList() {
        // Clearing first keeps rows from being duplicated when the list is rebuilt.
        menuLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (final FloatMenuItem item : menuList) {
            // Inflating against menuLayout with attachToRoot false applies its layout params
            // without attaching; the view is added explicitly below.
            View itemView = inflater.inflate(ResourceMan.getLayoutId(context, "sq_h5_sdk_float_menu_item"), menuLayout, false);
            ((TextView) itemView.findViewById(ResourceMan.getResourceId(context, "tv_float_menu_name"))).setText(item.getName());
            itemView.findViewById(ResourceMan.getResourceId(context, "iv_float_menu_redpoint"))
                    .setVisibility(item.isShowRedPoint() ? View.VISIBLE : View.GONE);
            // Each listener captures its own final item, so clicks dispatch on that item's index.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuClick(item);
                }
            });
            menuLayout.addView(itemView);
        }
    }

    public void updateAccountLabel(String account) {
        accountLabel.setText(account);
    }

    public void setVouchersCount(int vouchersCount) {
        // Hidden for zero or negative counts, but the text is still set so it is correct if shown
        // later.
        vouchersLabel.setVisibility(vouchersCount > 0 ? View.VISIBLE : View.GONE);
        vouchersLabel.setText("优惠券 " + vouchersCount + " 张");
    }

    /**
     * 菜单从浮标所在一侧展开。
     */
    public void updateTransitionState(boolean isLeftShow) {
        this.isLeftShow = isLeftShow;
    }

    public void show(View parent) {
        // Measured with no constraints so the menu width is known before positioning.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] position = floatView.getFloatPosition();
        // On the left the popup starts at the button's x. On the right its right edge lines up
        // with the button's right edge, clamped at 0; for example button x 900, size 60 and menu
        // width 400 give x 560.
        int x = isLeftShow ? position[0]
                : Math.max(0, position[0] + floatView.getFloatSize() - getContentView().getMeasuredWidth());
        showAtLocation(parent, Gravity.LEFT | Gravity.TOP, x, position[1]);
    }

    private void onMenuClick(FloatMenuItem item) {
        Logger.i("float menu click: " + item.getName());
        // Closes the popup before another screen or action starts.
        dismiss();
        // The popup's context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) context;
        switch (item.getIndex()) {
            case FloatMenuItem.FLOAT_MENU_INDEX_USER:
                SQGamesSDK.getInstance().sqOpenUserCenter(activity, IGameSDK.USER_CENTER_TYPE_USER);
                break;
            case FloatMenuItem.FLOAT_MENU_INDEX_GIFT:
                SQGamesSDK.getInstance().sqOpenUserCenter(activity, IGameSDK.USER_CENTER_TYPE_GIFT);
                break;
            case FloatMenuItem.FLOAT_MENU_INDEX_SERVICE:
                SQGamesSDK.getInstance().sqOpenUserCenter(activity, IGameSDK.USER_CENTER_TYPE_SERVICE);
                break;
            case FloatMenuItem.FLOAT_MENU_INDEX_SHARE:
                ApplicationPrefUtils.getAccountPreferences(context).edit().putBoolean("key_float_share_isClick", true).apply();
                // Clears the share red dot on the float button right away, in addition to storing
                // the clicked flag.
                floatView.updateFloatRedPointState(false, FloatMenuItem.FLOAT_MENU_INDEX_SHARE);
                String shareUrl = UrlManager.getInstance().appendParams2WebUrl(context,
                        UrlManager.getInstance().getUrlByName("WEB_VOUCHERS_SHARE_URL"));
                SQGamesSDK.getInstance().sqLoadUrl(activity, shareUrl, "分享", null);
                break;
            case FloatMenuItem.FLOAT_MENU_INDEX_LOGOUT:
                // 切换账号：注销后经登录界面监听（回调6）通知游戏
                SQGamesSDK.getInstance().sqSDKLogout(activity, CallbackManager.getInstance().getCallback(6));
                break;
            default:
                break;
        }
    }
}
