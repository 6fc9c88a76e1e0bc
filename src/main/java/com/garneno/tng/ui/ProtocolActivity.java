/*
 * Shows one of two fixed texts in a simple back-button screen, picked by the "key" extra; any
 * value other than "ys", or no extra at all, gives the service agreement.
 */
package com.garneno.tng.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garneno.tng.R;

/**
 * 服务协议（key=service）或隐私政策（key=ys）
 */
public class ProtocolActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        // The header's right-hand action is hidden because this page is read only.
        findViewById(R.id.txtRight).setVisibility(View.GONE);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView tvTitle = findViewById(R.id.title);
        TextView tvContent = findViewById(R.id.tvContent);
        // Comparing with the literal first means a missing extra (null) falls through to the
        // service agreement instead of throwing.
        if ("ys".equals(getIntent().getStringExtra("key"))) {
            tvTitle.setText(R.string.privacy_policy_title);
            tvContent.setText(R.string.privacy_policy_text);
        } else {
            tvTitle.setText(R.string.service_agreement_title);
            tvContent.setText(R.string.service_agreement_text);
        }
    }
}
