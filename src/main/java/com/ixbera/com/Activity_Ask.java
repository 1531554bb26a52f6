/*
 * Lets a signed-in user send a message from a form. onCreate derives two app-signature tokens and
 * a Firebase token, then prefills name, phone and email from the SessionManager user details.
 * submit checks the four fields, joins name, phone and text into finalmsg, and starts SendSms,
 * which posts it with tk, ftk and uid to URLS.sendsmsnew off the main thread. SendSms reads the
 * status from the first entry of the reply's result array and either shows a toast or calls
 * transaction_successful, whose dialog leads on to MainActivity_Desh.
 */
package com.ixbera.com;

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

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Ask extends AppCompatActivity {
    String nam, mob;
    EditText name, email, phone, message;
    /**
     * tk starts as an empty string so the form field SendSms sends is a string even when the
     * certificate block in onCreate fails; mt stays null if its digest block fails.
     */
    String mt, tk = "", uid, ftk, error, em, nm;
    ProgressDialog pDialog;
    String msg, phn, eid, finalmsg;
    int nocount;

    public static String num = "number";
    public static String mg = "msg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ask);

        // Reads the first signing certificate of the installed package and turns its RSA public
        // key into tk; any failure, including a key that is not RSA and so fails the cast, is only
        // printed and leaves tk empty.
        try {
            int flags = PackageManager.GET_SIGNATURES;
            PackageInfo packageInfo = getPackageManager().getPackageInfo("com.ixbera.com",
                    flags);
            Signature[] signatures = packageInfo.signatures;
            byte[] cert = signatures[0].toByteArray();

            InputStream input = new ByteArrayInputStream(cert);

            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate c = (X509Certificate) cf.generateCertificate(input);
            RSAPublicKey k = (RSAPublicKey) c.getPublicKey();
            // BigInteger.hashCode folds the whole modulus into one int, so tk is a short decimal
            // string that may start with a minus sign.
            tk = String.valueOf(k.getModulus().hashCode());// modulus
        } catch (Exception e1) {
            e1.printStackTrace();
        }


        try {
            int flags = PackageManager.GET_SIGNATURES;
            PackageInfo packageInfo = getPackageManager().getPackageInfo("com.ixbera.com",
                    flags);
            Signature[] signatures = packageInfo.signatures;
            // Each pass overwrites mt, so with several signatures only the SHA digest of the last
            // one is kept.
            for (Signature signature : signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT wraps its output and ends it with a newline, so mt carries a
                // trailing line break.
                mt = new String(Base64.encode(md.digest(), Base64.DEFAULT));// mtoken
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e1) {
        }


        // start firebase_token

        FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
        // A token that is not yet available comes back as null and is stored as an empty string,
        // so ftk is never null when SendSms adds it to the form.
        ftk = java.util.Objects.toString(firebaseInstanceId.getToken(), "");


        SessionManager sessionManager = new SessionManager(Activity_Ask.this);
        // The session map supplies the prefilled contact fields and uid; a missing key gives null,
        // which setText shows as an empty field.
        HashMap<String, String> user = sessionManager.getUserDetails();
        mob = user.get("mob");
        nm = user.get("emp_name");
        em = user.get("email");
        uid = user.get("eid");

        name = findViewById(R.id.nam);
        email = findViewById(R.id.eid);
        phone = findViewById(R.id.phn);
        message = findViewById(R.id.msg);

        name.setText(nm);
        phone.setText(mob);
        email.setText(em);

    }

    public void submit(View view) {
        try {
            nam = name.getText().toString();
            eid = email.getText().toString();
            phn = phone.getText().toString();
            msg = message.getText().toString();

            // Checks run in this order and stop at the first failure, so only one field shows an
            // error per tap; the length check on the phone runs last, after all four fields are
            // known to be filled.
            if (phn.length() == 0) {
                phone.setError("required");
            } else if (nam.length() == 0) {
                name.setError("required");
            } else if (eid.length() == 0) {
                email.setError("required");
            } else if (msg.length() == 0) {
                message.setError("required");
            } else if (phn.length() < 10) {
                phone.setError("Invalid Number");
            } else {
                // For name "X", phone "9876543210" and message "Hi", finalmsg is "X-9876543210"
                // then a newline then "Hi".
                finalmsg = nam + "-" + phn + "\n" + msg;
                new SendSms().execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void transaction_successful() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Ask.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custome_dialog_ask, null);
        builder.setView(dialogView);

        Button btnyes1 = dialogView.findViewById(R.id.btnok);
        final AlertDialog alertDialog = builder.create();

        btnyes1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent i = new Intent(Activity_Ask.this, MainActivity_Desh.class);
                startActivity(i);
                finish();
            }
        });
        alertDialog.show();
        // With cancel turned off, back and outside taps do nothing; only the OK button closes the
        // dialog, and it also opens MainActivity_Desh and finishes this screen.
        alertDialog.setCancelable(false);
    }

    public class SendSms extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is kept in a field so onPostExecute, which runs later on the
            // main thread, can dismiss it.
            pDialog = new ProgressDialog(Activity_Ask.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            OkHttpClient client = new OkHttpClient();

            try {
                // The field names for the number and message come from the public static num and
                // mg; the number sent is the fixed value here, not the phone the user typed, which
                // only appears inside finalmsg.
                FormBody requestBody = new FormBody.Builder()
                        .add(num, "9000000000")
                        .add(mg, finalmsg)
                        .add("token", tk)
                        .add("ftoken", ftk)
                        .add("uid", uid)

                        .build();

                Request.Builder builder = new Request.Builder();
                builder.url(URLS.sendsmsnew);
                builder.post(requestBody);


                Request request = builder.build();
                Response response = client.newCall(request).execute();
                // Any network or I/O exception is printed and turned into a null result, which
                // onPostExecute treats like an empty reply.
                return response.body().string();

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String json) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            try {
                // TextUtils.isEmpty covers both null and "", so a failed request and an empty body
                // show the same toast.
                if (!TextUtils.isEmpty(json)) {
                    JSONObject json1 = new JSONObject(json);
                    // optJSONArray gives null when "result" is missing, and getJSONObject(0) fails
                    // on an empty array; both end in the catch below, which shows the same toast.
                    JSONArray json2 = json1.optJSONArray("result");
                    JSONObject jsonObject = json2.getJSONObject(0);
                    error = jsonObject.optString("status");

                    // Status "0" is a failure and "1" a success; any other status, or a missing
                    // one (optString gives ""), shows nothing at all.
                    if (error.equals("0")) {
                        Toast.makeText(Activity_Ask.this, "something went wrong", Toast.LENGTH_SHORT).show();
                    }

                    if (error.equals("1")) {

                        transaction_successful();

                    }
                } else {
                    Toast.makeText(Activity_Ask.this, "something went wrong", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(Activity_Ask.this, "something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
