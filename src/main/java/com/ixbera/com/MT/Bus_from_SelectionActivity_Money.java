/*
 * Shows the user's money-transfer beneficiaries, fetched from the server, in a searchable list,
 * and lets the user act on each one. A tap on a verified entry returns its details to the calling
 * activity. A tap on an unverified entry resends its OTP, and the code the user types is then
 * verified. A long press asks to delete the entry, which also needs an OTP. Each background task
 * stores server values in activity fields that the next dialog and task read, so the calls must
 * run in order: DownloadJSON (customerId), SendRecevier, popsms1, SendOtp1 for verification;
 * OtpRequest, popsms, SendOtp for deletion. Every request posts the session uid, the
 * certificate-derived tk and the value of Check_Mobile.mnum().
 */
package com.ixbera.com.MT;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixbera.com.MainActivity_Desh;
import com.ixbera.com.R;
import com.ixbera.com.URLS;
import com.ixbera.com.SessionManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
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
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Not started by the code in this file: another screen starts it, and when a verified beneficiary
 * is tapped it returns that beneficiary's details through setResult.
 */
public class Bus_from_SelectionActivity_Money extends AppCompatActivity {

    /**
     * JSON keys read from each element of the "data" array in the list response. Several also
     * serve as extra keys in the result Intent.
     */
    public static String OPERATOR_CODE = "id";
    /**
     * OPERATOR_NAME and OPERATOR_NAME2 both hold "name", so the name and name2 read for each
     * beneficiary come from the same JSON field.
     */
    public static String OPERATOR_NAME = "name";
    public static String OPERATOR_NAME2 = "name";
    public static String OPERATOR_IMAGE = "image";
    public static String OPERATOR_ACNO = "account";
    public static String OPERATOR_BN = "bank";
    public static String OPERATOR_BIFSC = "ifsc";

    /**
     * Key of the per-beneficiary verification flag. The value "1" marks the entry as verified, and
     * any other value marks it as unverified.
     */
    public static String BENE_OTP_VERIFIED = "status";

    /**
     * Hand-off fields between steps. code is set by a tap before SendRecevier. otcRefCode, benId
     * and mobile come from the SendRecevier reply, and SendOtp1 reads otcRefCode and benId. benid
     * is set by a long press before OtpRequest. benId12, custmeId and otc come from the OtpRequest
     * reply and feed SendOtp. sms and sms1 hold what the user typed in the two OTP dialogs.
     */
    String code, benid, mobile, otcRefCode, status, sms1, sms, benId12, otc, custmeId, benId;
    String mt;
    String dt;
    /**
     * customerId comes from the list response and is sent by OtpRequest, SendRecevier and
     * SendOtp1. ftk holds the Firebase token. tk holds the certificate-derived token sent as
     * "token" on every request.
     */
    String customerId, v_or_not, ftk, tk;
    /**
     * mProgressDialog belongs only to the list download. Each OTP or delete task creates a new
     * pDialog in onPreExecute, overwriting the field, so only the most recently started task's
     * dialog stays reachable.
     */
    ProgressDialog mProgressDialog, pDialog;
    String uid;
    EditText search;
    Bus_From_DataCodeListAdapter_Money adapter;
    RecyclerView listView;
    /**
     * Filled in place by DownloadJSON and handed to the adapter. It is never cleared, so it starts
     * empty only because the download runs once per onCreate.
     */
    ArrayList<OperatorModel_Money> arraylist = new ArrayList<>();
    SessionManager sessionManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt_bank_vpalist);


        listView = findViewById(R.id.list_operator);
        search = findViewById(R.id.search);
        sessionManager = new SessionManager(this);
        HashMap<String, String> user = sessionManager.getUserDetails();
        // uid comes from the session's "eid" entry and is posted as "uid" with every request
        // below.
        uid = user.get("eid");

        try {
            // Builds tk from the first signing certificate of the package: it parses the X.509
            // certificate, takes its RSA public key and turns the modulus's hashCode into a
            // decimal string. Because hashCode is a signed 32-bit int, tk can be negative, such as
            // "-1834…". If any step throws, including the cast when the key is not RSA, tk keeps
            // its previous value.
            PackageInfo packageInfo = getPackageManager().getPackageInfo("com.ixbera.com", PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            byte[] cert = signatures[0].toByteArray();

            InputStream input = new ByteArrayInputStream(cert);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate c = (X509Certificate) cf.generateCertificate(input);
            RSAPublicKey rsaPublicKey = (RSAPublicKey) c.getPublicKey();
            tk = String.valueOf(rsaPublicKey.getModulus().hashCode());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getToken can return null before the device has registered with Firebase.
        // Objects.toString then turns that into an empty string, so ftk is never null.
        ftk = java.util.Objects.toString(FirebaseInstanceId.getInstance().getToken(), "");
        try {
            // Hashes every signing certificate with SHA and Base64-encodes the digest. With more
            // than one signature, only the last digest survives in mt. Base64.DEFAULT output ends
            // with a newline.
            PackageInfo info = getPackageManager().getPackageInfo("com.ixbera.com", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                mt = new String(Base64.encode(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e1) {

        } catch (NoSuchAlgorithmException e) {

        }

        // Filters the list on every keystroke. The work happens in onTextChanged, and the other
        // two callbacks are left empty on purpose.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The list may not be loaded yet
                if (adapter != null) {
                    adapter.getFilter().filter(charSequence.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        });

        /** Layout manager for recycler view **/
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        // Sets up a vertical list. DownloadJSON supplies the adapter later, so the RecyclerView
        // stays empty until the download finishes.
        listView.setLayoutManager(layoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());

        // Execute DownloadJSON AsyncTask
        new DownloadJSON().execute();
    }

    /**
     * Ignores its View argument and opens Receiver_Registration without extras. No result is
     * expected back.
     */
    public void hmm(View view) {
        Intent i = new Intent(Bus_from_SelectionActivity_Money.this, Receiver_Registration.class);
        startActivity(i);
    }


    /**
     * Confirmation step for deleting the beneficiary whose id the long-press handler stored in
     * benid. Only "Yes" starts OtpRequest, which asks the server to begin the deletion and send an
     * OTP.
     */
    public void dd() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to Delete this beneficiary ?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        new OtpRequest().execute();


                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.cancel();
                    }
                });
        // The builder's setCancelable(false) is overridden by alert.setCancelable(true) here, so
        // the back key can still dismiss this confirmation without deleting anything.
        final AlertDialog alert = builder.create();
        alert.setTitle("Action Required!");
        alert.setCancelable(true);
        alert.show();
    }


    /**
     * OTP entry dialog for the delete flow, opened by OtpRequest when the server replies with
     * status 1. A non-empty entry is stored in sms and SendOtp is started.
     */
    public void popsms() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.otp_popup_sms, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        Button btnSubmit = dialogView.findViewById(R.id.btnSubmit);
        final EditText ed = dialogView.findViewById(R.id.amt);


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sms = ed.getText().toString();

                // An empty entry only shows a toast and keeps the dialog open. Any non-empty text,
                // even spaces, is sent as the OTP.
                if (!sms.isEmpty()) {
                    new SendOtp().execute();
                    alertDialog.cancel();

                } else {
                    Toast toast11 = Toast.makeText(Bus_from_SelectionActivity_Money.this, "Please Enter Otp", Toast.LENGTH_SHORT);
                    toast11.show();
                }

            }
        });
        // This runs after show() and still takes effect, so neither the back key nor a touch
        // outside closes the dialog. The only way out is to submit non-empty text.
        alertDialog.setCancelable(false);
    }

    /**
     * OTP entry dialog for the verification flow, opened by SendRecevier on status 1. It uses the
     * same layout as popsms but stores the entry in sms1 and starts SendOtp1.
     */
    public void popsms1() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.otp_popup_sms, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        Button btnSubmit = dialogView.findViewById(R.id.btnSubmit);
        final EditText ed = dialogView.findViewById(R.id.amt);


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sms1 = ed.getText().toString();

                if (!sms1.isEmpty()) {
                    new SendOtp1().execute();
                    alertDialog.cancel();

                } else {
                    Toast toast11 = Toast.makeText(Bus_from_SelectionActivity_Money.this, "Please Enter Otp", Toast.LENGTH_SHORT);
                    toast11.show();
                }

            }
        });
        alertDialog.setCancelable(false);
    }

    /**
     * Checks the OTP typed in popsms1 against the server's verify_otc endpoint. It sends the benId
     * and otcRefCode saved from the SendRecevier reply, plus the customerId from the list
     * response.
     */
    private class SendOtp1 extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(Bus_from_SelectionActivity_Money.this);
            pDialog.setMessage("Please Wait... ");
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // All three timeouts are set to 30 seconds. The list and resend tasks use a default
            // client instead.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            try {
                FormBody body = new FormBody.Builder().add("uid", uid).add("token", tk)
                        .add("mobile_no", Check_Mobile.mnum()).add("benId", benId).add("custmerId", customerId).add("otcRefCode", otcRefCode).add("varify_otc", sms1).build();
                Request.Builder builder = new Request.Builder();
                builder.url(URLS.domain + "recharge/App_json_MT/verify_otc");
                builder.post(body);
                Request request = builder.build();
                Response response = client.newCall(request).execute();
                // The whole body is read as a string whatever the HTTP status, so an error page
                // reaches onPostExecute as well. Any exception, such as a network failure or a
                // null form value, makes the result null.
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {


            // The progress dialog is dismissed before parsing, so it also closes when the reply is
            // empty or malformed.
            if (pDialog.isShowing())
                pDialog.dismiss();
            try {
                // A null or empty reply falls through silently: no toast is shown and the activity
                // stays open.
                if (!TextUtils.isEmpty(result)) {
                    JSONObject mainObject = new JSONObject(result);

                    // The reply is expected to look like {"result":[{"status":…}]}, and only the
                    // first element is read. Without a "result" array nothing happens. An empty
                    // array makes getJSONObject(0) throw, which the JSONException catch absorbs.
                    JSONArray mainArray = mainObject.optJSONArray("result");
                    if (mainArray != null) {
                        JSONObject jsonObject1 = mainArray.getJSONObject(0);
                        // optInt also parses numeric strings, so "status":"1" and "status":1 both
                        // give "1". A missing or non-numeric status gives 0, which takes the
                        // failure branch.
                        status = String.valueOf(jsonObject1.optInt("status"));

                        // Both outcomes open MainActivity_Desh and finish this screen. Only the
                        // toast text differs.
                        if (status.equals("1")) {
                            Toast toast11 = Toast.makeText(Bus_from_SelectionActivity_Money.this, "success", Toast.LENGTH_SHORT);
                            toast11.show();
                            Intent intent = new Intent(Bus_from_SelectionActivity_Money.this, MainActivity_Desh.class);
                            startActivity(intent);
                            finish();
                        } else {


                            Toast toast11 = Toast.makeText(Bus_from_SelectionActivity_Money.this, "something went wrong", Toast.LENGTH_SHORT);
                            toast11.show();
                            Intent intent = new Intent(Bus_from_SelectionActivity_Money.this, MainActivity_Desh.class);
                            startActivity(intent);
                            finish();

                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Resends the verification OTP for the unverified beneficiary whose id the tap handler stored
     * in code. On status 1 it keeps the returned reference values and opens popsms1.
     */
    public class SendRecevier extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(Bus_from_SelectionActivity_Money.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            // Default client, so OkHttp's standard 10-second timeouts apply here, unlike the
            // 30-second clients in the OTP tasks.
            OkHttpClient client1 = new OkHttpClient();


            try {
                // This is the only request in the file that posts the Firebase token ftk, as
                // "ftoken".
                FormBody body = new FormBody.Builder().add("uid", uid).add("mobile", Check_Mobile.mnum()).add("benId", code).add("token", tk).add("ftoken", ftk).
                        add("custmerId", customerId).build();

                Request.Builder builder = new Request.Builder();
                builder.url(URLS.domain + "recharge/App_json_MT/resend_otp_verify");
                builder.post(body);
                Request request = builder.build();
                Response response = client1.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {

            if (pDialog.isShowing())
                pDialog.dismiss();
            try {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject mainObject = new JSONObject(result);

                    JSONArray mainArray = mainObject.optJSONArray("result");
                    if (mainArray != null) {
                        JSONObject jsonObject = mainArray.getJSONObject(0);
                        status = String.valueOf(jsonObject.optInt("status"));
                        // Each value is read with optInt and turned back into text, so a numeric
                        // string such as "48213" keeps its digits. A missing field or one with
                        // letters becomes "0".
                        otcRefCode = String.valueOf(jsonObject.optInt("otcRefCode"));
                        benId = String.valueOf(jsonObject.optInt("benId"));
                        mobile = String.valueOf(jsonObject.optInt("mobile"));
                        // On failure this task shows a toast but stays on the list, unlike the OTP
                        // tasks, which leave the screen either way.
                        if (status.equals("1")) {
                            popsms1();

                        } else {

                            Toast toast11 = Toast.makeText(Bus_from_SelectionActivity_Money.this, "something went wrong", Toast.LENGTH_SHORT);
                            toast11.show();


                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Finishes a deletion: it posts the OTP typed in popsms together with benId12, custmeId and
     * otc, which OtpRequest stored from its reply. Either outcome returns to MainActivity_Desh.
     */
    private class SendOtp extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(Bus_from_SelectionActivity_Money.this);
            pDialog.setMessage("Please Wait... ");
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            try {
                FormBody body = new FormBody.Builder().add("uid", uid).add("token", tk)
                        .add("mobile_no", Check_Mobile.mnum()).add("benId", benId12).add("custmerId", custmeId).add("otcRefCode", otc).add("varify_otc", sms).build();
                Request.Builder builder = new Request.Builder();
                builder.url(URLS.domain + "recharge/App_json_MT/verify_otc_delete_instantpay");
                builder.post(body);
                Request request = builder.build();
                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {


            if (pDialog.isShowing())
                pDialog.dismiss();
            try {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject mainObject = new JSONObject(result);

                    JSONArray mainArray = mainObject.optJSONArray("result");
                    if (mainArray != null) {
                        JSONObject jsonObject1 = mainArray.getJSONObject(0);
                        status = String.valueOf(jsonObject1.optInt("status"));
                        if (status.equals("1")) {
                            Toast toast11 = Toast.makeText(Bus_from_SelectionActivity_Money.this, "success", Toast.LENGTH_SHORT);
                            toast11.show();
                            Intent intent = new Intent(Bus_from_SelectionActivity_Money.this, MainActivity_Desh.class);
                            startActivity(intent);
                            finish();
                        } else {


                            Toast toast11 = Toast.makeText(Bus_from_SelectionActivity_Money.this, "something went wrong", Toast.LENGTH_SHORT);
                            toast11.show();
                            Intent intent = new Intent(Bus_from_SelectionActivity_Money.this, MainActivity_Desh.class);
                            startActivity(intent);
                            finish();

                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Starts deletion of the beneficiary in benid, using the customerId from the list response.
     * The server reply supplies the ids and reference that SendOtp needs.
     */
    private class OtpRequest extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(Bus_from_SelectionActivity_Money.this);
            pDialog.setMessage("Please Wait... ");
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            try {
                FormBody body = new FormBody.Builder().add("uid", uid).add("token", tk)
                        .add("mobile_no", Check_Mobile.mnum()).add("benId", benid).add("customerId", customerId).build();
                Request.Builder builder = new Request.Builder();
                builder.url(URLS.domain + "recharge/App_json_MT/delete_beneficiary");
                builder.post(body);
                Request request = builder.build();
                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {


            if (pDialog.isShowing())
                pDialog.dismiss();
            try {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject mainObject = new JSONObject(result);

                    JSONArray mainArray = mainObject.optJSONArray("result");
                    if (mainArray != null) {
                        JSONObject jsonObject1 = mainArray.getJSONObject(0);
                        status = String.valueOf(jsonObject1.optInt("status"));
                        // Saved for SendOtp. As with the other optInt reads, a value that is
                        // missing or not a whole number becomes "0".
                        benId12 = String.valueOf(jsonObject1.optInt("benId"));
                        custmeId = String.valueOf(jsonObject1.optInt("custmeId"));
                        otc = String.valueOf(jsonObject1.optInt("otcRefCode"));

                        // Success only opens the OTP dialog; nothing is deleted yet. Failure
                        // leaves the screen for MainActivity_Desh.
                        if (status.equals("1")) {
                            popsms();
                        } else {

                            Toast toast11 = Toast.makeText(Bus_from_SelectionActivity_Money.this, "something went wrong", Toast.LENGTH_SHORT);
                            toast11.show();
                            Intent intent = new Intent(Bus_from_SelectionActivity_Money.this, MainActivity_Desh.class);
                            startActivity(intent);
                            finish();

                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    // This is my task for JSON Download

    private class DownloadJSON extends AsyncTask<String, Void, String> {

        /**
         * DownloadJSON fetches the beneficiary list once, from onCreate, and builds the adapter
         * and the touch handling when the reply arrives.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Create a progressdialog
            mProgressDialog = new ProgressDialog(Bus_from_SelectionActivity_Money.this);

            // Set progressdialog message
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);

            // Show progressdialog
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Posts the mobile value, tk and uid to get_beneficiary_list_data1.
            OkHttpClient client11 = new OkHttpClient();
            try {
                FormBody body = new FormBody.Builder().add("mobile", Check_Mobile.mnum()).add("token", tk).add("uid", uid).
                        build();
                Request.Builder builder = new Request.Builder();
                builder.url(URLS.domain + "recharge/App_json_MT/get_beneficiary_list_data1");
                builder.post(body);
                Request request = builder.build();
                Response response = client11.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result1) {


            try {
                // The dismiss sits inside the outer try, so the dialog is closed on every path
                // before the reply is inspected.
                mProgressDialog.dismiss();
                if (!TextUtils.isEmpty(result1)) {
                    try {
                        JSONObject mainObject = new JSONObject(result1);
                        // getString throws if "customerId" is absent. The inner catch then shows a
                        // toast and the list never gets an adapter, and the later delete and
                        // verify calls would have no customerId.
                        customerId = mainObject.getString("customerId");
                        JSONArray mainArray = mainObject.optJSONArray("data");
                        if (mainArray != null) {
                            // Each key is read with getString, so one element missing any of them
                            // throws and stops the loop. Elements already appended stay in
                            // arraylist, but the adapter is never attached.
                            for (int i = 0; i < mainArray.length(); i++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                JSONObject jsonObject = mainArray.getJSONObject(i);
                                OperatorModel_Money objOperator = new OperatorModel_Money();
                                // code is overwritten on every pass and ends holding the last
                                // element's id. The tap handler sets it again from the tapped item
                                // before SendRecevier reads it.
                                code = jsonObject.getString(Bus_from_SelectionActivity_Money.OPERATOR_CODE);
                                String name = jsonObject.getString(Bus_from_SelectionActivity_Money.OPERATOR_NAME);
                                String name2 = jsonObject.getString(Bus_from_SelectionActivity_Money.OPERATOR_NAME2);
                                String acno = jsonObject.getString(Bus_from_SelectionActivity_Money.OPERATOR_ACNO);
                                String bank = jsonObject.getString(Bus_from_SelectionActivity_Money.OPERATOR_BN);
                                String ifsc = jsonObject.getString(Bus_from_SelectionActivity_Money.OPERATOR_BIFSC);
                                v_or_not = jsonObject.getString(Bus_from_SelectionActivity_Money.BENE_OTP_VERIFIED);

                                // Only the exact string "1" counts as verified. getString turns a
                                // numeric 1 into "1", while 0, "2" or "true" all become "not
                                // verify". Example: {"status":1} shows "verify", and {"status":0}
                                // shows "not verify".
                                if (v_or_not.equals("1")) {
                                    v_or_not = "verify";
                                } else {
                                    v_or_not = "not verify";
                                }

                                objOperator.setCode(code);
                                objOperator.setName(name);
                                // No image field is read from the JSON; every item gets the same
                                // fixed placeholder.
                                objOperator.setImage("abc");
                                objOperator.setName2(name2);
                                objOperator.setAcno(acno);
                                objOperator.setBnam(bank);
                                objOperator.setBifsc(ifsc);
                                objOperator.setV(v_or_not);
                                arraylist.add(objOperator);
                            }
                            // The adapter is built only after the whole loop succeeds. Before that
                            // adapter is null, which is why the search watcher checks for null.
                            adapter = new Bus_From_DataCodeListAdapter_Money(Bus_from_SelectionActivity_Money.this, arraylist);
                            listView.setAdapter(adapter);
                            // Uses the touch listener and click interface defined in
                            // DataCodeListAdapter, not the adapter shown here, to report taps and
                            // long presses with their positions.
                            listView.addOnItemTouchListener(new DataCodeListAdapter.RecyclerTouchListener(Bus_from_SelectionActivity_Money.this, listView, new DataCodeListAdapter.ClickListener() {

                                @Override
                                public void onClick(View view, final int position) {
                                    // Items are read through adapter.getItem(position), not
                                    // arraylist. The "verify" label set during parsing decides
                                    // between returning the item and resending its OTP.
                                    if (adapter.getItem(position).getV().equals("verify")) {
                                        Intent resultIntent = new Intent();
                                        // The beneficiary's name is placed under both "name"
                                        // (OPERATOR_NAME2) and "id". Its id travels as "bi" and
                                        // the account number as "account".
                                        resultIntent.putExtra(OPERATOR_NAME2, adapter.getItem(position).getName2());
                                        resultIntent.putExtra(OPERATOR_ACNO, adapter.getItem(position).getAcno());
                                        resultIntent.putExtra("id", adapter.getItem(position).getName());
                                        resultIntent.putExtra("ifsc", adapter.getItem(position).getBifsc());
                                        resultIntent.putExtra("bank", adapter.getItem(position).getBnam());
                                        resultIntent.putExtra("mnum", Check_Mobile.mnum());
                                        resultIntent.putExtra("bi", adapter.getItem(position).getCode());
                                        // RESULT_OK with these extras goes back to the activity
                                        // that started this one for a result, and finish() returns
                                        // there right away.
                                        setResult(Activity.RESULT_OK, resultIntent);
                                        finish();
                                    } else {
                                        // Resend the OTP for the tapped beneficiary
                                        code = adapter.getItem(position).getCode();
                                        // The tapped id is placed in code before the task starts,
                                        // because SendRecevier reads the field when it builds its
                                        // request.
                                        new SendRecevier().execute();
                                    }
                                }

                                @Override
                                public void onLongClick(View view, int position) {

                                    // The long-pressed id goes into benid, which OtpRequest posts
                                    // once the user confirms in dd().
                                    benid = adapter.getItem(position).getCode();
                                    dd();
                                }
                            }));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(Bus_from_SelectionActivity_Money.this, "something went wrong", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A null or empty reply, for example after a network failure, leaves the list
                    // empty and shows only this toast.
                    Toast.makeText(Bus_from_SelectionActivity_Money.this, "something went wrong", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Outer catch for anything outside the inner parsing block, such as an exception
                // while dismissing the progress dialog.
                e.printStackTrace();
            }
        }

    }


}
