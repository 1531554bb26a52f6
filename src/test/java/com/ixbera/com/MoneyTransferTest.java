/*
 * Tests the money-transfer screens against the shared backend. Each flow test first creates a
 * user, then a remitter with two beneficiaries through direct calls, and runs checkMobile so the
 * app has looked the remitter up before the list or send screen is opened. OTPs are read back from
 * the last message the backend sent to the mobile, and appToken recomputes the token the backend
 * should receive. Screens started for a result are driven through answer, and backend.failNext
 * forces one bad answer to check each error path.
 */
package com.ixbera.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.google.firebase.iid.FirebaseInstanceId;

import com.ixbera.com.MT.Add_Customer_MT;
import com.ixbera.com.MT.Bus_from_SelectionActivity_Money;
import com.ixbera.com.MT.Bus_from_SelectionActivity_Money_IFSC;
import com.ixbera.com.MT.Bus_from_SelectionActivity_Money_TH;
import com.ixbera.com.MT.Check_Mobile;
import com.ixbera.com.MT.Receiver_Registration;
import com.ixbera.com.MT.Send_Money;

import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import org.junit.Test;

/** Money transfer: the remitter, its beneficiaries, the transfer and its history. */
public class MoneyTransferTest extends HostTest {
    /**
     * Keeps only the digits of the last message the backend sent to that mobile, taking them as
     * the code.
     */
    private static String otp(String mobile) {
        return backend.lastMessageTo(mobile).replaceAll("\\D", "");
    }

    /** A verified remitter with beneficiaries at the two accounts the bank knows, the first one verified. */
    private static void remitterWithBeneficiaries(String mobile) throws Exception {
        // The remitter is created and then verified with its OTP using the rid from the first
        // answer; the first beneficiary's benId is needed to request its own OTP.
        String rid = first(call("recharge/App_json_MT/add_customer_validation", "mobile", mobile, "fname", "Ravi", "lname", "K", "pincode", "400001")).getString("rid");
        call("recharge/App_json_MT/verify_otc_sender", "rid", rid, "mobile", mobile, "varify_otc", otp(mobile));
        String ben = first(call("recharge/App_json_MT/add_beneficiary_data", "cmobile", mobile, "name", "Ravi Kumar", "mobile", "9800000001",
                "ifsc", "SBIN0000001", "acno", "12345678901")).getString("benId");
        // Verifying a beneficiary needs the otcRefCode from resend_otp_verify as well as the OTP.
        // The second beneficiary is added without this step and stays unverified.
        String ref = first(call("recharge/App_json_MT/resend_otp_verify", "benId", ben)).getString("otcRefCode");
        call("recharge/App_json_MT/verify_otc", "benId", ben, "otcRefCode", ref, "varify_otc", otp(mobile));
        call("recharge/App_json_MT/add_beneficiary_data", "cmobile", mobile, "name", "Anita Sharma", "mobile", "9800000002",
                "ifsc", "HDFC0000001", "acno", "50100012345");
    }

    /** The token the app sends: the hash of its signing key's modulus. */
    private static String appToken() throws Exception {
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(HostTest.class.getResourceAsStream("/signing.der"));
        // Uses BigInteger.hashCode of the certificate's RSA modulus, written in decimal; this is
        // the value compared with the token field the backend recorded.
        return String.valueOf(((RSAPublicKey) cert.getPublicKey()).getModulus().hashCode());
    }

    /**
     * Returns the screen Continue asked for and consumes it from the started-activity queue.
     */
    private Intent checkMobile(String mobile) {
        Check_Mobile check = open(Check_Mobile.class);
        type(check.findViewById(android.R.id.content), R.id.mobile, mobile);
        press(check, "Continue");
        return next();
    }

    /**
     * Types the code into the latest alert dialog's amt field and submits it, so an OTP popup must
     * already be showing.
     */
    private void enterOtp(String code) {
        AlertDialog popup = dialog();
        type(popup.getWindow().getDecorView(), R.id.amt, code);
        click(popup.getWindow().getDecorView(), R.id.btnSubmit);
    }

    @Test
    public void newRemitterIsVerifiedByItsOtpAndSendsMoney() throws Exception {
        String mobile = newMobile();
        user(mobile, 0);
        // Deletes the push instance id before the screen opens, so the flow is checked without a
        // push token.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        Check_Mobile check = open(Check_Mobile.class);
        // The field starts filled with the mobile from the stored session.
        assertEquals(mobile, text(check.findViewById(android.R.id.content), R.id.mobile));
        press(check, "Continue");
        assertEquals(Add_Customer_MT.class.getName(), nextName(next()));

        FirebaseInstanceId.getInstance().deleteInstanceId();
        Add_Customer_MT add = open(Add_Customer_MT.class);
        View root = add.findViewById(android.R.id.content);
        assertEquals(mobile, text(root, R.id.mob));
        type(root, R.id.fnam, "Ravi");
        type(root, R.id.lnam, "400001");
        type(root, R.id.sn, "Kumar");
        press(add, "Submit");
        // The token sent with the new remitter must match the one derived from the signing
        // certificate set up by HostTest.
        assertEquals(appToken(), backend.lastForm("add_customer_validation").get("token"));
        // A wrong code only toasts and leaves the popup open, so the right code can be entered
        // into the same dialog next.
        enterOtp("000000");
        assertEquals("Invalid OTP", toast());
        enterOtp(otp(mobile));
        assertEquals(Send_Money.class.getName(), nextName(next()));
        // Once verified, the same mobile goes straight to Send_Money instead of Add_Customer_MT.
        assertEquals(Send_Money.class.getName(), nextName(checkMobile(mobile)));
        assertEquals("Sender Limit - \u20B925000", text(open(Send_Money.class).findViewById(android.R.id.content), R.id.amtt));
    }

    @Test
    public void checkMobileNeedsANumberAndOpensTheHistory() {
        Check_Mobile check = open(Check_Mobile.class);
        type(check.findViewById(android.R.id.content), R.id.mobile, "");
        press(check, "Continue");
        assertEquals("number required", toast());
        press(check, "Transfer history");
        assertEquals(Bus_from_SelectionActivity_Money_TH.class.getName(), nextName(next()));
    }

    @Test
    public void newBeneficiaryIsFoundVerifiedAndAdded() throws Exception {
        String mobile = newMobile();
        user(mobile, 0);
        remitterWithBeneficiaries(mobile);
        checkMobile(mobile);
        Receiver_Registration form = open(Receiver_Registration.class);
        View root = form.findViewById(android.R.id.content);
        Spinner banks = form.findViewById(R.id.category);
        assertEquals(3, banks.getCount());
        // setSelection alone does not call the listener at once, so it is called directly for
        // position 2; the idle then lets the IFSC fill in.
        banks.setSelection(2);
        banks.getOnItemSelectedListener().onItemSelected(banks, null, 2, 2);
        idle();
        assertEquals("ICIC0000001", text(root, R.id.r_ifsc));

        press(form, "Find IFSC");
        // The finder is opened for a result; filtering on "hdfc" must leave one row, and tapping
        // it returns HDFC0000001 to the form.
        answer(form, (Bus_from_SelectionActivity_Money_IFSC finder) -> {
            type(finder.findViewById(android.R.id.content), R.id.search, "hdfc");
            idle();
            assertEquals(1, ((ViewGroup) finder.findViewById(R.id.list_operator)).getChildCount());
            tap(finder.findViewById(R.id.list_operator), 0, false);
        });
        assertEquals("HDFC0000001", text(root, R.id.r_ifsc));

        type(root, R.id.r_name, "anita");
        type(root, R.id.r_mobile, "9800000003");
        type(root, R.id.r_acno, "50100099999");
        press(form, "Verify account");
        // An account number unknown at the chosen IFSC is refused with a toast. The known one then
        // replaces the typed name "anita" with the bank's "ANITA SHARMA".
        assertEquals("Account not found at this IFSC", toast());
        type(root, R.id.r_acno, "50100012345");
        press(form, "Verify account");
        assertEquals("ANITA SHARMA", text(root, R.id.r_name));

        press(form, "Add beneficiary");
        assertEquals("Benificiary Added Successfully", text(dialog().getWindow().getDecorView(), R.id.textView1));
        click(dialog().getWindow().getDecorView(), R.id.btnok);
        assertEquals(Send_Money.class.getName(), nextName(next()));
        // Two beneficiaries from remitterWithBeneficiaries plus the one just added gives 3.
        assertEquals(3, call("recharge/App_json_MT/get_beneficiary_list_data1", "mobile", mobile).getJSONArray("data").length());
    }

    @Test
    public void beneficiaryFormNeedsEachField() {
        // The forced "{}" answer to getIFSC makes the form report an error as it opens.
        backend.failNext("getIFSC", "{}");
        Receiver_Registration form = open(Receiver_Registration.class);
        assertEquals("something went wrong", toast());
        View root = form.findViewById(android.R.id.content);
        // Each row is the expected toast and the value typed before pressing. Step 0 clears the
        // IFSC and presses with everything empty, expecting "name required". Each later step fills
        // the field the previous step reported; for example, step 1 types "Ravi" into r_name and
        // then expects "mobile required".
        String[][] steps = {{"name required", null}, {"mobile required", "Ravi"}, {"IFSC required", "9800000001"}, {"AC number required", "SBIN0000001"}};
        int[] fields = {0, R.id.r_name, R.id.r_mobile, R.id.r_ifsc};
        for (int i = 0; i < steps.length; i++) {
            if (i > 0) type(root, fields[i], steps[i][1]);
            else type(root, R.id.r_ifsc, "");
            press(form, "Verify account");
            assertEquals(steps[i][0], toast());
        }
    }

    private Bus_from_SelectionActivity_Money beneficiaries(String mobile) {
        checkMobile(mobile);
        return open(Bus_from_SelectionActivity_Money.class);
    }

    @Test
    public void beneficiariesAreSearchedVerifiedByOtpAndDeleted() throws Exception {
        String mobile = newMobile();
        user(mobile, 0);
        remitterWithBeneficiaries(mobile);
        checkMobile(mobile);
        FirebaseInstanceId.getInstance().deleteInstanceId();
        Bus_from_SelectionActivity_Money list = open(Bus_from_SelectionActivity_Money.class);
        ViewGroup rows = list.findViewById(R.id.list_operator);
        // Both beneficiaries are listed; typing "anita" into search narrows the list to the
        // unverified Anita Sharma.
        assertEquals(2, rows.getChildCount());
        type(list.findViewById(android.R.id.content), R.id.search, "anita");
        idle();
        assertEquals(1, rows.getChildCount());
        assertEquals("Anita Sharma", text(rows.getChildAt(0), R.id.td2));
        // Tapping an unverified beneficiary starts OTP verification; after it, her entry at index
        // 1 of the backend's list has status "1".
        tap(rows, 0, false);
        enterOtp(otp(mobile));
        assertEquals("success", toast());
        assertEquals("1", call("recharge/App_json_MT/get_beneficiary_list_data1", "mobile", mobile).getJSONArray("data").getJSONObject(1).getString("status"));

        list = beneficiaries(mobile);
        rows = list.findViewById(R.id.list_operator);
        // A long press on row 1 asks for confirmation; confirming sends an OTP, and after entering
        // it only one beneficiary is left on the backend.
        tap(rows, 1, true);
        AlertDialog confirm = dialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        enterOtp(otp(mobile));
        assertEquals("success", toast());
        assertEquals(1, call("recharge/App_json_MT/get_beneficiary_list_data1", "mobile", mobile).getJSONArray("data").length());
    }

    @Test
    public void moneyGoesToAVerifiedBeneficiaryWithAReceipt() throws Exception {
        String mobile = newMobile();
        String eid = user(mobile, 1000);
        remitterWithBeneficiaries(mobile);
        checkMobile(mobile);
        Send_Money send = open(Send_Money.class);
        View root = send.findViewById(android.R.id.content);
        press(send, "Send");
        assertEquals("amount required", toast());
        type(root, R.id.amt, "500");
        // Typing 500 shows 490.0 transferable; the receipt below shows Rs490 sent and Rs10
        // charges, and the wallet drops from 1000 to 500, the whole 500 typed.
        assertEquals("Transferable Amount: \u20B9490.0", text(root, R.id.cash));
        press(send, "Send");
        assertEquals("receiver required", toast());

        click(root, R.id.rid);
        // Clicking the receiver field opens the beneficiary list for a result; row 0 is the
        // verified Ravi Kumar, shown as name-account.
        answer(send, (Bus_from_SelectionActivity_Money list) -> tap(list.findViewById(R.id.list_operator), 0, false));
        assertEquals("Ravi Kumar-12345678901", text(root, R.id.rid));
        press(send, "Send");
        View receipt = dialog().getWindow().getDecorView();
        assertEquals("Transaction Successful", text(receipt, R.id.textView1));
        assertEquals("Amount - Rs490", text(receipt, R.id.textView2));
        assertEquals("Charges - Rs10", text(receipt, R.id.textView3));
        assertEquals("Bank - State Bank of India", text(receipt, R.id.textView5));
        assertEquals("Name - Ravi Kumar", text(receipt, R.id.textView7));
        assertEquals(500, balance(eid));

        Bus_from_SelectionActivity_Money_TH history = open(Bus_from_SelectionActivity_Money_TH.class);
        View row = ((ViewGroup) history.findViewById(R.id.list_operator)).getChildAt(0);
        assertEquals("Status:- SUCCESS", text(row, R.id.td));
        assertEquals("Amount:- Rs490", text(row, R.id.td2));
        // Each of these four backend calls must carry the same token derived from the signing
        // certificate.
        for (String call : new String[]{"get_beneficiary_list_data", "get_beneficiary_list_data1", "remittance", "getTransactionHistory"}) {
            assertEquals(call, appToken(), backend.lastForm(call).get("token"));
        }

        // An empty answer to the remittance makes the send fail with a toast and leaves the wallet
        // at 500.
        backend.failNext("remittance", "");
        press(send, "Send");
        assertEquals("something went wrong", toast());
        assertEquals(500, balance(eid));

        // With 500 left in the wallet, a 900 send fails with a toast and the screen goes to
        // MainActivity_Desh and finishes; the balance stays 500 and the amount typed is kept.
        type(root, R.id.amt, "900");
        press(send, "Send");
        assertEquals("something went wrong", toast());
        assertEquals(MainActivity_Desh.class.getName(), nextName(next()));
        assertEquals(500, balance(eid));
        assertFalse(text(root, R.id.amt).isEmpty());
        assertTrue(send.isFinishing());
    }
}
