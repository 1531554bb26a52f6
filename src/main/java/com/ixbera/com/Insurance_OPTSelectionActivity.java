/*
 * Lists insurance operators fetched from the server and returns the one the user taps. onCreate
 * sets up a vertical RecyclerView and starts DownloadJSON. That task shows a progress dialog,
 * posts type=insurance to URLS.Recharge with OkHttp on a background thread, and hands the raw body
 * to onPostExecute on the UI thread. There the operators array becomes a list of string maps
 * shared with DataCodeListAdapter. A tap puts the operator's name and code into a result intent
 * and finishes, so a caller receives them only if it started this activity for a result.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class Insurance_OPTSelectionActivity extends AppCompatActivity {

    // JSON Node names
    public static String OPERATOR_CODE = "operator_code";
    public static String OPERATOR_NAME = "operator_name";
    public static String OPERATOR_IMAGE = "image";
    /**
     * Filled only in onPostExecute, then read by the adapter and by the click handler through the
     * same position, so list index and adapter position stay aligned.
     */
    ArrayList<HashMap<String, String>> arraylist;
    String dt;
    RecyclerView listView;
    DataCodeListAdapter adapter;
    ProgressDialog mProgressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurancecode);
        listView = findViewById(R.id.list_operator);

        arraylist = new ArrayList<>();

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        listView.setLayoutManager(mLayoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());

        new DownloadJSON().execute();
    }
    // DownloadJSON AsyncTask
    private class DownloadJSON extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Create a progressdialog
            mProgressDialog = new ProgressDialog(Insurance_OPTSelectionActivity.this);
            // Set progressdialog message
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            // Show progressdialog
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... Url) {

            OkHttpClient client = new OkHttpClient();
            try {
                RequestBody formBody = new FormBody.Builder()
                        .add("type", "insurance")
                        .build();
                Request.Builder builder = new Request.Builder();
                builder.url(URLS.Recharge);
                builder.post(formBody);

                // execute() blocks until the response arrives, which is why it runs in
                // doInBackground. Any HTTP status still yields its body text; only a thrown
                // exception, such as a network or I/O failure, leads to the null return.
                okhttp3.Response response = client.newCall(builder.build()).execute();
                String result = response.body().string();
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                // Close the progressdialog
                mProgressDialog.dismiss();
                // isEmpty treats both the null from a failed request and an empty body as failure,
                // and both show the toast.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jobj = new JSONObject(result);
                        // optJSONArray gives null when the key is missing or not an array; the
                        // list then stays empty and no toast appears.
                        JSONArray array = jobj.optJSONArray("operators");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                HashMap<String, String> map = new HashMap<>();
                                JSONObject jsonObject1 = array.getJSONObject(i);
                                // getString throws when a key is absent. The catch below then
                                // shows the toast; maps added before the failing element stay in
                                // arraylist, but the adapter is never set.
                                map.put(OPERATOR_CODE, jsonObject1.getString(OPERATOR_CODE));
                                map.put(OPERATOR_NAME, jsonObject1.getString(OPERATOR_NAME));
                                map.put(OPERATOR_IMAGE, jsonObject1.getString(OPERATOR_IMAGE));
                                arraylist.add(map);
                            }

                            adapter = new DataCodeListAdapter(Insurance_OPTSelectionActivity.this, arraylist);
                            listView.setAdapter(adapter);
                            // The touch listener is attached once per successful load, and
                            // position indexes arraylist directly.
                            listView.addOnItemTouchListener(new DataCodeListAdapter.RecyclerTouchListener(Insurance_OPTSelectionActivity.this, listView, new DataCodeListAdapter.ClickListener() {
                                @Override
                                public void onClick(View view, final int position) {
                                    Intent intent = new Intent();
                                    // These literal extra keys have the same values as
                                    // OPERATOR_NAME and OPERATOR_CODE; the image value is not sent
                                    // back.
                                    intent.putExtra("operator_name", arraylist.get(position).get(OPERATOR_NAME));
                                    intent.putExtra("operator_code", arraylist.get(position).get(OPERATOR_CODE));
                                    // RESULT_OK and the two extras go back to the calling
                                    // activity, and finish() closes this screen right after the
                                    // tap.
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }

                                @Override
                                public void onLongClick(View view, int position) {

                                }
                            }));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(Insurance_OPTSelectionActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Insurance_OPTSelectionActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
