/*
 * Fetches a JSON list of operators in the background, shows it in a RecyclerView and returns the
 * tapped row through setResult. url(), form() and picked() are the hooks a subclass overrides to
 * change the request or the answer. DownloadJSON calls url() and form() off the main thread to
 * build the POST, and the click listener hands the tapped row to picked(). Rows live in arraylist,
 * which both the adapter and the click handler read by position.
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

import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

// Lists the data-card operators and hands the picked one back; the other pickers change its list and its answer
public class Data_OPTSelectionActivity extends AppCompatActivity {
    /**
     * These three names serve as the JSON fields read from each operator and as the keys of the
     * row maps. The first two are also the extras of the default result.
     */
    public static String OPERATOR_CODE = "operator_code";
    public static String OPERATOR_NAME = "operator_name";
    public static String OPERATOR_IMAGE = "image";
    ArrayList<HashMap<String, String>> arraylist = new ArrayList<>();
    RecyclerView listView;
    ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countrycode);
        listView = findViewById(R.id.list_operator);
        listView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        listView.setItemAnimator(new DefaultItemAnimator());
        // The download starts on each onCreate, so a recreated activity fetches the list again
        // into its own empty arraylist.
        new DownloadJSON().execute();
    }

    protected String url() {
        return URLS.Recharge;
    }

    protected List<NameValuePair> form() {
        return Arrays.<NameValuePair>asList(new BasicNameValuePair("type", "datacard"));
    }

    /**
     * Default answer: the row's code and name go under OPERATOR_CODE and OPERATOR_NAME, then the
     * screen closes. The image is not returned.
     */
    protected void picked(HashMap<String, String> row) {
        Intent intent = new Intent();
        intent.putExtra(OPERATOR_CODE, row.get(OPERATOR_CODE));
        intent.putExtra(OPERATOR_NAME, row.get(OPERATOR_NAME));
        setResult(RESULT_OK, intent);
        finish();
    }

    private class DownloadJSON extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(Data_OPTSelectionActivity.this);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // url() and form() run here on the worker thread, so overrides must not touch views. A
            // failed call yields null.
            return new ServiceHandler().makeServiceCall(url(), ServiceHandler.POST, form());
        }

        @Override
        protected void onPostExecute(String result) {
            mProgressDialog.dismiss();
            // Empty and null both mean the call gave nothing, so no list is built.
            if (TextUtils.isEmpty(result)) {
                Toast.makeText(Data_OPTSelectionActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Expects {"operators": [{"operator_code", "operator_name", "image"}, ...]}.
                // Without that array, array is null, the loop throws and the catch shows the
                // toast.
                JSONArray array = new JSONObject(result).optJSONArray("operators");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    // getString throws on a missing field and ends the loop. Rows added before it
                    // stay in arraylist, but no adapter is set.
                    map.put(OPERATOR_CODE, jsonObject.getString(OPERATOR_CODE));
                    map.put(OPERATOR_NAME, jsonObject.getString(OPERATOR_NAME));
                    map.put(OPERATOR_IMAGE, jsonObject.getString(OPERATOR_IMAGE));
                    arraylist.add(map);
                }
                listView.setAdapter(new DataCodeListAdapter(Data_OPTSelectionActivity.this, arraylist));
                listView.addOnItemTouchListener(new DataCodeListAdapter.RecyclerTouchListener(Data_OPTSelectionActivity.this, listView, new DataCodeListAdapter.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // position indexes the same arraylist that was handed to the adapter.
                        picked(arraylist.get(position));
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                    }
                }));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(Data_OPTSelectionActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
