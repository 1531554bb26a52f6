/*
 * Binds a list of HashMap rows to mt_list_item views, showing each row's operator image and name
 * under the keys defined in OperatorSelectionActivity_Postpaid. It also supplies a touch listener
 * that turns taps and long presses on a RecyclerView's children into position callbacks. The
 * adapter keeps the list it was given and reads it on every bind. RecyclerTouchListener and
 * ClickListener do not depend on this adapter, and the money history list uses them with a
 * different one.
 */
package com.ixbera.com.MT;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.ixbera.com.OperatorSelectionActivity_Postpaid;
import com.ixbera.com.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DataCodeListAdapter extends RecyclerView.Adapter<DataCodeListAdapter.MyViewHolder> {

    /**
     * Holds the row most recently bound; it and operator_name are overwritten on every
     * onBindViewHolder call, so they are not per-row state.
     */
    HashMap<String, String> resultp = new HashMap<String, String>();
    public Context context;

    ArrayList<HashMap<String, String>> data;
    public String operator_name;

    /**
     * The list is kept by reference, so later changes to it appear only after the adapter is
     * notified.
     */
    public DataCodeListAdapter(Context context, ArrayList<HashMap<String, String>> arrayList) {
        this.context = context;
        this.data = arrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mt_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final TextView textViewName = holder.textViewName;
        ImageView imgVideo = holder.imgVideo;

        resultp = data.get(position);

        // An empty or missing image URL shows an error toast each time that row is bound and loads
        // a fixed fallback logo; the name is set the same way in both branches.
        if (!TextUtils.isEmpty(resultp.get(OperatorSelectionActivity_Postpaid.OPERATOR_IMAGE))) {
            Picasso.with(context).load(resultp.get(OperatorSelectionActivity_Postpaid.OPERATOR_IMAGE)).into(imgVideo);
            operator_name = resultp.get(OperatorSelectionActivity_Postpaid.OPERATOR_NAME);
            textViewName.setText(operator_name);
        } else {
            Toast.makeText(context, "Some Error Occurred....", Toast.LENGTH_SHORT).show();
            Picasso.with(context).load("http://logos.example/images/operator_logos/api6_serviceOrder1_airtel.png").into(imgVideo);
            operator_name = resultp.get(OperatorSelectionActivity_Postpaid.OPERATOR_NAME);
            textViewName.setText(operator_name);
        }
    }

    public static interface ClickListener {
        public void onClick(View view, int position);

        public void onLongClick(View view, int position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Registered with addOnItemTouchListener; it watches every touch on the list without consuming
     * any.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private DataCodeListAdapter.ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final DataCodeListAdapter.ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent report the completed tap,
                    // which onInterceptTouchEvent uses as its signal to fire onClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses arrive through the detector rather than through this listener's
                    // events, so the child is found here; no callback is made if the press is not
                    // over a child.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Every event goes through the detector so it can track gestures; onClick fires only
            // when an event that completes a tap lies over a child.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Returning false means the listener never intercepts, so the RecyclerView keeps
            // scrolling and the child views still receive their touches.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * Looks up the row's name and image views once per holder, so binding does not search the view
     * tree.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView textViewName;
        ImageView imgVideo;

        public MyViewHolder(View itemView) {

            super(itemView);
            textViewName = itemView.findViewById(R.id.td);
            imgVideo = itemView.findViewById(R.id.bookcar);

        }

    }
}
