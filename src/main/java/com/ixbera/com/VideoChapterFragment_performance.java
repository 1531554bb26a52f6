/*
 * Builds a list of bus-style rows from a fixed JSON chapter string and shows them in a vertical
 * RecyclerView, toasting the id of any tapped row. onCreate sets up the list and starts
 * SynChapter. Its onPreExecute shows a blocking progress dialog, doInBackground fills arraylist
 * off the UI thread, and onPostExecute dismisses the dialog and attaches the adapter and touch
 * listener. The background step writes arraylist, and both the adapter and the click handler read
 * it, so a click position indexes the same rows the adapter shows. Only each entry's id comes from
 * the JSON; every other column is a constant.
 */
package com.ixbera.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class VideoChapterFragment_performance extends Activity {
    String response;
    /**
     * Rows to display, one map per JSON entry, keyed by the static names below; a new list
     * replaces it each time the background task starts.
     */
    ArrayList<HashMap<String, String>> arraylist;
    ChapterAdapter_performance chapterAdapter;
    private MyRecyclerView recyclerView;

    /**
     * ID is both the field name read from each JSON entry and the row-map key the click handler
     * reads back, so changing it changes both.
     */
    public static String ID = "id";
    public static String BUSNAME = "busname";
    public static String BUSTYPE = "bustype";
    public static String BUSSEATTRAVELTIME = "busseat_traveltime";
    public static String BUSTIME = "bustime";
    public static String BUSREACHTIME = "busreachtime";
    public static String BUSFARE = "busfare";
    ProgressDialog pDialogSend;
    String strPackageId;
    String branch_code;
    String semester_code;
    String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_video_performance);

        recyclerView = findViewById(R.id.list_video);
        // Built with only a context, so the manager uses its default vertical orientation.
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(horizontalLayoutManagaer);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Started last so the RecyclerView and its layout manager exist before onPostExecute sets
        // the adapter on them.
        new SynChapter().execute();
    }

    /**
     * Its callbacks run in the order pre, background, post, with pre and post on the UI thread.
     */
    class SynChapter extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialogSend = new ProgressDialog(VideoChapterFragment_performance.this);
            pDialogSend.setMessage("Please Wait...");
            // Not cancelable, so back can't dismiss it while rows load; only onPostExecute removes
            // it.
            pDialogSend.setCancelable(false);
            pDialogSend.setIndeterminate(false);
            pDialogSend.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            // A fresh list each run; if parsing fails partway, rows already added stay and the
            // rest are dropped, since the catch below ends the loop.
            arraylist = new ArrayList<>();
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("pack_id", "1"));
            ServiceHandler sh = new ServiceHandler();
            try {

                // Fixed sample data stands in for the chapter list service
                response="{\"result\":[{\"id\":\"3\",\"package_id\":\"1\",\"chapter_numbar\":\"01\",\"chapter_name\":\"Differential Equation of First Order & First Degree\",\"chapter_image\":\"http:\\/\\/chapters.example\\/test\\/photos\\/chapter\\/1_3_AMII.png\",\"isActive\":\"1\",\"CreatedOn\":\"0000-00-00 00:00:00\",\"UpdatedOn\":\"0000-00-00 00:00:00\"},{\"id\":\"4\",\"package_id\":\"1\",\"chapter_numbar\":\"02\",\"chapter_name\":\"Applications of Differential Equations\",\"chapter_image\":\"http:\\/\\/chapters.example\\/test\\/photos\\/chapter\\/1_4_AMII.png\",\"isActive\":\"1\",\"CreatedOn\":\"0000-00-00 00:00:00\",\"UpdatedOn\":\"0000-00-00 00:00:00\"},{\"id\":\"4\",\"package_id\":\"1\",\"chapter_numbar\":\"02\",\"chapter_name\":\"Applications of Differential Equations\",\"chapter_image\":\"http:\\/\\/chapters.example\\/test\\/photos\\/chapter\\/1_4_AMII.png\",\"isActive\":\"1\",\"CreatedOn\":\"0000-00-00 00:00:00\",\"UpdatedOn\":\"0000-00-00 00:00:00\"},{\"id\":\"4\",\"package_id\":\"1\",\"chapter_numbar\":\"02\",\"chapter_name\":\"Applications of Differential Equations\",\"chapter_image\":\"http:\\/\\/chapters.example\\/test\\/photos\\/chapter\\/1_4_AMII.png\",\"isActive\":\"1\",\"CreatedOn\":\"0000-00-00 00:00:00\",\"UpdatedOn\":\"0000-00-00 00:00:00\"},{\"id\":\"4\",\"package_id\":\"1\",\"chapter_numbar\":\"02\",\"chapter_name\":\"Applications of Differential Equations\",\"chapter_image\":\"http:\\/\\/chapters.example\\/test\\/photos\\/chapter\\/1_4_AMII.png\",\"isActive\":\"1\",\"CreatedOn\":\"0000-00-00 00:00:00\",\"UpdatedOn\":\"0000-00-00 00:00:00\"},{\"id\":\"4\",\"package_id\":\"1\",\"chapter_numbar\":\"02\",\"chapter_name\":\"Applications of Differential Equations\",\"chapter_image\":\"http:\\/\\/chapters.example\\/test\\/photos\\/chapter\\/1_4_AMII.png\",\"isActive\":\"1\",\"CreatedOn\":\"0000-00-00 00:00:00\",\"UpdatedOn\":\"0000-00-00 00:00:00\"},{\"id\":\"4\",\"package_id\":\"1\",\"chapter_numbar\":\"02\",\"chapter_name\":\"Applications of Differential Equations\",\"chapter_image\":\"http:\\/\\/chapters.example\\/test\\/photos\\/chapter\\/1_4_AMII.png\",\"isActive\":\"1\",\"CreatedOn\":\"0000-00-00 00:00:00\",\"UpdatedOn\":\"0000-00-00 00:00:00\"},{\"id\":\"4\",\"package_id\":\"1\",\"chapter_numbar\":\"02\",\"chapter_name\":\"Applications of Differential Equations\",\"chapter_image\":\"http:\\/\\/chapters.example\\/test\\/photos\\/chapter\\/1_4_AMII.png\",\"isActive\":\"1\",\"CreatedOn\":\"0000-00-00 00:00:00\",\"UpdatedOn\":\"0000-00-00 00:00:00\"}]}";
                JSONObject jsonObject = new JSONObject(response);
                // optJSONArray returns null when "result" is missing or not an array, which makes
                // the length call throw; the catch then leaves arraylist empty and the list shows
                // no rows.
                JSONArray resultJsonArray = jsonObject.optJSONArray("result");
                for (int i = 0; i < resultJsonArray.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject jsonobject = resultJsonArray.getJSONObject(i);
                    // getString throws if an entry lacks "id", ending the loop at that entry. With
                    // the fixed data the first row gets "3" and each later row "4".
                    map.put(ID, jsonobject.getString(ID));
                    map.put(BUSNAME, "Gujarat Travels");
                    map.put(BUSTYPE, "A/C SLEEPER(2+1)");
                    map.put(BUSSEATTRAVELTIME, "24 seats 7:00 hrs");
                    map.put(BUSTIME, "09:00 PM");
                    map.put(BUSREACHTIME, "04:00 AM");
                    map.put(BUSFARE, "INR 580");
                    arraylist.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // The dialog is dismissed before the adapter is attached, so it goes away even if
                // attaching fails below.
                if (pDialogSend.isShowing()) {

                    pDialogSend.dismiss();
                }
                // Built after doInBackground has finished writing arraylist, so the adapter never
                // sees the list mid-fill.
                chapterAdapter = new ChapterAdapter_performance(VideoChapterFragment_performance.this, arraylist);
                recyclerView.setAdapter(chapterAdapter);
                // The listener turns a touch into an adapter position, which indexes arraylist
                // directly; tapping the second row toasts "4".
                recyclerView.addOnItemTouchListener(new ChapterAdapter_performance.RecyclerTouchListener(VideoChapterFragment_performance.this, recyclerView, new ChapterAdapter_performance.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        String id = arraylist.get(position).get(ID);
                        Toast.makeText(VideoChapterFragment_performance.this, id, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));
            } catch (Exception e) {
                // Errors while attaching are only logged, leaving the list without an adapter or
                // listener.
                e.printStackTrace();
            }

        }
    }
}
