/*
 * Collects the extra details needed to turn a logged-in user into a vendor and posts them to the
 * vendor registration endpoint. onCreate reads the user's name, mobile and id from SessionManager,
 * shows a terms dialog, and takes a location from GPSTracker into the static lat and lng. reg
 * checks the four typed fields and packs them with the stored user details and the location into a
 * Bundle. SendVendor turns that Bundle into form pairs for ServiceHandler. A status "1" reply
 * records the mobile number in SessionManager_Vendor and opens MainActivity_Desh.
 */
package com.ixbera.com;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Registration_Vendor extends AppCompatActivity {
    /**
     * nam, mob and uid come from the stored login in onCreate; adr, ct, pcard and acard are read
     * from the form in reg.
     */
    String nam,mob,adr,ct,pcard,acard,uid;
    EditText address,city,pancard,adharcard;
    String error;
    ProgressDialog pDialog;
    /**
     * Static, so a location read by one instance stays visible to later ones; reg sends both
     * values as text, and a null value becomes "null".
     */
    static Double lat,lng;
    TextView name,mobile;
    SessionManager_Vendor sharedPref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_vendor);
        sharedPref = new SessionManager_Vendor(Registration_Vendor.this);
        address=findViewById(R.id.adr);
        city=findViewById(R.id.city);
        pancard=findViewById(R.id.pancard);
        adharcard=findViewById(R.id.adharcard);
        name=findViewById(R.id.name);
        mobile=findViewById(R.id.mob);
        // The user's details come from the "MainData" preferences written at login; a missing
        // entry is null and shows as empty text.
        HashMap<String, String> user = new SessionManager(Registration_Vendor.this).getUserDetails();
        nam = user.get(SessionManager.KEY_EMP_NAME);
        mob = user.get(SessionManager.KEY_MOB);
        uid = user.get(SessionManager.KEY_EID);
        // The terms dialog opens over the form every time onCreate runs.
        popsmsmsg();
        name.setText(nam);
        mobile.setText(mob);
        try {

            lat=new GPSTracker(Registration_Vendor.this).getLatitude();
            lng=new GPSTracker(Registration_Vendor.this).getLongitude();
            // A position of exactly 0,0 is treated as no fix and opens the GPS alert; an exception
            // from the location calls is only logged.
            if(lat == 0 && lng == 0)
            {
                updateapp();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        }

    public void reg(View v)

    {
        adr=address.getText().toString();
        ct=city.getText().toString();
        pcard=pancard.getText().toString();
        acard=adharcard.getText().toString();


        // The fields are checked in the order address, city, pancard, adharcard; only the first
        // empty one is flagged, and nothing is sent.
        if (adr.length() == 0)
        {
            address.setError("required");
        }
        else if (ct.length() == 0)
        {
            city.setError("required");
        }
        else if (pcard.length() == 0)
        {
            pancard.setError("required");
        }
        else if (acard.length() == 0)
        {
            adharcard.setError("required");
        }
        else
        {
            // Nine entries, all strings; their keys become the form field names on the server
            // call.
            Bundle arg=new Bundle();
            arg.putString("mobile",mob);
            arg.putString("uid",uid);
            arg.putString("name",nam);
            arg.putString("city",ct);
            arg.putString("address",adr);
            arg.putString("pan",pcard);
            arg.putString("adhar",acard);
            arg.putString("lat", String.valueOf(lat));
            arg.putString("lng", String.valueOf(lng));
            new SendVendor().execute(arg);
        }
    }

    private class SendVendor extends AsyncTask<Bundle, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Registration_Vendor.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Bundle... args) {
            List<NameValuePair> form = new ArrayList<>();
            // Only the first Bundle argument is read, and each of its keys becomes one name-value
            // pair.
            for (String key : args[0].keySet()) {
                form.add(new BasicNameValuePair(key, args[0].getString(key)));
            }
            return new ServiceHandler().makeServiceCall(URLS.registrationV, ServiceHandler.POST, form);
        }

        @Override
        protected void onPostExecute(String result) {
            if (pDialog.isShowing())
                pDialog.dismiss();
            try {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonobject = new JSONObject(result).optJSONArray("result").getJSONObject(0);
                    error = jsonobject.optString("status");
                    // The server's message is shown for every parsed reply, success or not; a
                    // missing message gives an empty toast.
                    Toast.makeText(Registration_Vendor.this, jsonobject.optString("message"), Toast.LENGTH_SHORT).show();
                    if (error.equals("1")) {
                        // Stores the mobile number under the vendor key in the shared "MainData"
                        // file, which also sets the same login flag that SessionManager uses.
                        sharedPref.createLoginSession(mob);
                        startActivity(new Intent(Registration_Vendor.this, MainActivity_Desh.class));
                        finish();
                    }
                } else {
                    Toast.makeText(Registration_Vendor.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(Registration_Vendor.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * OK restarts this activity and finishes the current one, so onCreate runs again, showing the
     * terms dialog and reading the location afresh; the alert cannot be dismissed any other way.
     */
    public void updateapp()
    {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("GPS Alert!")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(Registration_Vendor.this, Registration_Vendor.class);
                        startActivity(i);
                        finish();
                    }
                });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle("Please Turn On Your GPS");
        alertDialog.show();
        alertDialog.setCancelable(false);

    }
    /**
     * Returns false at the first permission not granted. Below API 23, with a null context or null
     * array, or with no permissions given, it returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Shows the deposit terms with a button that closes the dialog; unlike the GPS alert, it can
     * also be dismissed with back or an outside tap.
     */
    public void popsmsmsg()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        String message = "Now you can become our vendor partner. for this you have to submit rs 5000 as a deposit. amount will be debited from your wallet.";
        dialogBuilder.setMessage(message);
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.otp_popup_sms_demo, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setTitle("Terms and Conditions");
        alertDialog.show();
        Button btn= dialogView.findViewById(R.id.btnSubmit);
        final EditText ed= dialogView.findViewById(R.id.amt);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();


            }

        });
        alertDialog.show();
        alertDialog.setCancelable(true);

    }
}
