/*
 * Shows the activity_google_fence layout and nothing else; it has no fields, listeners or map
 * setup of its own.
 */
package com.garneno.tng.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garneno.tng.R;

public class GoogleFenceActivity extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_fence);
    }
}
