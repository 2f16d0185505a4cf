/*
 * Activity that offers two routes to upgrade: a free one through UpgradeInstallApps and a paid one
 * through PurchaseScreen. Both are started for a result with request code 109 and receive the
 * caller's fromLock flag. When either returns RESULT_OK this screen finishes as well, so a
 * completed upgrade closes both screens. It logs an analytics event named by the incoming screen
 * tag and uses the same 500 ms pause/resume passcode timing in AppPrefs as the install screen.
 * densityName only supplies a label for a log line.
 */
package com.dalsafen.lockerforwhatsapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalsafen.lockerforwhatsapp.R;

import app.locker.AppConstants;
import app.locker.AppPrefs;

/**
 * Screen showing the option to upgrade
 */

public class UpgradeOption extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_option);

        String densityName = densityName(this);
        // The density label is used only in this log entry, written at error level.
        Log.e("density","density "+densityName);

        findViewById(R.id.upgradenowBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // fromLock is true only when the incoming intent has that extra set to true;
                    // the free route sends a fixed screen tag, while the paid route passes on the
                    // caller's tag.
                    startActivityForResult(new Intent(UpgradeOption.this, UpgradeInstallApps.class)
                            .putExtra(AppConstants.screenOpenTagKey,"Opening free to upgrade screen")
                            .putExtra("fromLock",getIntent()!=null && getIntent().hasExtra("fromLock") && getIntent().getBooleanExtra("fromLock",false)), 109);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        findViewById(R.id.upgradenowBtn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(UpgradeOption.this, PurchaseScreen.class)
                        .putExtra(AppConstants.screenOpenTagKey,getIntent().getStringExtra(AppConstants.screenOpenTagKey))
                        .putExtra("fromLock",getIntent()!=null && getIntent().hasExtra("fromLock") && getIntent().getBooleanExtra("fromLock",false)), 109);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });



        Bundle bundle=new Bundle();
        // As on the install screen, a missing tag is logged as the text "null".
        bundle.putString("UpgradeOptionScreenOpen",""+getIntent().getStringExtra(AppConstants.screenOpenTagKey));
        FirebaseAnalytics.getInstance(this).logEvent(getIntent().getStringExtra(AppConstants.screenOpenTagKey),bundle);


    }

    @Override
    public void onPause() {
        super.onPause();
        AppPrefs.setPurchaseLockTime(System.currentTimeMillis());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same 500 ms rule as UpgradeInstallApps: a resume more than 500 ms after the last pause
        // requires a passcode.
        if (AppPrefs.getPurchaseLockTime() + 500L < System.currentTimeMillis()) {
            AppPrefs.setPasscodeNeeded(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both child screens use 109, so a RESULT_OK from either one closes this screen too.
        if(requestCode==109 && resultCode==Activity.RESULT_OK) {
            finish();
        }
    }

    /**
     * Only exact matches with the six named density constants get a label; for example 480 dpi
     * gives "3.0 xxhdpi", while intermediate values such as 420 dpi fall through to "Not found".
     */
    public static String densityName(Context context) {
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;

        return ((densityDpi == DisplayMetrics.DENSITY_LOW) ? "0.75 ldpi": ((densityDpi == DisplayMetrics.DENSITY_MEDIUM) ?  "1.0 mdpi" :
                ((densityDpi == DisplayMetrics.DENSITY_HIGH) ? "1.5 hdpi" : ((densityDpi == DisplayMetrics.DENSITY_XHIGH) ? "2.0 xhdpi" :
                        ((densityDpi == DisplayMetrics.DENSITY_XXHIGH) ?"3.0 xxhdpi" :  ((densityDpi == DisplayMetrics.DENSITY_XXXHIGH) ? "4.0 xxxhdpi" : "Not found"))))));


    }

    /**
     * Lock time is stored before leaving, backdated by 500 ms when a passcode is pending, the
     * same as skipping on the install screen.
     */
    @Override
    public void onBackPressed() {
        long currentTime=System.currentTimeMillis();
        AppPrefs.setLockTime(AppPrefs.isPasscodeNeeded()?currentTime-500L:currentTime);
        super.onBackPressed();
    }
}
