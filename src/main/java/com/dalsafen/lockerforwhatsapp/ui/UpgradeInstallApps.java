/*
 * Full-screen activity that lists three suggested apps and lets the user either confirm the
 * upgrade or skip it; both paths set RESULT_OK and finish. onCreate builds the list, hands it to
 * InstallUpdateAdapter, logs an analytics event named by the caller's screen tag extra and wires
 * the two actions. onPause and onResume share timing state in AppPrefs with UpgradeOption: pausing
 * stores a timestamp, and resuming more than 500 ms later marks a passcode as needed. Each resume
 * also refreshes the list and enables or disables the confirm button from the linked-email and
 * installed-bundle checks.
 */
package com.dalsafen.lockerforwhatsapp.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalsafen.lockerforwhatsapp.R;

import app.locker.AdHelper;
import app.locker.AppConstants;
import app.locker.AppPrefs;
import app.promo.PromoHelper;

import java.util.ArrayList;
import java.util.List;

public class UpgradeInstallApps extends AppCompatActivity {

    /**
     * Filled by createAppList; it is the same list object the adapter reads.
     */
    public List apps;
    public RecyclerView recyclerView;
    public InstallUpdateAdapter adapter;
    public Button upgradeButton;
    public TextView skipText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.upgrade_install_apps);
        AdHelper.showInterstitial(this,false);
        recyclerView = findViewById(R.id.recyclerview);
        upgradeButton = findViewById(R.id.upgraded_successfully);
        skipText = findViewById(R.id.skipTxt);
        skipText.setText(Html.fromHtml(getString(R.string.skip_underline)));
        // createAppList also sets the new-user flag that onResume reads, and onCreate always runs
        // before the first onResume.
        adapter = new InstallUpdateAdapter(this, createAppList());
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);


        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The button can only be tapped once onResume has enabled it.
               setResult(RESULT_OK);
               finish();
            }
        });

        Bundle bundle = new Bundle();
        // Concatenating with "" stores the text "null" when the screen tag extra is missing, not a
        // null value.
        bundle.putString("Upgrade_via_install_apps",""+getIntent().getStringExtra(AppConstants.screenOpenTagKey));
        FirebaseAnalytics.getInstance(this).logEvent(getIntent().getStringExtra(AppConstants.screenOpenTagKey),bundle);


        skipText.setOnClickListener(view -> skipUpgrade(view));
    }

    public final void skipUpgrade(View v){
        AdHelper.showInterstitial(this,true);
        // When a passcode is pending, the lock time is moved back by the same 500 ms window
        // that onResume uses.
        boolean fromLockScreen= AppPrefs.isPasscodeNeeded();
        long currentTime=System.currentTimeMillis();
        if(fromLockScreen)
            currentTime=currentTime-500L;
        AppPrefs.setLockTime(currentTime);
        setResult(RESULT_OK);
        finish();
        // Called after finish so the closing screen fades out.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public final List createAppList() {
        // Each call replaces apps with a new list; the capacity of 3 matches the three entries
        // added below.
        apps = new ArrayList(3);

        apps.add(new AppEntry("com.duplicatefilefixer", getString(R.string.dffAppName), getString(R.string.dffAppDes), R.drawable.dff_icon));
        apps.add(new AppEntry("com.dalsafen.cleaner", getString(R.string.sac), getString(R.string.sacDes), R.drawable.sac_icon));
        apps.add(new AppEntry("com.dalsafen.photosrecovery", getString(R.string.prAppName), getString(R.string.prDes), R.drawable.pr_icon));
        // Marks the user as new each time the list is built, which feeds the kids-bundle rule in
        // onResume.
        AppPrefs.setNewUser(true);
        return apps;
    }

    @Override
    public void onBackPressed() {
        // No result is set on this path, so the caller receives RESULT_CANCELED and UpgradeOption
        // stays open.
        super.onBackPressed();
        finish();
    }

    /**
     * Holds the package name used for the install checks and the upgrade page, plus the display
     * name, description and drawable resource id shown in a row.
     */
    public class AppEntry {
        public String packageName, appName,description;
        public int iconRes;

        public AppEntry(String packageName, String appName,String description, int iconRes) {
            this.packageName = packageName;
            this.appName = appName;
            this.description=description;
            this.iconRes = iconRes;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: paused at 10000 ms and resumed at 10400 ms gives 10500 < 10400, which is false,
        // so no passcode is required; resumed at 10600 ms, the passcode flag is set.
        if(AppPrefs.getPurchaseLockTime()+500L<System.currentTimeMillis()){
            AppPrefs.setPasscodeNeeded(true);
        }
        // Re-reads install state for every row, for example after the user comes back from an
        // app's upgrade page.
        if (adapter != null)
            adapter.notifyDataSetChanged();

        if (upgradeButton != null) {
            // The button is enabled when at least one of these holds: a linked email, the fixer
            // bundle or the kids bundle.
            if (!AppPrefs.hasLinkedEmail() && !PromoHelper.isFixerBundleInstalled(this) && !PromoHelper.isKidsBundleInstalled(this)) {
                upgradeButton.setAlpha(0.4f);
                upgradeButton.setEnabled(false);
            } else {
                upgradeButton.setAlpha(1f);
                upgradeButton.setEnabled(true);
            }
            // Checked after the general rule so it overrides it: a new user who has only the kids
            // bundle stays disabled even with a linked email.
            if(AppPrefs.isNewUser() && PromoHelper.isKidsBundleInstalled(this)
                    && !PromoHelper.isFixerBundleInstalled(this)) {
                upgradeButton.setAlpha(0.4f);
                upgradeButton.setEnabled(false);
            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Read back by the onResume of this screen or of UpgradeOption to decide whether the pause
        // was long enough to need a passcode.
        AppPrefs.setPurchaseLockTime(System.currentTimeMillis());
    }


}
