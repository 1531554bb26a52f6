package com.ixbera.com;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    public static final String FRAGMENT = "fragment";

    // Hosts the electricity bill (SecondFragment) when the dashboard asks for it, the data card recharge otherwise
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on first creation; after a restore the fragment manager brings back the fragment
        // already shown.
        if (savedInstanceState == null) {
            // Any other or missing extra value gives the data card screen.
            boolean electricity = "electricity".equals(getIntent().getStringExtra(FRAGMENT));
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, electricity ? new SecondFragment() : new Activity_Data())
                    .commit();
        }
    }
}
