/*
 * Collects a transfer amount and a chosen beneficiary, posts an IMPS remittance request to the
 * server, and shows the returned receipt. onCreate reads the user id from the session, makes an
 * api token from the app's signing certificate, shows the sender limit and gets the Firebase
 * token. rid opens beneficiary selection, and onActivityResult stores that beneficiary's account,
 * name, IFSC, bank, mobile and id in fields. send checks the input and starts SendReuest, which
 * reads those fields on a background thread to build the form. On a status of 1, onPostExecute
 * fills the g-prefixed fields and sendmoney shows them; any other status returns to
 * MainActivity_Desh.
 */
package com.ixbera.com.MT;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixbera.com.MainActivity_Desh;
import com.ixbera.com.R;
import com.ixbera.com.URLS;
import com.ixbera.com.SessionManager;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Send_Money extends AppCompatActivity {
    ProgressDialog pDialog;
    private static final int REQUEST_WALLET = 4;
    TextView modee, cash,amtt ;
    AlertDialog dialog;
    String two, nam, txnid, txnid1, amount, mod, user_txnid, amount_debited, amount_debited1, sstxnid, message, message1, user_txnid1, total_charges, total_charges1;
    String txn_status1, txn_time1, sid, smode, smessage, response, bank_ref_no, bank_ref_no1, settlement_time, settlement_time1, suser_txnid;
    String error_code, error_code1, serror_code, balance, finalstatus, mode, mode1, mob, lcid;
    String ssstatus, ssmode, samount, samount_tobe_debited;
    String bd_amt_deduction_status, rnam, rrid;
    String tk, rfund;
    EditText rid;
    EditText otpedit;
    TextView wt;
    String amount1;
    String mt, uid, mnum,gaccount_number,gaccount_name,gbank_name,gtransId,gamount,gcharges,msg,ftk;
    double wltamt2, extraamt2;
    String walletamt, walletamt2, amounts;
    EditText amt;
    SessionManager sessionManager;
    String status, receiverid1, modeee;
    double temp1;
    String limit, stotal_charges;
    String samt, dbid, limitmsg, msgg, stime, subtxnid1, time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt_send_money);
        rid = findViewById(R.id.rid);
        modee = findViewById(R.id.modee);
        cash = findViewById(R.id.cash);
        amt = findViewById(R.id.amt);
        amt.addTextChangedListener(passwordWatcher);
        amtt = findViewById(R.id.amtt);
        sessionManager = new SessionManager(Send_Money.this);
        // The "eid" entry becomes uid, which is posted as the "uid" form field.
        HashMap<String, String> user = sessionManager.getUserDetails();
        uid = user.get("eid");
        mob = user.get("mob");
        ////////////////////////api token//////////
        try {
            // Only the first signing certificate is used; if the lookup or cast fails, the
            // exception is printed and tk stays null.
            Signature[] sigs = getPackageManager().getPackageInfo("com.ixbera.com", PackageManager.GET_SIGNATURES).signatures;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(sigs[0].toByteArray()));
            RSAPublicKey key = (RSAPublicKey) cert.getPublicKey();
            // The token is the decimal text of the 32-bit hashCode of the RSA modulus, so it can
            // begin with a minus sign; it is posted as "token".
            tk = String.valueOf(key.getModulus().hashCode()) ;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ////////////////////////api token//////////
        try {
            // The same limit string is shown in the label and posted as "transLimit".
            amounts = Check_Mobile.amts();
            amtt.setText("Sender Limit - ₹" + amounts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null Firebase token becomes an empty string, so ftoken has a value even before a token
        // is ready.
        ftk = java.util.Objects.toString(FirebaseInstanceId.getInstance().getToken(), "");
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.ixbera.com", PackageManager.GET_SIGNATURES);

            // signature hash as a Base64 string
            for (Signature signature : info.signatures) {
                // "SHA" gives SHA-1. Because mt is overwritten on each pass, it ends with the last
                // signature's digest, and Base64.DEFAULT adds a trailing newline. If an exception
                // is thrown, it is ignored and mt stays null.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                mt = new String(Base64.encode(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {

        }
    }

    /**
     * After each edit, takes a 2% charge off the typed amount; for 500, extraamt = 2*500/100 = 10
     * and the label shows 490.0. Empty text leaves the label as it was, and text that does not
     * parse, such as ".", throws NumberFormatException, which is caught, so the old value stays.
     */
    private final TextWatcher passwordWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
            if (s.length() != 0) {
                try {
                    samt = amt.getText().toString();
                    extraamt = 2 * Double.parseDouble(String.valueOf(s)) / 100.00;
                    stod = Double.parseDouble(samt);
                    extraamt2 = (stod - extraamt);
                    cash.setText("Transferable Amount: ₹" + extraamt2);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }
    };
    /**
     * Working values written by the watcher: the charge and the parsed amount.
     */
    double extraamt, stod;


    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 101 is the code that rid uses. Results that are not RESULT_OK or have null data keep any
        // beneficiary chosen earlier.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // two holds the account number; send checks it for null and the request posts
                    // it as benAccNo.
                    two = data.getStringExtra(Bus_from_SelectionActivity_Money.OPERATOR_ACNO);
                    nam = data.getStringExtra(Bus_from_SelectionActivity_Money.OPERATOR_NAME2);
                    acno = data.getStringExtra("id");
                    bnam = data.getStringExtra("bank");
                    bifsc = data.getStringExtra("ifsc");
                    mnum = data.getStringExtra("mnum");
                    // bi is posted as bene_id, and mnum is posted as both mobile_number and
                    // remitterMobile.
                    bi = data.getStringExtra("bi");
                    rid.setText(nam + "-" + two);
                }
            }
        }
    }
    /**
     * Beneficiary details filled by onActivityResult and read by SendReuest.doInBackground.
     */
    String bnam, bifsc, acno, bi;
    int create_otp, min,max;
    public static String storeotp;
    String otp;
    public static String gmob;

    /**
     * nextInt(900000) returns 0 to 899999, and adding 100000 gives 100000 to 999999, so the code
     * always has six digits; the text copy goes into the static storeotp.
     */
    public long otp() {
        min = 100000;
        max = 999999;
        Random r = new SecureRandom();
        create_otp = r.nextInt((max - min) + 1) + min;
        storeotp = String.valueOf(create_otp);
        return create_otp;
    }

    /**
     * Opens beneficiary selection with request code 101, so onActivityResult can match the result.
     */
    public void rid(View view) {
        Intent intent = new Intent(Send_Money.this, Bus_from_SelectionActivity_Money.class);
        startActivityForResult(intent, 101);

    }

    /**
     * Only an empty amount and a missing account number are rejected here. Non-numeric text passes
     * through, and the server receives the amount as typed.
     */
    public void send(View view) {
        try {
            amount = amt.getText().toString();
            mod = modee.getText().toString();
            if (amount.isEmpty()) {
                Toast.makeText(Send_Money.this, "amount required", Toast.LENGTH_SHORT).show();
            } else if (two == null) {
                Toast.makeText(Send_Money.this, "receiver required", Toast.LENGTH_SHORT).show();
            } else {  new SendReuest().execute(); }
           } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Must run after onPostExecute has set msg and the g-prefixed fields, because the receipt
     * reads them. The local dialog hides the dialog field.
     */
    public void sendmoney() {
        AlertDialog.Builder builderUserInput = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.badi, null);
        builderUserInput.setView(dialogLayout);
        final Button btnok = dialogLayout.findViewById(R.id.btnok);
        TextView messageView = dialogLayout.findViewById(R.id.textView1);
        TextView amountView = dialogLayout.findViewById(R.id.textView2);
        TextView chargesView = dialogLayout.findViewById(R.id.textView3);
        TextView transIdView = dialogLayout.findViewById(R.id.textView4);
        TextView bankView = dialogLayout.findViewById(R.id.textView5);
        TextView accountNumberView = dialogLayout.findViewById(R.id.textView6);
        TextView accountNameView = dialogLayout.findViewById(R.id.textView7);
        AlertDialog dialog = builderUserInput.create();
        messageView.setText(msg);
        amountView.setText("Amount - Rs" +gamount);
        chargesView.setText("Charges - Rs" + gcharges);
        transIdView.setText("Trans ID - " +gtransId);
        bankView.setText("Bank - " +gbank_name);
        accountNumberView.setText("Ac No - " +gaccount_number);
        accountNameView.setText("Name - " +gaccount_name);
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Send_Money.this, MainActivity_Desh.class);
                startActivity(intent);
                finish();

            }
        });
        dialog.show();
        // Setting this after show still applies, so back and outside taps do nothing and OK is the
        // only way out.
        dialog.setCancelable(false);


    }
    private class SendReuest extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground; onPostExecute dismisses the dialog.
            pDialog = new ProgressDialog(Send_Money.this);
            pDialog.setMessage("Please Wait... ");
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            // The default client made above is replaced by one with 60-second connect, write and
            // read timeouts.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS);
            client = builder.build();
            try {
                // routingType is always "IMPS", and amount is the raw text from the amount field,
                // not the transferable amount shown in the label.
                FormBody formBody = new FormBody.Builder()
                        .add("uid", uid)
                        .add("token", tk)
                        .add("ftoken",  ftk)
                        .add("bene_id",bi)
                        .add("mobile_number", mnum)
                        .add("remitterMobile",mnum)
                        .add("routingType", "IMPS")
                        .add("benAccNo", two)
                        .add("benIFSC", bifsc)
                        .add("amount", amount)
                        .add("ben_Name",nam)
                        .add("bankname", bnam)
                        .add("transLimit",amounts)
                        .build();
                Request.Builder ab = new Request.Builder();
                ab.url(URLS.domain + "recharge/App_json_MT/remittance");
                ab.post(formBody);
                Request request = ab.build();
                // This call blocks the background thread. A network error, a timeout or a missing
                // body ends in the catch, and the task returns null.
                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The progress dialog is dismissed before parsing, so it closes on every outcome.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            try {
                // A null or empty body from doInBackground shows a toast and keeps the user on
                // this screen.
                if (!TextUtils.isEmpty(s)) {
                    JSONObject object = new JSONObject(s);
                    // A missing or non-array "result" gives null, and nothing is shown. An empty
                    // array makes getJSONObject(0) throw JSONException, which is printed.
                    JSONArray jsonArray = object.optJSONArray("result");
                    if (jsonArray != null) {
                        JSONObject o = jsonArray.getJSONObject(0);
                        // A missing status reads as 0 and becomes "0", so the failure branch runs.
                        // For {"result":[{"status":1,...}]}, status is "1".
                        status = String.valueOf(o.optInt("status"));
                         msg = String.valueOf(o.optString("message"));
                        if (status.equals("1")) {
                             gamount = String.valueOf(o.optString("amount"));
                             gcharges = String.valueOf(o.optString("charges"));
                             gtransId = String.valueOf(o.optString("transId"));
                             gbank_name = String.valueOf(o.optString("bank_name"));
                             gaccount_number = String.valueOf(o.optString("account_number"));
                             gaccount_name = String.valueOf(o.optString("account_name"));

                            sendmoney();

                        } else {
                            // On failure, the activity opens MainActivity_Desh and finishes, so
                            // the entered data is lost.
                            Toast.makeText(Send_Money.this, "something went wrong", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(Send_Money.this, MainActivity_Desh.class);
                            startActivity(intent);
                            finish();
                        }
                    }

                } else {
                    Toast.makeText(Send_Money.this, "something went wrong", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
