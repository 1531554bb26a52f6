/*
 * Loads the URL passed in the "URL" intent extra into a WebView with JavaScript enabled, after
 * showing a "please wait" toast and storing the session user's "eid" in uid.
 */
package com.ixbera.com;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.HashMap;

public class Web_View_MAIN extends AppCompatActivity {
    SessionManager sessionManager;
    WebView webView;
    String Key_Tk, ATKN, keyHash, claimsJws, did, type, response, webview_url, uid, webview1;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_wallet_history);
        webView = findViewById(R.id.webgetbussiness);
        String  url = getIntent().getStringExtra("URL");
        Toast.makeText(this, "please wait", Toast.LENGTH_LONG).show();
        sessionManager = new SessionManager(Web_View_MAIN.this);
        HashMap<String, String> user = sessionManager.getUserDetails();
        uid = user.get("eid");
        // Enabled before loadUrl so scripts on the first loaded page can run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }
}
