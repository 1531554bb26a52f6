/*
 * Collects a sender's mobile number and two name fields, then posts them with device and
 * app-signature tokens to a customer-validation endpoint. Based on the reply it opens Send_Money,
 * shows an OTP popup, or closes. onCreate must run first, because it fills uid, tk and ftk, which
 * both background tasks send. send copies the inputs into string fields and starts SendData. When
 * the reply marks the sender unverified, popsms asks for the code and SendOTP posts it along with
 * the rid saved from the first reply.
 */
package com.ixbera.com.MT;

import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixbera.com.R;
import com.ixbera.com.URLS;
import com.ixbera.com.SessionManager;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Add_Customer_MT extends AppCompatActivity {

    /**
     * Input views bound in onCreate; their text is copied into the matching s-prefixed strings
     * only when send runs.
     */
    EditText mob,fnam,lnam,sn;
    SessionManager sessionManager;
    /**
     * State shared by onCreate and both tasks: uid comes from the session, tk from the signing
     * key, ftk is the Firebase token or an empty string when none exists, and status, rid and
     * isverify come from the validation reply. popsms is opened only from a reply, so rid is set
     * before SendOTP sends it.
     */
    String uid,ftk,tk,mt,code,status,msg,isverify,rid;
    String smob,sfnam,slnam,snn,sms;
    /**
     * One progress dialog shared by both tasks: each onPreExecute replaces it with a new one, and
     * each onPostExecute dismisses it.
     */
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_customer_mt);

        mob=findViewById(R.id.mob);
        fnam=findViewById(R.id.fnam);
        lnam=findViewById(R.id.lnam);
        sn=findViewById(R.id.sn);

        // Prefills the mobile field with the number returned by Check_Mobile.mnum(); the user can
        // still edit it before send reads it.
        mob.setText(Check_Mobile.mnum());

        HashMap<String, String> user = new SessionManager(Add_Customer_MT.this).getUserDetails();
        // Only the eid entry of the session map is used; it becomes the uid form field in both
        // requests.
        uid = user.get("eid");

        try {
            // Application package name
            String packageName = "com.ixbera.com";

            // Retriving package info
            @SuppressLint("PackageManagerGetSignatures") PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(packageName,
                            PackageManager.GET_SIGNATURES);

            // Takes the first signing certificate of the app's own package; its RSA key modulus is
            // hashed below into tk.
            Signature signature = packageInfo.signatures[0];


            // Create CertificateFactory instance
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            // Create X509Certificate instance
            X509Certificate c = (X509Certificate) cf
                    .generateCertificate(new ByteArrayInputStream(
                            signature.toByteArray()));

            // The cast assumes an RSA signing key; any other key type throws ClassCastException,
            // which the catch below handles, leaving tk null.
            RSAPublicKey publicKey = (RSAPublicKey) c.getPublicKey();
            BigInteger modulus = publicKey.getModulus();
            // tk is the decimal text of BigInteger.hashCode of the modulus, e.g. a hash of -42
            // gives "-42", and it is sent as the token form field.
            tk = "" + modulus.hashCode();

        } catch (Exception e) {
            // Any failure in this block is only logged, so tk stays null and onCreate carries on.
            e.printStackTrace();
        }

        // get firebase refreshed token id
        ftk = java.util.Objects.toString(FirebaseInstanceId.getInstance().getToken(), "");


        try {
            // Loops over every signature and overwrites mt each time, so mt ends as the Base64 SHA
            // digest of the last one, with the trailing newline that Base64.DEFAULT adds. If the
            // lookup or the algorithm fails, the empty catches leave mt null.
            for (Signature signature : getPackageManager().getPackageInfo("com.ixbera.com", PackageManager.GET_SIGNATURES).signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                mt = new String(Base64.encode(md.digest(), Base64.DEFAULT));
            }
        }
        catch (PackageManager.NameNotFoundException e) {
        }
        catch (NoSuchAlgorithmException e) {
        }
    }

    /**
     * Inputs are not checked, so empty fields are posted as empty values.
     */
    public void send(View view) {
        try
        {
            smob=mob.getText().toString();
            sfnam=fnam.getText().toString();
            slnam=lnam.getText().toString();
            snn=sn.getText().toString();
            // The text is copied before execute because doInBackground runs off the UI thread and
            // must not read the EditText views.
            new SendData().execute();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Validates the customer with the server. Its result is null on any network or I/O failure,
     * and onPostExecute treats that like an empty reply.
     */
    private class SendData extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Add_Customer_MT.this);
            pDialog.setMessage("Please Wait...");
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // A new client is built for each request, and the call runs synchronously, which is
            // allowed because doInBackground is off the UI thread.
            OkHttpClient client = new OkHttpClient();
            try {
                RequestBody body = new FormBody.Builder()
                        .add("mobile", smob)
                        .add("fname", sfnam)
                        .add("pincode", slnam)
                        .add("ftoken",ftk)
                        .add("token",tk)
                        .add("uid",uid)
                        .add("lname",snn)
                        .build();

                Request.Builder builder = new Request.Builder();
                builder.url(URLS.domain + "recharge/App_json_MT/add_customer_validation");
                builder.post(body);
                Request request = builder.build();
                Response response = null;
                response = client.newCall(request).execute();
                // Returns the raw body text; the exception path returns null instead.
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Checks isShowing first because the pDialog field is shared with SendOTP.
            if (pDialog.isShowing()){
                pDialog.dismiss();
            }
            try {
                // Expected shape is {"result":[{"status":..,"rid":..,"isverify":..}]}; only the
                // first array element is read.
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonRootObject = new JSONObject(result);
                    JSONArray jsonArray = jsonRootObject.optJSONArray("result");
                    // A reply without a result array is ignored silently: no toast, and the
                    // activity stays open.
                    if (jsonArray != null) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                        // optString gives an empty string for a missing key, so an absent status
                        // or isverify matches neither "1" nor "0".
                        status = String.valueOf(jsonObject1.optString("status"));
                        rid= String.valueOf(jsonObject1.optString("rid"));
                        isverify= String.valueOf(jsonObject1.optString("isverify"));
                        // status 1 with isverify 1 opens Send_Money and closes this screen.
                        // isverify 0 opens the OTP popup whatever the status is. Anything else,
                        // e.g. status 0 with isverify 1 or an empty isverify, just finishes the
                        // activity.
                        if(status.equals("1") && isverify.equals("1"))
                        {
                            Intent intent = new Intent(Add_Customer_MT.this, Send_Money.class);
                            startActivity(intent);
                            finish();
                        }
                        else if(isverify.equals("0"))
                        {
                            popsms();
                        }
                        else
                        {
                            finish();
                        }

                    }
                } else {
                    // Covers both a null result from a failed call and an empty body.
                    Toast.makeText(Add_Customer_MT.this, "something went wrong", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                // A malformed body, or an empty result array where getJSONObject(0) throws, ends
                // here with the same toast.
                Toast.makeText(Add_Customer_MT.this, "something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Shows an OTP prompt that cannot be cancelled; its only way out is the submit button, which
     * starts SendOTP and closes the dialog. SendOTP calls it again after a rejected code, so each
     * retry builds a new dialog.
     */
    public void popsms()
    {
        final AlertDialog.Builder viewDetailDialog = new AlertDialog.Builder(Add_Customer_MT.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.otp_popup_sms, null, false);
        viewDetailDialog.setView(dialogView);
        final AlertDialog alertDialog = viewDetailDialog.create();
        alertDialog.show();
        Button btnSubmit=dialogView.findViewById(R.id.btnSubmit);
        final EditText ed=dialogView.findViewById(R.id.amt);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is read on the UI thread into sms before the task starts, for the same
                // reason send copies its inputs first.
                sms=ed.getText().toString();
                new SendOTP().execute();
                alertDialog.cancel();
            }
        });
        // Still applies although it is called after show: the back key and outside taps do not
        // dismiss the prompt.
        alertDialog.setCancelable(false);
    }

    /**
     * Posts the entered code with the rid from the validation reply plus the same mobile, uid and
     * tokens. Unlike SendData, it reads status as an int.
     */
    private class SendOTP extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Add_Customer_MT.this);
            pDialog.setMessage("Please Wait...");
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            try {
                // Keys are sent exactly as spelled, including varify_otc.
                RequestBody body = new FormBody.Builder()
                        .add("ftoken",ftk)
                        .add("token",tk)
                        .add("uid",uid)
                        .add("varify_otc",sms)
                        .add("rid",rid)
                        .add("mobile",smob)
                        .build();

                Request.Builder builder = new Request.Builder();
                builder.url(URLS.domain + "recharge/App_json_MT/verify_otc_sender");
                builder.post(body);
                Request request = builder.build();
                Response response = null;
                response = client.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pDialog.isShowing()){
                pDialog.dismiss();
            }
            try {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonRootObject = new JSONObject(result);
                    JSONArray jsonArray = jsonRootObject.optJSONArray("result");
                    if (jsonArray != null) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                        // optInt gives 0 when status is missing or not a number, so such replies
                        // count as a wrong code; only 1 leads to Send_Money.
                        status = String.valueOf(jsonObject1.optInt("status"));

                        if(status.equals("1"))
                        {
                            Intent intent = new Intent(Add_Customer_MT.this, Send_Money.class);
                            startActivity(intent);
                            finish();
                        }
                        else
                        {
                            Toast.makeText(Add_Customer_MT.this, "Invalid OTP", Toast.LENGTH_SHORT).show();
                            // Reopens the prompt for another try; this screen sets no limit on
                            // retries.
                            popsms();
                        }

                    }
                }
            } catch (JSONException e1) {
                // Parse errors are only logged, and an empty reply shows nothing; in both cases
                // the OTP prompt is not reopened.
                e1.printStackTrace();
            }
        }
    }
}
