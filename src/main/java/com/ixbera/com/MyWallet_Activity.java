/*
 * Loads the signed-in user's wallet balance when the screen opens and shows it, and starts the
 * payment or history screens from the buttons. The user id comes from SessionManager's KEY_EID.
 * Amt posts it off the main thread and leaves the parsed amount in money. onPostExecute then reads
 * money to choose between the balance text and an error toast.
 */
package com.ixbera.com;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyWallet_Activity extends AppCompatActivity {
    TextView wamt;
    EditText amt;
    String uid, money;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mywallet);
        wamt = findViewById(R.id.wamt);
        amt = findViewById(R.id.amt);
        uid = new SessionManager(this).getUserDetails().get(SessionManager.KEY_EID);
        new Amt().execute();
    }

    public void addmoney(View v) {
        String amount = amt.getText().toString();
        // Only emptiness is checked. The text goes to ClsWebActivity as typed, in the "amount"
        // extra, and the screen is started without waiting for a result.
        if (amount.length() == 0) {
            amt.setError("required");
        } else {
            Intent intent = new Intent(this, ClsWebActivity.class);
            intent.putExtra("amount", amount);
            startActivity(intent);
        }
    }

    public void history(View v) {
        startActivity(new Intent(this, Web_View_Wallet_History.class));
    }

    private class Amt extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MyWallet_Activity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("uid", uid));
            String response = new ServiceHandler().makeServiceCall(URLS.domain + "recharge/App_json/wallet_balance", ServiceHandler.POST, nameValuePairs);
            try {
                // Any failure here, a null response included, is caught and leaves money null.
                // optString gives "" rather than null when "amt" is missing, so that case shows
                // the label with no figure instead of the toast.
                money = new JSONObject(response).optJSONArray("result").getJSONObject(0).optString("amt");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pDialog.isShowing())
                pDialog.dismiss();
            if (money == null)
                Toast.makeText(MyWallet_Activity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            else
                wamt.setText("Wallet balance \u20B9 " + money);
        }
    }
}
