package com.quasator.storyhighlightmaker.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.quasator.storyhighlightmaker.R;

/**
 * Asks a rate-trial user (VipManager.beRateTrialUser) who tapped a VIP template to rate the app on
 * Google Play. It only opens the store page; it unlocks nothing.
 */
public class RateUsActivity extends AppCompatActivity {

    Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_us);
        unbinder = ButterKnife.bind(this);
    }

    @OnClick({R.id.btn_rate, R.id.btn_close})
    public void onClick(View view) {
        if (view.getId() == R.id.btn_rate) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }
}
