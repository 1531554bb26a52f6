/*
 * Shows a map that follows one vendor's position. On creation it reads the vendor mobile number,
 * requests the map asynchronously and starts a timer. Every 3 seconds the timer posts a new
 * SendLatLong task onto the main thread. Each task posts the mobile number to a JSON endpoint, and
 * its result replaces the marker and recentres the camera at zoom 16. Results that arrive before
 * onMapReady sets theMap are dropped, and onDestroy cancels the timer so no further polls start.
 */
package com.ixbera.com;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Live_Tracking extends FragmentActivity implements OnMapReadyCallback {
    private String URL_LIVE_TRACKING = "http://tracking.example/trackingapp/android/livetracking.php";
    String mob;

    final Context context = this;
    GoogleMap theMap;
    MarkerOptions marker;
    Double lati, lang;
    String id;
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.livetracking);
        // The static value is copied once here, and every poll sends this copy.
        mob = Vendor_Details_OTP.getvmob;
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        myAsynchronousTask();
    }

    public void myAsynchronousTask() {
        // The Handler is created on the main thread and posts back to it. AsyncTask.execute must
        // be called from the main thread, so the timer thread hands the work over instead of
        // starting the task itself.
        final Handler handler = new Handler();
        timer = new Timer();
        // Poll the vendor position every 3 seconds on the main thread
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            new SendLatLong().execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };

        // The first run fires immediately with delay 0, then again every 3000 ms after each run.
        timer.schedule(doAsynchronousTask, 0, 3000);
    }

    // Polling ends with the screen
    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        theMap = googleMap;
        theMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Turning on the my-location layer needs location permission granted at runtime; without
        // it the map throws SecurityException.
        theMap.setMyLocationEnabled(true);
        theMap.getUiSettings().setZoomControlsEnabled(true);

    }

    /**
     * One poll: doInBackground makes the blocking POST and onPostExecute applies the result on the
     * main thread. A fresh instance is needed per tick because an AsyncTask can execute only once.
     */
    private class SendLatLong extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {

            OkHttpClient mClient = new OkHttpClient();
            String resultd = null;
            try {
                RequestBody formBody = new FormBody.Builder()
                        .add("mobile", mob)
                        .build();
                Request.Builder builder = new Request.Builder();
                builder.url(URLS.domain + "android_json_app/fetch_lat_long_json.php");
                builder.post(formBody);
                Request request = builder.build();
                Response response = mClient.newCall(request).execute();
                // Any network or read failure is caught and leaves resultd null, which
                // onPostExecute treats as no update.
                resultd = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultd;
        }

        @Override
        protected void onPostExecute(String resultd) {
            super.onPostExecute(resultd);
            if (resultd == null || theMap == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(resultd);
                // The expected response is an object whose result array carries lat and long in
                // its first element; optDouble turns missing or non-numeric fields into NaN.
                JSONArray jArr = json.optJSONArray("result");
                // Only index 0 is read. An absent or empty array throws before clear is reached,
                // so the catch leaves the map as it was.
                for (int i = 0; i < 1; i++) {
                    JSONObject obj = jArr.getJSONObject(i);
                    lati = obj.optDouble("lat");
                    lang = obj.optDouble("long");
                    LatLng latLng = new LatLng(lati, lang);
                    // Clearing removes the previous marker, so only the latest position is drawn.
                    theMap.clear();
                    theMap.setMyLocationEnabled(true);
                    theMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    // moveCamera jumps to the point first, then animateCamera zooms to level 16
                    // around the same point.
                    theMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                    marker = new MarkerOptions().position(latLng)
                            .title("vendor");

                    marker.icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.mk));
                    theMap.addMarker(marker);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
