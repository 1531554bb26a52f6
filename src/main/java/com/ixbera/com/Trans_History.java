package com.ixbera.com;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the signed-in user's orders from the backend. The user id is read from the session key
 * "eid".
 */
public class Trans_History extends AppCompatActivity {
    String id,uid,name;
    // Declare Variables
    JSONObject jsonobject;
    JSONArray jsonarray;
    ListView listview;
    ListAdapter_th adapter;
    ProgressDialog mProgressDialog;
    ArrayList<HashMap<String, String>> arraylist;
    /**
     * Keys of each row map handed to ListAdapter_th. Each string must match the key put in
     * doInBackground.
     */
    static String ID = "id";
    static String DATE = "st1";
    static String TYP = "st2";
    static String ADDRESS = "st3";
    static String ADDRESS1 = "st4";
    static String IMAGE = "img";
    static String AMT = "amt";

   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       setContentView(R.layout.trans_history);

       SessionManager session = new SessionManager(Trans_History.this);
       HashMap<String, String> user = session.getUserDetails();
       // If the session has no "eid", uid is null and the request URL ends in "uid=null".
       uid = user.get("eid");

       //Execute DownloadJSON AsyncTask
       new DownloadJSON().execute();

    }

    // DownloadJSON AsyncTask

    private class DownloadJSON extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Create a progressdialog
            mProgressDialog = new ProgressDialog(Trans_History.this);
            // Set progressdialog message
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            // Show progressdialog
            mProgressDialog.show();
        }

        /**
         * arraylist is created before the request, so onPostExecute always gets a list, which is
         * empty when the request fails.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Create an array to populate the data
            arraylist = new ArrayList<HashMap<String, String>>();
            // Retrieve JSON Objects from the given URL address
            jsonobject = JSONfunctions
                    .getJSONfromURL(URLS.domain + "recharge/App_json/my_orders?uid="+uid);

            try {
                // Locate the array name in JSON
                jsonarray = jsonobject.getJSONArray("result");

                // A missing field throws and stops the loop. Rows parsed before it stay in the
                // list, and onPostExecute compares the counts to detect that.
                for (int i = 0; i < jsonarray.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // This reuses the jsonobject field, so after the loop it holds the last row,
                    // not the whole response.
                    jsonobject = jsonarray.getJSONObject(i);
                    // Retrive JSON Objects
                    map.put("id", jsonobject.getString("id"));
                    map.put("st1", jsonobject.getString("st1"));
                    map.put("st2", jsonobject.getString("st2"));
                    map.put("st3", jsonobject.getString("st4"));
                    map.put("st4", jsonobject.getString("st3"));
                    map.put("img", jsonobject.getString("img"));
                    map.put("amt", jsonobject.getString("amt"));
                    // Set the JSON Objects into the array
                    arraylist.add(map);
                }
            } catch (Exception e) {
                // getMessage() can be null. String.valueOf turns it into the text "null", so the
                // log call always gets a message.
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return null;
        }

        /**
         * jsonarray stays null when the response is missing or has no "result" array. In that case
         * the toast below is shown over an empty list.
         */
        @Override
        protected void onPostExecute(Void args) {
            // Locate the listview
            listview = findViewById(R.id.list);
            // Pass the results into ListAdapter_th
            adapter = new ListAdapter_th(Trans_History.this, arraylist,id);
            // Set the adapter to the ListView
            listview.setAdapter(adapter);
            // Close the progressdialog
            mProgressDialog.dismiss();
            // The orders could not be read, or not all of them
            if (jsonarray == null || arraylist.size() < jsonarray.length()) {
                Toast.makeText(Trans_History.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
