/*
 * Shows the signed-in user's money-transfer history in a searchable list and can hand a chosen
 * entry back to whichever activity started this one. onCreate reads the session uid, derives
 * apiToken from the app's signing certificate, sets up the search box and RecyclerView, then
 * starts DownloadJSON. DownloadJSON posts uid and token to the getTransactionHistory endpoint off
 * the main thread and turns each entry of the reply's "data" array into an OperatorModel_Money. It
 * creates the adapter only after that, so the search box does nothing until the list has loaded.
 * Tapping a row puts its fields, plus the mobile number stored by Check_Mobile, into a result
 * Intent and finishes the activity.
 */
package com.ixbera.com.MT;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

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
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class Bus_from_SelectionActivity_Money_TH extends AppCompatActivity {

    EditText search;
    Bus_From_DataCodeListAdapter_Money adapter;
    RecyclerView listView;
    ProgressDialog mProgressDialog;
    /**
     * Filled by DownloadJSON.onPostExecute and passed to the adapter by reference; rows are
     * appended and never cleared here, and the list is loaded once per onCreate.
     */
    ArrayList<OperatorModel_Money> arraylist = new ArrayList<OperatorModel_Money>();

    /**
     * These keys name the JSON fields read from each history entry and double as Intent extra
     * names; OPERATOR_NAME and OPERATOR_IMAGE are not read from the response.
     */
    public static String OPERATOR_NAME = "BENE_ID";
    public static String OPERATOR_NAME2 = "amount";
    public static String OPERATOR_IMAGE = "image";
    public static String OPERATOR_CODE = "created_at";

    public static String OPERATOR_ACNO = "transfer_status";

    public  static  String OPERATOR_BN="ref_no";
    public  static  String OPERATOR_BIFSC="account_number";

    SessionManager sessionManager;
    /**
     * apiToken and signatureHash stay null if their signature lookups fail.
     */
    String uid,apiToken,fcmToken,dateValue,signatureHash;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt_bank_vpalist_th);

        listView = findViewById(R.id.list_operator);
        search = findViewById(R.id.search);
        sessionManager=new SessionManager(this);
        HashMap<String,String>params=sessionManager.getUserDetails();
        // HashMap.get returns null if the session holds no "eid" entry.
        uid=params.get("eid");
        try {
            // The first signature's certificate is parsed as X.509 and its key cast to
            // RSAPublicKey; a missing package, a parse error or a non-RSA key all land in the
            // catch and leave apiToken null.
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
        // Objects.toString substitutes an empty string when Firebase has no token yet, so fcmToken
        // is never null.
        fcmToken= java.util.Objects.toString(FirebaseInstanceId.getInstance().getToken(), "");
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.ixbera.com",
                    PackageManager.GET_SIGNATURES);
            // "SHA" selects SHA-1; each certificate's digest is Base64-encoded with DEFAULT flags,
            // which end the text with a newline, and the loop overwrites signatureHash so only the
            // last certificate's digest is kept; lookup failures are ignored.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                signatureHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e1) {
        } catch (NoSuchAlgorithmException e) {
        }

        // Capture Text in EditText
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // The adapter exists only after a successful download, so text typed earlier is
                // neither applied then nor when the list appears.
                if (adapter != null) {
                    adapter.getFilter().filter(arg0.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        LinearLayoutManager mGridLayoutManager = new LinearLayoutManager(getApplicationContext());
        listView.setLayoutManager(mGridLayoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());

        new DownloadJSON().execute();
    }


    /**
     * Opens Receiver_Registration; the public void method taking a View is the form Android
     * requires for a layout onClick handler.
     */
    public void hmm(View view) {

        Intent i =new Intent(Bus_from_SelectionActivity_Money_TH.this, Receiver_Registration.class);
        startActivity(i);
    }

    // DownloadJSON AsyncTask
    private class DownloadJSON extends AsyncTask<String, Void, String> {
        /**
         * Runs on the main thread before the request; the dialog is kept in a field so
         * onPostExecute can close it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Create a progressdialog
            mProgressDialog = new ProgressDialog(Bus_from_SelectionActivity_Money_TH.this);
            // Set progressdialog message
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            // Show progressdialog
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            try
            {
                FormBody body = new FormBody.Builder()
                        .add("uid", uid)
                        .add("token", apiToken)
                        .build();
                Request.Builder builder = new Request.Builder();
                builder.url(URLS.domain + "recharge/App_json_MT/getTransactionHistory");
                builder.post(body);
                // Executes synchronously on the worker thread and returns the raw body text; any
                // exception while building or sending the request is printed and null is returned,
                // which onPostExecute treats like an empty reply.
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
            // The dialog is dismissed before any parsing so it closes even when the reply is empty
            // or unparsable.
            try {
                // Close the progressdialog
                mProgressDialog.dismiss();

                if (!TextUtils.isEmpty(response))
                {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // optJSONArray returns null when "data" is missing or not an array; then
                        // no adapter is created and the list stays blank.
                        JSONArray jsonArray = jsonObject.optJSONArray("data");

                        if (jsonArray != null) {

                            for (int i = 0; i < jsonArray.length(); i++) {
                                HashMap<String, String> map = new HashMap<String, String>();

                                JSONObject jsObj = jsonArray.getJSONObject(i);

                                // getString throws if any of these five keys is absent, which
                                // aborts the loop before the adapter is built, so one malformed
                                // entry leaves the whole list unshown, while rows added before it
                                // remain in arraylist.
                                String operator_code = jsObj.getString(OPERATOR_CODE);
                                String operator_name2 = jsObj.getString(OPERATOR_NAME2);
                                String acno = jsObj.getString(OPERATOR_ACNO);
                                String bn = jsObj.getString(OPERATOR_BN);
                                String bifsc = jsObj.getString(OPERATOR_BIFSC);

                                OperatorModel_Money opmodel = new OperatorModel_Money();
                                // For an entry with created_at "X", amount "500" and
                                // transfer_status "S", name becomes "X", name2 "Amount:- Rs500"
                                // and acno "Status:- S"; code and image get fixed strings.
                                opmodel.setCode("a");
                                opmodel.setName(operator_code);
                                opmodel.setImage("abc");
                                opmodel.setName2("Amount:- Rs"+operator_name2);
                                opmodel.setAcno("Status:- "+acno);
                                // ref_no is stored in bnam and account_number in bifsc; the click
                                // handler returns them under "bank" and "ifsc".
                                opmodel.setBnam(bn);
                                opmodel.setBifsc(bifsc);

                                // Set the JSON Objects into the array
                                arraylist.add(opmodel);
                            }

                            // Pass the results into the adapter
                            adapter = new Bus_From_DataCodeListAdapter_Money(Bus_from_SelectionActivity_Money_TH.this, arraylist);

                            // Binds the Adapter to the ListView
                            listView.setAdapter(adapter);
                            // The touch listener comes from DataCodeListAdapter and reports the
                            // RecyclerView position of the tapped child, which is resolved through
                            // adapter.getItem.
                            listView.addOnItemTouchListener(new DataCodeListAdapter.RecyclerTouchListener(Bus_from_SelectionActivity_Money_TH.this, listView, new DataCodeListAdapter.ClickListener() {
                                @Override
                                public void onClick(View view, final int position) {
                                    Intent intent = new Intent();
                                    // The extras carry the prefixed display texts, not raw values:
                                    // "amount" gets "Amount:- Rs..." and "transfer_status" gets
                                    // "Status:- ..."; "id" carries the created_at value.
                                    intent.putExtra(OPERATOR_NAME2,adapter.getItem(position).getName2());
                                    intent.putExtra(OPERATOR_ACNO, adapter.getItem(position).getAcno());
                                    intent.putExtra("id", adapter.getItem(position).getName());
                                    intent.putExtra("ifsc", adapter.getItem(position).getBifsc());
                                    intent.putExtra("bank", adapter.getItem(position).getBnam());
                                    // Check_Mobile.mnum() returns the number stored by its most
                                    // recent completed check, or null if none has completed in
                                    // this process.
                                    intent.putExtra("mnum", Check_Mobile.mnum());
                                    //Set the result and finish
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }

                                @Override
                                public void onLongClick(View view, int position) {
                                }
                            }));

                        }

                    } catch (Exception e) {
                        // Parse errors are only logged; rows parsed before the error are not bound
                        // to the list.
                        e.printStackTrace();

                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

}
