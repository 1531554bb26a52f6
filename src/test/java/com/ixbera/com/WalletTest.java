/*
 * Checks the wallet screens against the test backend: the balance text, top-ups made through the
 * gateway screen, the failure of the gateway and of each backend call, the history page, and the
 * order list after a recharge. Only a paid top-up raises the backend balance. addMoney drives the
 * wallet to the gateway and pays there, and says() tells the result dialogs apart by their text.
 */
package com.ixbera.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;

/** The wallet, its top-up through the gateway, its history, and the order history. */
public class WalletTest extends HostTest {
    /**
     * Checks that the gateway intent carries the typed amount, then pays on the opened
     * ClsWebActivity. Whether that payment succeeds is set beforehand with backend.setGatewayPays.
     */
    private ClsWebActivity addMoney(String amount) {
        MyWallet_Activity wallet = open(MyWallet_Activity.class);
        View root = wallet.findViewById(android.R.id.content);
        type(root, R.id.amt, amount);
        press(wallet, "Add money");
        Intent gateway = next();
        assertEquals(amount, gateway.getStringExtra("amount"));
        ClsWebActivity web = open(gateway);
        payAtGateway(web);
        return web;
    }

    /** Whether the latest dialog shows that text. */
    private static boolean says(String text) {
        // findViewsWithText matches text views whose text contains the search, ignoring case, so a
        // longer message that includes it also counts.
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        dialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /**
     * 150 plus the 500 paid gives 650. Paying again on the same gateway screen shows the success
     * dialog again, and its OK button goes back to the wallet.
     */
    @Test
    public void walletShowsItsBalanceAndAPaidTopUpRaisesIt() throws Exception {
        String eid = user(newMobile(), 150);
        assertEquals("Wallet balance \u20B9 150", text(open(MyWallet_Activity.class).findViewById(android.R.id.content), R.id.wamt));
        backend.setGatewayPays(true);
        FirebaseInstanceId.getInstance().deleteInstanceId();
        ClsWebActivity web = addMoney("500");
        assertEquals(650, balance(eid));
        assertTrue(says("Money added to your wallet"));
        payAtGateway(web);
        assertTrue(says("Money added to your wallet"));
        click(dialog().getWindow().getDecorView(), R.id.btnok);
        assertEquals(MyWallet_Activity.class.getName(), nextName(next()));
    }

    /**
     * With the gateway not paying, the balance stays 150. The failure dialog is recognised by
     * having btnok and no textView3. An empty amount is then refused with "required".
     */
    @Test
    public void anUnpaidTopUpEndsInTheFailureDialogAndChangesNothing() throws Exception {
        String eid = user(newMobile(), 150);
        addMoney("500");
        assertEquals(150, balance(eid));
        assertNotNull(dialog().findViewById(R.id.btnok));
        assertEquals(null, dialog().findViewById(R.id.textView3));
        MyWallet_Activity wallet = open(MyWallet_Activity.class);
        press(wallet, "Add money");
        assertEquals("required", error(wallet.findViewById(android.R.id.content), R.id.amt));
    }

    /**
     * First the gateway pays but the wallet credit call gets an empty body, so the dialog reports
     * a failed transaction and 150 stays. Then the gateway address points at port 1 on the local
     * host, where no connection is expected to succeed, and the screen toasts and finishes.
     */
    @Test
    public void aGatewayOrCreditThatCannotBeReachedIsShown() throws Exception {
        String eid = user(newMobile(), 150);
        backend.setGatewayPays(true);
        backend.failNext("wallet_money_request", "");
        addMoney("500");
        assertTrue(says("Transaction failed"));
        assertEquals(150, balance(eid));

        String gateway = URLS.gateway;
        URLS.gateway = "http://127.0.0.1:1/pg";
        try {
            ClsWebActivity web = open(new Intent(app, ClsWebActivity.class).putExtra("amount", "500"));
            assertEquals("Something went wrong", toast());
            assertTrue(web.isFinishing());
        } finally {
            // URLS.gateway is static and later tests share it, so it is restored even when an
            // assertion fails.
            URLS.gateway = gateway;
        }
    }

    /**
     * Each failure is armed just before the screen that makes that call opens. The wallet must not
     * print "null" as its balance, the history WebView loads nothing, and the order list only
     * toasts.
     */
    @Test
    public void walletScreensSayWhenTheBackendFails() throws Exception {
        user(newMobile(), 150);
        backend.failNext("wallet_balance", "{}");
        MyWallet_Activity wallet = open(MyWallet_Activity.class);
        assertEquals("Something went wrong", toast());
        assertFalse(text(wallet.findViewById(android.R.id.content), R.id.wamt).contains("null"));

        backend.failNext("wallet_history", "");
        Web_View_Wallet_History history = open(Web_View_Wallet_History.class);
        assertEquals("Something went wrong", toast());
        assertNull(shadowOf((WebView) history.findViewById(R.id.webgetbussiness)).getLastLoadedUrl());

        backend.failNext("my_orders", "{}");
        open(Trans_History.class);
        assertEquals("Something went wrong", toast());
    }

    /**
     * The page URL is the backend's wallet_history_page with the user's eid as uid. Fetching it
     * again by POST shows the 150 balance in a table cell.
     */
    @Test
    public void walletHistoryLoadsThePageTheBackendNamesAndGoesBackToTheWallet() throws Exception {
        String eid = user(newMobile(), 150);
        Web_View_Wallet_History history = open(Web_View_Wallet_History.class);
        WebView page = history.findViewById(R.id.webgetbussiness);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(backend.url() + "wallet_history_page?uid=" + eid, url);
        assertTrue(new ServiceHandler().makeServiceCall(url, ServiceHandler.POST, new java.util.ArrayList<>()).contains("<td>150</td>"));
        history.onBackPressed();
        assertEquals(MyWallet_Activity.class.getName(), nextName(next()));
    }

    /**
     * A 120 data-card recharge placed directly on the backend is the user's only order. Its row
     * shows an order number starting with ORD, then the type, the operator name, the number and
     * the amount.
     */
    @Test
    public void orderHistoryListsTheUsersOrders() throws Exception {
        String eid = user(newMobile(), 300);
        call("recharge/App_json/make_recharge", "client_userid", eid, "amount", "120", "number", "8888888888", "operator", "ADC",
                "rtype", "DATA CARD", "string_operator", "Airtel Data Card");
        Trans_History orders = open(Trans_History.class);
        ListView list = orders.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(text(row, R.id.td).startsWith("Order Number ORD"));
        assertEquals("DATA CARD", text(row, R.id.typecrn));
        assertEquals("Airtel Data Card", text(row, R.id.dotc1));
        assertEquals("8888888888", text(row, R.id.dotc2));
        assertEquals("\u20B9 120", text(row, R.id.amt));
    }
}
