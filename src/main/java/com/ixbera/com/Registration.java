/*
 * Registers a new user in two network steps joined by a one-time code. onCreate fetches the
 * Firebase token and derives two values, tk and mt, from the app's signing certificate, and both
 * requests send them. reg validates the form, draws a six-digit code and starts SendSms to post it
 * with the mobile number. When the server answers status "1", popsms asks for the code, and if it
 * matches OTPSEND it starts RegAsynck to post all the form fields, device details and tokens. A
 * status "1" from that call opens LoginActivity and closes this screen; both tasks share the
 * pDialog and error fields.
 */
package com.ixbera.com;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class Registration extends AppCompatActivity {
    EditText name,email,password,mobile,refno;
    Button submit;
    ProgressDialog pDialog;
    /**
     * Shared between reg, the two tasks and popsms: reg fills the form values and OTPSEND, the
     * tasks send them, and popsms compares sms with OTPSEND.
     */
    String mob,nam,emailid,pass,sms,tk,ftk,OTPSEND,error,appid,mt,dinfo,srefno;
    /**
     * Form keys for the SMS request: num carries the mobile number and mg carries the code.
     */
    public static String num="number";
    public static String mg="msg";




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Objects.toString turns a null token into an empty string, so the "ftoken" form field
        // always has a value.
        ftk = java.util.Objects.toString(FirebaseInstanceId.getInstance().getToken(), "");
        try{

            PackageInfo pack = getPackageManager().getPackageInfo("com.ixbera.com",PackageManager.GET_SIGNATURES);
            Signature[] sigs = pack.signatures;
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            // Only the first signature is used here; its certificate is parsed to reach the RSA
            // public key.
            X509Certificate x509 = (X509Certificate)certFactory.generateCertificate(new ByteArrayInputStream(sigs[0].toByteArray()));
            RSAPublicKey rsaPubKey = (RSAPublicKey)x509.getPublicKey();

            // tk is the Java hashCode of the key's modulus, written as decimal text; if any step
            // above throws, tk stays null.
            tk =  String.valueOf(rsaPubKey.getModulus().hashCode());


        }catch (Exception e)
        {
            e.printStackTrace();
        }

        PackageInfo info;
        try {
            info = getPackageManager().getPackageInfo(
                    "com.ixbera.com", PackageManager.GET_SIGNATURES);
            // mt is overwritten for each signature with the Base64 text of its "SHA" digest, so
            // when there are several signatures only the last one's digest is kept.
            for (Signature signature1 : info.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature1.toByteArray());
                mt = new String(Base64.encode(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e1) {
        } catch (NoSuchAlgorithmException e) {
        }


        submit=findViewById(R.id.submit);
        mobile=findViewById(R.id.mobile);
        name=findViewById(R.id.name);
        email=findViewById(R.id.email);
        password=findViewById(R.id.password);
        refno=findViewById(R.id.refno);
    }

    public void reg(View v)
    {

        // The name of this device's API level: the VERSION_CODES field whose value it is
        String codename = "";
        // Scans every public VERSION_CODES field for one whose value equals SDK_INT; if several
        // match, the last in getFields order wins, and no match leaves codename empty. For
        // example, SDK_INT 28 matches the field P.
        for (java.lang.reflect.Field field : Build.VERSION_CODES.class.getFields()) {
            try {
                if (field.getInt(null) == Build.VERSION.SDK_INT) codename = field.getName();
            } catch (Exception e) {
            }
        }
        dinfo=Build.MANUFACTURER+" "+Build.MODEL+" "+Build.VERSION.RELEASE+" "+codename;
        appid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        mob=mobile.getText().toString();
        nam=name.getText().toString();
        emailid=email.getText().toString();
        pass=password.getText().toString();
        try {
            srefno = refno.getText().toString();
        }catch (Exception e)
        {
            e.printStackTrace();

        }
        // Only mobile, name and password are required, and only the first empty one is flagged;
        // email and the reference number may be empty.
        if(mob.length()==0)
        {
            mobile.setError("required");
        } else if(nam.length()==0)
        {
            name.setError("required");
        }
        else if(pass.length()==0)
        {
            password.setError("required");
        }
        else
        {
            SecureRandom rnd = new SecureRandom();
            // nextInt(900000) gives 0 to 899999, so n runs from 100000 to 999999 and always has
            // six digits; for example, a draw of 42 gives 100042.
            int n = 100000 + rnd.nextInt(900000);
            OTPSEND = String.valueOf(n);
            // Each press that passes validation draws a new code and sends a new SMS, replacing
            // OTPSEND.
            new SendSms().execute();
        }

    }

    /**
     * Final registration call, started only from popsms after the entered code matches.
     */
    public class RegAsynck extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Registration.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();

            try {
                RequestBody requestBody =new FormBody.Builder()
                        .add("mobile", mob)
                        .add("name",nam)
                        .add("email",emailid)
                        .add("pass",pass)
                        .add("appid",appid)
                        .add("deviceinfo",dinfo)
                        .add("ftoken",ftk)
                        .add("token",tk)
                        .add("refno",srefno)
                        .add("mtoken",mt)
                        .build();

                Request.Builder builder = new Request.Builder();
                builder.url(URLS.registration);
                builder.post(requestBody);
                Request request = builder.build();
                Response response = client.newCall(request).execute();
                // Returns the body whatever the HTTP status; a failure returns null and leads to
                // the "Something went wrong" toast.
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
                    JSONObject mainArray = new JSONObject(result);
                    // If "result" is missing, optJSONArray returns null and the following call
                    // throws, ending in the catch below with the generic toast.
                    JSONObject jsonobject = mainArray.optJSONArray("result").getJSONObject(0);
                    error= jsonobject.optString("status");

                    // Status "0" means the number is already registered and "1" means success; any
                    // other status just dismisses the dialog without a message.
                    if(error.equals("0"))
                    {
                        Toast.makeText(Registration.this,"Mobile number already registered",Toast.LENGTH_SHORT).show();
                    }
                    if(error.equals("1")) {
                        Toast.makeText(Registration.this,"registration successfully",Toast.LENGTH_SHORT).show();
                        // Success opens LoginActivity and finishes this screen, so back does not
                        // return to the form.
                        Intent i=new Intent(Registration.this,LoginActivity.class);
                        startActivity(i);
                        finish();
                    }
                } else {
                    Toast.makeText(Registration.this,"Something went wrong",Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(Registration.this,"Something went wrong",Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Sends the generated code to the entered number together with tk and mt.
     */
    public class SendSms extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Registration.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();

            try {
                // The field names come from num and mg, that is "number" and "msg".
                RequestBody requestBody =new FormBody.Builder()
                        .add(num, mob)
                        .add(mg, OTPSEND)
                        .add("token", tk)
                        .add("mtoken", mt)
                        .build();

                Request.Builder builder = new Request.Builder();
                builder.url(URLS.sendsms);
                builder.post(requestBody);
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
                // Unlike RegAsynck, an empty or null reply here only dismisses the dialog and
                // shows nothing.
                if (!TextUtils.isEmpty(result)) {
                    JSONObject mainArray = new JSONObject(result);
                    JSONObject jsonobject = mainArray.optJSONArray("result").getJSONObject(0);
                    error= jsonobject.optString("status");

                    if(error.equals("0"))
                    {
                        Toast.makeText(Registration.this,"Mobile number already registered",Toast.LENGTH_SHORT).show();
                    }
                    // Only status "1" opens the code prompt.
                    if(error.equals("1"))
                    {
                        popsms();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(Registration.this,"Something went wrong",Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Shows a prompt for the code. A match starts RegAsynck; a mismatch closes the prompt, so the
     * user must submit the form again, which sends a fresh code.
     */
    public void popsms()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.otp_popup_sms, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        Button btn= dialogView.findViewById(R.id.btnSubmit);
        final EditText ed= dialogView.findViewById(R.id.amt);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sms = ed.getText().toString();
                // Compared as plain strings, so any space typed around the digits makes the match
                // fail.
                if (sms.equals(OTPSEND)) {
                    new RegAsynck().execute();
                    alertDialog.cancel();
                }
                else
                {
                    Toast.makeText(Registration.this,"OTP Doesn't Match",Toast.LENGTH_SHORT).show();
                    alertDialog.cancel();

                }
            }
        });
        // Set after show, and it still applies to the open dialog: back and outside taps do not
        // dismiss it, leaving the button as the only way out.
        alertDialog.setCancelable(false);
    }
}
