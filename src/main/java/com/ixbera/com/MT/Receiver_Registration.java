/*
 * Runs a screen that registers a money-transfer beneficiary. It loads bank names from the server
 * into a spinner and fills the IFSC field, either from a per-bank lookup or from a picker screen.
 * It can verify the account with a one-unit IMPS request, and it finally posts the beneficiary
 * details. Each server call is its own AsyncTask: it posts a form with OkHttp off the main thread,
 * then reads the first object of a JSON result array on the main thread. The tasks share activity
 * fields: the progress dialog, status, the chosen bank in data, and benId and otcRefCode, which
 * the add step fills and the OTP step sends back.
 */
package com.ixbera.com.MT;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in plain fields that click handlers write and background tasks read, so a task
 * sends whatever values were captured when its handler ran.
 */
public class Receiver_Registration extends AppCompatActivity {
    private Spinner spn;

    /**
     * RegAsynck replaces this with a fresh list built from the server's operators array, and the
     * spinner adapter is bound to that new list.
     */
    ArrayList<String> bankNames = new ArrayList<String>();

    SessionManager sessionManager;

    /**
     * data holds the bank name last chosen in the spinner; it is sent to the IFSC lookup and, as
     * bankname, to account verification. status holds whatever the most recently finished task
     * wrote.
     */
    String message, data, status, banName;
    /**
     * Shared by every task: each onPreExecute creates and shows a new dialog into this field, and
     * each onPostExecute dismisses whichever dialog the field holds at that moment.
     */
    ProgressDialog pDialog;

    /**
     * Set only from the IFSC picker's result; bankIfsc is copied into the IFSC field.
     */
    String bank, bankIfsc;

    EditText r_name, r_mobile, r_acno,r_ifsc;

    String name, mobile, acno, ifsc;
    /**
     * benId and otcRefCode come from the add-beneficiary reply and are sent back with the OTP text
     * sms, so SendRecevier must finish before SendOtp runs.
     */
    String benId, otcRefCode, sms, sid;
    String mt;
    /**
     * uid comes from the session and tk and ftk are computed in onCreate; all three must be set
     * before any task that posts them starts.
     */
    String uid, tk, ftk;
    String receiverid;
    String error_code,response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt_receiver_registration);
        spn = findViewById(R.id.category);

        sessionManager = new SessionManager(this);
        HashMap<String, String> user = sessionManager.getUserDetails();
        // The session entry under "eid" becomes the uid sent with verification, OTP and add
        // requests.
        uid = user.get("eid");

        r_name = findViewById(R.id.r_name);
        r_mobile = findViewById(R.id.r_mobile);
        r_ifsc = findViewById(R.id.r_ifsc);
        r_acno = findViewById(R.id.r_acno);

        // Derives tk from the app's signing certificate. The first signature is parsed as an X.509
        // certificate, its RSA modulus is hashed with BigInteger.hashCode, and that int is kept as
        // decimal text. Any failure here, such as a non-RSA key making the cast throw, is only
        // logged and leaves tk null.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.ixbera.com",
                    PackageManager.GET_SIGNATURES);
            byte[] publicKey = info.signatures[0].toByteArray();
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(publicKey));
            RSAPublicKey publicKeyP = (RSAPublicKey) cert.getPublicKey();
            tk = String.valueOf(publicKeyP.getModulus().hashCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Objects.toString turns a null Firebase token into an empty string, so ftk is never null
        // when posted as ftoken.
        ftk= java.util.Objects.toString(FirebaseInstanceId.getInstance().getToken(), "");
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.ixbera.com", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                mt = new String(Base64.encode(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
        // Starts loading the bank list. IFSC lookups only begin once this task has set the spinner
        // adapter and a selection is made.
        new Receiver_Registration.RegAsynck().execute();
        // Each selection stores the chosen bank name in data and starts a new LoginAsynck, which
        // overwrites the IFSC field with the server's answer.
        spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                data = spn.getSelectedItem().toString();
                new LoginAsynck().execute();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Copies the four fields into the shared strings that SendRecevier posts. The values are read
     * here on the main thread, before the task starts.
     */
    public void ok(View view) {
        name = r_name.getText().toString();
        mobile = r_mobile.getText().toString();
        ifsc = r_ifsc.getText().toString();
        acno = r_acno.getText().toString();
        new SendRecevier().execute();
    }

    /**
     * Shows the OTP dialog. Submitting starts SendOtp only when the entered text is non-empty; an
     * empty entry just shows a toast and leaves the dialog open. The request relies on benId and
     * otcRefCode already holding the add-beneficiary reply.
     */
    public void popsms() {
        final AlertDialog.Builder mBuilder = new AlertDialog.Builder(Receiver_Registration.this);
        View mView = getLayoutInflater().inflate(R.layout.otp_popup_sms, null);
        mBuilder.setView(mView);
        final AlertDialog ad = mBuilder.create();
        ad.show();
        Button btnOk = mView.findViewById(R.id.btnSubmit);
        final EditText ed = mView.findViewById(R.id.amt);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sms = ed.getText().toString();

                // The dialog is cancelled only after SendOtp has been started, so the typed code
                // is already stored in sms.
                if (!sms.isEmpty()) {
                    new SendOtp().execute();
                    ad.cancel();
                } else {
                    Toast.makeText(Receiver_Registration.this, "Please Enter Otp", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Applied after show, this still stops the back key and outside taps from closing the
        // dialog.
        ad.setCancelable(false);
    }

    /**
     * Success dialog whose only button opens Send_Money and finishes this screen, so going back
     * does not return to the filled form.
     */
    public void benificiaryadded(){
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(Receiver_Registration.this);
        View mView2 = getLayoutInflater().inflate(R.layout.mt_dialog_benificiaryadded, null);
        mBuilder.setView(mView2);
        Button btnOk2 = mView2.findViewById(R.id.btnok);
        final TextView code = mView2.findViewById(R.id.textView1);
        final AlertDialog ad2 = mBuilder.create();
        code.setText("Benificiary Added Successfully");
        btnOk2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Receiver_Registration.this, Send_Money.class);
                startActivity(intent);
                finish();

            }
        });
        ad2.show();
        ad2.setCancelable(false);
    }

    /**
     * Opens the IFSC picker with request code 101, which onActivityResult matches.
     */
    public void di(View view) {
        Intent mm = new Intent(this, Bus_from_SelectionActivity_Money_IFSC.class);
        startActivityForResult(mm, 101);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply to request 101 is used. The picker returns the bank under "gh"
        // and its IFSC under "gh2", and that IFSC replaces whatever LoginAsynck put in the field.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            bank = data.getStringExtra("gh");
            bankIfsc = data.getStringExtra("gh2");
            r_ifsc.setText(bankIfsc);

        }
    }
      /**
       * Validates the fields, then starts account verification. A field fails when it is empty or
       * is the literal text "null"; for example, typing null as the name shows "name required".
       * Checks stop at the first failure, in the order name, mobile, IFSC, account number.
       */
      public void btn(View view) {
        name = r_name.getText().toString();
        mobile = r_mobile.getText().toString();
        ifsc = r_ifsc.getText().toString();
        acno = r_acno.getText().toString();

        if (name.equals("null") || name.isEmpty()) {
            Toast.makeText(this, "name required", Toast.LENGTH_SHORT).show();
        } else if (mobile.equals("null") || mobile.isEmpty()) {
            Toast.makeText(this, "mobile required", Toast.LENGTH_SHORT).show();
        } else if (ifsc.equals("null") || ifsc.isEmpty()) {
            Toast.makeText(this, "IFSC required", Toast.LENGTH_SHORT).show();
        } else if (acno.equals("null") || acno.isEmpty()) {
            Toast.makeText(this, "AC number required", Toast.LENGTH_SHORT).show();
        } else {
            new Receiver_Registration.SendReuest().execute();

        }

    }


    /**
     * Verifies the account through account_verify by posting an IMPS request with amount "1" and
     * an empty bene_id. On status 1, the server's banName replaces the typed name.
     */
    private class SendReuest extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Receiver_Registration.this);
            pDialog.setMessage("Please Wait... ");
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            okhttp3.Response response = null;

            // The builder's client, with 60-second connect, write and read timeouts, replaces the
            // default client created above.
            client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();

            try {
                // mobile_number and remitterMobile both carry Check_Mobile.mnum(), while bankname
                // sends the spinner choice held in data.
                RequestBody formBody = new FormBody.Builder()
                        .add("uid", uid)
                        .add("token", tk)
                        .add("ftoken", ftk)
                        .add("bene_id", "")
                        .add("mobile_number", Check_Mobile.mnum())
                        .add("remitterMobile", Check_Mobile.mnum())
                        .add("routingType", "IMPS")
                        .add("benAccNo", acno)
                        .add("benIFSC", ifsc)
                        .add("amount", "1")
                        .add("ben_Name", name)
                        .add("bankname",data)
                        .build();

                Request.Builder builder = new Request.Builder();
                builder.url(URLS.domain + "recharge/App_json_MT/account_verify");
                builder.post(formBody);
                Request request = builder.build();
                response = client.newCall(request).execute();
                ResponseBody r = response.body();
                // Any exception here, network failures included, is logged and becomes a null
                // result, which onPostExecute skips without a message.
                return r.string();

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            try {
                if (!TextUtils.isEmpty(s)) {
                    JSONObject json = new JSONObject(s);
                    // optJSONArray gives null when "result" is missing or is not an array, so such
                    // a reply is ignored silently.
                    JSONArray ja = json.optJSONArray("result");
                    if (ja != null) {
                        // Only element 0 is read. An empty result array makes getJSONObject throw
                        // a JSONException, which is caught and logged.
                        for (int i = 0; i < 1; i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            // optInt yields 0 when status is absent or not numeric, so status
                            // becomes "0" and the message toast runs. A reply of
                            // {"result":[{"status":1,"banName":"A"}]} instead puts A into the name
                            // field.
                            status = String.valueOf(jo.optInt("status"));
                            message = String.valueOf(jo.optString("message"));
                            banName= String.valueOf(jo.optString("banName"));
                            if (status.equals("1"))
                            {
                                Toast.makeText(Receiver_Registration.this, "Account Verify Successful", Toast.LENGTH_LONG).show();
                                r_name.setText(banName);
                            }
                            else{
                                Toast.makeText(Receiver_Registration.this, message, Toast.LENGTH_LONG).show();
                            }

                        }
                    }

                }
            } catch (JSONException j) {
                j.printStackTrace();
            }
        }
    }


    /**
     * Looks up the IFSC for the bank in data through getBankIFSC and writes the reply's status
     * string into the IFSC field.
     */
    private class LoginAsynck extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Receiver_Registration.this);
            pDialog.setMessage("Please Wait...");
            // Unlike the verify and OTP tasks, this dialog cannot be dismissed by the user, so
            // input is blocked until the lookup ends.
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            okhttp3.Response response = null;
            try {

                // Only the bank name is posted here; no uid or token goes with this request.
                RequestBody body = new FormBody.Builder()
                        .add("bname", data)
                        .build();

                Request.Builder builder = new Request.Builder();
                builder.url(URLS.domain + "recharge/App_json_MT/getBankIFSC");
                builder.post(body);
                Request request = builder.build();
                response = client.newCall(request).execute();
                ResponseBody b = response.body();
                return b.string();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            try {
                if (!TextUtils.isEmpty(s)) {
                    JSONObject json = new JSONObject(s);
                    JSONArray ja = json.optJSONArray("result");
                    if (ja != null) {
                        for (int i = 0; i < 1; i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            // optString returns an empty string when the key is absent, so a reply
                            // without status clears the IFSC field.
                            status = jo.optString("status");
                            r_ifsc.setText(status);
                        }
                    }
                }
            } catch (JSONException j) {
                j.printStackTrace();
            }
        }
    }

    /**
     * Confirms the beneficiary with the OTP through verify_otc, using 30-second timeouts. Status 1
     * shows the success dialog; any other status shows a toast, opens MainActivity_Desh and
     * finishes this screen.
     */
    private class SendOtp extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Receiver_Registration.this);
            pDialog.setMessage("Please Wait... ");
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            okhttp3.Response response = null;

            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            try {
                // custmerId carries otcRefCode from the add reply, and varify_otc carries the code
                // typed in popsms.
                RequestBody formBody = new FormBody.Builder()
                        .add("uid", uid)
                        .add("token", tk)
                        .add("mobile_no", Check_Mobile.mnum())
                        .add("benId", benId)
                        .add("custmerId", otcRefCode)
                        .add("varify_otc",sms)
                        .build();

                Request.Builder builder = new Request.Builder();
                builder.url(URLS.domain + "recharge/App_json_MT/verify_otc");
                builder.post(formBody);
                Request request = builder.build();
                response = client.newCall(request).execute();
                ResponseBody r = response.body();
                return r.string();

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            try {
                if (!TextUtils.isEmpty(s)) {
                    JSONObject json = new JSONObject(s);
                    JSONArray ja = json.optJSONArray("result");
                    if (ja != null) {
                        for (int i = 0; i < 1; i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            status = String.valueOf(jo.optInt("status"));

                            if (status.equals("1")) {
                                benificiaryadded();
                            } else {
                                Toast.makeText(Receiver_Registration.this, "something went wrong", Toast.LENGTH_SHORT).show();
                                Intent in = new Intent(Receiver_Registration.this, MainActivity_Desh.class);
                                startActivity(in);
                                finish();
                            }
                        }
                    }
                }
            } catch (JSONException j) {
                j.printStackTrace();
            }
        }
    }

    /**
     * Posts the typed beneficiary to add_beneficiary_data with the default OkHttp client. It
     * stores benId and otcRefCode from the reply before checking status, so they are kept even
     * when status is not 1.
     */
    public class SendRecevier extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Receiver_Registration.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            okhttp3.Response response = null;
            try {

                final RequestBody body = new FormBody.Builder()
                        .add("uid", uid)
                        .add("cmobile", Check_Mobile.mnum())
                        .add("name", name)
                        .add("mobile", mobile)
                        .add("ifsc", ifsc)
                        .add("acno", acno)
                        .add("token", tk)
                        .add("ftoken", ftk)
                        .build();

                Request.Builder builder = new Request.Builder();
                builder.url(URLS.domain + "recharge/App_json_MT/add_beneficiary_data");
                builder.post(body);
                Request request = builder.build();
                response = client.newCall(request).execute();
                ResponseBody b = response.body();
                return b.string();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            try {
                if (!TextUtils.isEmpty(s)) {
                    JSONObject json = new JSONObject(s);
                    JSONArray ja = json.optJSONArray("result");
                    if (ja != null) {
                        for (int i = 0; i < 1; i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            status = String.valueOf(jo.optInt("status"));
                            // optInt gives 0 for a missing or non-numeric value, so these become
                            // "0" in that case. For example, {"status":1,"benId":57,"custmerId":9}
                            // stores "57" and "9" and then shows the success dialog.
                            benId = String.valueOf(jo.optInt("benId"));
                            otcRefCode = String.valueOf(jo.optInt("custmerId"));
                            if (status.equals("1")) {
                                benificiaryadded();
                            } else {
                                Toast.makeText(Receiver_Registration.this, "something went wrong", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {
                    // An empty or null reply, for instance after a caught network exception, shows
                    // a toast here instead of being skipped silently.
                    Toast.makeText(Receiver_Registration.this, "something went wrong", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException j) {
                j.printStackTrace();
            }
        }
    }


    /**
     * Loads the bank list from getIFSC by posting a fixed token value, and binds each entry's
     * operator_name from the operators array to the spinner.
     */
    public class RegAsynck extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Receiver_Registration.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            okhttp3.Response response = null;
            try {

                final RequestBody body = new FormBody.Builder()
                        .add("token", "0")
                        .build();

                Request.Builder builder = new Request.Builder();
                builder.url(URLS.domain + "recharge/App_json_MT/getIFSC");
                builder.post(body);
                Request request = builder.build();
                response = client.newCall(request).execute();
                ResponseBody b = response.body();
                return b.string();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // A failed request yields no response to parse
            if (TextUtils.isEmpty(s)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(s);
                // This local data hides the data field, so the selected bank name is left
                // untouched. If "operators" is missing, data is null and data.length() throws; the
                // catch below turns that into a toast.
                JSONArray data = json.optJSONArray("operators");
                bankNames = new ArrayList<String>();
                for (int i = 0; i < data.length(); i++) {
                    // optJSONObject returns null for an entry that is not an object, which makes
                    // the next call throw into the same catch.
                    JSONObject jo = data.optJSONObject(i);
                    String operator_name = jo.optString("operator_name");
                    jo.optString("operator_code");

                    bankNames.add(operator_name);
                }

                // Each row uses R.layout.ratecard_item. A new adapter replaces any earlier one, so
                // a repeated load shows only the latest list.
                final ArrayAdapter bankAdapter = new ArrayAdapter<>(Receiver_Registration.this, R.layout.ratecard_item, bankNames);
                spn.setAdapter(bankAdapter);
            } catch (Exception j) {
                j.printStackTrace();
                Toast.makeText(Receiver_Registration.this, "something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
