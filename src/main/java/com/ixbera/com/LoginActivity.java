/*
 * Checks the mobile and password fields and posts them to URLS.login in LoginAsynck. When the
 * reply's status is "1", it stores the returned user in SessionManager and moves to
 * MainActivity_Desh. login() and register() are view click handlers. The fields mob and pass are
 * set on the main thread before the task starts and are read by its background step.
 */
package com.ixbera.com;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    EditText mobile, password;
    String mob, pass, error;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mobile = findViewById(R.id.mobile);
        password = findViewById(R.id.password);
    }

    public void login(View v) {
        mob = mobile.getText().toString();
        pass = password.getText().toString();
        // Only the first empty field gets the error, and nothing is sent until both are filled.
        if (mob.length() == 0) {
            mobile.setError("required");
        } else if (pass.length() == 0) {
            password.setError("required");
        } else {
            new LoginAsynck().execute();
        }
    }

    /**
     * Opens sign-up without finishing, so back returns here.
     */
    public void register(View v) {
        startActivity(new Intent(LoginActivity.this, Registration.class));
    }

    public class LoginAsynck extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(LoginActivity.this);
            pDialog.setMessage("Please wait...");
            // Not cancellable, so back cannot dismiss it while the request runs.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return new ServiceHandler().makeServiceCall(URLS.login, ServiceHandler.POST,
                    Arrays.<NameValuePair>asList(new BasicNameValuePair("mobile", mob), new BasicNameValuePair("pass", pass)));
        }

        @Override
        protected void onPostExecute(String result) {
            if (pDialog.isShowing())
                pDialog.dismiss();

            try {
                if (!TextUtils.isEmpty(result)) {
                    // Expects {"result": [{"status", ...}]}. A reply without that array makes
                    // optJSONArray return null, and the call on it throws into the catch below.
                    JSONObject jsonobject = new JSONObject(result).optJSONArray("result").getJSONObject(0);
                    error = jsonobject.optString("status");

                    if (error.equals("1")) {
                        // Argument order is email, name, mobile, eid. Missing fields arrive as
                        // empty strings from optString.
                        new SessionManager(LoginActivity.this).createLoginSession(jsonobject.optString("email"),
                                jsonobject.optString("emp_name"), jsonobject.optString("mob"), jsonobject.optString("eid"));
                        startActivity(new Intent(LoginActivity.this, MainActivity_Desh.class));
                        // Finishing removes the login screen, so back from the dashboard does not
                        // return to it.
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, "Invalid mobile number or password", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(LoginActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
