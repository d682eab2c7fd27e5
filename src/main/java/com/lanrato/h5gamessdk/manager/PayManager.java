/*
 * Runs the SDK's recharge flows and reports their outcome to callback slot 5 of CallbackManager,
 * with 10000 for success and -10006 for failure. goPay records a pending order from
 * distributePayData and the URL's payData, prepares a timer and opens the web payment page. For
 * paymentType 2, payWithSDK takes the matching record off the list and calls createOrder, which
 * passes the server's order id to orderPay, which hands the returned order string to alipayV2; the
 * result comes back through mHandler. getPayResult(String) asks once for a result and starts the
 * 2-second timer, whose ticks re-query pending orders with exponential back-off until listPayInfo
 * is empty. A separate path, enabled by init when a WeChat app id is configured, launches a mini
 * program to pay.
 */
package com.lanrato.h5gamessdk.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.lanrato.h5gamessdk.IGameSDK;
import com.lanrato.h5gamessdk.activity.WebViewActivity;
import com.lanrato.h5gamessdk.alipay.AuthResult;
import com.lanrato.h5gamessdk.alipay.OrderInfoUtil;
import com.lanrato.h5gamessdk.alipay.PayResult;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.model.DeviceInfo;
import com.lanrato.h5gamessdk.model.SQPayInfo;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.view.SQRealNameDialog;
import com.gamesdk.baselibs.network.DataCallback;
import com.gamesdk.baselibs.network.DoRequestUtils;
import com.gamesdk.baselibs.network.model.RequestModel;
import com.gamesdk.baselibs.utils.CommonUtils;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.SDKUtil;
import com.gamesdk.baselibs.utils.StringVerifyUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 支付管理类
 */
public class PayManager {

    private static final String TAG = "PayManager";

    /**
     * Message codes for mHandler. SDK_ALIPAY_FLAG and SDK_AUTH_FLAG share the value 2, so a
     * message with what 2 reaches the authorization-result branch.
     */
    private static final int SDK_H5PAY_FLAG = 0;
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_ALIPAY_FLAG = 2;
    private static final int SDK_AUTH_FLAG = 2;
    //微信小程序支付参数
    private static final String WX_PAY_APPID = "WX_PAY_APPID";
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static PayManager instance;
    /**
     * Pending orders shared by every path here. goPay appends to it; payWithSDK, callbackPayResult
     * and its error callback remove from it. getPayResult() cancels the timer when it finds the
     * list empty.
     */
    private static List<SQPayInfo> listPayInfo = new ArrayList<SQPayInfo>();
    //定时器启动状态变量
    private static boolean timerRun = false;
    //轮询请求我方服务器最大次数
    private static int maxRequestCount = 6;
    /**
     * Set by init to the configured WeChat pay app id; stays empty when none is configured.
     */
    public static String APP_ID = "";
    /**
     * JSON text that goPay parses for most order fields. It must be set before goPay, or the parse
     * throws, the exception is swallowed and no pending record is added.
     */
    private static String distributePayData = "";
    /**
     * Amount of the latest Alipay order, set in payWithSDK and read by mHandler for purchase
     * reporting on success. Being static, a later payWithSDK call overwrites it before an earlier
     * result arrives.
     */
    private static String mMoney;

    /**
     * goPay clears this before opening the payment page.
     */
    public boolean isGoPay = false;
    /**
     * Created only in init when a WeChat app id is present; goAppPay stops with a log while it is
     * null.
     */
    private IWXAPI api;

    private PayManager() {
    }

    /**
     * Server codes for age-restricted payers; createOrder answers all three by showing the
     * anti-addiction tip dialog with the server's msg.
     */
    private static final int ORDER_RESP_CODE_AGE_LESS_8 = 10001;
    private static final int ORDER_RESP_CODE_AGE_8_AND_16 = 10002;
    private static final int ORDER_RESP_CODE_AGE_16_AND_18 = 10003;

    /**
     * Codes for a payer without real-name verification; createOrder shows the real-name dialog and
     * repeats the same order request after a successful verification.
     */
    private static final int ORDER_RESP_CODE_NO_BIND_LOGIN = -24;//已有账号登录
    private static final int ORDER_RESP_CODE_NO_BIND_NO_LOGIN = -25;

    /**
     * Double-checked locking: the second null test inside the lock keeps two threads that both saw
     * null from each building an instance.
     */
    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    /**
     * 支付宝支付业务入参 app_id。
     */
    public static final String alipay_APPID = "";

    /**
     * 支付宝账户登录授权业务入参 pid。
     */
    public static final String alipay_PID = "";
    /**
     * 支付宝账户登录授权业务入参 target_id。
     */
    public static final String alipay_TARGET_ID = "";

    public static final String RSA2_PRIVATE = "";

    /**
     * Payment page URL saved by goPay. createOrder re-reads its payData and user_token query
     * parameters, so createOrder depends on goPay having run first.
     */
    private String mPayUrl = "";

    public String getPayUrl() {
        return mPayUrl;
    }

    public void setPayUrl(String payUrl) {
        mPayUrl = payUrl;
    }

    /**
     * Stores the JSON text that goPay later parses into the pending order record.
     */
    public void setDistributePayData(String payData) {
        distributePayData = payData;
    }

    /**
     * 支付宝支付业务
     *
     * @param rsa2 是否是RSA2
     */
    public void alipayV2(boolean rsa2, final String orderInfo) {

        OrderInfoUtil.buildOrderParamMap(alipay_APPID, rsa2);

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // PayTask needs an Activity, so the SDK context must be one at this point, or the
                // cast throws on the worker thread.
                PayTask alipay = new PayTask((Activity) SDKAppManager.getInstance().getContext());
                // payV2 blocks until the payment screen finishes, which is why this runs on its
                // own thread rather than the UI thread; true asks the library to show its loading
                // view.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Logger.printLog(TAG, "msp" + result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Passing the result map to mHandler moves the toast and callback work onto the
                // handler's looper thread.
                mHandler.sendMessage(msg);
            }
        };

        // 客户端发起支付流程
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_H5PAY_FLAG: {
                    //交给h5进行处理
                    break;
                }
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Logger.printLog(TAG, "支付成功 " + "resultStatus:" + resultStatus + " resultInfo:" + resultInfo);
                        // Success notifies slot 5 first, then reports one purchase and its amount
                        // using mMoney from the last payWithSDK call.
                        CallbackManager.getInstance().getCallback(5).onSuccess(10000, new Bundle());
                        //广点通支付数据上报
                        GDTReportManager.getInstance().reportGDTPayNumData();
                        GDTReportManager.getInstance().reportGDTPayData(mMoney);
                        ThirdDataReportManager.getInstance(null).reportPurchase(mMoney);
                    } else {
                        Logger.printLog(TAG, "支付失败 " + "resultStatus:" + resultStatus + " resultInfo:" + resultInfo);
                        String codeMsg = null;
                        // Each non-success status other than 6001 becomes a toast plus a failure
                        // callback. For example, 6002 shows "网络连接出错，状态码：6002" and calls
                        // onFailure(-10006, "error:6002"); an unlisted status such as 7000 gets
                        // "其它支付错误".
                        if (resultStatus.equals("4000")) {
                            codeMsg = "订单支付失败";
                        } else if (resultStatus.equals("5000")) {
                            codeMsg = "订单重复请求";
                        } else if (resultStatus.equals("6001")) {
                            // 用户取消：不提示也不回调
                            break;
                        } else if (resultStatus.equals("6002")) {
                            codeMsg = "网络连接出错";
                        } else if (resultStatus.equals("6004")) {
                            codeMsg = "支付结果未知，请查看游戏到账情况";
                        } else if (resultStatus.equals("8000")) {
                            codeMsg = "正在处理中……";
                        } else {
                            codeMsg = "其它支付错误";
                        }
                        CommonUtils.showToast(SDKAppManager.getInstance().getContext(), codeMsg + "，状态码：" + resultStatus);
                        CallbackManager.getInstance().getCallback(5).onFailure(-10006, "error:" + resultStatus);
                    }
                    break;
                }
                // Authorization results are only logged. This case has no break and falls into
                // default, which just breaks.
                case SDK_ALIPAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Logger.printLog(TAG, "授权成功");
                    } else {
                        // 其他状态值则为授权失败
                        Logger.printLog(TAG, "授权失败");
                    }
                }
                default:
                    break;
            }
        }
    };

    public void payWithSDK(JSONObject data) {
        // A missing paymentType counts as 0, which does nothing; type 1 only logs; type 2 drives
        // the Alipay flow.
        int paymentType = data.optInt("paymentType", 0);
        JSONObject payData = data.optJSONObject("payData");
        //paymentType 1:wechat;2:alipay
        switch (paymentType) {
            case 0:
                break;
            case 1:
                Logger.printLog(TAG, "微信支付");
                break;
            case 2:
                String terminal = "alipay_app";
                // These keys come from payData, so in the type-2 case payData must be present.
                String orderId = payData.optString("order_no");
                String envelopeId = payData.optString("envelope_id");
                String rebateId = payData.optString("rebate_id");
                mMoney = payData.optString("money");
                // Looks for the pending record whose SQ order id equals order_no. If the payload
                // had no money, the record's amount fills in; for example, "" in the payload and
                // "6.00" in the record gives mMoney "6.00". The record is then removed, so the
                // timer no longer polls for this order.
                for (int i = 0; i < listPayInfo.size(); i++) {
                    if (listPayInfo.get(i).getSqOrderId().equals(orderId)) {
                        if (listPayInfo.size() != 0) {
                            if (mMoney.isEmpty()) {
                                mMoney = listPayInfo.get(i).getMoney();
                            }
                            listPayInfo.remove(i);
                        }
                        break;
                    }
                }
                // Starts the server-side chain createOrder, then orderPay, then alipayV2.
                createOrder(terminal, orderId, envelopeId, rebateId);
                break;
            default:
                break;
        }
    }

    public void goPay(String url) {
        // The page URL must carry payData as a URL-encoded, Base64 JSON string; the same encoding
        // is decoded in createOrder and getPayResult(String).
        String urlParam = Uri.parse(url).getQueryParameter("payData");
        try {
            String payData = URLDecoder.decode(urlParam, "UTF-8");
            payData = new String(Base64.decode(payData.getBytes(), Base64.NO_WRAP));
            JSONObject payJson = new JSONObject(payData);
            JSONObject distributeJson = new JSONObject(distributePayData);
            SQPayInfo sqPayInfo = new SQPayInfo();
            sqPayInfo.setAppId(distributeJson.optString("appid"));
            sqPayInfo.setUid(distributeJson.optString("uid"));
            sqPayInfo.setGameId(distributeJson.optString("gid"));
            sqPayInfo.setServerId(distributeJson.optString("sid"));
            sqPayInfo.setServerName(distributeJson.optString("sname"));
            sqPayInfo.setRoleId(distributeJson.optString("actor_id"));
            sqPayInfo.setRoleName(distributeJson.optString("actor_name"));
            sqPayInfo.setCpOrderId(distributeJson.optString("order_no"));
            // The merchant-side fields, money included, come from distributePayData; only the SQ
            // order id below comes from the URL payload.
            sqPayInfo.setMoney(distributeJson.optString("money"));
            sqPayInfo.setSubject(distributeJson.optString("subject"));
            sqPayInfo.setOrderTime(distributeJson.optString("time"));
            sqPayInfo.setGameCoin(distributeJson.optString("game_coin"));
            sqPayInfo.setProductId(distributeJson.optString("product_id"));
            sqPayInfo.setReferer(distributeJson.optString("referer"));
            sqPayInfo.setpData(distributeJson.optString("pdata"));
            sqPayInfo.setExtData(distributeJson.optString("ext"));
            sqPayInfo.setDeviceInfo(distributeJson.optString("device_info"));
            sqPayInfo.setCpSign(distributeJson.optString("sign"));
            sqPayInfo.setSqOrderId(payJson.optString("order_no"));
            sqPayInfo.setIsSuccess(false);
            // The record is added only if decoding and both JSON parses succeed; any exception
            // skips it, while the timer setup and page opening below still run.
            listPayInfo.add(sqPayInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only builds the timer pair; polling starts later, in getPayResult(String) or
        // resumeTimerTask.
        initTimer();
        setPayUrl(url);

        isGoPay = false;
        startWebView(SDKAppManager.getInstance().getContext(), url, "客户端储值", null);
    }


    /**
     * Created and cleared together by initTimer and cancelTimer, so both are null or both are set.
     */
    private Timer timer;
    private TimerTask timerTask;

    //初始化定时器
    private void initTimer() {
        // Builds a pair only when none exists, so repeated calls don't replace a task already
        // scheduled. A cancelled Timer cannot schedule again, which is why cancelTimer clears both
        // fields and this rebuilds them.
        if (timer == null && timerTask == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        // The catch keeps an exception from escaping run(), which would end the
                        // Timer's thread and stop all later ticks.
                        getPayResult();
                        Logger.printLog(TAG, " getPayResult type: ,timerTask :");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
        }
    }

    private void cancelTimer() {
        if (timer != null && timerTask != null) {
            timerTask.cancel();
            timerTask = null;
            timer.cancel();
            timer = null;
            // Clearing the flag lets startTimer schedule the rebuilt pair later.
            timerRun = false;
        }
    }

    private void startTimer() {
        // A TimerTask can be scheduled only once, so the flag blocks a second schedule. The first
        // tick comes after 2000 ms, then one every 2000 ms.
        if (!timerRun) {
            if (timer != null && timerTask != null) {
                timerRun = true;
                timer.schedule(timerTask, 2000, 2000);
            }
        }
    }

    public void pauseTimerTask() {
        cancelTimer();
    }

    /**
     * Rebuilds the pair if pauseTimerTask cancelled it, then schedules it. If the list is empty,
     * the first tick cancels it again.
     */
    public void resumeTimerTask() {
        initTimer();
        startTimer();
    }


    public void startWebView(Context context, String url, String title, Bundle bundle) {

        // A null context or empty URL returns without opening anything or firing a callback.
        if (context == null || StringVerifyUtil.isEmpty(url)) {
            return;
        }

        Logger.printLog(TAG, "pay startWebView url=" + url);

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        if (bundle != null) {
            // Extras from the bundle are applied after url and title, so a bundle carrying either
            // key overrides them.
            intent.putExtras(bundle);
        }

        context.startActivity(intent);
    }

    //创建订单
    public void createOrder(final String terminal, final String orderId, final String envelopeId, final String rebateId) {

        String createOrderUrl = UrlManager.getInstance().getUrlByName("SDK_CREATE_ORDER_URL");

        final HashMap<String, Object> requestHashMap = new HashMap<>();
        try {
            // Request fields come from the saved page URL, not from this method's arguments. If
            // decoding or parsing fails, the exception is swallowed and the request is still sent
            // with the keys added before the failure.
            Uri uri = Uri.parse(mPayUrl);
            String urlParam = uri.getQueryParameter("payData");
            String userToken = uri.getQueryParameter("user_token");
            urlParam = URLDecoder.decode(urlParam, "UTF-8");
            urlParam = new String(Base64.decode(urlParam.getBytes(), Base64.NO_WRAP));
            Logger.printLog(TAG, urlParam);

            JSONObject jsonObject = new JSONObject(urlParam);
            requestHashMap.put("uid", jsonObject.optString("uid"));
            requestHashMap.put("game_id", jsonObject.optString("game_id"));
            requestHashMap.put("sid", jsonObject.optString("sid"));
            requestHashMap.put("actor_id", jsonObject.optString("actor_id"));
            requestHashMap.put("order_no", jsonObject.optString("order_no"));
            requestHashMap.put("money", jsonObject.optString("money"));
            requestHashMap.put("subject", jsonObject.optString("subject"));
            requestHashMap.put("time", jsonObject.optString("time"));
            requestHashMap.put("sign", jsonObject.optString("sign"));

            requestHashMap.put("terminal", terminal);
            // Marks the request as coming from the client rather than the web page.
            requestHashMap.put("isclient", "1"); //isclient代表客户端请求
            DeviceInfo deviceInfo = new DeviceInfo();
            requestHashMap.put("h5_tj_data", deviceInfo.getDeviceInfo());

            //增加新增的参数
            //user_token
            requestHashMap.put("token", userToken);
            //数游游戏代号
            requestHashMap.put("bid", UserInformation.getInstance().getData_package_name());
            //sdk版本号
            requestHashMap.put("sdk_version", IGameSDK.SDK_VERSION);
            //C端游戏id
            requestHashMap.put("c_game_id", UserInformation.getInstance().getData_c_game_id());
            //产品id
            requestHashMap.put("product_id", jsonObject.optString("product_id", ""));
            requestHashMap.put("rebate_id", rebateId);
            requestHashMap.put("envelope_id", envelopeId);
            requestHashMap.put("fx_c_game_id", UserInformation.getInstance().getData_fx_c_game_id());
            requestHashMap.put("sub_game_num", UserInformation.getInstance().getData_fx_c_game_id());
            // Sends 1 when AccountManager says the logo is shown, otherwise 0.
            requestHashMap.put("sqlg", AccountManager.getInstance().isShowLogo() ? 1 : 0);

            Logger.printLog(TAG, requestHashMap.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        Context context = SDKAppManager.getInstance().getContext();
        DataCallback<JSONObject> dataCallback = new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject data) {
                Logger.printLog(TAG, " createOrder type: ,callbackSuccess:" + data.toString());

                int code = data.optInt("code");
                String msg = data.optString("msg", "");
                // Code 1 means the order exists. Its data.order_id is the id orderPay sends to get
                // the signed payment string.
                if (1 == code) {
                    String orderId = data.optJSONObject("data").optString("order_id");
                    Logger.printLog(TAG, " createOrder type: ,order_id:" + orderId);
                    orderPay(orderId);
                } else {
                    switch (code) {
                        case ORDER_RESP_CODE_NO_BIND_LOGIN:
                        case ORDER_RESP_CODE_NO_BIND_NO_LOGIN:
                            // 收到-24或者-25时弹出实名认证框，认证成功后重新创建订单
                            AntiAddictionManager.getInstance().showRealNameAuthDialog(false, new SQRealNameDialog.DialogDismissCallback() {
                                @Override
                                public void onDismiss(int status) {
                                    // Only status 1 repeats the request, with the same four
                                    // arguments; any other dismissal drops the order without a
                                    // callback.
                                    if (status == 1) {
                                        createOrder(terminal, orderId, envelopeId, rebateId);
                                    }
                                }
                            });
                            break;
                        case ORDER_RESP_CODE_AGE_LESS_8:
                        case ORDER_RESP_CODE_AGE_8_AND_16:
                        case ORDER_RESP_CODE_AGE_16_AND_18:
                            AntiAddictionManager.getInstance().showAntiAddictionTipsConformDialog(msg);
                            break;
                        default:
                            // These non-1 answers show UI only; slot 5 hears of a failure only
                            // through callbackError.
                            CommonUtils.showToast(SDKAppManager.getInstance().getContext(), msg);
                            break;
                    }
                }
            }

            @Override
            public void callbackError(String error) {
                CallbackManager.getInstance().getCallback(5).onFailure(-10006, error);
            }
        };

        DoRequestUtils.doRequest(context, dataCallback, new RequestModel(createOrderUrl, context, requestHashMap, false));

    }

    //调用支付接口
    public void orderPay(final String orderId) {
        String orderPayUrl = UrlManager.getInstance().getUrlByName("SDK_PAY_APP_URL");

        final HashMap<String, Object> requestHashMap = new HashMap<>();
        try {
            requestHashMap.put("order_id", orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Context context = SDKAppManager.getInstance().getContext();
        DataCallback<JSONObject> dataCallback = new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject data) {
                Logger.printLog(TAG, " orderPay type: ,callbackSuccess:" + data.toString());
                // The whole "data" field is taken as the order string for the payment library and
                // passed with RSA2 selected.
                String orderInfo = data.optString("data");
                Logger.printLog(TAG, " orderPay type: ,data:" + orderInfo);
                //支付宝支付
                alipayV2(true, orderInfo);
            }

            @Override
            public void callbackError(String error) {
                CallbackManager.getInstance().getCallback(5).onFailure(-10006, error);
            }
        };

        DoRequestUtils.doRequest(context, dataCallback, new RequestModel(orderPayUrl, context, requestHashMap, false));

    }

    //回调订单结果
    public void callbackPayResult(final HashMap<String, Object> requestHashMap) {
        // A null map or an empty order_no does nothing. getPayResult(String) sends an empty map
        // when no pending record matches, so that case ends here.
        if (requestHashMap != null) {
            if (!TextUtils.isEmpty((String) requestHashMap.get("order_no"))) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        String callBackUrl = UrlManager.getInstance().getUrlByName("SDK_PAY_RESULT_URL");
                        final String orderNo = requestHashMap.get("order_no").toString();
                        final String money = requestHashMap.get("money").toString();
                        Context context = SDKAppManager.getInstance().getContext();
                        DataCallback<JSONObject> dataCallback = new DataCallback<JSONObject>() {
                            @Override
                            public void callbackSuccess(JSONObject data) {
                                Logger.printLog(TAG, " getPayResult type: ,callbackSuccess:" + data.toString());
                                String msg = data.optString("msg");
                                // 找不到对应订单（已移出列表）时不处理
                                int index = -1;
                                // Matching uses the merchant order id, because order_no in the
                                // request map holds getCpOrderId, not the SQ order id.
                                for (int i = 0; i < listPayInfo.size(); i++) {
                                    if (listPayInfo.get(i).getCpOrderId().equals(orderNo)) {
                                        index = i;
                                        break;
                                    }
                                }
                                if (index != -1) {
                                    // Code 1 is a confirmed payment: slot 5 gets success, purchase
                                    // data is reported with the record's amount, and the record
                                    // leaves the list.
                                    if (1 == data.optInt("code")) {
                                        CallbackManager.getInstance().getCallback(5).onSuccess(10000, new Bundle());
                                        //广点通支付数据上报
                                        GDTReportManager.getInstance().reportGDTPayNumData();
                                        GDTReportManager.getInstance().reportGDTPayData(money);
                                        ThirdDataReportManager.getInstance(null).reportPurchase(money);
                                        listPayInfo.get(index).setIsSuccess(true);
                                        listPayInfo.remove(index);
                                    } else if (data.optInt("code") == 0) {
                                        //不成功次数
                                        int count = listPayInfo.get(index).getRequestCount();
                                        //第一次失败回调
                                        if (count == 1) {
                                            //设置开始请求轮询时间戳
                                            listPayInfo.get(index).setRequestTime((int) (System.currentTimeMillis() / 1000));
                                            CallbackManager.getInstance().getCallback(5).onFailure(-10006, msg);
                                        }
                                        listPayInfo.get(index).setRequestConunt(count + 1);
                                        listPayInfo.get(index).setIsSuccess(false);
                                        // The entry is dropped once the count before this
                                        // increment reaches maxRequestCount, so with
                                        // maxRequestCount set to 6 an order gets at most six
                                        // "code 0" answers.
                                        if (count >= maxRequestCount) {
                                            listPayInfo.remove(index);
                                        }
                                    } else {
                                        // Any other code is final: slot 5 gets failure with the
                                        // server msg and the record is dropped.
                                        CallbackManager.getInstance().getCallback(5).onFailure(-10006, msg);
                                        listPayInfo.get(index).setIsSuccess(true);
                                        listPayInfo.remove(index);
                                    }
                                }
                            }

                            @Override
                            public void callbackError(String error) {
                                Logger.printErrorLog(TAG, " getPayResult type: ,callbackError: " + error);
                                // A transport error also ends polling for this order by removing
                                // its record, and then reports the failure.
                                for (int i = 0; i < listPayInfo.size(); i++) {
                                    if (listPayInfo.get(i).getCpOrderId().equals(orderNo)) {
                                        listPayInfo.get(i).setIsSuccess(true);
                                        listPayInfo.remove(i);
                                        break;
                                    }
                                }
                                CallbackManager.getInstance().getCallback(5).onFailure(-10006, error);
                            }
                        };

                        DoRequestUtils.doRequest(context, dataCallback, new RequestModel(callBackUrl, context, requestHashMap, false));
                        Looper.myLooper().quit();
                    }
                };
                // The request runs on a fresh thread that prepares its own Looper, because a
                // Handler needs a looper on the thread that creates it. The post is delayed by 500
                // ms before the request starts; the request then quits the looper, so the thread
                // ends.
                new Thread() {
                    public void run() {
                        Looper.prepare();
                        new Handler().postDelayed(runnable, 500);
                        Looper.loop();
                    }
                }.start();
            }

        }

    }

    //轮询获取订单结果
    public void getPayResult() {
        // The only point where polling stops itself; the next tick after the last record leaves
        // cancels the timer.
        if (listPayInfo.size() == 0) {
            cancelTimer();
        } else {
            for (int i = 0; i < listPayInfo.size(); i++) {
                // Records whose count is 0 are not polled here.
                int count = listPayInfo.get(i).getRequestCount();
                // Entries past the poll limit are only flagged here. Removal happens in
                // callbackPayResult once the count reaches maxRequestCount.
                if (count > maxRequestCount) {
                    listPayInfo.get(i).setIsSuccess(true);
                } else if (count != 0) {
                    int currentSeconds = (int) (System.currentTimeMillis() / 1000);
                    // A record is re-queried once 2^count seconds have passed since its request
                    // time. With count 3 the wait is 8 s: a request time of 100 and a current time
                    // of 107 waits, while 108 sends. Ticks are 2 s apart, so the real delay rounds
                    // up to a tick.
                    int waitSeconds = (int) Math.pow(2, count);
                    int requestSeconds = listPayInfo.get(i).getRequestTime();
                    if (currentSeconds - requestSeconds >= waitSeconds) {
                        // Same field set that getPayResult(String) builds, keyed for the result
                        // endpoint.
                        final HashMap<String, Object> requestHashMap = new HashMap<>();
                        try {
                            requestHashMap.put("appid", listPayInfo.get(i).getAppId());
                            requestHashMap.put("uid", listPayInfo.get(i).getUid());
                            requestHashMap.put("game_id", listPayInfo.get(i).getGameId());
                            requestHashMap.put("sid", listPayInfo.get(i).getServerId());
                            requestHashMap.put("sname", listPayInfo.get(i).getServerName());
                            requestHashMap.put("actor_id", listPayInfo.get(i).getRoleId());
                            requestHashMap.put("actor_name", listPayInfo.get(i).getRoleName());
                            requestHashMap.put("game_coin", listPayInfo.get(i).getGameCoin());
                            requestHashMap.put("product_id", listPayInfo.get(i).getProductId());
                            requestHashMap.put("money", listPayInfo.get(i).getMoney());
                            requestHashMap.put("subject", listPayInfo.get(i).getSubject());
                            requestHashMap.put("order_no", listPayInfo.get(i).getCpOrderId());
                            requestHashMap.put("time", listPayInfo.get(i).getOrderTime());
                            requestHashMap.put("referer", listPayInfo.get(i).getReferer());
                            requestHashMap.put("pdata", listPayInfo.get(i).getpData());
                            requestHashMap.put("ext", listPayInfo.get(i).getExtData());
                            requestHashMap.put("sign", listPayInfo.get(i).getCpSign());
                            requestHashMap.put("device_info", listPayInfo.get(i).getDeviceInfo());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        callbackPayResult(requestHashMap);
                        // Stops after the first due record, so each tick sends at most one query
                        // and other due records wait for later ticks.
                        return;
                    }
                }
            }

        }
    }

    /**
     * 根据透传参数，读取订单参数，然后请求支付结果
     *
     * @param payData 透传参数
     */
    public void getPayResult(String payData) {
        Logger.printLog(TAG, " getPayResult1 type: ,payData:" + payData);

        final HashMap<String, Object> requestHashMap = new HashMap<>();
        try {
            // Decodes like goPay: URL-decode, then Base64 without line wrapping, then JSON, from
            // which only order_no is used.
            String urlParam = URLDecoder.decode(payData, "UTF-8");
            urlParam = new String(Base64.decode(urlParam.getBytes(), Base64.NO_WRAP));
            Logger.printLog(TAG, " getPayResult2 type: ,payData:" + urlParam);

            String sqOrderID = new JSONObject(urlParam).optString("order_no");
            for (int i = 0; i < listPayInfo.size(); i++) {
                // Matches on the SQ order id from the payload, but the map built carries the
                // merchant order id as order_no.
                if (sqOrderID.equals(listPayInfo.get(i).getSqOrderId())) {
                    requestHashMap.put("appid", listPayInfo.get(i).getAppId());
                    requestHashMap.put("uid", listPayInfo.get(i).getUid());
                    requestHashMap.put("game_id", listPayInfo.get(i).getGameId());
                    requestHashMap.put("sid", listPayInfo.get(i).getServerId());
                    requestHashMap.put("sname", listPayInfo.get(i).getServerName());
                    requestHashMap.put("actor_id", listPayInfo.get(i).getRoleId());
                    requestHashMap.put("actor_name", listPayInfo.get(i).getRoleName());
                    requestHashMap.put("game_coin", listPayInfo.get(i).getGameCoin());
                    requestHashMap.put("product_id", listPayInfo.get(i).getProductId());
                    requestHashMap.put("money", listPayInfo.get(i).getMoney());
                    requestHashMap.put("subject", listPayInfo.get(i).getSubject());
                    requestHashMap.put("order_no", listPayInfo.get(i).getCpOrderId());
                    requestHashMap.put("time", listPayInfo.get(i).getOrderTime());
                    requestHashMap.put("referer", listPayInfo.get(i).getReferer());
                    requestHashMap.put("pdata", listPayInfo.get(i).getpData());
                    requestHashMap.put("ext", listPayInfo.get(i).getExtData());
                    requestHashMap.put("sign", listPayInfo.get(i).getCpSign());
                    requestHashMap.put("device_info", listPayInfo.get(i).getDeviceInfo());
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        callbackPayResult(requestHashMap);
        // Schedules polling only if a timer pair exists (from goPay or resumeTimerTask) and is not
        // already running.
        startTimer();
    }


    // 以下为微信小程序支付相关的处理
    private boolean isSupportAppPay = false;

    public void init(Context context) {
        Logger.printLog(TAG, "PayManager init");
        // The app id is read from the game's config properties; a missing key counts as empty and
        // leaves mini-program pay off.
        String appId = SDKUtil.readPropertites(context, IGameSDK.CONFIG_GAME_NAME).getProperty(WX_PAY_APPID, "");
        Logger.printDebugLog(TAG, "PayManager init,appid:" + appId);
        if (TextUtils.isEmpty(appId)) {
            isSupportAppPay = false;
        } else {
            // Registering the app id lets the WeChat API send requests for it; APP_ID exposes the
            // same id as a static.
            api = WXAPIFactory.createWXAPI(context, appId, false);
            api.registerApp(appId);
            isSupportAppPay = true;
            APP_ID = appId;
        }
    }

    public boolean isSupportAppPay() {
        return isSupportAppPay;
    }

    public void goAppPay(final JSONObject orderParam) {
        Logger.printLog(TAG, "goAppPay()");
        if (!isSupportAppPay()) {
            Logger.printErrorLog(TAG, "AppPay not support! goAppPay fail!");
            return;
        }
        if (api == null) {
            Logger.printErrorLog(TAG, "wx api not init! goAppPay fail!");
            return;
        }
        if (orderParam == null) {
            CommonUtils.showToast(SDKAppManager.getInstance().getContext(), "App支付参数为空");
            return;
        }
        // Calls from a background thread are moved to the main looper before the request is sent.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    doAppRealPay(orderParam);
                }
            });
        } else {
            doAppRealPay(orderParam);
        }
    }

    private void doAppRealPay(JSONObject orderParam) {
        Logger.printLog(TAG, "goAppPay() doAppRealPay:" + (orderParam == null ? "" : orderParam.toString()));
        String appid = orderParam.optString("app_id", "");
        String miniId = orderParam.optString("original_id", "");
        String prepayId = orderParam.optString("prepay_id", "");
        // All three fields are required; if any is missing the user sees a toast and no callback
        // fires.
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(prepayId) || TextUtils.isEmpty(miniId)) {
            CommonUtils.showToast(SDKAppManager.getInstance().getContext(), "支付失败，缺少必要参数[-1]");
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        // For example, app_id "a1" and prepay_id "p9" give the path
        // "pages/index/index?appId=a1&prepayId=p9".
        String path = "pages/index/index?appId=" + appid + "&prepayId=" + prepayId;
        req.userName = miniId;
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE; // 可选打开 开发版，体验版和正式版
        // Hands the launch request to the WeChat app; nothing in this class reads the outcome of
        // the mini-program payment.
        api.sendReq(req);

    }

}
