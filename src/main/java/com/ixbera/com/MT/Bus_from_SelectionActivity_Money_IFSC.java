/*
 * Downloads every bank with its IFSC, lists them, lets the user narrow the list by typing, then
 * returns the tapped bank to the caller. The search watcher and the click handler both go through
 * adapter, which DownloadJSON creates only after a successful parse. Each reply row fills one
 * OperatorModel_Money: the name fields all take operator_name and the code fields take
 * operator_code.
 */
package com.ixbera.com.MT;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixbera.com.R;
import com.ixbera.com.ServiceHandler;
import com.ixbera.com.URLS;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

// The banks and their IFSC, searched by bank name; hands back gh = the bank, gh2 = its IFSC
public class Bus_from_SelectionActivity_Money_IFSC extends AppCompatActivity {
    EditText search;
    RecyclerView listView;
    Bus_From_DataCodeListAdapter_Money_IFSC adapter;
    ArrayList<OperatorModel_Money> arraylist = new ArrayList<>();
    ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt_ifsc_list);
        listView = findViewById(R.id.list_operator);
        search = findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // adapter stays null until the download has parsed, so early keystrokes are
                // dropped rather than queued. The filter is not run again once the list appears.
                if (adapter != null) {
                    adapter.getFilter().filter(charSequence.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        listView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        listView.setItemAnimator(new DefaultItemAnimator());
        new DownloadJSON().execute();
    }

    private class DownloadJSON extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(Bus_from_SelectionActivity_Money_IFSC.this);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The request carries no user data, only a fixed token of "0".
            return new ServiceHandler().makeServiceCall(URLS.domain + "recharge/App_json_MT/getIFSC", ServiceHandler.POST,
                    Arrays.<NameValuePair>asList(new BasicNameValuePair("token", "0")));
        }

        @Override
        protected void onPostExecute(String result) {
            mProgressDialog.dismiss();
            // A null reply from a failed call, or an empty body, ends here with no list.
            if (TextUtils.isEmpty(result)) {
                Toast.makeText(Bus_from_SelectionActivity_Money_IFSC.this, "something went wrong", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Bank rows arrive under the same "operators" key the operator pickers use, with
                // the IFSC in operator_code and the bank name in operator_name. A missing array
                // throws in the loop and falls to the catch.
                JSONArray banks = new JSONObject(result).optJSONArray("operators");
                for (int i = 0; i < banks.length(); i++) {
                    JSONObject bank = banks.getJSONObject(i);
                    OperatorModel_Money objOperator = new OperatorModel_Money();
                    objOperator.setCode(bank.getString("operator_code"));
                    objOperator.setName(bank.getString("operator_name"));
                    objOperator.setName2(bank.getString("operator_name"));
                    // No bank logo is used; the image is a fixed string.
                    objOperator.setImage("abc");
                    objOperator.setBnam(bank.getString("operator_name"));
                    objOperator.setBifsc(bank.getString("operator_code"));
                    // A row missing either field throws JSONException. Earlier rows stay in
                    // arraylist, but no adapter is set and the search stays inert.
                    arraylist.add(objOperator);
                }
                adapter = new Bus_From_DataCodeListAdapter_Money_IFSC(Bus_from_SelectionActivity_Money_IFSC.this, arraylist);
                listView.setAdapter(adapter);
                // The touch helper and its listener type are DataCodeListAdapter's, shared with
                // the other pickers.
                listView.addOnItemTouchListener(new DataCodeListAdapter.RecyclerTouchListener(Bus_from_SelectionActivity_Money_IFSC.this, listView, new DataCodeListAdapter.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        Intent intent = new Intent();
                        // The row is looked up through adapter.getItem(position) rather than
                        // arraylist, so the adapter's current rows decide which bank a tap means.
                        intent.putExtra("gh", adapter.getItem(position).getBnam());
                        // gh carries Bnam and gh2 carries Bifsc. E.g. a row {"operator_code":
                        // "ABCD0123456", "operator_name": "Some Bank"} returns gh="Some Bank" and
                        // gh2="ABCD0123456".
                        intent.putExtra("gh2", adapter.getItem(position).getBifsc());
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                    }
                }));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(Bus_from_SelectionActivity_Money_IFSC.this, "something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
