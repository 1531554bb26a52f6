/*
 * Shows the travel screen, whose bus handler opens VideoChapterFragment_performance; pressing back
 * returns to MainActivity_Desh and finishes this activity.
 */
package com.ixbera.com;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class Travel extends AppCompatActivity{
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel);
    }
    public void bus(View v){
        startActivity(new Intent(this, VideoChapterFragment_performance.class));
    }
    public void flight(View v){

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // MainActivity_Desh is started again after the default back handling, so back always leads
        // there.
        Intent in=new Intent(Travel.this, MainActivity_Desh.class);
        startActivity(in);
        finish();
    }
}
