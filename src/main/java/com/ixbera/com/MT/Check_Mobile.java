/*
 * Asks for a customer's mobile number, checks it with the beneficiary-list endpoint and routes
 * either to sending money or to registering the customer. onCreate derives apiToken from the
 * signing certificate, reads the Firebase token and prefills the field with the session's "mob"
 * value. ok() validates the field and runs LoginAsynck. A reply with status 1 saves the number and
 * the reply's moblimit in static fields and opens Send_Money; any other status saves only the
 * number and opens Add_Customer_MT. Other screens read the static mnum and amounts through mnum()
 * and amts(), so they hold the last checked values for the life of the process.
 */
package com.ixbera.com.MT;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixbera.com.R;
import com.ixbera.com.URLS;
import com.ixbera.com.SessionManager;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Check_Mobile extends AppCompatActivity {

    EditText number;
    String apiToken,fcmToken,mob;
    String num,uid,status;
    ProgressDialog pDialog;
    /**
     * Static so other activities can read it without an Intent; it outlives this activity but not
     * the process.
     */
    public static String mnum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt_check_mobile);
        number=findViewById(R.id.mobile);

        // Same token derivation as the history screen; any failure leaves apiToken null.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.ixbera.com", PackageManager.GET_SIGNATURES);

            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate c = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(info.signatures[0].toByteArray()));

            RSAPublicKey k = (RSAPublicKey)c.getPublicKey();

            // get the modulus of the signing key
            BigInteger m = k.getModulus();

            // the token sent to the server is the hash of that modulus
            apiToken=String.valueOf(m.hashCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        fcmToken= java.util.Objects.toString(FirebaseInstanceId.getInstance().getToken(), "");

        HashMap<String,String>params=new SessionManager(Check_Mobile.this).getUserDetails();
        uid=params.get("eid");
        mob=params.get("mob");
        // The logged-in user's number is only a default and can be edited before ok() runs.
        number.setText(mob);

    }

    /**
     * Only emptiness is checked; the text is sent exactly as typed, with no trimming.
     */
    public void ok(View view) {
        try {
            num = number.getText().toString();
            if (num.isEmpty()) {
                Toast.makeText(this, "number required", Toast.LENGTH_SHORT).show();
            } else {

                new LoginAsynck().execute();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Set only in LoginAsynck.onPostExecute, so this is null until a check has completed.
     */
    public static String mnum()
    {
        return mnum;
    }

    /**
     * On a status 1 reply, both amt and amounts receive moblimit as text, and amts() returns
     * amounts.
     */
    public static String amt,amounts;

    public static String amts() {
        return amounts;
    }

    /**
     * Opens the transaction history screen with a plain startActivity.
     */
    public void th(View view) {
        Intent i =new Intent(Check_Mobile.this,Bus_from_SelectionActivity_Money_TH.class);
        startActivity(i);
    }


    private class LoginAsynck extends AsyncTask<String,String,String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Check_Mobile.this);
            pDialog.setMessage("Please Wait...");
            // Not cancelable, so the back key cannot dismiss it while the request runs.
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            OkHttpClient client = new OkHttpClient();
            try
            {
                FormBody body = new FormBody.Builder()
                        .add("mobile", num)
                        .add("ftoken", fcmToken)
                        .add("token", apiToken)
                        .add("uid", uid)
                        .build();
                Request.Builder builder = new Request.Builder();
                builder.url(URLS.domain + "recharge/App_json_MT/get_beneficiary_list_data");
                builder.post(body);
                // Posts mobile, ftoken, token and uid as form fields and blocks this worker thread
                // until the reply arrives; any exception yields null.
                return client.newCall(builder.build()).execute().body().string();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (pDialog.isShowing())
                pDialog.dismiss();
            try {
                // A null or empty body shows a toast; a reply without a "result" array shows
                // nothing, and an empty array also shows nothing because the JSONException from
                // getJSONObject(0) is caught below.
                if (!TextUtils.isEmpty(response))
                {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.optJSONArray("result");
                    if (jsonArray != null) {
                        JSONObject jsonobject = jsonArray.getJSONObject(0);
                        // optInt gives 0 when status is missing or not numeric, so such replies
                        // take the Add_Customer_MT branch; for example
                        // {"result":[{"status":1,"moblimit":25000}]} stores "25000" in amt and
                        // amounts and opens Send_Money, and a missing moblimit stores "0".
                        status = String.valueOf(jsonobject.optInt("status"));
                        if (status.equals("1")) {
                            amt=String.valueOf(jsonobject.optInt("moblimit"));
                            mnum = num;
                            amounts=amt;
                            amts();
                            mnum();
                            Intent i = new Intent(Check_Mobile.this, Send_Money.class);
                            startActivity(i);

                        } else {
                            // The number is stored in both branches, so mnum() reflects this check
                            // whichever screen opens.
                            mnum = num;
                            mnum();
                            Intent i = new Intent(Check_Mobile.this, Add_Customer_MT.class);
                            startActivity(i);


                        }

                    }
                } else {
                    Toast.makeText(Check_Mobile.this, "something went wrong", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
