/*
 * Shows a rate prompt as a full-width, wrap-height window that does not block touches to what lies
 * behind it. "Rate" and "already rated" set the rate time to -1, while "later" leaves it
 * unchanged. The two dismiss buttons also store a lock time 200 ms ahead. Back is ignored, and
 * onStop stores the current lock time and finishes, so the prompt never stays open after the user
 * leaves it.
 */
package com.dalsafen.lockerforwhatsapp.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.dalsafen.lockerforwhatsapp.R;
import com.dalsafen.lockerforwhatsapp.UILApplication;

import app.locker.AppPrefs;

public class RateUsDialog extends AppCompatActivity {
    /**
     * The empty body means the back key does nothing while the prompt is shown.
     */
    public void onBackPressed() {
    }

    @Override
    public void onResume() {
        super.onResume();
        UILApplication.getInstance().setCurrentActivity(this);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // NOT_TOUCH_MODAL passes touches outside the window to the windows behind it.
        // WATCH_OUTSIDE_TOUCH also reports those touches here as ACTION_OUTSIDE.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(R.layout.rate_app);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button laterButton = findViewById(R.id.btn_remind_later);
        Button alreadyRatedButton = findViewById(R.id.btn_alreadygive);
        findViewById(R.id.btn_rate_us).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppPrefs.setRateAppTime(-1);
                // The market: URI opens the store app. If no activity handles it, the
                // ActivityNotFoundException branch opens the web listing for the same package
                // instead.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // The store opens in a separate document task and is not kept in history.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                    finish();
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    finish();
                }
            }
        });
        alreadyRatedButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppPrefs.setRateAppTime(-1);
                AppPrefs.setLockTime(System.currentTimeMillis() + 200);
                finish();
            }
        });
        laterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppPrefs.setLockTime(System.currentTimeMillis() + 200);
                finish();
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        // A touch outside the dialog is reported as not handled and skips the default handling.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    public void onStop() {
        super.onStop();
        AppPrefs.setLockTime(System.currentTimeMillis());
        finish();
    }
}
