/*
 * Fetches, when opened, the vendor the backend picks for the signed-in user's id and current
 * position, and shows its name, mobile, address and amount. The position is read in the background
 * step through GPSTracker, so a device with no known location sends 0 for both. Parsing the reply
 * decides between filling in the fields and showing the backend's own message.
 */
package com.ixbera.com;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

// The vendor nearest the signed-in user, as the backend names it, kept by SessionManager_Vendor_OTP; and the way to track it
public class Vendor_Details_OTP extends AppCompatActivity {
    /**
     * Static, so the last vendor mobile outlives this activity. It is set only after a successful
     * reply and is null before the first one.
     */
    public static String getvmob;
    String uid, error;
    ProgressDialog pDialog;
    TextView name, mobile, address, amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vendor_details);
        name = findViewById(R.id.name);
        mobile = findViewById(R.id.mob);
        address = findViewById(R.id.adr);
        amount = findViewById(R.id.amt);
        uid = new SessionManager(Vendor_Details_OTP.this).getUserDetails().get(SessionManager.KEY_EID);
        new VendorDetails().execute();
    }

    public void track(View v) {
        startActivity(new Intent(this, Live_Tracking.class));
    }

    private class VendorDetails extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Vendor_Details_OTP.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Built here on the worker thread, so the location is read at request time. With none
            // known, String.valueOf(0.0) sends "0.0" as lat and lng.
            GPSTracker gps = new GPSTracker(Vendor_Details_OTP.this);
            return new ServiceHandler().makeServiceCall(URLS.domain + "recharge/App_json/vendor_details", ServiceHandler.POST,
                    Arrays.<NameValuePair>asList(new BasicNameValuePair("uid", uid),
                            new BasicNameValuePair("lat", String.valueOf(gps.getLatitude())),
                            new BasicNameValuePair("lng", String.valueOf(gps.getLongitude()))));
        }

        @Override
        protected void onPostExecute(String result) {
            if (pDialog.isShowing())
                pDialog.dismiss();

            try {
                // An empty or null reply leaves the screen blank with no toast, unlike the other
                // screens.
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonobject = new JSONObject(result).optJSONArray("result").getJSONObject(0);
                    error = jsonobject.optString("status");

                    if (error.equals("1")) {
                        // Argument order is name, mobile, address, amount, img. img is stored but
                        // not shown here.
                        new SessionManager_Vendor_OTP(Vendor_Details_OTP.this).createLoginSession(jsonobject.optString("name"),
                                jsonobject.optString("mobile"), jsonobject.optString("address"),
                                jsonobject.optString("amount"), jsonobject.optString("img"));
                        getvmob = jsonobject.optString("mobile");
                        name.setText(jsonobject.optString("name"));
                        mobile.setText(getvmob);
                        address.setText(jsonobject.optString("address"));
                        amount.setText(jsonobject.optString("amount"));
                    } else {
                        // The failure text comes from the reply's "message" field, so an absent
                        // field shows an empty toast.
                        Toast.makeText(Vendor_Details_OTP.this, jsonobject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
