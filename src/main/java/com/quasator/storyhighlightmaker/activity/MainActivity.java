package com.quasator.storyhighlightmaker.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quasator.storyhighlightmaker.R;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
