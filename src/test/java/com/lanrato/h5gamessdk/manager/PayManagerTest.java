/*
 * Drives the pay flow from sqSDKGamePay through the pay page's script interface to the stub pay
 * server. It covers Alipay order creation and its answer, a refused order, WeChat app pay, result
 * polling, and the real-name and minor-limit checks that can stop a payment. openPayPage logs in,
 * issues a fresh SQ/CP order pair from a static counter, checks the pay page intent and returns
 * its JsApi. Tests then call payWithSDK, goAppPay or getPayResult and wait for callback events
 * such as pay:10000, or pay:-10006 with a reason.
 */
package com.lanrato.h5gamessdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lanrato.h5gamessdk.H5TestBase;
import com.lanrato.h5gamessdk.SQGamesSDK;
import com.lanrato.h5gamessdk.activity.JsApi;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.view.SQRealNameDialog;

import java.time.Year;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.H5PayRoutes;
import stubserver.StubServer;

/** Pay: the pay page, Alipay through the server's order, WeChat app pay, result polling, real name. */
public class PayManagerTest extends H5TestBase {

    private static final String CREATE = "paysdk.vendor.example/paygate.php";
    /**
     * Static, so the counter keeps growing across the per-test instances: the first openPayPage
     * gives SQ1/CP1, the next SQ2/CP2, and order numbers never repeat within a run.
     */
    private static int orderSeq = 0;

    /**
     * sqOrder and cpOrder always hold the numbers from the latest openPayPage call.
     */
    private String sqOrder;
    private String cpOrder;

    /** Logs in, asks the SDK to pay and opens the pay page it starts; returns the page's script interface. */
    private JsApi openPayPage(String money) throws Exception {
        String account = login();
        sqOrder = "SQ" + (++orderSeq);
        cpOrder = "CP" + orderSeq;
        // The fast-click state is cleared before each pay call, so a second openPayPage in one
        // test reaches the pay request too.
        resetFastClick();
        SQGamesSDK.getInstance().sqSDKGamePay(activity, payData(sqOrder, cpOrder, money), callback("pay"));
        Intent page = nextPage();
        Uri url = Uri.parse(page.getStringExtra("url"));
        assertEquals("客户端储值", page.getStringExtra("title"));
        assertEquals(token(), url.getQueryParameter("user_token"));
        assertEquals(account, url.getQueryParameter("login_account"));
        return open(page);
    }

    private static String alipay(String orderNo) {
        return "{\"paymentType\":2,\"payData\":{\"order_no\":\"" + orderNo + "\",\"money\":\"\"}}";
    }

    private List<StubServer.Request> creates() {
        return server.requests(CREATE);
    }

    @Test
    public void alipayCreatesOrderAndUnpaidAnswerFails() throws Exception {
        JsApi page = openPayPage("6");
        page.payWithSDK(alipay(sqOrder));
        // The unpaid answer becomes a -10006 error carrying status 4000, and the same status is
        // shown in a toast.
        waitForEvent("pay:-10006:error:4000");
        assertEquals("订单支付失败，状态码：4000", ShadowToast.getTextOfLatestToast());

        // The pay gate sees create_order first, then go_pay with the order id the server created.
        StubServer.Request create = creates().get(0);
        assertEquals("create_order", create.param("a"));
        assertEquals(sqOrder, create.param("order_no"));
        assertEquals("alipay_app", create.param("terminal"));
        assertEquals(token(), create.param("token"));
        StubServer.Request goPay = creates().get(1);
        assertEquals("go_pay", goPay.param("a"));
        assertEquals(H5PayRoutes.orders().get(0).get("order_id"), goPay.param("order_id"));
    }

    @Test
    public void alipayPaidAnswerSucceeds() throws Exception {
        JsApi page = openPayPage("6");
        // The test PayTask is told to answer paid, so the callback reports success and no -10006
        // error.
        PayTask.setAnswerPaidForTest(true);
        page.payWithSDK(alipay(sqOrder));
        waitForEvent("pay:10000");
        assertFalse(events.toString(), events.toString().contains("pay:-10006"));
        // 付费次数与金额（分）交给广点通
        List<String> gdt = ShadowLog.getLogsForTag("GDTAction").stream().map(l -> l.msg).collect(Collectors.toList());
        // A purchase of 6 is reported with value 600, in fen as the comment above says.
        assertTrue(gdt.toString(), gdt.containsAll(List.of("logAction PURCHASE", "logAction PURCHASE {\"value\":600}")));
    }

    @Test
    public void orderRefusedByServerShowsItsMessage() throws Exception {
        // An amount of 0 makes the stub server refuse the order, so only one pay-gate request is
        // sent and there is no go_pay.
        JsApi page = openPayPage("0");
        page.payWithSDK(alipay(sqOrder));
        waitFor(() -> "订单参数错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, creates().size());
    }

    @Test
    public void appPayNeedsPrepayIdThenSendsWeChatRequest() throws Exception {
        JsApi page = openPayPage("6");
        int wxLogs = weChatApiLogs();
        page.goAppPay("{\"app_id\":\"wxa\",\"original_id\":\"gh_pay\"}");
        idle();
        // Without prepay_id nothing reaches the WeChat SDK: the toast shows and the SDK's log
        // count stays the same.
        assertEquals("支付失败，缺少必要参数[-1]", ShadowToast.getTextOfLatestToast());
        assertEquals(wxLogs, weChatApiLogs());

        // The toast is reset so the null check below proves the second call showed no toast.
        ShadowToast.reset();
        page.goAppPay("{\"app_id\":\"wxa\",\"original_id\":\"gh_pay\",\"prepay_id\":\"wx123\"}");
        idle();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // 请求交给了微信 SDK（未装微信时它只记日志）
        assertTrue(weChatApiLogs() > wxLogs);
        // isGoPay is set once the request has gone to WeChat.
        assertTrue(PayManager.getInstance().isGoPay);
    }

    @Test
    public void payPageBackInFrontPollsTheResultByItself() throws Exception {
        JsApi page = openPayPage("6");
        page.goAppPay("{\"app_id\":\"wxa\",\"original_id\":\"gh_pay\",\"prepay_id\":\"wx123\"}");
        idle();
        // 去微信支付后回到支付页：轮询开始，页面不必再问
        pageController.pause().resume();
        waitForEvent("pay:-10006:订单未支付");
        // Result queries use the game's CP order number, not the SQ one.
        assertEquals(cpOrder, server.requests("apipayh5.vendor.example/index.php").get(0).param("order_no"));
    }

    private static int weChatApiLogs() {
        return ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").size();
    }

    @Test
    public void resultQueryReportsUnpaidThenPaid() throws Exception {
        JsApi page = openPayPage("6");
        // The payData query parameter of the pay URL is what the page hands back to getPayResult.
        String payData = Uri.parse(PayManager.getInstance().getPayUrl()).getQueryParameter("payData");
        page.getPayResult(payData);
        waitForEvent("pay:-10006:订单未支付");
        StubServer.Request query = server.requests("apipayh5.vendor.example/index.php").get(0);
        assertEquals(cpOrder, query.param("order_no"));

        // 未支付的订单留在轮询列表中；服务器标记已支付后再次查询即成功
        H5PayRoutes.markPaid(cpOrder);
        page.getPayResult(payData);
        waitForEvent("pay:10000");
    }

    @Test
    public void lateAnswerForARemovedOrderLeavesTheOtherOrderAndNoQueryThreadStays() throws Exception {
        JsApi first = openPayPage("6");
        // The first order is marked paid before the second is opened; getPayUrl then returns the
        // second order's URL.
        String paid = Uri.parse(PayManager.getInstance().getPayUrl()).getQueryParameter("payData");
        H5PayRoutes.markPaid(cpOrder);
        JsApi second = openPayPage("8");
        String pending = Uri.parse(PayManager.getInstance().getPayUrl()).getQueryParameter("payData");
        // 已支付订单查询两次：第二个回答到时订单已移出列表，另一笔待付订单不受影响
        first.getPayResult(paid);
        first.getPayResult(paid);
        waitFor(() -> server.requests("apipayh5.vendor.example/index.php").size() == 2);
        second.getPayResult(pending);
        waitForEvent("pay:-10006:订单未支付");
        // Two queries of the paid order yield a single success event.
        assertEquals(1, events.stream().filter("pay:10000"::equals).count());
        // 每次查询的线程用完即结束
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith(PayManager.class.getName() + "$")));
    }

    @Test
    public void realNameCodeOpensDialogAndVerifiedPairCreatesOrderAgain() throws Exception {
        policy("stub.realname", "h5");
        // Init config is rerun after the policy change, so the pay page sees the real-name
        // setting.
        InitConfigManager.getInstance().init(activity);
        JsApi page = openPayPage("6");
        // 包配置 pay_realname：支付页打开时先弹可关闭的实名框
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SQRealNameDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog first = ShadowDialog.getLatestDialog();
        find(first, "img_dialog_close").performClick();
        page.payWithSDK(alipay(sqOrder));
        // Paying brings up a new real-name dialog, distinct from the one closed above.
        waitFor(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();

        submit(dialog, "", "");
        assertEquals("请填写您的姓名", ShadowToast.getTextOfLatestToast());
        // A 10-digit ID fails the length check with no server call; the non-Chinese name below
        // needs the server, so its toast is awaited.
        submit(dialog, "张三", "1101011990");
        assertEquals("请检查身份证号码长度", ShadowToast.getTextOfLatestToast());
        submit(dialog, "Tom", "11010119900307123X");
        waitFor(() -> "请填写正确的姓名".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());

        submit(dialog, "张三", "11010119900307123X");
        waitForEvent("pay:-10006:error:4000");
        assertFalse(dialog.isShowing());
        // After verification the order is created a second time: two create_order requests, but
        // the store holds one order.
        assertEquals(1, H5PayRoutes.orders().size());
        long createCalls = creates().stream().filter(r -> "create_order".equals(r.param("a"))).count();
        assertEquals(2, createCalls);
    }

    @Test
    public void minorsLimitShowsTipsDialogThatKeepsTheLogin() throws Exception {
        policy("stub.realname", "h5");
        JsApi page = openPayPage("68");
        // 12岁：单次充值不能超过50元
        AntiAddictionManager.getInstance().realNameAuthRequest(activity, "李四", "110101" + (Year.now().getValue() - 12) + "0101002X",
                new SQRealNameDialog.RealNameAuthCallBack() {
                    @Override
                    public void authSuccess(String msg) {
                        events.add("auth");
                    }

                    @Override
                    public void authFail(String msg) {
                        events.add("authFail:" + msg);
                    }
                });
        waitForEvent("auth");
        page.payWithSDK(alipay(sqOrder));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("根据国家规定，8至16周岁的用户单次充值不能超过50元", text(dialog, "text_addiction_desc"));
        TextView ok = (TextView) find(dialog, "btn_ok");
        assertEquals("我知道了", ok.getText().toString());
        ok.performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Closing the tip keeps the login, and no order reaches the server.
        assertTrue(UserInformation.getInstance().isLogin());
        assertTrue(H5PayRoutes.orders().isEmpty());
    }

    private void submit(Dialog dialog, String name, String idCard) {
        ((TextView) find(dialog, "et_realname_name")).setText(name);
        ((TextView) find(dialog, "et_realname_idcard")).setText(idCard);
        find(dialog, "btn_realname").performClick();
        idle();
    }

    private static View find(Dialog dialog, String id) {
        // Ids are looked up by name in the dialog's own context.
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName()));
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) find(dialog, id)).getText().toString();
    }
}
