/*
 * Binds transaction-history rows to list_item_th views. Each row is a string map keyed by
 * Trans_History constants. A row shows an image loaded with Picasso, an order number, a type, two
 * address lines and an amount. As in the other adapter, a new view is inflated for every row and
 * the shared resultp field holds the last row bound.
 */
package com.ixbera.com;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class ListAdapter_th extends BaseAdapter {

    Context context;
    ImageLoader imageLoader;
    ArrayList<HashMap<String, String>> data;
    LayoutInflater inflater;
    HashMap<String, String> resultp = new HashMap<String, String>();
    String id, name, mId;
    Context mContext;


    public ListAdapter_th(Context context, ArrayList<HashMap<String, String>> arrayList, String login) {
        super();
        this.context = context;
        data = arrayList;
        mId = login;
    }

    @Override
    public int getCount() {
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
        itemView = inflater.inflate(R.layout.list_item_th, parent, false);
        // Position indexes straight into the backing list, so it must be below getCount, which is
        // that list's size.
        resultp = data.get(position);
        TextView date = itemView.findViewById(R.id.td);
        TextView amt = itemView.findViewById(R.id.amt);
        TextView tp = itemView.findViewById(R.id.typecrn);
        TextView tp1 = itemView.findViewById(R.id.dotc1);
        TextView tp2 = itemView.findViewById(R.id.dotc2);


        String image = resultp.get(Trans_History.IMAGE);

        // Locate the ImageView in list_item_th.xml
        ImageView imgdegrp1 = itemView.findViewById(R.id.profile_image);
        // Picasso loads the image off the main thread and shows the logo drawable both while
        // loading and when the load fails.
        Picasso.with(context).load(image).placeholder(R.drawable.logo).error(R.drawable.logo).into(imgdegrp1);
        // The DATE entry is displayed with an Order Number label in front of it.
        date.setText("Order Number "+resultp.get(Trans_History.DATE));
        tp.setText(resultp.get(Trans_History.TYP));
        // The two address entries fill separate lines, dotc1 and dotc2.
        tp1.setText(resultp.get(Trans_History.ADDRESS));
        tp2.setText(resultp.get(Trans_History.ADDRESS1));

        // The amount is prefixed with a currency sign and a space; if the AMT key is absent, Java
        // string concatenation renders the text null.
        amt.setText("\u20B9 " + resultp.get(Trans_History.AMT));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultp = data.get(position);
            }
        });
        return itemView;
    }
}
