/*
 * Loads the list of postpaid operators from the recharge endpoint, shows it in a RecyclerView, and
 * acts as a middle step in a selection chain. onCreate sets up the list and starts DownloadJSON.
 * Its background step posts type=postpaid, and its UI-thread step parses the "operators" array
 * into arraylist, the same list that the adapter and the click handler read. Tapping a row opens
 * CircleSelectionActivity_Two with request code 1. When that screen returns RESULT_OK,
 * onActivityResult copies its four extras into this activity's own result and finishes, so the
 * caller gets the operator and the circle in one reply.
 */
package com.ixbera.com;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.ixbera.com.MT.DataCodeListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class OperatorSelectionActivity_Postpaid extends AppCompatActivity {

    String dt;
    ProgressDialog mProgressDialog;
    ArrayList<HashMap<String, String>> arraylist;
    RecyclerView listView;
    DataCodeListAdapter adapter;
    /**
     * Each of these three names is both a JSON field read from the server reply and the map key
     * stored for each row, so changing one changes what is parsed.
     */
    public static String  OPERATOR_NAME = "operator_name";
    public static String OPERATOR_CODE = "operator_code";
    public static String OPERATOR_IMAGE = "image";
    /**
     * Extra keys for the result chain: onActivityResult reads them from the circle screen's reply
     * and writes them back under the same keys, so that screen and this activity's caller must
     * both use these constants.
     */
    public static String RESULT_OPERATORNAME="countrycode";
    public static String RESULT_CIRCLCODE="circlecode";
    public static String RESULT_OPERATORID="countryid";
    public static String RESULT_CIRCLEID="circleid";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countrycode);

        listView = findViewById(R.id.list_operator);
        arraylist = new ArrayList<HashMap<String, String>>();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        listView.setLayoutManager(mLayoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        // The download starts after the layout manager is set, and the adapter is attached only
        // once the reply arrives.
        new DownloadJSON().execute();
    }


    private class DownloadJSON extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Create a progressdialog
            mProgressDialog = new ProgressDialog(OperatorSelectionActivity_Postpaid.this);
            // Set progressdialog message
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            OkHttpClient client = new OkHttpClient();

            try {
                RequestBody requestBody = new FormBody.Builder()
                        .add("type","postpaid" )
                        .build();

                Request.Builder builder = new Request.Builder();
                builder.url(URLS.Recharge);
                builder.post(requestBody);
                Request request = builder.build();
                Response response = client.newCall(request).execute();

                // The reply body is returned whatever the HTTP status; a network or I/O failure
                // returns null instead, which onPostExecute treats like an empty reply.
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // Close the progressdialog
                mProgressDialog.dismiss();

                // Null or empty text, such as after a failed call, shows the toast in the else
                // branch.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject mainObject = new JSONObject(result);
                        // optJSONArray gives null when "operators" is absent or is not an array;
                        // then nothing is listed and no toast is shown.
                        JSONArray jsonarray = mainObject.optJSONArray("operators");
                        if(jsonarray != null) {
                            for (int i = 0; i < jsonarray.length(); i++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                JSONObject jsonobject = jsonarray.getJSONObject(i);
                                // Retrive JSON Objects
                                map.put(OPERATOR_CODE, jsonobject.getString(OPERATOR_CODE));
                                map.put(OPERATOR_NAME, jsonobject.getString(OPERATOR_NAME));
                                map.put(OPERATOR_IMAGE, jsonobject.getString(OPERATOR_IMAGE));
                                // Set the JSON Objects into the array
                                arraylist.add(map);
                            }

                            adapter = new DataCodeListAdapter(OperatorSelectionActivity_Postpaid.this, arraylist);
                            // Set the adapter to the RecyclerView
                            listView.setAdapter(adapter);
                            // The touch listener turns a tap into a row position, and that
                            // position indexes arraylist directly, so the list must not change
                            // after the adapter is built.
                            listView.addOnItemTouchListener(new DataCodeListAdapter.RecyclerTouchListener(OperatorSelectionActivity_Postpaid.this, listView, new DataCodeListAdapter.ClickListener() {
                                @Override
                                public void onClick(View view, int position) {
                                    Intent i = new Intent(OperatorSelectionActivity_Postpaid.this, CircleSelectionActivity_Two.class);

                                    // Concatenating with "" turns a missing value into the text
                                    // "null" rather than a null extra.
                                    i.putExtra("operator",""+arraylist.get(position).get(OPERATOR_NAME) );
                                    i.putExtra("operatorid", ""+arraylist.get(position).get(OPERATOR_CODE));
                                    // Request code 1 is the only one that onActivityResult
                                    // handles.
                                    startActivityForResult(i, 1);
                                }

                                @Override
                                public void onLongClick(View view, int position) {

                                }
                            }));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(OperatorSelectionActivity_Postpaid.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(OperatorSelectionActivity_Postpaid.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1)
        {
            // A cancelled circle pick leaves this screen open so another operator can be chosen;
            // data is read only on RESULT_OK.
            if(resultCode==RESULT_OK)
            {
                String stringoperatorname=data.getStringExtra(OperatorSelectionActivity_Postpaid.RESULT_OPERATORNAME);
                String stringcirclecode=data.getStringExtra(OperatorSelectionActivity_Postpaid.RESULT_CIRCLCODE);
                String stringoperatorid=data.getStringExtra(OperatorSelectionActivity_Postpaid.RESULT_OPERATORID);
                String  stringcircleid=data.getStringExtra(OperatorSelectionActivity_Postpaid.RESULT_CIRCLEID);
                Intent intent=new Intent();
                intent.putExtra(RESULT_OPERATORNAME, stringoperatorname);
                intent.putExtra(RESULT_CIRCLCODE, stringcirclecode);
                intent.putExtra(RESULT_CIRCLEID, stringcircleid);
                intent.putExtra(RESULT_OPERATORID, stringoperatorid);
                // Passes the picked operator and circle on to the activity that started this one
                // for a result, then closes this screen.
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
