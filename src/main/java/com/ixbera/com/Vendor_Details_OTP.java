package com.ixbera.com;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

// The vendor kept by SessionManager_Vendor_OTP, and the way to track it
public class Vendor_Details_OTP extends AppCompatActivity {
    public static String getvmob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vendor_details);
        HashMap<String, String> vendor = new SessionManager_Vendor_OTP(this).getUserDetails();
        getvmob = vendor.get(SessionManager_Vendor_OTP.KEY_MOBILE);
        ((TextView) findViewById(R.id.name)).setText(vendor.get(SessionManager_Vendor_OTP.KEY_NAME));
        ((TextView) findViewById(R.id.mob)).setText(getvmob);
        ((TextView) findViewById(R.id.adr)).setText(vendor.get(SessionManager_Vendor_OTP.KEY_ADDRESS));
        ((TextView) findViewById(R.id.amt)).setText(vendor.get(SessionManager_Vendor_OTP.KEY_AMOUNT));
    }

    public void track(View v) {
        startActivity(new Intent(this, Live_Tracking.class));
    }
}
