/*
 * Binds a list of bus rows into bus_list_item views. Each row is a HashMap keyed by
 * VideoChapterFragment_performance's constants. onCreateViewHolder inflates a row and MyViewHolder
 * finds its five text fields once, then onBindViewHolder copies one map's values into them. The
 * two click types only narrow DataCodeListAdapter's listener and touch helper to this adapter's
 * name and add no behaviour.
 */
package com.ixbera.com;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbera.com.MT.DataCodeListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

// The rows of the bus list
public class ChapterAdapter_performance extends RecyclerView.Adapter<ChapterAdapter_performance.MyViewHolder> {
    Context context;
    /**
     * The caller's list itself is kept, not a copy, so later changes to it show only after the
     * adapter is notified.
     */
    ArrayList<HashMap<String, String>> data;

    public ChapterAdapter_performance(Context context, ArrayList<HashMap<String, String>> arrayList) {
        this.context = context;
        this.data = arrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false gives the row the RecyclerView's layout
        // params, while the RecyclerView does the attaching itself.
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bus_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HashMap<String, String> bus = data.get(position);
        holder.busname.setText(bus.get(VideoChapterFragment_performance.BUSNAME));
        holder.bustype.setText(bus.get(VideoChapterFragment_performance.BUSTYPE));
        holder.busseat.setText(bus.get(VideoChapterFragment_performance.BUSSEATTRAVELTIME));
        // Departure and arrival are joined with a dash, e.g. "10:00" and "16:30" show as "10:00 -
        // 16:30"; an absent key prints as "null".
        holder.bustime.setText(bus.get(VideoChapterFragment_performance.BUSTIME) + " - " + bus.get(VideoChapterFragment_performance.BUSREACHTIME));
        holder.busfare.setText(bus.get(VideoChapterFragment_performance.BUSFARE));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface ClickListener extends DataCodeListAdapter.ClickListener {
    }

    public static class RecyclerTouchListener extends DataCodeListAdapter.RecyclerTouchListener {
        public RecyclerTouchListener(Context context, RecyclerView recyclerView, ClickListener clickListener) {
            super(context, recyclerView, clickListener);
        }
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView busname, bustype, busseat, bustime, busfare;

        public MyViewHolder(View itemView) {
            super(itemView);
            busname = itemView.findViewById(R.id.busname);
            bustype = itemView.findViewById(R.id.bustype);
            busseat = itemView.findViewById(R.id.busseat);
            bustime = itemView.findViewById(R.id.bustime);
            busfare = itemView.findViewById(R.id.busfare);
        }
    }
}
