package com.velnovex.nts.downloader.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velnovex.nts.downloader.R;

/**
 * Tells in a few steps how to use the app.
 */
public class Introactivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
    }
}
