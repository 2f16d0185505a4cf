package com.dalsafen.lockerforwhatsapp.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.dalsafen.lockerforwhatsapp.R;
import com.dalsafen.lockerforwhatsapp.UILApplication;

import app.locker.AppPrefs;

/**
 * Rating prompt shown as an activity. Back is ignored, so only its buttons or leaving the screen
 * close it.
 */
public class RateUsDialog extends AppCompatActivity {
    public void onBackPressed() {
    }

    @Override
    public void onResume() {
        super.onResume();
        UILApplication.getInstance().setCurrentActivity(this);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(32, 32);
        getWindow().setFlags(262144, 262144);
        setContentView(R.layout.rate_app);
        getWindow().setLayout(-1, -2);
        Button laterButton =  findViewById(R.id.btn_remind_later);
        Button pressButton =  findViewById(R.id.btn_alreadygive);
        ((Button) findViewById(R.id.btn_rate_us)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // -1 is stored on both the rate and already-rated paths. Remind-later leaves it
                // unchanged.
                AppPrefs.setLastPurchaseTime(-1);
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent("android.intent.action.VIEW", uri);
                goToMarket.addFlags(1208483840);
                try {
                    startActivity(goToMarket);
                    finish();
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    finish();
                }
            }
        });
        pressButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                AppPrefs.setLastPurchaseTime(-1);
                // The last lock time is set 200 ms into the future before closing.
                AppPrefs.setInstallTime(System.currentTimeMillis() + 200);
                finish();
            }
        });
        laterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppPrefs.setInstallTime(System.currentTimeMillis() + 200);
                finish();
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Events with this action value are reported as not handled and skip the default handling.
        if (4 == event.getAction()) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    public void onStop() {
        super.onStop();
        // Stopping stamps the lock time and closes the dialog, so it never stays behind in the
        // task.
        AppPrefs.setInstallTime(System.currentTimeMillis());
        finish();
    }
}
