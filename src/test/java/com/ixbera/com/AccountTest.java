/*
 * Exercises sign-up, login, the dashboard and the ask-us screen by driving real activities with
 * HostTest's helpers. They run against a test backend whose next reply to a named call can be
 * replaced with failNext. Assertions read what the screens leave behind: the last toast, field
 * errors, the next started intent, stored session values and the messages the backend recorded per
 * number. Tests that register take a fresh number from newMobile() and create existing users with
 * user().
 */
package com.ixbera.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;

import org.junit.Test;

/** Sign-up, login, the dashboard and "ask us". */
public class AccountTest extends HostTest {
    /**
     * Email and password are fixed, so later logins in these tests use "secret". The screen is
     * returned so callers can read field errors.
     */
    private Registration signUp(String mobile, String name) {
        Registration screen = open(Registration.class);
        View root = screen.findViewById(android.R.id.content);
        type(root, R.id.mobile, mobile);
        type(root, R.id.name, name);
        type(root, R.id.email, "asha@mail.test");
        type(root, R.id.password, "secret");
        click(root, R.id.submit);
        return screen;
    }

    /**
     * The code goes into the dialog's R.id.amt field, then btnSubmit is clicked.
     */
    private void enterCode(String code) {
        AlertDialog popup = dialog();
        type(popup.getWindow().getDecorView(), R.id.amt, code);
        click(popup.getWindow().getDecorView(), R.id.btnSubmit);
    }

    @Test
    public void newUserSignsUpWithTheSmsCodeThenLogsIn() throws Exception {
        String mobile = newMobile();
        FirebaseInstanceId.getInstance().deleteInstanceId();
        signUp(mobile, "Asha");
        // The correct code is whatever the backend last sent to this number.
        enterCode(backend.lastMessageTo(mobile));
        assertEquals("registration successfully", toast());
        // Success must both show the toast and start LoginActivity.
        assertEquals(LoginActivity.class.getName(), nextName(next()));

        LoginActivity login = open(LoginActivity.class);
        View root = login.findViewById(android.R.id.content);
        type(root, R.id.mobile, mobile);
        type(root, R.id.password, "secret");
        press(login, "Login");
        assertEquals(MainActivity_Desh.class.getName(), nextName(next()));
        HashMap<String, String> session = new SessionManager(app).getUserDetails();
        assertEquals("Asha", session.get(SessionManager.KEY_EMP_NAME));
        assertEquals(mobile, session.get(SessionManager.KEY_MOB));
        assertEquals("asha@mail.test", session.get(SessionManager.KEY_EMAIL));
        // A new account starts with a wallet balance of 0.
        assertEquals(0, balance(session.get(SessionManager.KEY_EID)));
    }

    @Test
    public void signUpRefusesMissingFieldsAWrongCodeAndATakenNumber() throws Exception {
        Registration screen = signUp("", "Asha");
        assertEquals("required", error(screen.findViewById(android.R.id.content), R.id.mobile));
        screen = signUp(newMobile(), "");
        assertEquals("required", error(screen.findViewById(android.R.id.content), R.id.name));

        signUp(newMobile(), "Asha");
        // A code the backend did not send must be refused.
        enterCode("000000");
        assertEquals("OTP Doesn't Match", toast());

        String taken = newMobile();
        user(taken, 0);
        signUp(taken, "Asha");
        // A taken number is refused right after submit, before any code is asked for.
        assertEquals("Mobile number already registered", toast());
    }

    @Test
    public void signUpAndLoginSayWhenTheBackendAnswersWrong() throws Exception {
        // Each failNext replaces one reply: "{}" for the SMS step, then "{}" and "" for
        // registration. Malformed and empty replies are both checked, and each must end in the
        // same toast.
        backend.failNext("send_sms", "{}");
        signUp(newMobile(), "Asha");
        assertEquals("Something went wrong", toast());
        String mobile = newMobile();
        signUp(mobile, "Asha");
        backend.failNext("registration", "{}");
        enterCode(backend.lastMessageTo(mobile));
        assertEquals("Something went wrong", toast());
        signUp(mobile, "Asha");
        backend.failNext("registration", "");
        enterCode(backend.lastMessageTo(mobile));
        assertEquals("Something went wrong", toast());
        // None of the three failures may move on to another screen.
        assertNull(next());

        // For login, "{}" has no "result" array, so LoginActivity's optJSONArray returns null and
        // the call on it throws into the catch that shows this toast.
        backend.failNext("login", "{}");
        LoginActivity login = open(LoginActivity.class);
        type(login.findViewById(android.R.id.content), R.id.mobile, mobile);
        type(login.findViewById(android.R.id.content), R.id.password, "secret");
        press(login, "Login");
        assertEquals("Something went wrong", toast());
    }

    @Test
    public void aWrongPasswordKeepsTheUserOnTheLoginScreen() throws Exception {
        String mobile = newMobile();
        user(mobile, 0);
        new SessionManager(app).createLoginSession(null, null, null, null);
        LoginActivity login = open(LoginActivity.class);
        View root = login.findViewById(android.R.id.content);
        type(root, R.id.mobile, mobile);
        type(root, R.id.password, "wrong");
        press(login, "Login");
        // A wrong password starts nothing and leaves the login screen open.
        assertNull(next());
        assertFalse(login.isFinishing());
        assertEquals("Invalid mobile number or password", toast());
        press(login, "New user? Sign up");
        assertEquals(Registration.class.getName(), nextName(next()));
    }

    @Test
    public void dashboardOpensEachScreenAndPagesThroughItsBanner() {
        MainActivity_Desh home = open(MainActivity_Desh.class);
        ViewPager pager = home.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        ViewGroup entries = (ViewGroup) pager.getParent();
        // Children from index 1 on are clicked. Each must start the class named before '#' in its
        // tag and, when there is a part after '#', pass it as MainActivity.FRAGMENT, as
        // MainActivity_Desh.open builds it.
        for (int i = 1; i < entries.getChildCount(); i++) {
            entries.getChildAt(i).performClick();
            Intent opened = next();
            String[] target = ((String) entries.getChildAt(i).getTag()).split("#");
            assertEquals(target[0], nextName(opened));
            if (target.length > 1) assertEquals(target[1], opened.getStringExtra(MainActivity.FRAGMENT));
        }
    }

    @Test
    public void askUsSendsTheMessageFromTheSessionsUser() throws Exception {
        String mobile = newMobile();
        user(mobile, 0);
        FirebaseInstanceId.getInstance().deleteInstanceId();
        Activity_Ask ask = open(Activity_Ask.class);
        View root = ask.findViewById(android.R.id.content);
        // The form opens filled with the stored user's mobile and name.
        assertEquals(mobile, text(root, R.id.phn));
        assertEquals("Test User", text(root, R.id.nam));
        type(root, R.id.msg, "Where is my refund?");
        backend.failNext("send_sms_new", "{}");
        press(ask, "Send");
        // The first send fails through failNext with a lowercase toast, and the retry must reach
        // the backend.
        assertEquals("something went wrong", toast());
        press(ask, "Send");
        // The sent text is the name, '-', the mobile, a newline, then the message, recorded for
        // 9000000000.
        assertEquals("Test User-" + mobile + "\nWhere is my refund?", backend.lastMessageTo("9000000000"));
        click(dialog().getWindow().getDecorView(), R.id.btnok);
        assertEquals(MainActivity_Desh.class.getName(), nextName(next()));
    }

    @Test
    public void askUsChecksEachField() throws Exception {
        user(newMobile(), 0);
        Activity_Ask ask = open(Activity_Ask.class);
        View root = ask.findViewById(android.R.id.content);
        // Checks run on the message first, then on the phone ("12345" is rejected as Invalid
        // Number), then on an empty phone. Nothing may be sent to 12345.
        press(ask, "Send");
        assertEquals("required", error(root, R.id.msg));
        type(root, R.id.msg, "hello");
        type(root, R.id.phn, "12345");
        press(ask, "Send");
        assertEquals("Invalid Number", error(root, R.id.phn));
        type(root, R.id.eid, "");
        type(root, R.id.phn, "");
        press(ask, "Send");
        assertEquals("required", error(root, R.id.phn));
        assertTrue(backend.lastMessageTo("12345") == null);
    }

    @Test
    public void hashGenShowsTheLoginLayout() {
        // Only checks that the login layout's password field is present.
        assertTrue(open(HashGen.class).findViewById(R.id.password) != null);
    }
}
