/*
 * Follows the float icon through login, pause and resume, then drives its menu the way a player
 * would. tap sends a down and an up at one point on the small logo, then reads FloatView2's
 * private floatDialog field to reach the menu that opened. click finds a menu row by its shown
 * name and clicks it. Views are reached through resource ids looked up by name. Switching account
 * from the menu is expected to end the login and drop the icon.
 */
package com.lanrato.h5gamessdk.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrato.h5gamessdk.H5TestBase;
import com.lanrato.h5gamessdk.SQGamesSDK;
import com.lanrato.h5gamessdk.model.UserInformation;

import java.lang.reflect.Field;

import org.junit.Test;

import stubserver.H5PayRoutes;

/** The float icon: shown while logged in and in front, its menu, and switching account from it. */
public class FloatViewManagerTest extends H5TestBase {

    @Test
    public void iconFollowsLoginAndForegroundAndItsMenuSwitchesAccount() throws Exception {
        SQGamesSDK.getInstance().onResume(activity);
        idle();
        // Resuming before login creates no icon.
        assertNull("no icon before login", FloatViewManager.getInstance().getFloatView());

        String account = login();
        // The stub server is given two vouchers for this account, which the menu later shows as
        // its voucher count.
        H5PayRoutes.setVouchers(account, 2);
        SQGamesSDK.getInstance().onResume(activity);
        FloatView2 icon = FloatViewManager.getInstance().getFloatView();
        // The first showing is polled with waitFor; the later pause and resume toggles only need
        // the main looper idled.
        waitFor(icon::isShowing);
        SQGamesSDK.getInstance().onPause(activity);
        idle();
        assertFalse(icon.isShowing());
        SQGamesSDK.getInstance().onResume(activity);
        idle();
        assertTrue(icon.isShowing());

        FloatDialog menu = tap(icon);
        assertEquals(account, text(menu.getContentView(), "tv_float_account"));
        assertEquals("[用户中心, 礼包, 客服, 切换账号]", names(menu));
        click(menu, "用户中心");
        assertFalse(menu.isShowing());
        // The user-center item opens a page whose url carries pagetype=1.
        assertEquals("1", Uri.parse(nextPage().getStringExtra("url")).getQueryParameter("pagetype"));

        FloatDialog again = tap(icon);
        assertEquals("优惠券 2 张", text(again.getContentView(), "tv_float_vouchers"));
        click(again, "切换账号");
        assertTrue(events.contains("switch:10000"));
        assertFalse(UserInformation.getInstance().isLogin());
        // After the switch the manager holds no icon and the old icon is hidden.
        assertNull(FloatViewManager.getInstance().getFloatView());
        assertFalse(icon.isShowing());
    }

    /** A tap on the icon (down and up at one place) opens its menu. */
    private FloatDialog tap(FloatView2 icon) throws Exception {
        View logo = icon.getContentView().findViewById(id("sdk_float_img_small_logo"));
        // Both events share the down time t. The up comes at t+50 at the same point (10,10), so it
        // reads as a tap rather than a drag.
        long t = SystemClock.uptimeMillis();
        logo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        // The menu is held only in a private field, so reflection reaches it; renaming floatDialog
        // in FloatView2 breaks this helper.
        Field field = FloatView2.class.getDeclaredField("floatDialog");
        field.setAccessible(true);
        FloatDialog menu = (FloatDialog) field.get(icon);
        assertTrue(menu.isShowing());
        return menu;
    }

    private static String names(FloatDialog menu) {
        StringBuilder out = new StringBuilder();
        for (FloatMenuItem item : menu.getMenuList()) {
            // The first name opens with "[" and each later one with ", ", so two items give "[a,
            // b]". An empty menu gives just "]".
            out.append(out.length() == 0 ? "[" : ", ").append(item.getName());
        }
        return out.append("]").toString();
    }

    private void click(FloatDialog menu, String name) {
        ViewGroup items = (ViewGroup) menu.getContentView().findViewById(id("layout_float_menu"));
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            // Rows are matched on their tv_float_menu_name text; the first match is clicked and
            // the looper idled, and no match fails the test.
            if (name.equals(text(item, "tv_float_menu_name"))) {
                item.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + name);
    }

    private String text(View root, String name) {
        return ((TextView) root.findViewById(id(name))).getText().toString();
    }

    private int id(String name) {
        // getIdentifier gives 0 for a name with no id resource.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
