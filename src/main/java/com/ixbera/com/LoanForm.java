/*
 * Collects a loan application: the user picks a loan type with a spinner, picks an amount in lakhs
 * with a seek bar, and types a tenure. Submitting first fetches the wallet balance with Amt. Only
 * when the balance is at least 300 does it run SendAmt, which posts the user id, the push token,
 * two tokens derived from the app's signing certificate, the mobile number and a message text.
 * onCreate must run first, because it loads the session user and computes those tokens. A status
 * of 1 shows a confirmation dialog; any other status returns to MainActivity_Desh.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoanForm extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    EditText edamt, edtnr;
    Button submitButton;
    String nam, mt, sedamt, sedtnr, uid, mob, response1, status;
    String msg, error;
    /**
     * Each task replaces this dialog in onPreExecute. Amt dismisses its own dialog before starting
     * SendAmt, so only one is shown at a time.
     */
    ProgressDialog pDialog;
    SeekBar simpleSeekBar;
    /**
     * Index 0 is a prompt rather than a loan type, and subm rejects it by its text.
     */
    String[] loanTypes = {"Select Loan Types", "Personal Loan", "Business Loans", "Housing Loan", "Vehicle Loan"};
    String type = "Loan";
    String URL_WALLET_MONEY_LOAN = "https://backend.example/recharge/App_json/wallet_money_loan";
    String tk, ftk;
    /**
     * Holds the balance truncated to whole units by Amt. A failed fetch leaves the earlier value,
     * which is 0 at first.
     */
    int money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loanform);
        SessionManager sessionManager = new SessionManager(LoanForm.this);
        HashMap<String, String> user = sessionManager.getUserDetails();
        // The session map's eid, mob and emp_name entries supply the id, mobile and name used in
        // the request and the message.
        uid = user.get("eid");
        mob = user.get("mob");
        nam = user.get("emp_name");
        edamt = findViewById(R.id.edamt);
        edtnr = findViewById(R.id.edtnr);
        // Token derived from the hash of the signing certificate's RSA modulus
        try {
            // Only the first signature is used. The token is the decimal form of the modulus's int
            // hashCode, so it can be negative; if the key is not RSA, the cast throws and tk stays
            // null.
            PackageInfo packageInfo = getPackageManager().getPackageInfo("com.ixbera.com", PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            byte[] cert = signatures[0].toByteArray();
            InputStream input = new ByteArrayInputStream(cert);

            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            X509Certificate c = (X509Certificate) cf.generateCertificate(input);

            RSAPublicKey publicKey = (RSAPublicKey) c.getPublicKey();
            tk = String.valueOf(publicKey.getModulus().hashCode());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Objects.toString substitutes an empty string when no push token is available yet.
        ftk = java.util.Objects.toString(FirebaseInstanceId.getInstance().getToken(), "");
        // Base64 SHA digest of the signing certificate
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.ixbera.com", PackageManager.GET_SIGNATURES);
            // With several signatures, mt keeps the last digest. SHA selects SHA-1, and
            // Base64.DEFAULT wraps its output and ends it with a newline.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                mt = new String(Base64.encode(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
        Spinner spin = findViewById(R.id.spinner1);
        spin.setOnItemSelectedListener(this);

        ArrayAdapter loanTypeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, loanTypes);
        loanTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(loanTypeAdapter);
        // The terms popup appears on every creation of this screen.
        popsmsmsg();
        simpleSeekBar=findViewById(R.id.simpleSeekBar);

        simpleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progressChangedValue = 0;
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressChangedValue = progress;
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Text is written only when the drag ends: stopping at 0 writes 1 Lakhs and
                // stopping at 5 writes 5 Lakhs.
                if (progressChangedValue==0){
                    edamt.setText("1 Lakhs");
                }
                else {
                    edamt.setText(progressChangedValue + " Lakhs");
                }
            }
        });

    }
    public void popsmsmsg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("now loan aaplication become easy. apply loan by brightleaf app on service charge only RS 300. amount will be debited from your brightleaf wallet.");
        View view = getLayoutInflater().inflate(R.layout.otp_popup_sms_demo, null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setTitle("Terms and Conditions");
        alertDialog.show();
        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        EditText amt = view.findViewById(R.id.amt);

        // The popup's button only closes it.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
        alertDialog.show();
        alertDialog.setCancelable(true);
    }
    public void subm(View view) {
        try {
            String amount = edamt.getText().toString();
            String tenure = edtnr.getText().toString();
            // Checks run in order: first the amount text against 0 Lakhs and an empty tenure, then
            // the placeholder type. Tenure is free text and is never parsed.
            if (amount.equals("0 Lakhs") || tenure.equals("")) {
                Toast.makeText(LoanForm.this, "Field Required", Toast.LENGTH_SHORT).show();

            } else if (type.equals("Select Loan Types")) {
                Toast.makeText(LoanForm.this, "Select Loan Type", Toast.LENGTH_SHORT).show();
            } else {

                sedamt = edamt.getText().toString();
                sedtnr = edtnr.getText().toString();
                // For example, Personal Loan with 5 Lakhs and tenure 3 yields the text "... has
                // applied Personal Loan for amount 5 Lakhs for tenure 3 years".
                msg = "New Loan Application\n" + nam + "-" + mob + " has applied " + type + " for amount " + sedamt + " for tenure " + sedtnr + " years";

                // Only the balance check starts here; SendAmt is chained from Amt's onPostExecute.
                new Amt().execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes the same array that backs the spinner's adapter, so the two stay
        // aligned.
        type = loanTypes[position];
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Shown after a successful submission. It cannot be cancelled, so its OK button, which opens
     * MainActivity_Desh and closes this screen, is the only way out.
     */
    public void dlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoanForm.this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.loanform_dlg, null);
        builder.setView(view);
        Button btnok = view.findViewById(R.id.btnok);
        final AlertDialog alertDialog = builder.create();
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoanForm.this, MainActivity_Desh.class);
                startActivity(intent);
                finish();
            }
        });
        alertDialog.show();
        alertDialog.setCancelable(false);
    }

    /**
     * Sends the application. It runs only after Amt has found a balance of at least 300.
     */
    private class SendAmt extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(LoanForm.this);
            pDialog.setMessage("Please Wait...");
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            OkHttpClient mClient = new OkHttpClient();
            String resultd = null;
            try {
                RequestBody formBody = new FormBody.Builder()
                        .add("uid", uid)
                        .add("ftoken", ftk)
                        .add("token", tk)
                        .add("mtoken", mt)
                        .add("msg", msg)
                        .add("mob", mob)
                        .build();
                Request.Builder builder = new Request.Builder();
                builder.url(URLS.domain + "recharge/App_json/wallet_transfer_new");
                builder.post(formBody);
                Request request = builder.build();
                Response response = mClient.newCall(request).execute();
                // Any network failure is caught and leaves resultd null.
                resultd = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultd;
        }

        @Override
        protected void onPostExecute(String resultd) {
            try {
                pDialog.dismiss();
                // TextUtils.isEmpty covers both a null result and an empty body.
                if (!TextUtils.isEmpty(resultd)) {
                    try {
                        JSONObject json = new JSONObject(resultd);
                        JSONArray jArr = json.optJSONArray("result");
                        // The status comes from the first element of result; an absent array or
                        // element throws and ends in the error toast.
                        JSONObject objdata = jArr.getJSONObject(0);
                        status = objdata.optString("status");

                        // Any value other than 1, including the empty string optString returns for
                        // a missing status, skips the dialog and goes straight to
                        // MainActivity_Desh.
                        if (status.equals("1")) {
                            dlg();
                        } else {
                            Intent intent = new Intent(LoanForm.this, MainActivity_Desh.class);
                            startActivity(intent);
                            finish();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(LoanForm.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(LoanForm.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception pe) {
                pe.printStackTrace();
            }

        }
    }

    /**
     * Fetches the wallet balance for uid through ServiceHandler and stores it in money for the
     * threshold check in onPostExecute.
     */
    private class Amt extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(LoanForm.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(String... strings) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("uid", uid));
            String URL_TO_HIT = URLS.domain + "recharge/App_json/wallet_balance";

            ServiceHandler sh = new ServiceHandler();
            response1 = sh.makeServiceCall(URL_TO_HIT, ServiceHandler.POST, params);
            try {
                JSONObject json = new JSONObject(response1);
                JSONArray jArr = json.optJSONArray("result");
                JSONObject jar = jArr.getJSONObject(0);
                String value = jar.optString("amt");
                // Parsing as a double and casting truncates toward zero, so 299.99 becomes 299 and
                // fails the threshold.
                money = (int) Double.parseDouble(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dismiss is guarded so a dialog that is already gone is not dismissed again.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // The loan application fee is 300 and is taken from the wallet
            if (money>=300) {
                // For example, a balance of 300 passes, while 299 only shows the toast and sends
                // nothing.
                new SendAmt().execute();
            } else {
                Toast.makeText(LoanForm.this, "insufficient wallet amount", Toast.LENGTH_LONG).show();
            }
        }
    }

}
