/*
 * Shows the layout in activity_google_map when the activity is created, with no further setup or
 * state.
 */
package com.garneno.tng.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garneno.tng.R;

public class GoogleMapActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {    super.onCreate(savedInstanceState);  setContentView(R.layout.activity_google_map);
    }
}
