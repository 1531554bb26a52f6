package com.ixbera.com;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

// Shows the id and date of the row it is handed
public class Activity_Mobile extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the row layout; an absent extra prints as the word null on its line.
        setContentView(R.layout.list_item);
        ((TextView) findViewById(R.id.td)).setText(getIntent().getStringExtra("id") + "\n" + getIntent().getStringExtra("date"));
    }
}
