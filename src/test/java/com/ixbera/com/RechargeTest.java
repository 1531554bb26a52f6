/*
 * Tests recharges started from MainActivity against the shared backend. dataCard and electricity
 * fill the screen through its operator and state pickers, and gatewayAmount answers the payment
 * WebView opened for a result. Tests check the wallet and order list on the backend after each
 * payment, so each amount can be traced from wallet to gateway. backend.failNext forces one bad
 * answer from a named call, and setGatewayPays decides whether the next gateway visit counts as
 * paid.
 */
package com.ixbera.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;

/** Data-card and electricity recharges, paid from the wallet or through the gateway, and the operator pickers. */
public class RechargeTest extends HostTest {
    /**
     * Picks operator row 0, ticks the wallet checkbox only when fromWallet is set, then fills
     * number and amount and submits.
     */
    private MainActivity dataCard(boolean fromWallet, String amount) {
        MainActivity screen = open(MainActivity.class);
        click(screen.findViewById(android.R.id.content), R.id.datacircle);
        pick(screen, 0);
        assertEquals("ADC - Airtel Data Card", text(screen.findViewById(android.R.id.content), R.id.datacircle));
        if (fromWallet) click(screen.findViewById(android.R.id.content), R.id.chkboxSignUp_terms);
        type(screen.findViewById(android.R.id.content), R.id.dataviewcard, "8123456789");
        type(screen.findViewById(android.R.id.content), R.id.dataamt, amount);
        click(screen.findViewById(android.R.id.content), R.id.datasubmit);
        return screen;
    }

    /**
     * Sets whether the gateway reports payment, then follows its link. The returned value is the
     * amount extra on the intent that opened the WebView screen, which is the sum the app sent to
     * the gateway.
     */
    private static String gatewayAmount(Activity caller, boolean pays) {
        backend.setGatewayPays(pays);
        return answer(caller, (ClsWebActivity_runtime web) -> payAtGateway(web)).getIntent().getStringExtra("amount");
    }

    /**
     * True only when the latest alert dialog is showing and its layout has that view. Callers also
     * check that textView3 is absent, since textView3 holds the error text, such as "Insufficient
     * wallet balance".
     */
    private static boolean shows(int layoutView) {
        return dialog() != null && dialog().isShowing() && dialog().findViewById(layoutView) != null;
    }

    @Test
    public void dataCardRechargePaidFromTheWalletIsOrdered() throws Exception {
        String eid = user(newMobile(), 500);
        dataCard(true, "200");
        // The wallet pays the whole 200, so 500 becomes 300.
        assertEquals(300, balance(eid));
        assertTrue(shows(R.id.btnok) && dialog().findViewById(R.id.textView3) == null);
        assertEquals("DATA CARD", first(call("recharge/App_json/my_orders", "uid", eid)).getString("st2"));
    }

    @Test
    public void dataCardRechargeThroughTheGatewayCoversWhatTheWalletLacks() throws Exception {
        String eid = user(newMobile(), 50);
        MainActivity screen = dataCard(true, "200");
        // With 50 in the wallet and 200 due, the gateway is asked for 200 - 50 = 150 and the
        // wallet ends at 0, while the order is stored for the full 200.
        assertEquals("150", gatewayAmount(screen, true));
        assertEquals(0, balance(eid));
        assertEquals("200", first(call("recharge/App_json/my_orders", "uid", eid)).getString("amt"));

        // Without the wallet box the gateway is asked for the full 100, and the wallet stays at 0.
        screen = dataCard(false, "100");
        assertEquals("100", gatewayAmount(screen, true));
        assertEquals(0, balance(eid));
        assertEquals(2, call("recharge/App_json/my_orders", "uid", eid).getJSONArray("result").length());
    }

    @Test
    public void dataCardRechargeFailsWhenTheGatewayIsUnpaidOrTheBackendRefuses() throws Exception {
        String eid = user(newMobile(), 500);
        MainActivity screen = dataCard(false, "100");
        // When the gateway does not pay, the dialog still has btnok and no error line, and the
        // wallet keeps its 500.
        gatewayAmount(screen, false);
        assertTrue(shows(R.id.btnok) && dialog().findViewById(R.id.textView3) == null);
        assertEquals(500, balance(eid));

        screen = open(MainActivity.class);
        // A negative top-up lowers the wallet to 50, below the 100 asked next, so the wallet-paid
        // recharge on operator row 1 is refused and the balance stays 50.
        call("recharge/App_json/wallet_money", "uid", eid, "amt", "-450");
        click(screen.findViewById(android.R.id.content), R.id.datacircle);
        pick(screen, 1);
        click(screen.findViewById(android.R.id.content), R.id.chkboxSignUp_terms);
        type(screen.findViewById(android.R.id.content), R.id.dataviewcard, "8123456789");
        type(screen.findViewById(android.R.id.content), R.id.dataamt, "100");
        click(screen.findViewById(android.R.id.content), R.id.datasubmit);
        assertEquals("Insufficient wallet balance", text(dialog().getWindow().getDecorView(), R.id.textView3));
        assertEquals(50, balance(eid));
    }

    @Test
    public void dataCardRechargeNeedsOperatorNumberAndAmount() throws Exception {
        user(newMobile(), 0);
        MainActivity screen = open(MainActivity.class);
        View root = screen.findViewById(android.R.id.content);
        // Each submit reports only the first missing field, in the order operator, number, amount,
        // so each field is filled before the next submit.
        click(root, R.id.datasubmit);
        assertEquals("required", error(root, R.id.datacircle));
        click(root, R.id.datacircle);
        pick(screen, 0);
        click(root, R.id.datasubmit);
        assertEquals("required", error(root, R.id.dataviewcard));
        type(root, R.id.dataviewcard, "8123456789");
        click(root, R.id.datasubmit);
        assertEquals("required", error(root, R.id.dataamt));
    }

    private MainActivity electricity(int state, int operator, String number) {
        // The FRAGMENT extra opens the electricity part, which shows a dialog with btnok first; it
        // is dismissed so the pickers can be clicked.
        MainActivity screen = open(new Intent(RuntimeEnvironment.application, MainActivity.class).putExtra(MainActivity.FRAGMENT, "electricity"));
        assertTrue(shows(R.id.btnok));
        dialog().dismiss();
        View root = screen.findViewById(android.R.id.content);
        click(root, R.id.elecoperator1);
        // The state picker comes before the operator picker. For example, state 2 and operator 0
        // give Delhi and BSES Rajdhani.
        pick(screen, state);
        click(root, R.id.elecoperator);
        pick(screen, operator);
        type(root, R.id.elecviewcard, number);
        return screen;
    }

    private static void check(View root) {
        click(root, R.id.checkpay);
    }

    @Test
    public void electricityBillIsFetchedAndPaidFromTheWallet() throws Exception {
        String eid = user(newMobile(), 1000);
        MainActivity screen = electricity(2, 0, "1000001");
        View root = screen.findViewById(android.R.id.content);
        assertEquals("Delhi", text(root, R.id.elecoperator1));
        assertEquals("BSES Rajdhani", text(root, R.id.elecoperator));
        check(root);
        // Confirming the 500 bill puts it in amt1; paid from the wallet, 1000 becomes 500.
        assertEquals("Your total bill is 500", shadowOf(dialog()).getMessage().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("500", text(root, R.id.amt1));
        click(root, R.id.chkboxSignUp_terms);
        click(root, R.id.elecbill);
        assertEquals(500, balance(eid));
        assertTrue(shows(R.id.btnok));

        // Fetching the same consumer again shows a bill of 0, and confirming that leaves for
        // MainActivity_Desh instead of filling the amount.
        screen = electricity(2, 0, "1000001");
        check(screen.findViewById(android.R.id.content));
        AlertDialog nothingDue = dialog();
        assertEquals("Your total bill is 0", shadowOf(nothingDue).getMessage().toString());
        nothingDue.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MainActivity_Desh.class.getName(), nextName(shadowOf(screen).getNextStartedActivity()));
    }

    @Test
    public void electricityBillPaidThroughTheGatewayOrRefusedWhenUnpaid() throws Exception {
        String eid = user(newMobile(), 0);
        // State 1 needs a city before the bill is fetched. With the wallet unticked, the whole 750
        // goes to the gateway as "750.0".
        MainActivity screen = electricity(1, 0, "2000001");
        View root = screen.findViewById(android.R.id.content);
        type(root, R.id.city, "Surat");
        check(root);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(root, R.id.elecbill);
        // An unpaid gateway visit leaves the wallet at 0; the same bill paid next is ordered as
        // ELECTRICITY.
        assertEquals("750.0", gatewayAmount(screen, false));
        assertTrue(shows(R.id.btnok) && dialog().findViewById(R.id.textView3) == null);
        assertEquals(0, balance(eid));

        click(root, R.id.elecbill);
        assertEquals("750.0", gatewayAmount(screen, true));
        assertEquals(0, balance(eid));
        assertEquals("ELECTRICITY", first(call("recharge/App_json/my_orders", "uid", eid)).getString("st2"));

        screen = electricity(2, 0, "1000003");
        root = screen.findViewById(android.R.id.content);
        check(root);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(root, R.id.elecbill);
        // The gateway is asked for 412.5, while the order the backend stores shows 413.
        assertEquals("412.5", gatewayAmount(screen, true));
        org.json.JSONArray orders = call("recharge/App_json/my_orders", "uid", eid).getJSONArray("result");
        assertEquals("413", orders.getJSONObject(orders.length() - 1).getString("amt"));
    }

    @Test
    public void rechargesGoOnWithoutAPushTokenAndWithAFailedOrDecimalBalance() throws Exception {
        String eid = user(newMobile(), 1000);
        FirebaseInstanceId.getInstance().deleteInstanceId();
        // 1000 less the 200 data card gives 800, even with the push id deleted.
        dataCard(true, "200");
        assertEquals(800, balance(eid));
        FirebaseInstanceId.getInstance().deleteInstanceId();
        MainActivity screen = electricity(2, 0, "1000004");
        View root = screen.findViewById(android.R.id.content);
        check(root);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(root, R.id.chkboxSignUp_terms);
        // A failed make_recharge leaves 800. The retry goes through and brings the wallet to 550,
        // so this consumer's bill is 250.
        backend.failNext("make_recharge", "");
        click(root, R.id.elecbill);
        assertEquals("Something went wrong", toast());
        assertEquals(800, balance(eid));
        click(root, R.id.elecbill);
        assertEquals(550, balance(eid));
        backend.failNext("cyberplat_electricity_bill_check", "");
        check(root);
        assertEquals("Something went wrong", toast());

        // The forced balance answer of 150.75 does not stop a 100 wallet recharge, and the wallet
        // goes from 550 to 450.
        backend.failNext("wallet_balance", "{\"result\":[{\"amt\":\"150.75\"}]}");
        dataCard(true, "100");
        assertEquals(450, balance(eid));
        // A failed balance read when the electricity screen opens only toasts; a failed
        // all_bills_recharge does the same and leaves the wallet at 450.
        backend.failNext("wallet_balance", "");
        electricity(2, 0, "1000001");
        assertEquals("Something went wrong", toast());
        backend.failNext("all_bills_recharge", "");
        dataCard(true, "100");
        assertEquals("Something went wrong", toast());
        assertEquals(450, balance(eid));
    }

    @Test
    public void electricityChecksItsFieldsAndTheBackendsAnswer() throws Exception {
        user(newMobile(), 0);
        // State 0 with operator 0 needs cyclet, and with operator 1 it also needs bunit. State 1
        // needs a city.
        MainActivity screen = electricity(0, 0, "4000001");
        View root = screen.findViewById(android.R.id.content);
        check(root);
        assertEquals("required", error(root, R.id.cyclet));

        screen = electricity(0, 1, "3000001");
        root = screen.findViewById(android.R.id.content);
        type(root, R.id.cyclet, "07");
        check(root);
        assertEquals("required", error(root, R.id.bunit));

        screen = electricity(1, 0, "2000001");
        root = screen.findViewById(android.R.id.content);
        check(root);
        assertEquals("required", error(root, R.id.city));

        // Consumer 999 has no bill, but an amount typed by hand is still accepted: 0 is refused
        // and 120 goes to the gateway as "120.0".
        screen = electricity(2, 0, "999");
        root = screen.findViewById(android.R.id.content);
        check(root);
        assertEquals("No bill found for this consumer number", toast());
        type(root, R.id.amt1, "0");
        click(root, R.id.elecbill);
        assertEquals("Zero amount You cant Proceed", toast());
        type(root, R.id.amt1, "120");
        click(root, R.id.elecbill);
        assertEquals("120.0", gatewayAmount(screen, false));

        // A fresh electricity screen with no fields filled refuses payment with a toast.
        screen = open(new Intent(RuntimeEnvironment.application, MainActivity.class).putExtra(MainActivity.FRAGMENT, "electricity"));
        click(screen.findViewById(android.R.id.content), R.id.elecbill);
        assertEquals("Please fill all the fields", toast());
    }

    @Test
    public void operatorPickersHandBackTheChoice() {
        // The insurance and landline pickers finish with the tapped row's code and name as extras.
        // The postpaid picker first opens the circle picker with operatorid APP, then returns
        // operator and circle together.
        Activity insurance = open(Insurance_OPTSelectionActivity.class);
        tap(insurance.findViewById(R.id.list_operator), 1, false);
        assertEquals("HDL", shadowOf(insurance).getResultIntent().getStringExtra("operator_code"));
        assertEquals("HDFC Life", shadowOf(insurance).getResultIntent().getStringExtra("operator_name"));
        Activity landline = open(Landline_OPTSelectionActivity.class);
        tap(landline.findViewById(R.id.list_operator), 0, false);
        assertEquals("BSNL Landline", shadowOf(landline).getResultIntent().getStringExtra("operator_name"));

        OperatorSelectionActivity_Postpaid postpaid = open(OperatorSelectionActivity_Postpaid.class);
        tap(postpaid.findViewById(R.id.list_operator), 0, false);
        CircleSelectionActivity_Two circles = answer(postpaid, (CircleSelectionActivity_Two screen) -> {
            assertEquals("APP", screen.getIntent().getStringExtra("operatorid"));
            assertEquals(2, ((android.view.ViewGroup) screen.findViewById(R.id.list_operator)).getChildCount());
            tap(screen.findViewById(R.id.list_operator), 1, false);
        });
        Intent circle = shadowOf(circles).getResultIntent();
        assertEquals("MH", circle.getStringExtra(OperatorSelectionActivity_Postpaid.RESULT_CIRCLEID));
        Intent chosen = shadowOf(postpaid).getResultIntent();
        assertEquals("Airtel Postpaid", chosen.getStringExtra(OperatorSelectionActivity_Postpaid.RESULT_OPERATORNAME));
        assertEquals("Maharashtra", chosen.getStringExtra(OperatorSelectionActivity_Postpaid.RESULT_CIRCLCODE));
        assertEquals("APP", chosen.getStringExtra(OperatorSelectionActivity_Postpaid.RESULT_OPERATORID));
        assertEquals("MH", chosen.getStringExtra(OperatorSelectionActivity_Postpaid.RESULT_CIRCLEID));
        // Null because answer already took the circle picker from the queue.
        assertNull(shadowOf(postpaid).getNextStartedActivity());
    }
}
