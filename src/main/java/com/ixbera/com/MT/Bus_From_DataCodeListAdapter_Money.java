/*
 * Shows money-transfer entries in a RecyclerView, one row each with account number, a second name,
 * and a bank label built from bank name and IFSC. It also filters to entries whose getName starts
 * with the typed text, ignoring case. The adapter shows displayedItems, which starts as the
 * caller's list. The first filter call copies that list into mOriginalValues; every later filter
 * works from that snapshot and replaces displayedItems with the result before redrawing.
 * RecyclerTouchListener is a separate helper that turns taps and long presses on rows into
 * ClickListener calls with the row position.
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbera.com.R;

import java.util.ArrayList;

public class Bus_From_DataCodeListAdapter_Money extends RecyclerView.Adapter<Bus_From_DataCodeListAdapter_Money.MyViewHolder> implements Filterable {
    /**
     * bnam1, operator_name and operator_name2 are overwritten on every bind, so they hold the
     * values of whichever row was bound last, not a selected row.
     */
    public String bnam1;
    public Context context;
    /**
     * displayedItems is what the list shows and getItem indexes; mOriginalValues stays null until
     * the first filter, then holds the unfiltered snapshot.
     */
    private ArrayList<OperatorModel_Money> displayedItems = null;
    private ArrayList<OperatorModel_Money> mOriginalValues = null;
    public String operator_name;
    public String operator_name2;

    /**
     * Called by RecyclerTouchListener; i is the adapter position of the touched row.
     */
    public interface ClickListener {
        void onClick(View view, int i);

        void onLongClick(View view, int i);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView bnam;
        ImageView imgVideo;
        TextView textViewName;
        TextView textViewName2;

        public MyViewHolder(View view) {
            super(view);
            this.textViewName = view.findViewById(R.id.td);
            this.textViewName2 = view.findViewById(R.id.td2);
            this.bnam = view.findViewById(R.id.bn);
            this.imgVideo = view.findViewById(R.id.bookcar);
        }
    }

    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private ClickListener clickListener;
        private GestureDetector gestureDetector;

        /**
         * Passes each touch to the gesture detector; onClick fires only when the detector reports
         * a completed single tap over a row. Returning false lets the RecyclerView keep handling
         * scrolls and child touches.
         */
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            View findChildViewUnder = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
            if (!(findChildViewUnder == null || this.clickListener == null || !this.gestureDetector.onTouchEvent(motionEvent))) {
                this.clickListener.onClick(findChildViewUnder, recyclerView.getChildPosition(findChildViewUnder));
            }
            return false;
        }

        public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        }

        public void onRequestDisallowInterceptTouchEvent(boolean z) {
        }

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, ClickListener clickListener) {
            this.clickListener = clickListener;
            // onSingleTapUp returning true is what makes gestureDetector.onTouchEvent report the
            // tap to onInterceptTouchEvent; long presses are delivered from the detector's own
            // callback instead.
            this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                public boolean onSingleTapUp(MotionEvent motionEvent) {
                    return true;
                }

                public void onLongPress(MotionEvent motionEvent) {
                    View findChildViewUnder = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                    if (findChildViewUnder != null && clickListener != null) {
                        clickListener.onLongClick(findChildViewUnder, recyclerView.getChildPosition(findChildViewUnder));
                    }
                }
            });
        }
    }

    /**
     * Keeps the caller's list by reference, so changes to it show up until the first filter takes
     * its snapshot; entries added after that are missing from filter results.
     */
    public Bus_From_DataCodeListAdapter_Money(Context context2, ArrayList<OperatorModel_Money> arrayList) {
        this.context = context2;
        this.displayedItems = arrayList;
    }

    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mt_list_item2, viewGroup, false));
    }

    public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
        TextView textViewName = myViewHolder.textViewName;
        TextView textViewName2 = myViewHolder.textViewName2;
        TextView bnam = myViewHolder.bnam;
        ImageView imgVideo = myViewHolder.imgVideo;
        OperatorModel_Money operatorModel_Money = this.displayedItems.get(i);
        // Both branches fill the same views with the same add_ben icon; only the bank label
        // differs. With a non-empty image value, bank "ABC" and IFSC "X1" give "ABC-X1"; otherwise
        // they are joined directly as "ABCX1".
        if (!TextUtils.isEmpty(operatorModel_Money.getImage())) {
            imgVideo.setImageResource(R.drawable.add_ben);
            this.operator_name = operatorModel_Money.getAcno();
            this.operator_name2 = operatorModel_Money.getName2();
            StringBuilder sb = new StringBuilder();
            sb.append(operatorModel_Money.getBnam());
            sb.append("-");
            sb.append(operatorModel_Money.getBifsc());
            this.bnam1 = sb.toString();
            textViewName.setText(this.operator_name);
            textViewName2.setText(this.operator_name2);
            bnam.setText(this.bnam1);
        } else {
            imgVideo.setImageResource(R.drawable.add_ben);
            this.operator_name = operatorModel_Money.getAcno();
            this.operator_name2 = operatorModel_Money.getName2();
            StringBuilder sb2 = new StringBuilder();
            sb2.append(operatorModel_Money.getBnam());
            sb2.append(operatorModel_Money.getBifsc());
            this.bnam1 = sb2.toString();
            textViewName.setText(this.operator_name);
            textViewName2.setText(this.operator_name2);
            bnam.setText(this.bnam1);
        }
    }

    public int getItemCount() {
        return this.displayedItems.size();
    }

    /**
     * Indexes the list currently shown, so after filtering a click position maps to the filtered
     * row.
     */
    public OperatorModel_Money getItem(int i) {
        return (OperatorModel_Money) this.displayedItems.get(i);
    }

    public Filter getFilter() {
        return new Filter() {
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the shown list with the filter output and redraws; Filter runs this
                // step on the UI thread.
                Bus_From_DataCodeListAdapter_Money.this.displayedItems = (ArrayList) filterResults.values;
                Bus_From_DataCodeListAdapter_Money.this.notifyDataSetChanged();
            }

            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                ArrayList arrayList = new ArrayList();
                // Snapshot taken on first use: the list shown at that moment becomes the base for
                // all later queries.
                if (Bus_From_DataCodeListAdapter_Money.this.mOriginalValues == null) {
                    Bus_From_DataCodeListAdapter_Money.this.mOriginalValues = new ArrayList(Bus_From_DataCodeListAdapter_Money.this.displayedItems);
                }
                // A null or empty query returns the snapshot itself, which restores every row.
                if (charSequence == null || charSequence.length() == 0) {
                    filterResults.count = Bus_From_DataCodeListAdapter_Money.this.mOriginalValues.size();
                    filterResults.values = Bus_From_DataCodeListAdapter_Money.this.mOriginalValues;
                } else {
                    String lowerCase = charSequence.toString().toLowerCase();
                    for (int i = 0; i < Bus_From_DataCodeListAdapter_Money.this.mOriginalValues.size(); i++) {
                        // Prefix match on getName, with both sides lower-cased; e.g. query "ab"
                        // keeps "Abc" and "ab" but drops "cab".
                        if (((OperatorModel_Money) Bus_From_DataCodeListAdapter_Money.this.mOriginalValues.get(i)).getName().toLowerCase().startsWith(lowerCase.toString())) {
                            // Each match is rebuilt as a new OperatorModel_Money from all eight
                            // getters in constructor order, so the filtered list holds new objects
                            // rather than the snapshot's.
                            OperatorModel_Money operatorModel_Money = new OperatorModel_Money(((OperatorModel_Money) Bus_From_DataCodeListAdapter_Money.this.mOriginalValues.get(i)).getCode(), ((OperatorModel_Money) Bus_From_DataCodeListAdapter_Money.this.mOriginalValues.get(i)).getName2(), ((OperatorModel_Money) Bus_From_DataCodeListAdapter_Money.this.mOriginalValues.get(i)).getName(), ((OperatorModel_Money) Bus_From_DataCodeListAdapter_Money.this.mOriginalValues.get(i)).getImage(), ((OperatorModel_Money) Bus_From_DataCodeListAdapter_Money.this.mOriginalValues.get(i)).getAcno(), ((OperatorModel_Money) Bus_From_DataCodeListAdapter_Money.this.mOriginalValues.get(i)).getBnam(), ((OperatorModel_Money) Bus_From_DataCodeListAdapter_Money.this.mOriginalValues.get(i)).getBifsc(), ((OperatorModel_Money) Bus_From_DataCodeListAdapter_Money.this.mOriginalValues.get(i)).getV());
                            arrayList.add(operatorModel_Money);
                        }
                    }
                    filterResults.count = arrayList.size();
                    filterResults.values = arrayList;
                }
                return filterResults;
            }
        };
    }
}
