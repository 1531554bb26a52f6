/*
 * Binds a list of string maps, one map per row, to list_item views that show each row's date.
 * Tapping a row opens Activity_Mobile with that row's id and date and shows both in a short toast.
 * The list is held by reference from the constructor. The resultp field is shared and is
 * overwritten on every bind and every tap.
 */
package com.ixbera.com;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class ListAdapter extends BaseAdapter {

    Context context;
    ArrayList<HashMap<String, String>> data;
    LayoutInflater inflater;
    HashMap<String, String> resultp = new HashMap<String, String>();
    String id, name, mId;
    Context mContext;


    public ListAdapter(Context context, ArrayList<HashMap<String, String>> arrayList, String login) {
        super();
        this.context = context;
        // The caller's list is stored by reference, not copied, so later changes to it reach
        // getCount and getView.
        data = arrayList;
        mId = login;
    }

    @Override
    public int getCount() {
        // The row count is the backing list's size at the moment of the call.
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View itemView;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row view is inflated on every call; the view parameter is ignored.
        itemView = inflater.inflate(R.layout.list_item, parent, false);
        resultp = data.get(position);
        TextView date = itemView.findViewById(R.id.td);
        String image = resultp.get(Trans_History.IMAGE);
        date.setText(resultp.get(Trans_History.DATE));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is re-read by the captured position because later binds overwrite
                // resultp with other rows.
                resultp = data.get(position);
                Intent i = new Intent(context, Activity_Mobile.class);
                Bundle bundle = new Bundle();
                // Both values travel as Bundle extras under the keys id and date.
                bundle.putString("id", resultp.get(Trans_History.ID));
                bundle.putString("date", resultp.get(Trans_History.DATE));
                i.putExtras(bundle);
                context.startActivity(i);
                Toast.makeText(context, resultp.get(Trans_History.ID) + "\n" + resultp.get(Trans_History.DATE), Toast.LENGTH_SHORT).show();
            }
        });
        return itemView;
    }
}
