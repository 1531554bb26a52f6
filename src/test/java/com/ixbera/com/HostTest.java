/*
 * Sets up each test with a Backend that is started once and shared by every test in the JVM. The
 * application's package gets a signature read from the signing.der resource, a fixed ANDROID_ID
 * and AsyncTasks that run inline. Subclasses drive screens through open, type, click, press, tap
 * and answer, and check the backend directly through call, first and balance. Every one of those
 * screen helpers except type idles the main looper, so queued work has run before the next
 * assertion. user registers, logs in and stores a session, so screens opened afterwards see a
 * logged-in user.
 */
package com.ixbera.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import backend.Backend;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The app's host: the backend stand-in on loopback behind the app's settings, and a device's signed package and id. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    /**
     * Started only by the first host() call and then reused by later tests, so data written by
     * earlier tests stays on it; tests keep apart by using fresh numbers from newMobile.
     */
    protected static Backend backend;
    /**
     * Seeds numbers from the clock so separate runs against the same data use different blocks.
     * For example, millis ending in 12345 gives 12345000, and the first newMobile is 9000000000 +
     * 12345001 = 9012345001. The seed is below 100000000, so results stay 10 digits.
     */
    private static long serial = System.currentTimeMillis() % 100000 * 1000;
    protected Application app;

    @Before
    public void host() throws Exception {
        // The null check makes the start and the two system properties happen once per JVM; they
        // must be set before any code reads ixbera.domain or ixbera.gateway.
        if (backend == null) {
            backend = Backend.start(0);
            System.setProperty("ixbera.domain", backend.url());
            System.setProperty("ixbera.gateway", backend.gatewayUrl());
        }
        app = RuntimeEnvironment.getApplication();
        // Runs AsyncTask work on the calling thread, so a click that starts a backend request has
        // its answer before click or press returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Replaces the package's signatures with the certificate from signing.der, so app code
        // reading its own signature sees that certificate; appToken in MoneyTransferTest derives
        // its expected value from the same file.
        info.signatures = new Signature[]{new Signature(HostTest.class.getResourceAsStream("/signing.der").readAllBytes())};
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    protected static String newMobile() {
        return String.valueOf(9000000000L + ++serial);
    }

    /** A backend call as the app makes it, through ServiceHandler. */
    protected static JSONObject call(String path, String... keysAndValues) throws Exception {
        List<NameValuePair> pairs = new ArrayList<>();
        // Reads the arguments as key, value, key, value; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) pairs.add(new BasicNameValuePair(keysAndValues[i], keysAndValues[i + 1]));
        // Goes through the app's own ServiceHandler as a POST to URLS.domain plus path; an answer
        // that is not a JSON object makes the JSONObject constructor throw JSONException.
        return new JSONObject(new ServiceHandler().makeServiceCall(URLS.domain + path, ServiceHandler.POST, pairs));
    }

    protected static JSONObject first(JSONObject answer) throws Exception {
        // Throws JSONException when the answer has no "result" array or the array is empty.
        return answer.getJSONArray("result").getJSONObject(0);
    }

    /** A registered user, logged in on this device, with that much in the wallet; returns the user's eid. */
    protected String user(String mobile, long balance) throws Exception {
        call("recharge/App_json/registration", "mobile", mobile, "name", "Test User", "email", mobile + "@mail.test", "pass", "pw");
        JSONObject login = first(call("recharge/App_json/login", "mobile", mobile, "pass", "pw"));
        String eid = login.getString("eid");
        // Stores the login answer's email, emp_name and eid with the mobile, so screens opened
        // next treat this user as logged in.
        new SessionManager(app).createLoginSession(login.getString("email"), login.getString("emp_name"), mobile, eid);
        // A balance of zero or less skips the top-up, leaving whatever the backend gives a new
        // user.
        if (balance > 0) call("recharge/App_json/wallet_money", "uid", eid, "amt", String.valueOf(balance));
        return eid;
    }

    protected static long balance(String eid) throws Exception {
        return first(call("recharge/App_json/wallet_balance", "uid", eid)).getLong("amt");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <A extends Activity> A open(Class<A> type) {
        return open(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    @SuppressWarnings("unchecked")
    protected static <A extends Activity> A open(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible; the
        // idle that follows runs what those steps posted.
        A activity = (A) Robolectric.buildActivity(classOf(intent), intent).setup().get();
        idle();
        return activity;
    }

    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Needs an intent with an explicit component; without one getComponent() is null and
            // this throws NullPointerException.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen the app asked for next, or null. */
    protected Intent next() {
        // Robolectric removes the intent it returns, so a second call sees the screen started
        // after it, or null.
        return shadowOf(app).getNextStartedActivity();
    }

    protected static String nextName(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** Presses the button with that label, as its layout wires it. */
    protected static void press(Activity screen, String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the label, ignoring case. The
        // exact comparison below keeps "Send" from pressing a view showing "Sender Limit".
        screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(label)) {
                view.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String error(View root, int id) {
        CharSequence error = ((TextView) root.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    protected static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The gateway's page as the WebView shows it, and its one link followed, as a payer would. */
    protected static void payAtGateway(Activity web) {
        WebView webView = web.findViewById(R.id.webview);
        String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        // The greedy leading .* makes the capture the last href on the page. With no href, the
        // whole page is passed unchanged as the finished URL.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1"));
        idle();
    }

    /** Opens the screen that caller started for a result, lets test act on it, and hands its answer back. */
    protected static <A extends Activity> A answer(Activity caller, java.util.function.Consumer<A> test) {
        // Robolectric records a started-for-result screen in both queues, so the second call pops
        // the same start and a later next() in the test does not see it.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).getNextStartedActivity();
        A screen = open(started.intent);
        test.accept(screen);
        // Only a screen that called finish() hands its result code and intent back; otherwise the
        // caller receives nothing.
        if (screen.isFinishing()) {
            shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            idle();
        }
        return screen;
    }

    /** Picks that row of the list the caller started for a result. */
    protected static Activity pick(Activity caller, int row) {
        return answer(caller, picker -> tap(picker.findViewById(R.id.list_operator), row, false));
    }

    /** A tap (or a long press) on a row of a list, as a finger makes it. */
    protected static void tap(View list, int position, boolean longPress) {
        // getChildAt counts the rows currently laid out, so position is a visible row, not an
        // adapter position.
        View row = ((android.view.ViewGroup) list).getChildAt(position);
        // One pixel inside the row's top-left corner, in the list's own coordinates, so the touch
        // lands on that row.
        float x = row.getLeft() + 1, y = row.getTop() + 1;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding the press for two seconds of looper time passes the long-press timeout before
        // the finger is lifted.
        if (longPress) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
