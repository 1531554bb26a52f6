/*
 * Fetches a wallet history page URL for the session user and shows that page in a WebView.
 * onCreate reads the session's "eid" into uid and starts SEND. SEND posts uid to the
 * wallet_history endpoint off the UI thread and returns the response body as a URL. onPostExecute
 * loads that URL, or toasts an error when nothing came back. Pressing back opens MyWallet_Activity
 * and closes this screen.
 */
package com.ixbera.com;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Web_View_Wallet_History extends AppCompatActivity {

    SessionManager sessionManager;
    WebView webView;
    String Key_Tk, ATKN, keyHash, claimsJws, did, type, response, webview_url, uid, webview1;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_wallet_history);
        webView = findViewById(R.id.webgetbussiness);
        sessionManager = new SessionManager(Web_View_Wallet_History.this);
        HashMap<String, String> user = sessionManager.getUserDetails();
        // Read before SEND starts, since doInBackground sends this field.
        uid = user.get("eid");

        new SEND().execute();
    }

    private class SEND extends AsyncTask<Object, Object, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Web_View_Wallet_History.this);
            pDialog.setMessage("Please wait...");
            // Cancelable, so back can dismiss the dialog; the request keeps running and
            // onPostExecute still loads the page.
            pDialog.setCancelable(true);
            pDialog.show();

        }


        @Override
        protected String doInBackground(Object... params) {
            OkHttpClient client = new OkHttpClient();

            try {


                FormBody formBody = new FormBody.Builder()
                        .add("uid", uid).build();

                Request.Builder builder1 = new Request.Builder();
                builder1.url(URLS.domain + "recharge/App_json/wallet_history");
                builder1.post(formBody);
                Request request1 = builder1.build();
                // execute blocks until the response arrives, so it must stay in doInBackground
                // rather than on the UI thread.
                Response resp1 = client.newCall(request1).execute();
                // The response body holds the URL of the wallet history page
                webview_url = resp1.body().string();


                return webview_url;

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure yields null, which onPostExecute treats like an empty body.
                return null;
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // isEmpty is true for both null and "", so a failed request and an empty body give the
            // same message.
            if (TextUtils.isEmpty(result)) {
                Toast.makeText(Web_View_Wallet_History.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                return;
            }
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(webview_url);
            pDialog.dismiss();


        }

    }
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Started after super.onBackPressed, so back leads to MyWallet_Activity rather than to
        // whichever screen opened this one.
        startActivity(new Intent(Web_View_Wallet_History.this, MyWallet_Activity.class));
        finish();
    }
}
