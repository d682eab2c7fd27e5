package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import layaair.game.browser.ConchJNI;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Does the host's part around the program under Robolectric, the way Android and a player would:
 * starts the launcher activity named by the manifest, answers the permissions it asks for (at once
 * with a grant, or with the player's answer when {@link #askPlayer} is set), starts the activities
 * it starts and hands back their results, and acts on the top screen with its dialogs and pop-up
 * windows (type, tap, back). It logs what opens (activities, intents, dialogs, toasts, clipboard);
 * the engine stand-in prints what the game's JS receives. Used by {@link Play} and by the tests.
 */
public final class Player {

    /** One started activity and who started it. */
    private static final class Screen {
        /**
         * The launcher runs with a null caller and request code -1, so it never hands back a
         * result.
         */
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    /** What happened, in order: "activity X", "closed X", "intent ...", "dialog X:texts", "toast text", "clip text", "permission ...". */
    public final List<String> log = new ArrayList<String>();

    /** Permission requests wait for the player's {@link #answer} (the start sets this); else they are granted at once. */
    public boolean askPlayer;

    /**
     * Activities in the order they were started; the last one is the top screen.
     */
    private final List<Screen> stack = new ArrayList<Screen>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final boolean print;
    private StubServer server;
    /**
     * These are counts of toasts and dialogs already logged. They are indexes into Robolectric's
     * lists, so those lists must only grow.
     */
    private int toastsSeen;
    private int dialogsSeen;
    private Intent permissionRequest;
    private Activity permissionCaller;

    public Player(boolean print) {
        this.print = print;
    }

    /** Starts the server stand-in and the activity that the manifest names as launcher; returns that activity. */
    public Activity start() {
        server = StubServer.start();
        ShadowToast.reset();
        toastsSeen = 0;
        // Dialogs shown before start are counted as seen, so they are never logged.
        dialogsSeen = ShadowDialog.getShownDialogs().size();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.addPrimaryClipChangedListener(() -> {
            ClipData clip = clipboard.getPrimaryClip();
            // A cleared or empty clip is logged with empty text.
            note("clip", clip == null || clip.getItemCount() == 0 ? "" : String.valueOf(clip.getItemAt(0).coerceToText(app)));
        });
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch, null, -1);
        // The launcher is taken before settling, because settling may start more activities on top
        // of it.
        Activity launched = top();
        settle();
        return launched;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    /**
     * A command from the game's JS: a JSON text given to the JS-to-app entry of game.JSBridge,
     * which the engine finds by name as it does for the game's JS.
     */
    public void game(String json) {
        try {
            // js2app is looked up and called as a static method. A missing class or method becomes
            // an IllegalStateException.
            Class.forName("game.JSBridge").getMethod("js2app", String.class).invoke(null, json);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    /** The game's JS calls JSBridge.hideSplash when it has loaded. */
    public void gameLoaded() {
        try {
            Class.forName("game.JSBridge").getMethod("hideSplash").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    /** Types text into the view with that id name on the top screen. */
    public boolean type(String idName, String text) {
        View v = find(idName);
        if (!(v instanceof TextView)) {
            say("[no text field] " + idName);
            return false;
        }
        ((TextView) v).setText(text);
        settle();
        return true;
    }

    /**
     * Taps the view with that id name (or, when no id has that name, the visible text) on the top
     * screen. A view that takes no clicks gets a finger's touch (down, up); if it does not take
     * that either, its row in a list or its nearest clickable parent answers, as under a finger.
     */
    public boolean tap(String idName) {
        View v = find(idName);
        if (v == null) {
            say("[no view] " + idName);
            return false;
        }
        if (v.isClickable() || v.hasOnClickListeners()) {
            v.performClick();
        } else if (!touch(v)) {
            // The climb stops at a clickable view, at the root, or at a list row. A row is clicked
            // through its list, so the list's item listener runs as it would under a finger.
            while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
                v = (View) v.getParent();
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
            } else {
                // When nothing up the chain is clickable, the root gets the click, and that may do
                // nothing.
                v.performClick();
            }
        }
        settle();
        // This is true once a view was found, whether or not anything reacted.
        return true;
    }

    // A finger down and up on the middle of the view; false when the view does not take the touch.
    private static boolean touch(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0);
        // An up only follows a consumed down. If the down is not taken, the caller tries the
        // parents instead. The up's own answer is ignored.
        if (!v.dispatchTouchEvent(down)) {
            return false;
        }
        MotionEvent up = MotionEvent.obtain(down);
        up.setAction(MotionEvent.ACTION_UP);
        v.dispatchTouchEvent(up);
        return true;
    }

    /** The player's answer to the permission request the program is waiting on: allow (grant) or deny. */
    public void answer(boolean allow) {
        if (permissionRequest == null) {
            say("[no permission request]");
            return;
        }
        // Only log lines under this tag that appear during the answer are printed, so the count is
        // taken first.
        int logged = ShadowLog.getLogsForTag("GameUSDK").size();
        deliverPermissions(allow);
        settle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GameUSDK");
        for (ShadowLog.LogItem item : logs.subList(logged, logs.size())) {
            say("[log] " + item.msg);
        }
    }

    // Android's answer to a permission request: the result of its request screen, with the names and results.
    private void deliverPermissions(boolean allow) {
        Intent request = permissionRequest;
        // The request is cleared before delivering, so a second answer does nothing. A new request
        // made while the result is handled is kept.
        permissionRequest = null;
        String[] asked = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // A new array is all zeros, and PERMISSION_GRANTED is 0, so on allow every result already
        // reads granted.
        int[] results = new int[asked.length];
        if (allow) {
            // The shadow's grants change first, so a permission check made while the result is
            // handled agrees with it.
            shadowOf(app).grantPermissions(asked);
        } else {
            shadowOf(app).denyPermissions(asked);
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        note("permission", (allow ? "granted " : "denied ") + String.join(", ", asked));
        Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The result is matched to the stored request intent. The Activity then turns it into
        // onRequestPermissionsResult with the caller's request code.
        shadowOf(permissionCaller).receiveResult(request, Activity.RESULT_OK, result);
    }

    /** Gives the device's SIM a phone number (what TelephonyManager.getLine1Number() answers). */
    public void simNumber(String number) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
        say("[sim] " + number);
    }

    /** Presses and releases the back key; each goes to the window on top at that moment. */
    public void back() {
        key(KeyEvent.ACTION_DOWN);
        // Idling here lets the down's effects run first. The up then goes to whichever window is
        // on top by then.
        idle();
        key(KeyEvent.ACTION_UP);
        settle();
    }

    private void key(int action) {
        KeyEvent event = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
        // A dialog over the top activity takes the keys before the activity does.
        Dialog d = topDialog();
        if (d != null) {
            d.dispatchKeyEvent(event);
        } else if (top() != null) {
            top().dispatchKeyEvent(event);
        }
    }

    /**
     * Calls a method of the open page's JsApi as the page's script would; arg is JSON, text, or
     * "@name": the query parameter "name" of the page's own address, as its script reads it.
     */
    public Object js(String method, String arg) throws Exception {
        Object api = jsApi();
        if (api == null) {
            say("[no page with a JsApi open]");
            return null;
        }
        if (arg != null && arg.startsWith("@")) {
            WebView web = firstWebView(top().getWindow().getDecorView());
            // With no web view or no URL, or no such parameter, the argument becomes null.
            arg = web == null || web.getUrl() == null ? null : Uri.parse(web.getUrl()).getQueryParameter(arg.substring(1));
        }
        // Text that opens with a brace must parse as JSON; otherwise this throws.
        Object value = arg == null ? null : arg.trim().startsWith("{") ? new JSONObject(arg) : arg;
        for (Method m : api.getClass().getMethods()) {
            // The first public method with that name is used, inherited ones included. Object's
            // own methods are skipped, so "toString" is never called on the page's behalf.
            if (!m.getName().equals(method) || m.getDeclaringClass() == Object.class) {
                continue;
            }
            Object[] args = new Object[m.getParameterCount()];
            if (args.length > 0) {
                Class<?> t = m.getParameterTypes()[0];
                // Only the first parameter is filled and the rest stay null. A value of another
                // type is passed as its text, so a JSONObject reaches a String parameter as its
                // JSON.
                args[0] = value == null || t.isInstance(value) ? value : String.valueOf(value);
            }
            Object result = m.invoke(api, args);
            say("[js] " + method + " -> " + result);
            settle();
            return result;
        }
        say("[no JsApi method] " + method);
        return null;
    }

    // The JsApi object that the top activity's web view was given (addJavascriptInterface).
    private Object jsApi() throws IllegalAccessException {
        Activity a = top();
        if (a == null) {
            return null;
        }
        WebView web = firstWebView(a.getWindow().getDecorView());
        if (web != null) {
            // The shadow keeps what addJavascriptInterface was given in a map. Every Map field up
            // its class chain is searched, and the first value whose class is named JsApi wins.
            Object shadow = Shadow.extract(web);
            for (Class<?> c = shadow.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (!Map.class.isAssignableFrom(f.getType())) {
                        continue;
                    }
                    f.setAccessible(true);
                    Map<?, ?> kept = (Map<?, ?>) f.get(shadow);
                    for (Object v : kept == null ? List.of() : kept.values()) {
                        if (v != null && v.getClass().getSimpleName().equals("JsApi")) {
                            return v;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * The search is depth-first in child order, so the first web view in the layout wins.
     */
    private static WebView firstWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = firstWebView(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /** The visible texts of the top activity and of the dialogs and pop-up windows showing over it. */
    public List<String> screen() {
        List<String> out = new ArrayList<String>();
        Activity a = top();
        if (a == null) {
            out.add("(no activity)");
            return out;
        }
        out.add("activity " + a.getClass().getSimpleName());
        texts(a.getWindow().getDecorView(), out);
        for (Dialog d : showingDialogs()) {
            if (activityOf(d.getContext()) == a) {
                out.add("dialog " + d.getClass().getSimpleName());
                texts(d.getWindow().getDecorView(), out);
            }
        }
        for (View popup : popups()) {
            out.add("popup");
            texts(popup, out);
        }
        return out;
    }

    // The windows of the pop-up windows showing over the top activity, the latest first.
    private List<View> popups() {
        List<View> out = new ArrayList<View>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            // A pop-up window's root view is an instance of a class nested in PopupWindow.
            // Inserting at the front reverses the window manager's order.
            if (root.getClass().getEnclosingClass() == PopupWindow.class && activityOf(root.getContext()) == top()) {
                out.add(0, root);
            }
        }
        return out;
    }

    private void texts(View v, List<String> out) {
        // A view that is not visible hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(v);
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            // An empty EditText shows its hint in brackets, for example "(Phone number)".
            if (text.isEmpty() && t.getHint() != null && v instanceof EditText) {
                text = "(" + t.getHint() + ")";
            }
            // An empty text view with an id is still listed, so it can be named in a type command.
            if (!text.isEmpty() || id != null) {
                out.add("  " + (id == null ? "" : "[" + id + "] ") + text);
            }
        } else if (v instanceof WebView) {
            out.add("  " + (id == null ? "" : "[" + id + "] ") + "web " + ((WebView) v).getUrl());
        } else if (id != null && (v.isClickable() || v instanceof ImageView)) {
            out.add("  [" + id + "] (" + v.getClass().getSimpleName() + ")");
        }
        // A web view's children are not walked; the URL above stands for the page.
        if (v instanceof ViewGroup && !(v instanceof WebView)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out);
            }
        }
    }

    private String idName(View v) {
        // Views with no id, the content frame and views with platform ids are left unnamed. An id
        // with no resource entry throws and also gives null.
        if (v.getId() <= 0 || v.getId() == android.R.id.content) {
            return null;
        }
        try {
            String name = v.getResources().getResourceEntryName(v.getId());
            return v.getResources().getResourcePackageName(v.getId()).equals("android") ? null : name;
        } catch (Exception e) {
            return null;
        }
    }

    /** A visible view on the top window (showing dialog first, then pop-up windows) by id name, else by its text. */
    public View find(String name) {
        List<View> roots = new ArrayList<View>();
        Dialog d = topDialog();
        if (d != null) {
            roots.add(d.getWindow().getDecorView());
        }
        roots.addAll(popups());
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        // getIdentifier gives 0 for an unknown name, and then only the text search runs. Ids are
        // tried in every window before any text, so an id match in the activity beats a text match
        // in a dialog.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        for (View root : roots) {
            View v = id == 0 ? null : root.findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        for (View root : roots) {
            View v = byText(root, name);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View byText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        // A text must match the whole text exactly, with case counted.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = byText(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private List<Dialog> showingDialogs() {
        List<Dialog> out = new ArrayList<Dialog>();
        // Robolectric keeps dismissed dialogs in this list too, so only the ones still showing
        // count.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                out.add(d);
            }
        }
        return out;
    }

    /** The last dialog showing over the top activity, if any. */
    public Dialog topDialog() {
        List<Dialog> showing = showingDialogs();
        for (int i = showing.size() - 1; i >= 0; i--) {
            if (activityOf(showing.get(i).getContext()) == top()) {
                return showing.get(i);
            }
        }
        return null;
    }

    private static Activity activityOf(Context c) {
        // An Activity is itself a ContextWrapper, so it is checked before unwrapping. An
        // application context gives null.
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /** Lets that many seconds of clock pass, a second at a time (timers fall due as they would), then settles. */
    public void pass(long seconds) {
        // Going a second at a time lets whatever a timer opens be followed within that second. The
        // short sleep gives background threads room. For example, "wait 30" makes 30 steps, then
        // settles.
        for (long s = 0; s < seconds; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            follow();
            pause(2);
        }
        settle();
    }

    /** Lets the main looper run what is due, 100 ms of clock at a time. */
    public void idle() {
        // Each call also moves the looper clock 100 ms. A settle therefore advances the clock at
        // least 1.2 s (12 quiet rounds).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        follow();
    }

    /**
     * Runs the main looper and follows what the program does until it has been quiet for a while
     * (no new server request, JS message, screen, dialog or toast, and no request on its way to
     * or in the server stand-in), or about 15 s have passed.
     */
    public void settle() {
        long last = -1;
        int quiet = 0;
        long quietSince = 0;
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            pause(25);
            long now = state();
            if (now != last || talkingToServer()) {
                quiet = 0;
                last = now;
                quietSince = System.currentTimeMillis();
            } else if (++quiet >= 12 && System.currentTimeMillis() - quietSince >= 500) {
                return;
            }
        }
    }

    // A thread of the program waiting on the server stand-in, or the server answering.
    private static boolean talkingToServer() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // Any thread with a stubserver frame anywhere on its stack counts.
                if (frame.getClassName().startsWith("stubserver.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds (true) or about 10 s have passed (false). */
    public boolean waitFor(BooleanSupplier condition) {
        // Both limits are wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            pause(20);
        }
        return false;
    }

    private long state() {
        // This is a weighted sum of counts that changes when one of them moves. For example, 2
        // requests, 3 scripts, 1 dialog, 0 toasts and 2 screens give 2000006 + 3027 + 31 + 0 + 2 =
        // 2003066.
        return (server == null ? 0 : server.requests().size()) * 1000003L + ConchJNI.scripts().size() * 1009L
                + ShadowDialog.getShownDialogs().size() * 31L + ShadowToast.shownToastCount() * 7L + stack.size();
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so that the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }

    // Starts started activities (a permission request waits for its answer), closes finished ones, logs dialogs and toasts.
    private void follow() {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
            // Popping the plain started-activity queue as well keeps it in step with the
            // for-result queue.
            shadowOf(app).getNextStartedActivity();
            // The starter is taken to be the top activity at the moment it is followed.
            open(started.intent, top(), started.requestCode);
        }
        closeFinished();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < shown.size(); dialogsSeen++) {
            Dialog d = shown.get(dialogsSeen);
            List<String> texts = new ArrayList<String>();
            texts(d.getWindow().getDecorView(), texts);
            note("dialog", d.getClass().getSimpleName() + ":" + String.join(" |", texts));
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            note("toast", toastText(toasts.get(toastsSeen)));
        }
    }

    // The text a toast was made with (Robolectric keeps it on the toast's shadow).
    private static String toastText(Toast toast) {
        try {
            Object shadow = Shadow.extract(toast);
            // A missing "text" field surfaces as an IllegalStateException.
            Field text = ShadowToast.class.getDeclaredField("text");
            text.setAccessible(true);
            return (String) text.get(shadow);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, Activity caller, int requestCode) {
        Class<? extends Activity> cls = null;
        if (intent.getComponent() != null) {
            try {
                cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                cls = null;
            }
        }
        // This test must come before the cls check, because the request intent names no class of
        // this program. Only one request is held: a second one replaces the first.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            permissionRequest = intent;
            permissionCaller = caller;
            if (askPlayer) {
                String[] asked = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                note("permission", "asks " + String.join(", ", asked) + " (allow / deny)");
            } else {
                deliverPermissions(true);
            }
            return;
        }
        // Intents without a loadable class, such as a browser link, are only logged.
        if (cls == null) {
            note("intent", intent.getAction() + " " + intent.getDataString());
            return;
        }
        note("activity", cls.getSimpleName());
        if (intent.getStringExtra("url") != null) {
            say("    url " + intent.getStringExtra("url"));
        }
        if (caller != null) {
            // The caller is paused before the new activity is created, as on Android. It is never
            // stopped.
            controllerOf(caller).pause();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        stack.add(new Screen(c, caller, requestCode));
    }

    public ActivityController<? extends Activity> controllerOf(Activity a) {
        for (Screen s : stack) {
            if (s.activity() == a) {
                return s.controller;
            }
        }
        throw new IllegalStateException("not started here: " + a);
    }

    private void closeFinished() {
        // Walking down keeps the indexes still to visit valid after a removal.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            Activity a = s.activity();
            // Only activities that are finishing but not yet destroyed are closed.
            if (!a.isFinishing() || a.isDestroyed()) {
                continue;
            }
            note("closed", a.getClass().getSimpleName());
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            // The order follows Android: pause the closing activity, deliver its result, resume
            // the one below, then stop and destroy.
            s.controller.pause();
            // A result goes back only to a caller that started this activity for a result and is
            // still alive.
            if (s.caller != null && s.requestCode >= 0 && !s.caller.isDestroyed()) {
                ShadowActivity shadow = shadowOf(a);
                shadowOf(s.caller).callOnActivityResult(s.requestCode, shadow.getResultCode(), shadow.getResultIntent());
            }
            // A top activity that is itself finishing is not resumed. The same loop closes it at a
            // lower index.
            if (wasTop && top() != null && !top().isFinishing()) {
                stack.get(stack.size() - 1).controller.resume();
            }
            s.controller.stop().destroy();
        }
    }

    private void note(String kind, String what) {
        log.add(kind + " " + what);
        say("[" + kind + "] " + what);
    }

    private void say(String line) {
        if (print) {
            System.out.println(line);
        }
    }
}
