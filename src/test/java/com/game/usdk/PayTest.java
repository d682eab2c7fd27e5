/*
 * Tests GameUSDK.pay from order building to the stub pay server. orders() lists the create_order
 * requests the client sent, while made() lists the orders the server actually created for the
 * logged-in user. A refused attempt therefore shows up as a request without an order. The tests
 * cover paying before login, the request fields and the pay page, real-name prompts from the USDK
 * and from the H5 SDK, the limits for a minor, and a failing pay.
 */
package com.game.usdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.weidget.GameUSDKAntiAddictionDialog;
import com.game.usdk.weidget.GameUSDKRealNameDialog;
import com.game.usdk.xutils.tools.utils.ResUtil;
import com.lanrato.h5gamessdk.activity.WebViewActivity;
import com.lanrato.h5gamessdk.view.SQRealNameDialog;

import java.net.URLDecoder;
import java.time.Year;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.H5PayRoutes;
import stubserver.StubServer;
import stubserver.UsdkRoutes;

/** Pay as MainActivity.purchase builds the order, and the pay codes -1001..-1006. */
public class PayTest extends UsdkTestBase {

    private static final String PAY_API = "pay-api.example/index.php";

    private GameUOrder order(int money, double radio) {
        GameUOrder order = new GameUOrder();
        // nanoTime keeps each cpOrderId distinct, so orders within one test never repeat.
        order.setCpOrderId("cp-" + System.nanoTime());
        order.setProductId("gem60");
        order.setProductName("60钻石");
        order.setRealPayMoney(money);
        order.setRadio(radio);
        order.setServerId(3);
        order.setServerName("三区");
        order.setRoleId("r1");
        order.setRoleName("李逍遥");
        order.setOrderTime("1700000000");
        order.setSign("sig");
        order.setChildGameId(GameUSDK.getInstance().getChildGameId());
        order.setExt("ext1");
        return order;
    }

    private void pay(GameUOrder order) {
        allowNextClick();
        GameUSDK.getInstance().pay(activity, order, rec);
    }

    private List<StubServer.Request> orders() {
        return requests(PAY_API, "create_order");
    }

    /** The orders the pay server made for the logged-in user. */
    private List<UsdkRoutes.Order> made() {
        String uid = GameUSDK.getInstance().getGameUser().getUid();
        // Filtering by the current uid leaves out orders the stub holds for other users.
        return UsdkRoutes.orders().stream().filter(o -> o.uid.equals(uid)).collect(Collectors.toList());
    }

    @Test
    public void payBeforeLoginAsksToLogInFirst() {
        initGranted();
        pay(order(6, 10));
        idle();
        // Paying without login only shows a toast; no create_order request is sent.
        assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
        assertTrue(orders().isEmpty());
    }

    @Test
    public void payCreatesTheOrderAndOpensThePayPageWithItsPayData() throws Exception {
        initGranted();
        login();
        startedActivities();
        String uid = GameUSDK.getInstance().getGameUser().getUid();
        // Money 3 at radio 0.5 gives 1.5 coins, so the request shows how game_coin is truncated.
        pay(order(3, 0.5));
        // Polls until the server has an order and the pay page has started; idleAndStarted keeps
        // the page intent in payPage.
        await("pay page", () -> !made().isEmpty() && idleAndStarted());

        StubServer.Request req = orders().get(0);
        assertEquals(uid, req.param("uid"));
        assertEquals("3", req.param("money"));
        assertEquals("1", req.param("game_coin")); // (int)(0.5 * 3)
        assertEquals("1", req.param("appid"));
        assertEquals("68", req.param("game_id"));
        assertEquals("68", req.param("fx_c_game_id"));
        assertEquals("h5", req.param("pt_type"));
        assertEquals("0", req.param("channel_id"));
        assertEquals("1", req.param("ap_ext"));
        assertEquals(0.5, JSON.parseObject(req.param("pdata_ext")).getDoubleValue("game_radio"), 0);

        // 支付页的 payData 即服务器 pdata 里的支付串，解出来是服务器的订单
        Uri page = Uri.parse(payPage.getStringExtra("url"));
        // The query value is URL-decoded, then Base64-decoded to JSON; its order_no must equal the
        // stub's order id.
        String payData = URLDecoder.decode(page.getQueryParameter("payData"), "UTF-8");
        String json = new String(Base64.getDecoder().decode(payData), "UTF-8");
        assertEquals(made().get(0).orderId, JSON.parseObject(json).getString("order_no"));
        // Opening the page reports nothing yet, so no pay event may exist.
        assertFalse(events.toString(), events.stream().anyMatch(e -> e.startsWith("pay")));
    }

    private Intent payPage;

    /**
     * Pops one started activity per call and keeps it only if it is the WebViewActivity page;
     * other started activities are discarded. Once found, payPage stays set, so later calls keep
     * returning true.
     */
    private boolean idleAndStarted() {
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent != null && WebViewActivity.class.getName().equals(intent.getComponent().getClassName())) {
            payPage = intent;
        }
        return payPage != null;
    }

    @Test
    public void realNameRequiredOpensTheSdkDialogAndPaysAgainOnceVerified() {
        policy("stub.realname", "usdk");
        initGranted();
        login();
        // 登录后的防沉迷查询同样要求实名：先弹一次(强制，不能关闭)
        await("real-name dialog after login", () -> ShadowDialog.getLatestDialog() instanceof GameUSDKRealNameDialog);
        Dialog afterLogin = ShadowDialog.getLatestDialog();
        // The close button is GONE, so the user cannot dismiss the dialog shown after login; the
        // test dismisses it in code.
        assertEquals(View.GONE, afterLogin.findViewById(ResUtil.view(activity, "gus_realname_close")).getVisibility());
        afterLogin.dismiss();

        pay(order(6, 10));
        await("real-name dialog on pay", () -> ShadowDialog.getLatestDialog() != afterLogin
                && ShadowDialog.getLatestDialog() instanceof GameUSDKRealNameDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // On pay the close button is visible, and the first attempt leaves a request but no server
        // order.
        assertEquals(View.VISIBLE, dialog.findViewById(ResUtil.view(activity, "gus_realname_close")).getVisibility());
        assertEquals(1, orders().size());
        assertTrue(made().isEmpty());

        // 姓名为空、身份证号长度不对：不提交
        fill(dialog, "", "110101199001011234");
        assertEquals("请填写您的姓名", tips(dialog));
        fill(dialog, "李逍遥", "1234");
        assertEquals("请填写正确的身份证号码", tips(dialog));

        // A valid 18-character number submits the form, and the pay runs again on its own, giving
        // a second create_order request and the first server order.
        fill(dialog, "李逍遥", "110101199001011234");
        await("order after real name", () -> made().size() == 1);
        assertFalse(dialog.isShowing());
        assertEquals(2, orders().size());
    }

    private String tips(Dialog dialog) {
        // Idles first so the tip text set after the click is visible.
        idle();
        return ((TextView) dialog.findViewById(ResUtil.view(activity, "gus_realname_tips"))).getText().toString();
    }

    @Test
    public void realNameOfTheChannelOpensTheH5SdkDialogWhoseSuccessLetsTheNextPayThrough() {
        policy("stub.realname", "usdk", "stub.realname.page", "h5");
        initGranted();
        login();
        await("H5 real-name dialog after login", () -> ShadowDialog.getLatestDialog() instanceof SQRealNameDialog);
        Dialog afterLogin = ShadowDialog.getLatestDialog();
        afterLogin.dismiss();
        pay(order(6, 10));
        await("H5 real-name dialog on pay", () -> ShadowDialog.getLatestDialog() != afterLogin
                && ShadowDialog.getLatestDialog() instanceof SQRealNameDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // As with the USDK dialog, no server order exists while real name is pending.
        assertTrue(made().isEmpty());

        // H5 SDK 的实名写入同一份记录：下一次支付不再要求实名
        fill(dialog, "张三", "11010119900307123X");
        await("real name done", () -> !dialog.isShowing());
        // This second pay must make an order without another real-name prompt.
        pay(order(6, 10));
        await("order", () -> made().size() == 1);
        // No pay event: creating the order and opening the page do not report a result.
        assertFalse(events.toString(), events.stream().anyMatch(e -> e.startsWith("pay")));
    }

    @Test
    public void aMinorsPayIsLimitedByItsSizeAndByTheMonthsPaidTotal() {
        policy("stub.realname", "usdk");
        initGranted();
        login();
        await("real-name dialog after login", () -> ShadowDialog.getLatestDialog() instanceof GameUSDKRealNameDialog);
        Dialog realName = ShadowDialog.getLatestDialog();
        // A birth year 12 years back makes the payer 12, inside the limited age range.
        fill(realName, "李逍遥", "110101" + (Year.now().getValue() - 12) + "0101002X");
        await("real name done", () -> !realName.isShowing());

        // 60 is over the single-pay limit of 50 shown in the tip, so no order is made.
        pay(order(60, 10));
        await("tip dialog", () -> ShadowDialog.getLatestDialog() instanceof GameUSDKAntiAddictionDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("根据国家规定，8至16周岁的用户单次充值不能超过50元",
                ((TextView) find(dialog, "text_addiction_desc")).getText().toString());
        Button ok = (Button) find(dialog, "btn_ok");
        assertEquals("我知道了", ok.getText().toString());
        // 确认框只关闭，不注销帐号
        ok.performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Events are unchanged: the limit neither fails the pay through the listener nor logs out.
        assertEquals(Arrays.asList("initSuccess", "loginSuccess"), events);

        // 30 元可以；本月已支付 30 + 3 × 50 元后，再 30 元超过每月 200 元
        for (int n = 0; n < 4; n++) {
            pay(order(n == 0 ? 30 : 50, 10));
            // made is a fresh effectively-final copy of n + 1 so the lambda can capture it.
            int made = n + 1;
            await("order " + made, () -> made().size() == made);
            // Each order is marked paid so it counts toward the month's total.
            H5PayRoutes.markPaid(made().get(n).orderId);
        }
        // 30 is within the single-pay limit, but 180 already paid plus 30 is 210, above 200.
        pay(order(30, 10));
        await("monthly tip", () -> ShadowDialog.getLatestDialog() != dialog
                && ShadowDialog.getLatestDialog() instanceof GameUSDKAntiAddictionDialog);
        assertEquals("根据国家规定，8至16周岁的用户每月充值不能超过200元",
                ((TextView) find(ShadowDialog.getLatestDialog(), "text_addiction_desc")).getText().toString());
        // The refused pay creates no fifth order.
        assertEquals(4, made().size());
    }

    @Test
    public void anyOtherServerCodeFailsThePay() {
        initGranted();
        login();
        // A zero amount ends in payFail -1, and the same message is shown as a toast.
        pay(order(0, 10));
        awaitEvent("payFail");
        assertEquals("payFail:-1:订单参数错误", events.get(events.size() - 1));
        assertEquals("订单参数错误", ShadowToast.getTextOfLatestToast());
    }
}
