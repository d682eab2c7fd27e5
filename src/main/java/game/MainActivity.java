/*
 * Runs the game host screen: onCreate sets up a full-screen window, shows a splash, reads
 * assets/config.ini, checks the network and an optional APK update, and the update callback then
 * either builds the engine view or finishes the activity. In parallel it initialises GameUSDK and
 * forwards every lifecycle callback to it. Public methods take JSON strings for login, payment,
 * role reporting and platform data, and pass results back through sdkMgr's methods ending in R.
 * Each lifecycle step also posts a short event tag, with uid, uname and IMEI, over HTTP on a
 * background thread. The isLoad flag gates engine calls until initEngine has run.
 */
package game;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUGoPageListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameUSwitchAccountListener;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUser;
import com.game.usdk.xutils.tools.utils.ToastUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

import layaair.autoupdateversion.AutoUpdateAPK;
import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.Market.GameEngine;
import layaair.game.config.config;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Request code for the network settings screen; onActivityResult reruns checkApkUpdate when it
     * sees this code. The same value 1 is what the update callback must deliver for initEngine to
     * run.
     */
    public static final int AR_CHECK_UPDATE = 0x1;
    private IPlugin mPlugin = null;
    private IPluginRuntimeProxy mProxy = null;
    /**
     * Set true only in initEngine, after game_plugin_init; onResume, onPause and onDestroy test it
     * because mPlugin stays null until the asynchronous update check has finished.
     */
    boolean isLoad = false;
    boolean isExit = false;
    // 平台游戏编号
    private final int GAME_ID = 68;

    /**
     * Written by the init listener in initSDK: true on initSuccess, false on initFail.
     */
    private boolean isSdkInitSuccess = false;
    /**
     * Receiver of every SDK result in this class. It is created in onCreate before initSDK
     * registers listeners that call it.
     */
    public SdkMgr sdkMgr;
    private String appVer;
    /**
     * Filled once in onCreate by getIMEI; empty when the identifier can't be read.
     */
    public String IMEI;
    /**
     * Empty until a login succeeds; requestHttp copies uid and uname at call time, so events
     * before login carry empty strings.
     */
    public String uid = "";
    public String uname = "";
    /**
     * Null until the first openWebView call, then kept and reused; closeWebView only hides it.
     */
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature has to come before any content is set, so it runs ahead of the splash and
        // of setContentView in initEngine.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Publishes this instance in a static field before the splash and SDK start, so JSBridge
        // code can reach the activity from then on.
        JSBridge.mMainActivity = this;

        mSplashDialog = new SplashDialog(this);
        mSplashDialog.showSplash();

        // checkApkUpdate loads config.ini before anything reads config, and it is the only path to
        // initEngine; no engine view exists until its callback reports 1.
        checkApkUpdate(this);
        sdkMgr = new SdkMgr(this);
        // The SDK's onCreate hook runs before initSDK registers listeners and calls init.
        GameUSDK.getInstance().onCreate(this, savedInstanceState);
        initSDK();
        appVer = getAppVersionName(this);
        IMEI = getIMEI(this);
    }

    /**
     * Called from the update callback once the update step reports 1. It wires the runtime proxy
     * into a new GameEngine, sets options, initialises it and installs its view as the activity
     * content. The splash is a dialog, so setContentView does not remove it.
     */
    public void initEngine() {
        // 配置资源, 设置SDK需要的参数
        mProxy = new RuntimeProxy(this);
        // 创建引擎
        mPlugin = new GameEngine(this);
        // 设置运行时环境
        mPlugin.game_plugin_set_runtime_proxy(mProxy);
        mPlugin.game_plugin_set_option("localize", "false");
        // 设置地址或者URL
        mPlugin.game_plugin_set_option("gameUrl",
                "https://res.game.example/branches/pal_android/appindex.html");
        mPlugin.game_plugin_init(3);
        // Set before the view is fetched, so a lifecycle callback from here on forwards to a
        // plugin that has already been initialised.
        isLoad = true;
        // 返回View, 这里图省事，不判断返回值
        View gameView = mPlugin.game_plugin_get_view();
        setContentView(gameView);
        getLayoutInflater();
    }

    // 检测网络
    public boolean isOpenNetwork(Context context) {
        // With m_bCheckNetwork false in config, the check is skipped and the network counts as
        // open, so no settings dialog can appear.
        if(!config.GetInstance().m_bCheckNetwork)
        {
            return true;
        }
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Needs an active network that is both available and connected; no active network at all
        // gives false.
        return connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().isAvailable() && connManager.getActiveNetworkInfo().isConnected();
    }

    // 设置网络
    public void settingNetwork(final Context context, final int arCode) {
        // Shows a dialog that can't be dismissed by touching outside it. "Yes" opens wireless
        // settings with arCode as the request code, so onActivityResult can retry; "No" finishes
        // the activity. The context must be an Activity, because both buttons cast it.
        AlertDialog.Builder pBuilder = new AlertDialog.Builder(context);
        pBuilder.setTitle("连接失败，请检查网络或与开发商联系").setMessage("是否对网络进行设置?");
        pBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent;
                    // Build.VERSION.SDK is the API level as a string; above 10 the public settings
                    // action is used, otherwise the settings component is named explicitly.
                    String sdkVersion = Build.VERSION.SDK;
                    if (Integer.parseInt(sdkVersion) > 10) {
                        intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                    } else {
                        intent = new Intent();
                        ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                        intent.setComponent(comp);
                        intent.setAction(Intent.ACTION_VIEW);
                    }
                    ((Activity) context).startActivityForResult(intent, arCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        pBuilder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                ((Activity) context).finish();
            }
        });
        AlertDialog alertdlg = pBuilder.create();
        alertdlg.setCanceledOnTouchOutside(false);
        alertdlg.show();
    }

    /**
     * Has three outcomes. With no network, the settings dialog appears and the callback is not
     * called now. When IsHandleUpdateAPK is not "0", AutoUpdateAPK runs and its result is
     * forwarded. Otherwise the callback gets 1 at once. For example, a config.ini without
     * IsHandleUpdateAPK defaults to "0", takes the else branch and passes 1, which leads to
     * initEngine.
     */
    public void checkApkUpdate(final Context context, final ValueCallback<Integer> callback) {
        if (isOpenNetwork(context)) {
            if (!"0".equals(config.GetInstance().getProperty("IsHandleUpdateAPK", "0"))) {
                Log.e("0", "==============Java流程 checkApkUpdate");
                new AutoUpdateAPK(context, new ValueCallback<Integer>() {
                    @Override
                    public void onReceiveValue(Integer integer) {
                        Log.e("", ">>>>>>>>>>>>>>>>>>");
                        callback.onReceiveValue(integer);
                    }
                });
            } else {
                Log.e("0", "==============Java流程 checkApkUpdate 不许要自己管理update");
                callback.onReceiveValue(1);
            }
        }
        else
        {
            settingNetwork(context,AR_CHECK_UPDATE);
        }
    }

    /**
     * Reloads config.ini from the classpath on every call, including the retry after returning
     * from network settings. The callback maps 1 to initEngine and any other value to finish.
     */
    public void checkApkUpdate(final Context context) {
        InputStream inputStream = this.getClass().getResourceAsStream("/assets/config.ini");
        config.GetInstance().init(inputStream);
        checkApkUpdate(context, new ValueCallback<Integer>() {
            @Override
            public void onReceiveValue(Integer integer) {
                if (integer ==  AR_CHECK_UPDATE) {
                    initEngine();
                } else {
                    finish();
                }
            }
        });
    }
    /**
     * The switch-account listener is registered before init. Its logoutSuccess sends the same
     * sdkMgr.logoutR result as a logout started by sdkLogin's counterpart, sdkLogout.
     */
    public void initSDK() {
        GameUSDK.getInstance().setSwitchAccountListener(new GameUSwitchAccountListener() {
            @Override
            public void logoutSuccess() {
                sdkMgr.logoutR();
            }

            @Override
            public void logoutFail(int code, String errMsg) {
                Log.e("GameUSDK", "logoutFail,code=" + code + "msg:" + errMsg);
            }
        });
        // Init completes asynchronously; failure is shown only as a toast with code and message,
        // and no result goes to sdkMgr.
        GameUSDK.getInstance().init(this, new GameUInitListener(){
            @Override
            public void initSuccess() {
                isSdkInitSuccess = true;
                Log.e("GameUSDK", "初始化成功 ");
            }

            @Override
            public void initFail(int code, String msg) {
                isSdkInitSuccess = false;
                ToastUtil.toast(MainActivity.this, "初始化失败，code:" + code + ",msg:" + msg);
            }
        });
    }

    /**
     * On success, builds the login result from the user token, SDK ids, the appVer and IMEI
     * captured in onCreate, and fixed fgid and isReplace values. uid and uname are stored before
     * sdkMgr.loginR, so later event posts carry them. A JSONException skips loginR, and the
     * failure path only shows a toast.
     */
    public void sdkLogin(){
        GameUSDK.getInstance().login(this, new GameULoginListener() {
            @Override
            public void loginSuccess(GameUser gameUser) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("ret", true );
                    obj.put("token", gameUser.getToken() );
                    obj.put("gid", GameUSDK.getInstance().getChildGameId() );
                    obj.put("pid", GameUSDK.getInstance().getPlatformId() );
                    obj.put("appVer", appVer );
                    obj.put("imei", IMEI );
                    obj.put("fgid", "68" );
                    obj.put("clientid", GameUSDK.getInstance().getClientId() );
                    obj.put("isReplace", false);
                    // Assigned after the JSON puts, so if a put throws, uid and uname keep their
                    // previous values.
                    uid = gameUser.getUid();
                    uname = gameUser.getUname();
                    sdkMgr.loginR( obj );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void loginFail(int code, String errMsg) {
                ToastUtil.toast(MainActivity.this, "登录失败：\n" + errMsg);
            }
        });
    }

    public void sdkLogout(){
        GameUSDK.getInstance().logout(this, new GameULogoutListener() {
            @Override
            public void logoutSuccess() {
                //退出帐号成功
                Log.e("GameUSDK", "logout success" );
                sdkMgr.logoutR();
            }

            @Override
            public void logoutFail(int code, String errMsg) {
                Log.e("GameUSDK", "logoutFail,code=" + code + "msg:" + errMsg);
            }
        });
    }

    /**
     * Expects JSON with string keys doid, productid, dpt, dsid, dsname, drid, drname, dtime, sign
     * and dext, and int keys dmoney and dradio. A missing key throws JSONException, which is
     * logged, and no payment starts. Success sends nothing back; only failure shows a toast.
     */
    public void purchase( String jsonParam ) {
        try {
            JSONObject obj = new JSONObject(jsonParam);
            GameUOrder order = new GameUOrder();
            order.setCpOrderId( obj.getString("doid") );
            order.setProductId( obj.getString("productid") );
            order.setProductName( obj.getString("dpt") );
            order.setRealPayMoney(obj.getInt("dmoney"));
            order.setRadio( obj.getInt("dradio") );
            // dsid is read as text and parsed, so it must be a decimal integer such as "12". A
            // NumberFormatException is not a JSONException and is not caught here.
            order.setServerId(Integer.parseInt(obj.getString("dsid")));
            order.setServerName( obj.getString("dsname") );
            order.setRoleId( obj.getString("drid") );
            order.setRoleName( obj.getString("drname") );
            order.setOrderTime( obj.getString("dtime") );
            order.setSign( obj.getString("sign") );
            order.setChildGameId( GameUSDK.getInstance().getChildGameId() );
            order.setExt( obj.getString("dext") );
            GameUSDK.getInstance().pay(this, order, new GameUPayListener() {
                @Override
                public void paySuccess() {
                }

                @Override
                public void payFail(int code, String msg) {
                    ToastUtil.toast(MainActivity.this, "支付失败，msg:" + msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 提交游戏角色信息
    public void uploadData( String jsonParam ) {
        try {
            JSONObject obj = new JSONObject( jsonParam );
            GameUGameData gameData = new GameUGameData();
            String dataType = obj.getString("dataType");
            if (dataType.equals("creatRoleInfo")) {
                gameData.setDataType(1002);
                gameData.setRoleLevelMTime("-1");
            } else if (dataType.equals("submitRoleInfo")) {
                gameData.setDataType(1003);
                gameData.setRoleLevelMTime("-1");
            } else if (dataType.equals("upgradeRoleInfo")) {
                gameData.setDataType(1004);
                gameData.setRoleLevelMTime(obj.getString("roleLevelMTime"));
            } else if (dataType.equals("selectServer")) {
                gameData.setDataType(1001);
                gameData.setRoleLevelMTime("-1");
            }
            gameData.setZoneId(obj.getString("serverId"));
            gameData.setZoneName(obj.getString("serverName"));
            gameData.setRoleId(obj.getString("roleId"));
            gameData.setRoleName(obj.getString("roleName"));
            gameData.setPartyName(obj.getString("partyName"));
            gameData.setVipLevel(obj.getString("vipLevel"));
            // balance, roleLevel and rolePower arrive as strings and must parse as ints; for
            // example "35" becomes 35. Any missing key aborts before reportData.
            gameData.setBalance(Integer.parseInt(obj.getString("balance")));
            gameData.setRoleLevel(Integer.parseInt(obj.getString("roleLevel")));
            gameData.setPower(Integer.parseInt(obj.getString("rolePower")));
            gameData.setRoleCTime(obj.getString("roleCTime"));
            GameUSDK.getInstance().reportData(gameData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 按类型填入平台数据并回传
    public void extraData( String jsonParam ) {
        try {
            JSONObject obj = new JSONObject( jsonParam );
            if (obj.getString("type").equals("gid")) {
                obj.put("data", GameUSDK.getInstance().getChildGameId());
            } else if (obj.getString("type").equals("pid")) {
                obj.put("data", GameUSDK.getInstance().getPlatformId());
            }
            sdkMgr.extraDataR( obj );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 打开绑定手机
    public void bindPhone() {
        // On success the result goes through sdkMgr.loginR carrying only ret true, with no token
        // or ids, so the receiver sees it as a minimal login-style result.
        GameUSDK.getInstance().performFeature(7, new GameUGoPageListener() {
            @Override
            public void performSuccess(int code) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("ret", true );
                    sdkMgr.loginR( obj );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void performFail(int code, String errMsg) {
                ToastUtil.toast( MainActivity.this, "绑定手机失败 [" + errMsg + "]" );
            }
        });
    }

    // 打开论坛
    public void openBBS() {
        // Feature numbers are passed to the SDK as they are; these two calls register no listener,
        // so no result comes back.
        GameUSDK.getInstance().performFeature(1);
    }

    // 打开礼包
    public void openGift() {
        GameUSDK.getInstance().performFeature(2);
    }

    /**
     * Collects device data and sends it through sdkMgr.AppConfigR. Memory values are byte counts
     * turned into strings. isEmulator comes from AntiEmulator and is logged as well as sent.
     * getCPUInfo never returns null, so cpuInfo is always present, possibly as an empty string.
     */
    public void getAppConfig() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        String model = Build.MODEL;
        String android_ver = Build.VERSION.RELEASE;
        String availmem = "" + mi.availMem;
        String totalmem = "" + mi.totalMem;
        String appver = getAppVersionName(this);
        String appvercode = "" + getAppVersionCode(this);
        String imei = getIMEI(this);
        String[] cpuinfo = getCPUInfo();
        Boolean isEmulator = AntiEmulator.isEmulator(this);
        Log.e("isEmulator", isEmulator.toString());

        try {
            JSONObject obj = new JSONObject();
            obj.put("ret", true);
            obj.put("appVer", appver);
            obj.put("imei", imei);
            obj.put("refer", "37wan");
            obj.put("model", model);
            obj.put("sysVersion", android_ver);
            obj.put("availMem", availmem);
            obj.put("totalMem", totalmem);
            obj.put("appVerCode", appvercode);
            obj.put("isEmulator", isEmulator);
            if (cpuinfo != null) {
                obj.put("cpuInfo", cpuinfo[0]); // cpu 信息
            }
            sdkMgr.AppConfigR(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads only the first two lines of /proc/cpuinfo. Element 0 joins the fields from the third
     * on of line one, each followed by a space; for example "Processor : AArch64 rev 4" gives
     * "AArch64 rev 4 ". Element 1 is the last field of line two. An IOException leaves whatever
     * had been filled so far.
     */
    public String[] getCPUInfo() {
        String[] outstr = { "", ""};
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"), 8192);
            String line = reader.readLine();
            String[] fields = line.split("\\s+");
            for( int i=2; i< fields.length; i++){
                outstr[0] += fields[i] + " ";
            }

            line = reader.readLine();
            fields = line.split("\\s+");
            outstr[1] += fields[fields.length - 1];
            reader.close();
        } catch (IOException e) {}
        return outstr;
    }

    /**
     * From API 28 the long version code is read; earlier releases use the int field. The result is
     * 0 if the package lookup fails.
     */
    public static long getAppVersionCode( Context context ) {
        long versionCode = 0;
        try {
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e( "", e.getMessage() );
        }
        return versionCode;
    }

    /**
     * Returns "" when the lookup fails.
     */
    public static String getAppVersionName( Context context ) {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo( context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e( "", e.getMessage() );
        }
        return versionName;
    }

    /**
     * Below Lollipop, a missing READ_PHONE_STATE grant returns "" before the device id is read.
     * From Lollipop on, getImei is looked up and invoked by reflection. Any exception, including a
     * missing method or a denial wrapped in the invocation exception, is printed and leaves ""
     * unless a value was already set. The platform call itself can return null.
     */
    public static String getIMEI(Context context) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // 低版本需要先检查读取手机状态的权限
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    return imei;
                }
                imei =tm.getDeviceId();
            } else {
                Method method = tm.getClass().getMethod("getImei");
                imei = (String) method.invoke(tm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * Posts the clipboard write to the UI thread, so it can be called from any thread; failures
     * are only printed.
     */
    public void copy(final String copyStr) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("Label", copyStr);
                    cm.setPrimaryClip(clipData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW; if none does, startActivity throws
     * ActivityNotFoundException to the caller.
     */
    public void openUrl( String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
    //打开WebView
    public void openWebView( String url ) {
        if ( null == webView ) {
            webView = new WebView(this);
            WebSettings setting = webView.getSettings();
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient());
            setting.setJavaScriptEnabled(true);
            setting.setAllowFileAccess(true);
            setting.setLoadsImagesAutomatically(true);
            setting.setJavaScriptCanOpenWindowsAutomatically(true);
            ViewGroup contentViewGroup = getWindow().getDecorView().findViewById(android.R.id.content);
            contentViewGroup.addView(webView);
        }
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }
    //关闭WebView
    public void closeWebView() {
        // Only hides the view, so the loaded page and its state stay for the next openWebView.
        if ( null != webView && webView.getVisibility() == View.VISIBLE) {
            webView.setVisibility(View.GONE);
        }
    }
    //发送网络请求
    public void requestHttp( final String content ) {
        final String uid = this.uid;
        final String imei = this.IMEI;
        final String uname = this.uname;
        Log.e("tag","start http request：" + content);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = "https://log-capture.example/pal-client";
                try {
                    URL url = new URL(path);
                    HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                    // Only the connect time is limited, to 8000 ms; reading the response has no
                    // timeout set here.
                    connection.setConnectTimeout(8000);
                    connection.setRequestMethod("POST");

                    // String.valueOf turns a null field into the text "null" before encoding. Each
                    // value is URL-encoded, so the body is pure ASCII.
                    String data = "content=" + URLEncoder.encode(String.valueOf(content), "UTF-8")
                            + "&uid=" + URLEncoder.encode(String.valueOf(uid), "UTF-8")
                            + "&uname=" + URLEncoder.encode(String.valueOf(uname), "UTF-8")
                            + "&imei=" + URLEncoder.encode(String.valueOf(imei), "UTF-8");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // Because the encoded body is ASCII, its char count equals the byte count
                    // written below, so this length matches the payload.
                    connection.setRequestProperty("Content-Length", "" +data.length());
                    connection.setDoOutput(true);
                    OutputStream outStream = connection.getOutputStream();
                    outStream.write(data.getBytes());
                    outStream.close();
                    int resultCode = connection.getResponseCode();
                    connection.disconnect();
                    Log.e("", resultCode + "  " + data);
                    if (200 == resultCode) {
                        Log.e("","http success" + content);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }
    // 处理键盘上返回键退出游戏
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always gets consumed. A visible WebView is hidden first; otherwise the SDK exit
        // flow in onBackPressed runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ( null != webView && webView.getVisibility() == View.VISIBLE) {
                closeWebView();
                return true;
            }
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onBackPressed() {
        // Doesn't call super, so Back never finishes the activity by default. Only the SDK's
        // exitSuccess ends it, with finish and then System.exit(0) killing the process.
        Log.d( "tag", "exit game" );
        GameUSDK.getInstance().exit(this, new GameUExitListener() {
            @Override
            public void exitSuccess() {
                finish();
                System.exit(0);
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        GameUSDK.getInstance().onStart();
        // onRestart runs before onStart, so returning to the app posts restart, start and resume
        // as three separate requests.
        requestHttp( "start" );
    }
    @Override
    public void onRestart() {
        super.onRestart();
        GameUSDK.getInstance().onRestart();
        requestHttp( "restart" );
    }
    @Override
    protected void onResume() {
        super.onResume();

        // The update check is asynchronous, so the first onResume usually comes before initEngine
        // and must skip the null plugin.
        if ( isLoad ) {
            mPlugin.game_plugin_onResume();
        }
        GameUSDK.getInstance().onResume();
        // SdkMgr has static onResume and onPause hooks, called alongside the per-instance SDK
        // hooks.
        SdkMgr.onResume();
        requestHttp( "resume" );
    }
    @Override
    protected void onPause() {
        super.onPause();

        if ( isLoad ) {
            mPlugin.game_plugin_onPause();
        }
        GameUSDK.getInstance().onPause();
        SdkMgr.onPause();
        requestHttp( "pause" );
    }

    @Override
    protected void onStop() {

        super.onStop();
        GameUSDK.getInstance().onStop();
        requestHttp("stop");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the plugin's own game_plugin_onDestory name; it is skipped when the engine was
        // never built.
        if ( isLoad ) {
            mPlugin.game_plugin_onDestory();
        }
        GameUSDK.getInstance().onDestroy();
    }
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GameUSDK.getInstance().onNewIntent(intent);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Coming back from network settings reruns the whole check, reloading config; if still
        // offline, the settings dialog shows again. Every request code is still passed on to the
        // SDK below.
        if (requestCode == AR_CHECK_UPDATE) {
            checkApkUpdate(this);
        }
        GameUSDK.getInstance().onActivityResult(requestCode,resultCode,data);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        GameUSDK.getInstance().onConfigurationChanged(newConfig);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GameUSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Static holder for the splash created in onCreate; a later onCreate replaces it.
     */
    public static SplashDialog mSplashDialog;

}
