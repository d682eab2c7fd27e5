/*
 * Server stand-in for the H5 SDK's sign-in server (mysdk.vendor.example): account login, token
 * check (app_pst), guest accounts, registration, account check, phone login with SMS codes,
 * one-key login; plus the package-info host (gameapi.vendor.example), the activation report and
 * the one-key screen's click events. Accounts, tokens, SMS codes and guest numbering live in
 * static state here; SMS codes are logged, never sent.
 * Replies: {"code":1,"msg":"...","data":{...}}, code 1 = success; a login's data holds uid,
 * login_account, app_pst, show_account and is_register (1 when the call made the account).
 */
package stubserver;

import static stubserver.StubServer.reply;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

public final class H5LoginRoutes {

    private static final String HOST = "mysdk.vendor.example/index.php";

    private static final Pattern ACCOUNT_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]{5,19}$");
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");

    /** One account: uid, password (null for phone-only accounts) and the bound phone. */
    private static final class User {
        final String uid;
        final String account;
        String pwd;
        String phone;

        User(String uid, String account, String pwd, String phone) {
            this.uid = uid;
            this.account = account;
            this.pwd = pwd;
            this.phone = phone;
        }
    }

    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, String> accountOfToken = new HashMap<>();
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Map<String, String> guestOfDevice = new HashMap<>();
    private static final List<String> activations = new ArrayList<>();
    private static final Map<String, Integer> floatConfig = new LinkedHashMap<>();
    private static final Random random = new Random();
    private static int nextUid = 100001;
    private static int guestCount = 0;
    private static int autoAccountCount = 0;
    private static boolean guestOpen = true;

    static {
        floatConfig.put("share", 0);
        floatConfig.put("side", 2);
    }

    private H5LoginRoutes() {
    }

    // ---- for tests and for the other routes ----

    /** The account a live app_pst token was issued to, or null. */
    public static synchronized String accountOfToken(String token) {
        return token == null ? null : accountOfToken.get(token);
    }

    /** Makes an account as a registration would (tests that need a saved account). */
    public static synchronized void createAccount(String account, String pwd) {
        users.put(account, new User(String.valueOf(nextUid++), account, pwd, ""));
    }

    /** Binds a phone to an existing account (the account's own security phone). */
    public static synchronized void bindPhone(String account, String phone) {
        users.get(account).phone = phone;
    }

    /** The last SMS code sent to a phone and not yet used, or null (what the player reads on the phone). */
    public static synchronized String smsCodeOf(String phone) {
        return smsCodes.get(phone);
    }

    public static synchronized void setGuestOpen(boolean open) {
        guestOpen = open;
    }

    /** Sets one float-menu flag of the package config (e.g. "share", 1 or "side", 1). */
    public static synchronized void setFloatConfig(String key, int value) {
        floatConfig.put(key, value);
    }

    static synchronized boolean isGuest(String account) {
        return guestOfDevice.containsValue(account);
    }

    /** Device codes whose activation was reported, oldest first. */
    public static synchronized List<String> activations() {
        return new ArrayList<>(activations);
    }

    static void install(StubServer server) {
        server.route(HOST, "c=api-login&a=act_login", H5LoginRoutes::login);
        server.route(HOST, "c=api-login&a=check_pst", H5LoginRoutes::checkPst);
        server.route(HOST, "c=api-youke&a=act_try", H5LoginRoutes::guestLogin);
        server.route(HOST, "c=api-youke&a=check_youke", H5LoginRoutes::checkGuest);
        server.route(HOST, "c=api-youke&a=get_account", H5LoginRoutes::autoAccount);
        server.route(HOST, "c=api-register&a=act_register", H5LoginRoutes::register);
        server.route(HOST, "c=api-check&a=check_account", H5LoginRoutes::checkAccount);
        server.route(HOST, "c=api-phone_login&a=act_send_phone_code", H5LoginRoutes::sendSmsCode);
        server.route(HOST, "c=api-phone_login&a=act_login", H5LoginRoutes::phoneLogin);
        server.route(HOST, "c=api-flashad&a=login", H5LoginRoutes::oneKeyLogin);
        server.route("gameapi.vendor.example/index.php", "c=app-pakageinfo", H5LoginRoutes::packageInfo);
        server.route("a.clickdata.vendor-stats.example/controller/pt.php", "", H5LoginRoutes::activation);
        server.route("datain.example/api/v1/gn/sqw/platform/commom_event_collect", "", r -> reply(1, "ok", new JSONObject()));
    }

    // ---- routes ----

    private static synchronized String login(StubServer.Request r) throws Exception {
        User user = users.get(r.param("passport"));
        if (user == null) {
            return reply(0, "账号不存在", null);
        }
        if (user.pwd == null || !user.pwd.equals(r.param("password"))) {
            return reply(0, "密码错误，请重新输入", null);
        }
        return loginReply(user, false);
    }

    private static synchronized String checkPst(StubServer.Request r) throws Exception {
        String account = accountOfToken.get(r.param("app_pst"));
        if (account == null || (!r.param("login_account").isEmpty() && !account.equals(r.param("login_account")))) {
            return reply(0, "登录已失效，请重新登录", null);
        }
        return loginReply(users.get(account), false);
    }

    private static synchronized String checkGuest(StubServer.Request r) throws Exception {
        JSONObject data = new JSONObject();
        data.put("is_open", guestOpen ? 1 : 0);
        String guest = guestOfDevice.get(r.param("device_id"));
        data.put("account", guest == null ? "" : guest);
        return reply(1, "ok", data);
    }

    /** One guest account per device code, numbered in order of creation. */
    private static synchronized String guestLogin(StubServer.Request r) throws Exception {
        if (!guestOpen) {
            return reply(0, "游客登录暂未开放", null);
        }
        String device = r.param("device_id");
        if (device.isEmpty()) {
            return reply(0, "缺少设备信息", null);
        }
        String account = guestOfDevice.get(device);
        boolean created = account == null;
        if (created) {
            guestCount++;
            account = "youke" + guestCount;
            users.put(account, new User(String.valueOf(nextUid++), account, "yk" + (100000 + random.nextInt(900000)), ""));
            guestOfDevice.put(device, account);
        }
        User user = users.get(account);
        JSONObject reply = new JSONObject(loginReply(user, created));
        if ("1".equals(r.param("return"))) {
            reply.getJSONObject("data").put("pwd", user.pwd);
        }
        return reply.toString();
    }

    private static synchronized String autoAccount(StubServer.Request r) throws Exception {
        String account;
        do {
            autoAccountCount++;
            account = "tgzh" + (1000000 + autoAccountCount);
        } while (users.containsKey(account));
        JSONObject data = new JSONObject();
        data.put("account", account);
        return reply(1, "ok", data);
    }

    private static synchronized String register(StubServer.Request r) throws Exception {
        String account = r.param("passport");
        String pwd = r.param("password");
        String problem = accountProblem(account);
        if (problem != null) {
            return reply(0, problem, null);
        }
        if (pwd.length() < 6 || pwd.length() > 20) {
            return reply(0, "密码需为6-20位", null);
        }
        if (!r.param("password1").isEmpty() && !r.param("password1").equals(pwd)) {
            return reply(0, "两次输入的密码不一致", null);
        }
        User user = new User(String.valueOf(nextUid++), account, pwd, "");
        users.put(account, user);
        return loginReply(user, true);
    }

    /** code 1: free to register; 0: taken or not allowed (msg says why); 2: no account given. */
    private static synchronized String checkAccount(StubServer.Request r) throws Exception {
        String account = r.param("passport");
        JSONObject data = new JSONObject();
        data.put("is_phone", PHONE_PATTERN.matcher(account).matches() ? 1 : 0);
        if (account.isEmpty()) {
            return reply(2, "缺少账号", data);
        }
        String problem = accountProblem(account);
        return problem == null ? reply(1, "该账号可以注册", data) : reply(0, problem, data);
    }

    private static String accountProblem(String account) {
        if (PHONE_PATTERN.matcher(account).matches()) {
            return "手机号请使用手机登录";
        }
        if (!ACCOUNT_PATTERN.matcher(account).matches()) {
            return "账号需为6-20位字母、数字或下划线，以字母开头";
        }
        if (users.containsKey(account)) {
            return "该账号已被注册";
        }
        return null;
    }

    private static synchronized String sendSmsCode(StubServer.Request r) throws Exception {
        String phone = r.param("phone");
        if (!PHONE_PATTERN.matcher(phone).matches()) {
            return reply(0, "手机号格式不正确", null);
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(phone, code);
        // The code is only printed to standard output, not sent by SMS as a real sign-in server
        // would send it; a test reads it back with smsCodeOf.
        System.out.println("[sms] to " + phone + ": " + code);
        JSONObject data = new JSONObject();
        data.put("protect_phone", mask(phone));
        data.put("is_same", 1);
        return reply(1, "验证码已发送", data);
    }

    /** The phone's own account (named by the number), made on its first login. */
    private static synchronized String phoneLogin(StubServer.Request r) throws Exception {
        String phone = r.param("phone");
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(r.param("code"))) {
            return reply(0, "验证码错误或已过期", null);
        }
        smsCodes.remove(phone);
        return phoneAccountLogin(phone);
    }

    /**
     * The token is the Base64 of the number. A number bound to more than one account answers
     * 20002 with the number: the player must pick through phone login.
     */
    private static synchronized String oneKeyLogin(StubServer.Request r) throws Exception {
        String phone;
        try {
            // The phone number is read straight out of the Base64 token, with no call to a mobile
            // carrier; a real one-key login server gets the number by checking the token with the
            // carrier.
            phone = new String(Base64.getDecoder().decode(r.param("app_access_token")), StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            phone = "";
        }
        if (phone.startsWith("+86")) {
            phone = phone.substring(3);
        }
        if (!PHONE_PATTERN.matcher(phone).matches()) {
            return reply(0, "一键登录失败，请使用其他方式登录", null);
        }
        List<User> bound = new ArrayList<>();
        for (User user : users.values()) {
            if (phone.equals(user.phone)) {
                bound.add(user);
            }
        }
        if (bound.size() > 1) {
            JSONObject data = new JSONObject();
            data.put("phone", phone);
            return reply(20002, "该手机号绑定了多个账号，请使用手机号登录", data);
        }
        if (bound.size() == 1) {
            return loginReply(bound.get(0), false);
        }
        return phoneAccountLogin(phone);
    }

    private static String phoneAccountLogin(String phone) throws Exception {
        User user = users.get(phone);
        boolean created = user == null;
        if (created) {
            user = new User(String.valueOf(nextUid++), phone, null, phone);
            users.put(phone, user);
        }
        return loginReply(user, created);
    }

    private static synchronized String packageInfo(StubServer.Request r) throws Exception {
        if (r.param("appid").isEmpty()) {
            return reply(0, "缺少appid", null);
        }
        JSONObject floatObj = new JSONObject();
        for (Map.Entry<String, Integer> entry : floatConfig.entrySet()) {
            floatObj.put(entry.getKey(), entry.getValue());
        }
        JSONObject data = new JSONObject();
        data.put("appid", r.param("appid"));
        data.put("float", floatObj);
        data.put("pay_realname", AntiAddiction.h5Required ? 1 : 0);
        return reply(1, "ok", data);
    }

    private static synchronized String activation(StubServer.Request r) throws Exception {
        String device = r.param("DEVICE_CODE");
        if (device.isEmpty()) {
            return reply(0, "缺少设备码", null);
        }
        boolean first = !activations.contains(device);
        if (first) {
            activations.add(device);
        }
        JSONObject data = new JSONObject();
        data.put("first", first ? 1 : 0);
        return reply(1, "ok", data);
    }

    // ---- helpers ----

    private static String loginReply(User user, boolean created) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        accountOfToken.put(token, user.account);
        JSONObject data = new JSONObject();
        data.put("uid", user.uid);
        data.put("login_account", user.account);
        data.put("show_account", PHONE_PATTERN.matcher(user.account).matches() ? mask(user.account) : user.account);
        data.put("app_pst", token);
        data.put("is_register", created ? 1 : 0);
        System.out.println("[h5-login] " + user.account + " (uid " + user.uid + ") token " + token);
        return reply(1, "登录成功", data);
    }

    private static String mask(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

}
