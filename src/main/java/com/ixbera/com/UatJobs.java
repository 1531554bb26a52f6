/*
 * Runs a package-purchase screen that charges the selected package price against the user's
 * wallet. The user first enters a mobile number and submits, and SendAmt_add looks it up and
 * stores the seeker ID and name. A second submit, with a package chosen on the spinner, starts a
 * chain of background tasks. Amt reads the wallet balance, then chkpaisa either posts the payment
 * request through Uat or, when the balance is short, opens ClsWebActivity_UAT with the amount. A
 * successful Uat response then triggers SendAmt to post the negated amount to the wallet endpoint.
 * Results pass between steps only through shared fields such as amt, sid, walletamount and status,
 * and every task reuses the single pDialog field.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the spinner's selection listener in onCreate, so onItemSelected keeps amt in
 * step with the chosen package.
 */
public class UatJobs extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Index 0 is a prompt. Editing a label here without the matching string in onItemSelected
     * makes that package fall through to amt "0".
     */
    String[] packages = { "Select Package", "Silver-Rs 200(10 coins)","Gold-Rs 500(30 coins)" ,"Diamond-Rs 750(75coins)","Platinum-Rs 1000(100 coins)"};
    String type="Loan";
    String uid,mob,ftk,tk,nam,amt,msg;
    /**
     * seeker_id starts empty, which is what makes subm run the lookup first; it changes only when
     * a lookup returns results.
     */
    String  seeker_id = "", user_name,sedamt,status;
    /**
     * Static copies of the last looked-up mobile number and seeker ID, readable without an
     * instance through mob() and sid(); Uat posts sid as the seeker.
     */
    public static String mobb;
    public static String sid;
    String URL_SEEKER_DETAILS = URLS.domain + "json/seeker_details.php";
    String response1,error,money;
    /**
     * walletamount holds the balance parsed by Amt, and chkpaisa compares it with amt.
     */
    int walletamount,temp1;
    TextView wamt;
    EditText edamt;
    /**
     * Shared by all four tasks: each creates a new dialog in onPreExecute and dismisses it in
     * onPostExecute, which relies on only one task running at a time.
     */
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uatjobs);
        SessionManager session = new SessionManager(UatJobs.this);
        HashMap<String, String> user = session.getUserDetails();
        // Session values: uid identifies the wallet in Amt and SendAmt, and mob is sent as the
        // mobile field in SendAmt.
        uid = user.get("eid");
        mob = user.get("mob");
        nam = user.get("emp_name");

        wamt=findViewById(R.id.wamt);
        edamt=findViewById(R.id.edamt);

        // app token derived from the signing certificate's public key
        try {
            // Reads the app's own signing certificate. tk becomes the string form of the hash code
            // of its RSA modulus, and it stays null if any step throws, for example when the key
            // is not RSA.
            PackageInfo info = getPackageManager().getPackageInfo("com.ixbera.com", PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(signatures[0].toByteArray()));
            RSAPublicKey rsaPubKey = (RSAPublicKey) cert.getPublicKey();
            tk=String.valueOf(rsaPubKey.getModulus().hashCode());
        }catch (Exception e){
            e.printStackTrace();
        }

        // Objects.toString turns a missing Firebase token into an empty string, so ftk is never
        // null when SendAmt adds it to the form.
        ftk= java.util.Objects.toString(FirebaseInstanceId.getInstance().getToken(), "");


        Spinner spinner1 = findViewById(R.id.spinner1);
        spinner1.setOnItemSelectedListener(this);

        // The adapter shows packages in order, so the spinner position equals the array index used
        // in onItemSelected.
        ArrayAdapter packageAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,packages);
        packageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner
        spinner1.setAdapter(packageAdapter);

    }

    /**
     * Shows a terms dialog built from the otp_popup_sms_demo layout. Its submit button just
     * cancels the dialog, and the back key also closes it because it is cancelable.
     */
    public void popsmsmsg(){
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setMessage("now loan aaplication become easy. apply loan by bluepay app on service charge only RS 300. amount will be debited from your bluepay wallet.");

        View view = getLayoutInflater().inflate(R.layout.otp_popup_sms_demo, null);
        alert.setView(view);

        final AlertDialog alertOtp = alert.create();
        alertOtp.setTitle("Terms and Conditions");

        alertOtp.show();
        Button btnSend = view.findViewById(R.id.btnSubmit);
        EditText amtotp = view.findViewById(R.id.amt);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertOtp.cancel();
            }
        });

        alertOtp.show();
        alertOtp.setCancelable(true);
    }


    /**
     * The edamt text is stored in sedamt and used as a mobile number. While seeker_id is empty
     * that number is looked up via SendAmt_add; once a lookup has filled seeker_id, the same
     * action goes on to proceed. For example, a second tap after choosing Gold runs the wallet
     * check for 500.
     */
    public void subm(View v){

        try {
            // An empty field stops here with a toast, and no request is made.
            if (TextUtils.isEmpty(edamt.getText().toString())) {
                Toast.makeText(UatJobs.this, "Field Required", Toast.LENGTH_SHORT).show();
            } else {
                sedamt = edamt.getText().toString();
                // A later tap does not look the number up again, even if the field text has
                // changed.
                if (seeker_id.equals("")) {
                    (new SendAmt_add()).execute();
                } else {
                    proceed();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // On selecting a spinner item
        type = packages[position];


        // Each label maps to its rupee price as a string. For example, position 2, "Gold-Rs 500(30
        // coins)", sets amt to "500", while the prompt at position 0 sets "0" and shows a toast.
        if(type.equals("Silver-Rs 200(10 coins)")) {
            amt="200";
        }
        else if(type.equals("Gold-Rs 500(30 coins)")) {
            amt="500";
        }
        else if(type.equals("Diamond-Rs 750(75coins)")) {
            amt="750";
        }
        else if(type.equals("Platinum-Rs 1000(100 coins)")) {
            amt="1000";
        }
        else{
            amt="0";
            Toast.makeText(this,"please select package",Toast.LENGTH_SHORT).show();
        }


    }
    /**
     * amt "0" means no package is chosen, so nothing is sent; any other value starts Amt to fetch
     * the balance.
     */
    public void proceed(){
        if(amt.equals("0")){
            Toast.makeText(UatJobs.this, "please select package", Toast.LENGTH_SHORT).show();
        }
        else{
            new Amt().execute();
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Shows a non-cancelable dialog whose OK button goes to MainActivity_Desh and finishes this
     * screen.
     */
    public void dlg(){
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View v=getLayoutInflater().inflate(R.layout.loanform_dlg,null);
        alert.setView(v);
        Button btnok=v.findViewById(R.id.btnok);
        final AlertDialog alertName = alert.create();
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent a=new Intent(UatJobs.this,MainActivity_Desh.class);
                startActivity(a);
                finish();
            }
        });
        alertName.show();
        alertName.setCancelable(false);
    }

    /**
     * Static accessors for the values SendAmt_add stores; they return null until a lookup has
     * succeeded in this process.
     */
    public static String mob() {
        return mobb;
    }
    public static String sid() {
        return sid;
    }

    // payment function
    public void chkpaisa(){

        // Both sides are whole rupees. With a balance of 650 and Gold selected, 650 >= 500 and Uat
        // posts the payment; with 300 the web activity opens with amount "500" instead.
        if(walletamount>=Integer.parseInt(amt)){
            temp1 = Integer.parseInt(amt);
            new Uat().execute();

        }else{
            // The amount travels as a String extra under "amount", the same key used in the
            // fallback in Amt.
            Intent in=new Intent(UatJobs.this, ClsWebActivity_UAT.class);
            Bundle b=new Bundle();
            b.putString("amount", amt);
            in.putExtras(b);
            startActivity(in);
        }
    }
    /**
     * Success dialog: its button clears the task and restarts at MainActivity_Desh, so back cannot
     * return to this screen or anything before it.
     */
    public void transaction_successful(){
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View v=getLayoutInflater().inflate(R.layout.custome_dialog_addmoney_successful,null);
        alert.setView(v);
        Button btnback=v.findViewById(R.id.btnok);
        final AlertDialog alertName = alert.create();
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UatJobs.this, MainActivity_Desh.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                UatJobs.this.finish();
            }
        });
        alertName.show();
        alertName.setCancelable(false);

    }

    //Amount
    private class Amt extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable, so the user cannot leave while the balance is fetched.
            pDialog = new ProgressDialog(UatJobs.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            // Only uid is sent. The reply is read as an object whose "result" array holds the
            // balance in the "amt" field of its first element.
            List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>();
            nameValuePairs1.add(new BasicNameValuePair("uid", uid));

            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            response1 = sh.makeServiceCall(URLS.domain+"recharge/App_json/wallet_balance", ServiceHandler.POST, nameValuePairs1);

            try {
                // Parsing happens off the UI thread, and money is read in onPostExecute after this
                // returns.
                JSONObject jObject = new JSONObject(response1);

                JSONArray jsonArray = jObject.optJSONArray("result");
                JSONObject jsonObject = jsonArray.getJSONObject(0);

                money = jsonObject.optString("amt");


            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            // money must be a whole-number string such as "650"; parseInt throws
            // NumberFormatException on anything else, including a decimal value.
            walletamount = Integer.parseInt(money);

            // Any non-negative balance goes to chkpaisa, which makes the sufficiency comparison;
            // only a negative value goes straight to the web activity.
            if(walletamount>=0){
                chkpaisa();
            }else {
                Intent in = new Intent(UatJobs.this, ClsWebActivity_UAT.class);
                Bundle b = new Bundle();
                b.putString("amount", amt);
                in.putExtras(b);
                startActivity(in);

            }
        }



    }

    //send amt

    private class SendAmt extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(UatJobs.this);
            pDialog.setMessage("Please Wait...");
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... Url) {
            OkHttpClient client = new OkHttpClient();
            String responseMessage = null;
            try {

                // Form for the wallet endpoint: amt is sent negated, for example "-500" for Gold,
                // with status "add", along with the session mobile and both tokens.
                RequestBody formBody = new FormBody.Builder()
                        .add("uid", uid)
                        .add("amt","-"+amt)
                        .add("status","add")
                        .add("paymentid","Uat Jobs Charges")
                        .add("scode","00")
                        .add("mobile",mob)
                        .add("pid",uid)
                        .add("ftoken",ftk)
                        .add("token",tk)
                        .build();
                okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                builder.url(URLS.domain + "recharge/App_json/wallet_money");
                builder.post(formBody);
                okhttp3.Request request = builder.build();
                // Runs synchronously on the background thread. Any failure, including a null body,
                // falls to the catch, and the task then returns null.
                return client.newCall(request).execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseMessage;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Dismiss the progress dialog
                pDialog.dismiss();
                // A null or empty reply is silently ignored after the dialog closes.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject mainJSON = new JSONObject(result);
                        JSONArray array = mainJSON.optJSONArray("result");
                        JSONObject json = array.getJSONObject(0);
                        status=json.optString("result");
                        // Only "result" equal to "1" in the first array element counts as success
                        // and shows the success dialog; anything else shows a toast.
                        if(status.equals("1")){
                            transaction_successful();
                        }else {
                            Toast.makeText(UatJobs.this,"ERROR",Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //payment

    private class Uat extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(UatJobs.this);
            pDialog.setMessage("Please Wait... ");
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... Url) {
            OkHttpClient client = new OkHttpClient();
            String responseMessage = null;
            try {

                // The payment request is built from the static sid and the package price, and the
                // PID, TXNID and MRNo values are fixed strings.
                RequestBody formBody = new FormBody.Builder()
                        .add("seeker_id", sid)
                        .add("Amt",amt)
                        .add("status","add")
                        .add("PID","PIDSSM")
                        .add("TXNID","TXNIDSSM")
                        .add("RSPCODE","00")
                        .add("app_token",tk)
                        .add("MRNo","MRNOSSM")
                        .add("PF1","PF1")
                        .add("PF2","PF2")
                        .build();
                okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                builder.url(URLS.domain + "json/payment_request.php");
                builder.post(formBody);
                okhttp3.Request request = builder.build();
                return client.newCall(request).execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseMessage;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Dismiss the progress dialog
                pDialog.dismiss();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject mainJSON = new JSONObject(result);
                        JSONArray finalResult = mainJSON.optJSONArray("result");
                        if (finalResult != null) {
                            // If the array has several elements, only the status of the last one
                            // is kept.
                            for (int i = 0; i < finalResult.length(); i++) {
                                // Retrive JSON Objects
                                JSONObject e = finalResult.getJSONObject(i);
                                status = e.getString("status");
                            }
                            // Status "0" from this endpoint is what allows the wallet post in
                            // SendAmt. Any other status, or a missing result array, shows a toast
                            // and closes the screen.
                            if (status.equals("0")) {
                                (new SendAmt()).execute();

                            }else{
                                Toast.makeText(UatJobs.this,"Something went wrong",Toast.LENGTH_SHORT).show();
                                finish();
                            }

                        } else {
                            Toast.makeText(UatJobs.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                            finish();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // BASED ON MOBILE NUMBER

    private class SendAmt_add extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(UatJobs.this);
            pDialog.setMessage("Please Wait... ");
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... Url) {
            OkHttpClient client = new OkHttpClient();
            String responseMessage = null;
            try {

                // The lookup key is the typed text in sedamt, not the session mobile.
                RequestBody formBody = new FormBody.Builder()
                        .add("mobile", sedamt)
                        .build();
                okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                builder.url(URL_SEEKER_DETAILS);
                builder.post(formBody);
                okhttp3.Request request = builder.build();
                return client.newCall(request).execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseMessage;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Dismiss the progress dialog
                pDialog.dismiss();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject mainJSON = new JSONObject(result);
                        JSONArray finalResult = mainJSON.optJSONArray("result");
                        if (finalResult != null) {
                            // Each element overwrites the seeker fields, so the last one wins. An
                            // empty array leaves seeker_id empty, and the next submit repeats the
                            // lookup.
                            for (int i = 0; i < finalResult.length(); i++) {
                                // Retrive JSON Objects
                                JSONObject e = finalResult.getJSONObject(i);

                                seeker_id = e.getString("seeker_id");
                                user_name  = e.getString("user_name");


                                // The found user_name is displayed in wamt.
                                wamt.setText(user_name);
                                // Uat reads sid when it posts the payment.
                                mobb=sedamt;
                                sid=seeker_id;

                                mob();
                                sid();
                            }

                        } else {
                            // No result array means the number is unknown, so the screen closes.
                            Toast.makeText(UatJobs.this, "Mobile Number doesn't Exist", Toast.LENGTH_SHORT).show();
                            finish();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
