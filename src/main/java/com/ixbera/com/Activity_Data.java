/*
 * A fragment for a data-card recharge. It derives the same signature and Firebase tokens as the
 * message screen, loads the wallet balance with Amt, and lets the user pick an operator, enter a
 * number and an amount, and use a checkbox to choose whether the wallet is drawn on. proceed
 * checks the input and hands off to chkpaisa, which either pays fully from the wallet through
 * DataAsynck or opens ClsWebActivity_runtime to pay the whole or the remaining amount online. The
 * payment result comes back through onActivityResult, which sets mode and temp1 before starting
 * DataAsynck. DataAsynck posts the recharge to URLS.Rechargeurl_Dth and shows a success, failure
 * or pending outcome from the reply's status.
 */
package com.ixbera.com;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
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
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Data extends Fragment {


    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell an
     * operator pick from a payment result.
     */
    private static final int REQUEST_OPERATOR = 1;
    private static final int REQUEST_OPERATOR_TWO = 5;
    private static final int REQUEST_WALLET=4;
    public static String RESULT_CIRCLCODE = "operatorid";
    public static String RESULT_OPERATORNAME = "operator";
    String ATKN;

    TextView operator;
    EditText dataviewcard, dataamt;
    CheckBox chkBoxTerms;
    /**
     * tk defaults to an empty string so DataAsynck's form still gets a string if the certificate
     * block fails.
     */
    String mt, tk = "", uid, ftk, mobile, circlecode;
    ProgressDialog pDialog;
    String scode;
    String number;
    String amont;
    Button secondButton, datasubmit;
    String opcode;
    String money, msg, name, name1;
    /**
     * code starts as "" so proceed's length check reports "required" before any operator has been
     * picked, instead of failing on null.
     */
    String code = "", response1,code1,mode;
    /**
     * temp1 is the value sent as "amount" by DataAsynck; walletamount is the whole-number balance
     * set by Amt and stays 0 until Amt has finished.
     */
    int amount_amt, temp1, temp2, walletamount, finalamount;
    String error;
    /**
     * Mirrors the checkbox: "yes" means the wallet balance is used first, "no" means the full
     * amount is paid online; both chkpaisa and onActivityResult branch on it.
     */
    String wlt_amt = "no";

    View view;

    public Activity_Data() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_data, container, false);

        operator = view.findViewById(R.id.datacircle);
        dataviewcard = view.findViewById(R.id.dataviewcard);
        dataamt = view.findViewById(R.id.dataamt);


        // Turns the RSA public key of the first signing certificate into tk; any failure,
        // including a non-RSA key, is only printed and leaves tk empty.
        try {
            int flags = PackageManager.GET_SIGNATURES;
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo("com.ixbera.com",
                    flags);
            Signature[] signatures = packageInfo.signatures;
            byte[] cert = signatures[0].toByteArray();

            InputStream input = new ByteArrayInputStream(cert);

            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate c = (X509Certificate) cf.generateCertificate(input);
            RSAPublicKey k = (RSAPublicKey) c.getPublicKey();
            // BigInteger.hashCode folds the modulus into one int, so tk is a short decimal string
            // that may be negative.
            tk = String.valueOf(k.getModulus().hashCode());// modulus
        } catch (Exception e1) {
            e1.printStackTrace();
        }


        // start firebase_token

        FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
        // A token that is not ready yet is null and is stored as "", so ftk is never null when
        // DataAsynck adds it to the form.
        ftk = java.util.Objects.toString(firebaseInstanceId.getToken(), "");

        try {
            int flags = PackageManager.GET_SIGNATURES;
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo("com.ixbera.com",
                    flags);
            Signature[] signatures = packageInfo.signatures;
            // Each pass overwrites mt, so only the digest of the last signature is kept;
            // Base64.DEFAULT leaves a trailing newline in it.
            for (Signature signature : signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                mt = new String(Base64.encode(md.digest(), Base64.DEFAULT));// mtoken
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e1) {
        }

//end firebase_token


        SessionManager sessionManager = new SessionManager(getActivity());
        HashMap<String, String> user = sessionManager.getUserDetails();
        uid = user.get("eid");

        ATKN = java.util.Objects.toString(FirebaseInstanceId.getInstance().getToken(), "");
        datasubmit = view.findViewById(R.id.datasubmit);
        chkBoxTerms = view.findViewById(R.id.chkboxSignUp_terms);

        datasubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceed();
            }
        });

        // One Intent is built once and reused for every tap on the operator field.
        final Intent intent = new Intent(getActivity(), Data_OPTSelectionActivity.class);

        operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(intent, REQUEST_OPERATOR);
            }

        });


        chkBoxTerms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The button label follows the checkbox so the user can see whether the wallet
                // will be used before tapping it.
                if (!chkBoxTerms.isChecked()) {
                    wlt_amt = "no";
                    datasubmit.setText("Proceed to Recharge");
                } else {
                    wlt_amt = "yes";
                    datasubmit.setText("Proceed");
                }
            }
        });

        // The balance is fetched once each time the view is created; until it returns,
        // walletamount is 0.
        new Amt().execute();

        return view;
    }

    @Override
    public void onActivityResult(int requestCodes, int resultCodes, Intent data) {
        super.onActivityResult(requestCodes, resultCodes, data);
        // Only RESULT_OK is handled, so a cancelled operator pick or payment leaves every field as
        // it was.
        if (resultCodes == Activity.RESULT_OK) {
            switch (requestCodes) {
                case REQUEST_OPERATOR:
                    // code is the value proceed later sends as the operator, and name is sent as
                    // string_operator; the field shows them as "code - name".
                    code = data.getStringExtra(Data_OPTSelectionActivity.OPERATOR_CODE);
                    name = data.getStringExtra(Data_OPTSelectionActivity.OPERATOR_NAME);
                    operator.setText(code + " - " + name);
                    break;
                case REQUEST_WALLET:
                    scode = data.getStringExtra(ClsWebActivity_runtime.RESULT_WALLET);
                    // The payment screen counts as successful when it returns "00" or "true" in
                    // any letter case; any other value opens the add-money failure dialog.
                    if (scode.equals("00") || scode.equalsIgnoreCase("true")) {
                        // The wallet box is unchecked, so the payment covered everything: mode
                        // becomes "online" and temp1 is the full typed amount.
                        if (wlt_amt.equals("no")) {
                            mode = "online";
                            temp1 = Integer.parseInt(dataamt.getText().toString());
                            new DataAsynck().execute();
                        }
                        else if (walletamount <= amount_amt) {
                            mode = "online_wallet";
                            temp1 = Integer.parseInt(dataamt.getText().toString());
                            new DataAsynck().execute();
                        }
                    } else {
                        transaction_failed();
                    }
                    break;
                case REQUEST_OPERATOR_TWO:
                    code1 = data.getStringExtra(Data_OPTSelectionActivity.OPERATOR_CODE);
                    name1 = data.getStringExtra(Data_OPTSelectionActivity.OPERATOR_NAME);
                    break;
            }
        }
    }
    public  void proceed()
    {

        // Input is copied into fields here because DataAsynck reads opcode, number and amont from
        // them later on its worker thread.
        opcode=code;
        number = dataviewcard.getText().toString();
        amont=dataamt.getText().toString();
        circlecode=code1;
            try{
            // Only the first missing value is flagged; if code became null from an operator result
            // without the extra, the NullPointerException lands in the catch and shows the generic
            // toast.
            if (opcode.length() == 0){
                operator.setError("required");
            }

            else if(number.length()==0){
                dataviewcard.setError("required");
            }
            else if(amont.length()==0){
                dataamt.setError("required");
            }
            else if(dataamt.getText().toString().length()==0){
                dataamt.setError("required");
            }

            else{

                // A non-numeric amount makes parseInt throw, which the catch below reports as
                // "Please fill all the fields".
                amount_amt = Integer.parseInt(dataamt.getText().toString());
                chkpaisa();
            }
        }
        catch (Exception e){
            Toast.makeText(getActivity(), "Please fill all the fields", Toast.LENGTH_SHORT).show();
        }

    }

    public void chkpaisa(){
        // With the wallet box checked, the two branches together cover every balance: a balance
        // equal to the amount takes the wallet-only branch.
        if(wlt_amt.equals("yes")) {
            if (walletamount >= amount_amt) {
                // Example: balance 150 and amount 100 give mode "wallet" and temp1 100, and no
                // payment screen is opened.
                temp1 = amount_amt;
                mode = "wallet";
                new DataAsynck().execute();
            }
            else if (walletamount <= amount_amt) {
                // Example: balance 30 and amount 100 send "70" to the payment screen; the rest
                // happens in onActivityResult once it returns.
                temp1 = amount_amt-walletamount;
                Intent intent = new Intent(getActivity(), ClsWebActivity_runtime.class);
                Bundle bundle = new Bundle();
                bundle.putString("amount", String.valueOf(temp1));
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_WALLET);
            }

        }
        // Unchecked: the whole amount goes to the payment screen, and onActivityResult will set
        // mode "online".
        if(wlt_amt.equals("no")){
            Intent intent = new Intent(getActivity(),ClsWebActivity_runtime.class);
            Bundle bundle = new Bundle();
            bundle.putString("amount", String.valueOf(amount_amt));
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_WALLET);
        }
    }


    public void recharge_successful() {

        // Shown when the recharge reply has status "0"; the dialog cannot be cancelled, and its OK
        // button opens MainActivity and finishes the host activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custome_dialog_recharge_successful, null);
        builder.setView(dialogView);

        Button btnyes1 = dialogView.findViewById(R.id.btnok);
        final AlertDialog alertDialog = builder.create();

        btnyes1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), MainActivity.class);
                startActivity(i);
                getActivity().finish();
            }
        });
        alertDialog.show();
        alertDialog.setCancelable(false);

    }


    /**
     * Shown when the reply has status "1"; textView3 shows the server's "message" text, which
     * DataAsynck stored in msg just before calling this.
     */
    public void recharge_failed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custome_dialog_recharge_failed, null);

        builder.setView(dialogView);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        Button yesbtn = dialogView.findViewById(R.id.btnok);

        yesbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), MainActivity.class);
                startActivity(i);
                getActivity().finish();
            }
        });
        TextView txt = dialogView.findViewById(R.id.textView3);

        txt.setText(msg);
        alertDialog.setCancelable(false);
    }

    /**
     * Shown when the payment screen returns a code other than "00" or "true"; no recharge request
     * is sent in that case.
     */
    public void transaction_failed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custome_dialog_addmoney_failed, null);
        builder.setView(dialogView);

        Button btnyes1 = dialogView.findViewById(R.id.btnok);
        final AlertDialog alertDialog = builder.create();

        btnyes1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), MainActivity.class);
                startActivity(i);
                getActivity().finish();
            }
        });
        alertDialog.show();
        alertDialog.setCancelable(false);
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Builds its form when it runs rather than when it is created, so mode and temp1 must be set
     * before execute, which both chkpaisa and onActivityResult do.
     */
    public class DataAsynck extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }


        @Override
        protected String doInBackground(String... arg0) {
            OkHttpClient client = new OkHttpClient();

            try {
                // The recharge type is fixed as "DATA CARD" and the method as "App"; wallet_amount
                // is the whole-number balance Amt loaded, sent in every mode.
                FormBody requestBody = new FormBody.Builder()
                        .add("client_userid", uid)
                        .add("number", number)
                        .add("operator", opcode)
                        .add("rtype", "DATA CARD")
                        .add("mode", mode)
                        .add("wallet_amount", String.valueOf(walletamount))
                        .add("amount", String.valueOf(temp1))
                        .add("method", "App")
                        .add("ftoken",ftk)
                        .add("mtoken",mt)
                        .add("token",tk)
                        .add("string_operator",name)

                        .build();

                Request.Builder builder = new Request.Builder();
                builder.url(URLS.Rechargeurl_Dth);
                builder.post(requestBody);


                Request request = builder.build();
                Response response = client.newCall(request).execute();
                // Any exception is printed and turned into null, which onPostExecute handles like
                // an empty reply.
                return response.body().string();

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String json) {
            // pDialog is shared with Amt, so this dismisses whichever progress dialog was shown
            // last.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            try {
                if (!TextUtils.isEmpty(json)) {
                    JSONObject json1 = new JSONObject(json);
                    JSONArray json2 = json1.optJSONArray("result");
                    JSONObject jsonObject = json2.getJSONObject(0);
                    error = jsonObject.optString("status");
                    msg = jsonObject.optString("message");

                    // Status "0" clears the form and shows success, "1" shows the failure dialog
                    // with the server message, and "2" clears the form with a pending toast; any
                    // other value, or a missing status, shows nothing.
                    if (error.equals("0")) {
                        operator.setText("");
                        dataviewcard.setText("");
                        dataamt.setText("");
                        recharge_successful();
                    }
                    if (error.equals("1")) {

                        recharge_failed();

                    }
                    if (error.equals("2")) {

                        Toast.makeText(getActivity(), "Recharge Pending ", Toast.LENGTH_SHORT).show();

                        operator.setText("");
                        dataviewcard.setText("");
                        dataamt.setText("");
                    }
                } else {
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches the wallet balance in the background and leaves it as text in money; onPostExecute
     * turns it into the walletamount that chkpaisa compares against.
     */
    private class Amt extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("uid", uid));
            ServiceHandler serviceClient = new ServiceHandler();

            String url_select = URLS.domain + "recharge/App_json/wallet_balance";
            response1 = serviceClient.makeServiceCall(url_select, ServiceHandler.POST,
                    nameValuePairs);

            // A reply that is null, not JSON or has no result entry is only printed, so money
            // keeps its previous value, which is null on the first run.
            try {
                JSONObject json1 = new JSONObject(response1);
                JSONArray json2 = json1.optJSONArray("result");
                JSONObject jsonObject = json2.getJSONObject(0);
                money = jsonObject.optString("amt");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismisses the dialog this task showed unless a later task has since replaced
            // pDialog.
            if (pDialog.isShowing())
                pDialog.dismiss();

            // No balance could be read: the wallet counts as empty; a decimal balance counts its whole rupees
            try {
                // The cast truncates toward zero, so "99.9" gives 99; a null or non-numeric money
                // lands in the catch and leaves walletamount unchanged.
                walletamount = (int) Double.parseDouble(money);
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }

        }

    }



}
