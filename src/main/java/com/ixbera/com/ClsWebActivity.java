/*
 * Runs a wallet top-up through a web payment page, then asks the app's server to credit the
 * amount. onCreate fills fields that the later steps share: the amount extra, the session mobile
 * number and user id, two tokens derived from the app's signing certificate, a Firebase token and
 * a random six-digit payment id. It then starts ClsCallWebApi, which posts the payment form to the
 * gateway and shows the returned HTML in the WebView. Callback waits for the return URL, reads
 * RSPCODE and TXNID from it and starts SendAmt. SendAmt posts everything to the wallet request
 * endpoint and opens a success or failure dialog, and both dialogs lead to MyWallet_Activity.
 */
package com.ixbera.com;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ClsWebActivity extends AppCompatActivity {
    /**
     * Shared state: onCreate and Callback write these fields and the tasks read them; tid stays
     * null until the return URL has been parsed, and that null is also what lets Callback act.
     */
    String amt,scode,tid,status,response123,response1,txnid;
    /**
     * One field serves both progress dialogs: each task's onPreExecute replaces it and its
     * onPostExecute dismisses whatever it holds, which works because SendAmt only starts after
     * ClsCallWebApi has finished.
     */
    private ProgressDialog pDialog;
    WebView webview;
    /**
     * tk, ftk and mt are the device tokens that SendAmt sends; OTPSEND is the payment id sent both
     * to the gateway and to the wallet request.
     */
    String tk,ftk,myid,OTPSEND,mobile,mt;
    SessionManager sessionManager;

    public ClsWebActivity() {
        super();
    }

    boolean flagBack = false;

    /**
     * Built from URLS.domain once, when the activity object is constructed; SendAmt posts the
     * credit request here.
     */
    String URL_WALLET_MONEY_REQUEST = URLS.domain + "recharge/App_json/wallet_money_request";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        webview = findViewById(R.id.webview);
        flagBack = false;

        // Token from the hash of the RSA modulus of the first signing certificate
        try {
            // Only the first certificate is used; if reading it fails or its key is not RSA, the
            // cast or parse throws, the trace is printed and tk stays null.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.ixbera.com",
                    PackageManager.GET_SIGNATURES);

            Signature signature = info.signatures[0];
            java.security.cert.CertificateFactory cf = java.security.cert.CertificateFactory.getInstance("X.509");
            java.io.InputStream in = new java.io.ByteArrayInputStream(signature.toByteArray());
            java.security.cert.X509Certificate cert = (java.security.cert.X509Certificate) cf.generateCertificate(in);
            RSAPublicKey pk = (RSAPublicKey) cert.getPublicKey();
            BigInteger modulus = pk.getModulus();
            // BigInteger.hashCode gives a 32-bit int, so tk is a signed decimal string such as
            // "-123456789" that changes whenever the certificate's key changes.
            tk = String.valueOf(modulus.hashCode());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getToken() can return null while no token has been generated yet; Objects.toString then
        // substitutes an empty string, so ftk itself is never null.
        ftk = java.util.Objects.toString(FirebaseInstanceId.getInstance().getToken(), "");


        // Base64 of the SHA digest of the signing certificate(s)
        try  {
            PackageInfo info = getPackageManager().getPackageInfo("com.ixbera.com", PackageManager.GET_SIGNATURES);
            // mt is overwritten on each pass, so with several signers only the last one's digest
            // is kept; if the package or the algorithm is missing, the empty catches leave mt
            // null.
            for (android.content.pm.Signature signature : info.signatures) {
                // On Android "SHA" selects SHA-1, a 20-byte digest, and Base64.DEFAULT ends its
                // output with a newline, so mt is 28 characters followed by a line break.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                mt = new String(Base64.encode(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e1) {

        } catch (NoSuchAlgorithmException e) {

        }

        // The starting intent must carry extras with an "amount" string; getExtras() returns null
        // when there are none, and the next line would then throw and stop onCreate.
        Bundle extras = getIntent().getExtras();
        amt = extras.getString("amount");


        sessionManager = new SessionManager(ClsWebActivity.this);
        HashMap<String, String> prefs1 = sessionManager.getUserDetails();
        // The keys "mob" and "eid" supply the mobile number and user id used in both requests; a
        // missing key gives null.
        mobile=prefs1.get("mob");
        myid=prefs1.get("eid");

        Random rand = new SecureRandom();
        // nextInt(900000) yields 0 to 899999, so adding 100000 always gives a six-digit id from
        // 100000 to 999999; a draw of 0 becomes "100000".
        OTPSEND = String.valueOf(rand.nextInt(900000) + 100000);

        // Started last, so every field the task and the later SendAmt read has already been set.
        ClsCallWebApi webMethodCalling = new ClsCallWebApi();
        webMethodCalling.execute();

    }

    /**
     * Posts the payment form and loads the gateway's HTML reply into the WebView; the reply
     * travels through the content field rather than the AsyncTask result.
     */
    public class ClsCallWebApi extends AsyncTask<Void, Void, Void> {

        String URL_STRING = URLS.gateway;
        /**
         * Stays null unless the whole reply was read; onPostExecute treats null as the failure
         * signal.
         */
        String content;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ClsWebActivity.this);
            pDialog.setMessage("Please wait...");
            // Not cancelable, so the user cannot dismiss it while the gateway request is running.
            pDialog.setCancelable(false);
            pDialog.show();

        }


        @Override
        protected Void doInBackground(Void... params) {

            try {

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(URL_STRING);

                List<NameValuePair> pairs = new ArrayList<>();

                // The field names are the gateway's; PaymentID carries OTPSEND, and MobileNumber
                // and PaymentDesc both carry the session mobile number.
                pairs.add(new BasicNameValuePair("TID", ""));
                pairs.add(new BasicNameValuePair("MID", ""));
                // ReturnUrl must keep matching the prefix that Callback checks in onPageFinished,
                // because that match is the only way the result is detected.
                pairs.add(new BasicNameValuePair("ReturnUrl", "https://pg.myongo.co.in/OngoMerchant/frmMerchantPaymentLink.aspx"));
                pairs.add(new BasicNameValuePair("MobileNumber",mobile));
                pairs.add(new BasicNameValuePair("Amount", amt));
                pairs.add(new BasicNameValuePair("PaymentDesc", mobile));
                pairs.add(new BasicNameValuePair("PaymentID",OTPSEND));
                pairs.add(new BasicNameValuePair("PF1","Payment"));

                httpPost.setEntity(new UrlEncodedFormEntity(pairs));

                // Execute the request
                HttpResponse httpResponse = httpClient.execute(httpPost);
                StringBuilder responseString = new StringBuilder();

                // Reading to the end and closing the reader releases the connection
                try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()))) {
                    String line;
                    // readLine drops the line terminators, so the HTML is stored with its lines
                    // joined end to end.
                    while ((line = bufferedReader.readLine()) != null) {
                        responseString.append(line);
                    }
                }

                // Assigned only after the body has been read in full, so an exception anywhere
                // above leaves content null for onPostExecute.
                content = responseString.toString();

            } catch (Exception ignored) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {

                // Runs on the main thread, where dismissing the dialog and configuring the WebView
                // are allowed.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                // The gateway could not be reached: say so instead of loading an empty page
                if (content == null) {
                    Toast.makeText(ClsWebActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                flagBack = true;

                webview.getSettings().setBuiltInZoomControls(true);
                // Cache and history are cleared before loading, so nothing from an earlier load is
                // reused.
                webview.clearCache(true);
                webview.clearHistory();
                webview.getSettings().setJavaScriptEnabled(true);
                webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

                // Installed before the load so that Callback sees every page the payment flow
                // navigates to, including the return URL.
                webview.setWebViewClient(new Callback());

                // The gateway URL is the base, so relative links and form actions in the returned
                // HTML resolve against the gateway.
                webview.loadDataWithBaseURL(URL_STRING, content, "text/html", "UTF-8", null);

            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Lets the WebView follow the payment redirects itself and checks each finished page for the
     * return URL.
     */
    private class Callback extends WebViewClient {


        public Callback() {
            super();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning false keeps every navigation inside this WebView, which is what lets
            // onPageFinished observe the return URL.
            return(false);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
            Log.e("PageStart", "");

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.e("PageEnd", "");

            // Read RSPCODE and TXNID from the gateway's return URL query
            try{
                // Only the return address itself, once: a later load of the same page sends no second credit request
                if(tid == null && url.startsWith("https://pg.myongo.co.in/OngoMerchant/frmMerchantPaymentLink.aspx?")){
                    String split1[];
                    // For a URL ending "aspx?RSPCODE=00&TXNID=123", the query
                    // "RSPCODE=00&TXNID=123" splits into two pairs, giving scode "00" and tid
                    // "123"; values are taken as they are, without URL-decoding.
                    split1=url.split("\\?");
                    String MMR=split1[1];

                    String split2[];

                    split2=MMR.split("\\&");

                    for(int i=0;i<split2.length;i++){
                        String a=split2[i];
                        // contains matches any parameter whose text holds RSPCODE, and splitting
                        // on '=' keeps only the text before any second '='; a pair with no value
                        // such as "RSPCODE=" leaves no index 1 and throws into the catch below.
                        if(a.contains("RSPCODE")){
                            String split3[];
                            split3=a.split("\\=");
                            scode=split3[1];
                        }
                        if(a.contains("TXNID")){
                            String split3[];
                            split3=a.split("\\=");
                            tid=split3[1];
                            SendAmt sendamount = new SendAmt();
                            // SendAmt's onPreExecute runs right here on the main thread and
                            // replaces pDialog before the request is sent in the background.
                            sendamount.execute();

                        }
                    }

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Load errors are only logged: no dialog is shown and tid stays null.
            Log.e("Receive Error", "");

        }

    }


    /**
     * Posts the gateway result and the device tokens to the wallet request endpoint, then turns
     * the reply into the success or failure dialog.
     */
    private class SendAmt extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(ClsWebActivity.this);
            pDialog.setMessage("Please Wait... ");
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // execute() blocks until the reply arrives, which is allowed because doInBackground
            // runs off the main thread.
            OkHttpClient client = new OkHttpClient();
            try {
                // paymentid is the gateway TXNID, scode the RSPCODE and pid the OTPSEND id first
                // sent to the gateway; token, mtoken and ftoken are the certificate and Firebase
                // tokens.
                RequestBody formBody = new FormBody.Builder()
                        .add("uid", myid)
                        .add("amt", amt)
                        .add("status", "add")
                        .add("paymentid", tid)
                        .add("scode", scode)
                        .add("mobile",mobile)
                        .add("ftoken",ftk)
                        .add("token",tk)
                        .add("pid",OTPSEND)
                        .add("mtoken",mt)
                        .build();

                Request.Builder builder = new Request.Builder();
                builder.url(URL_WALLET_MONEY_REQUEST);
                builder.post(formBody);
                Request request = builder.build();

                Response response = client.newCall(request).execute();
                ResponseBody responseBody = response.body();
                // string() reads the whole body; any failure in building, sending or reading is
                // printed and ends in a null result.
                return responseBody.string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                pDialog.dismiss();
                // A null or empty reply counts as a failed top-up.
                if (!TextUtils.isEmpty(s))
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // Only the first element of the "result" array is read; a missing array or
                        // an empty one throws and is handled as a failure.
                        JSONObject jsonObject1 = jsonObject.optJSONArray("result").getJSONObject(0);
                        status = jsonObject1.optString("result");

                        // Only the exact string "1" counts as success; "0", any other value and
                        // the empty string that optString returns for a missing key all fail.
                        if(status.equals("1")){

                            transaction_successful();

                        }else if(status.equals("0")){

                            transaction_failed();
                        }else {
                            transaction_failed();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        transaction_failed();
                    }
                else
                    transaction_failed();

            } catch (Exception e) {
                // Reached if anything outside the inner block throws, such as the dismiss; the
                // trace is printed and no dialog is shown.
                e.printStackTrace();
            }

        }
    }
    /**
     * Shows a custom success dialog whose only exit is its OK button, which starts
     * MyWallet_Activity in a fresh task and finishes this screen.
     */
    public void transaction_successful(){
        android.support.v7.app.AlertDialog.Builder 				builder 		 	= null;
        android.support.v7.app.AlertDialog 					dialog 			 	= null;

        LayoutInflater factory  = getLayoutInflater();
        final View 	   alertview     = factory.inflate(R.layout.scustome_dialog_addmoney_successful, null);
        builder						= new AlertDialog.Builder(ClsWebActivity.this);
        builder.setView(alertview);
        Button btnok = alertview.findViewById(R.id.btnok);
        dialog						= builder.create();
        btnok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent i = new Intent(ClsWebActivity.this, MyWallet_Activity.class);
                // NEW_TASK with CLEAR_TASK empties the task, so back cannot return to this payment
                // screen.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });
        dialog.show();
        // Called after show(), it still stops back presses and outside taps from dismissing the
        // dialog.
        dialog.setCancelable(false);

    }


    /**
     * Works like transaction_successful but inflates the failure layout; its button also ends at
     * MyWallet_Activity with the task cleared.
     */
    public void transaction_failed(){
        android.support.v7.app.AlertDialog.Builder 				builder 		 	= null;
        android.support.v7.app.AlertDialog 					dialog 			 	= null;

        LayoutInflater factory  = getLayoutInflater();
        final View 	   alertview     = factory.inflate(R.layout.custome_dialog_addmoney_failed, null);
        builder						= new AlertDialog.Builder(ClsWebActivity.this);
        builder.setView(alertview);
        Button btnok = alertview.findViewById(R.id.btnok);
        dialog						= builder.create();
        btnok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent i = new Intent(ClsWebActivity.this, MyWallet_Activity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });
        dialog.show();
        dialog.setCancelable(false);

    }


}
