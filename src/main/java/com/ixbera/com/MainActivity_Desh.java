/*
 * Shows a two-image banner pager and starts a screen for each dashboard entry, taken from the
 * string in that entry's view tag.
 */
package com.ixbera.com;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

public class MainActivity_Desh extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_desh);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new SlidingImageAdapter(this, new ArrayList<>(Arrays.asList(R.drawable.banner1, R.drawable.banner2))));
    }

    // Each entry's tag names the screen it opens, and after '#' the fragment MainActivity shows
    public void open(View v) {
        String[] target = ((String) v.getTag()).split("#");
        // target[0] must be a fully qualified class name, resolved within this app's package. A
        // tag without '#' starts the screen with no extra.
        Intent intent = new Intent().setClassName(this, target[0]);
        if (target.length > 1) {
            intent.putExtra(MainActivity.FRAGMENT, target[1]);
        }
        startActivity(intent);
    }
}
