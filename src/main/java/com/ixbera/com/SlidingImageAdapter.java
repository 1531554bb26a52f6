/*
 * Feeds a pager one page per drawable resource ID in the list, and each page is an inflated slider
 * layout whose image is stretched to fill it. The list is kept by reference rather than copied, so
 * getCount reads its current size.
 */
package com.ixbera.com;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public class SlidingImageAdapter extends PagerAdapter {


    private  ArrayList<Integer> IMAGES;
    private LayoutInflater inflater;
    private Context context;


    public SlidingImageAdapter(Context context, ArrayList<Integer> IMAGES) {
        this.context = context;
        this.IMAGES=IMAGES;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {//Return the number of views available
        return IMAGES.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {//Creates the page for the given position
        // Inflated with attachToRoot false so the page view itself is returned. The page is added
        // to the container explicitly below, and that returned view is the object the pager later
        // matches.
        View imageLayout = inflater.inflate(R.layout.activity_slider, view, false);

        final ImageView imageView = imageLayout.findViewById(R.id.image_slider);

        imageView.setImageResource(IMAGES.get(position));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);   //to fill the whole view
        view.addView(imageLayout, 0);

        return imageLayout;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is its own key object, so a plain equality check matches a view to its page.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
