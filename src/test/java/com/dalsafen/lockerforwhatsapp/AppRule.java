package com.dalsafen.lockerforwhatsapp;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.accessibility.AccessibilityManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalsafen.lockerforwhatsapp.service.AccessibilityServiceHandler1;
import com.dalsafen.lockerforwhatsapp.utils.AppDatabase;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.locker.AdHelper;
import app.locker.AppConstants;
import app.locker.AppExecutors;
import app.locker.AppPrefs;
import app.locker.BillingHandler;
import app.locker.ServerUrls;
import app.model.ChatEntry;
import app.promo.PromoHelper;
import vendorserver.LocalVendorServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Per test: the vendor servers' local replacement with the app pointed at it, helpers to set the device
 * up as a user has it, and the app's own singletons cleared afterwards.
 */
public class AppRule extends ExternalResource {
    public LocalVendorServer server;
    public UILApplication app;

    @Override
    protected void before() throws Throwable {
        server = new LocalVendorServer();
        ServerUrls.mailSender = server.url(LocalVendorServer.MAIL_PATH);
        ServerUrls.installTracking = server.url(LocalVendorServer.INSTALL_PATH);
        ServerUrls.feedback = server.url(LocalVendorServer.FEEDBACK_PATH);
        ServerUrls.storePage = server.url(LocalVendorServer.STORE_PATH) + "?id=";
        app = UILApplication.getInstance();
    }

    @Override
    protected void after() {
        settle();
        server.close();
        AppDatabase database = ReflectionHelpers.getStaticField(AppDatabase.class, "instance");
        if (database != null) {
            database.close();
            ReflectionHelpers.setStaticField(AppDatabase.class, "instance", null);
        }
        ReflectionHelpers.setStaticField(applock.AppExecutors.class, "instance", null);
        ReflectionHelpers.setStaticField(BillingHandler.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        AdHelper.interstitialAd = null;
        PromoHelper.reminderIntent = null;
        AccessibilityServiceHandler1.openHomeOnConnect = false;
        AccessibilityServiceHandler1.lockRequested = false;
        AppConstants.isRestricted = false;
    }

    /** Turns the app's accessibility service on, as the user does in the accessibility settings. */
    public void enableAccessibility() {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        ReflectionHelpers.callInstanceMethod(info, "setComponentName",
                ReflectionHelpers.ClassParameter.from(ComponentName.class, new ComponentName(app, AccessibilityServiceHandler1.class)));
        AccessibilityManager manager = app.getSystemService(AccessibilityManager.class);
        shadowOf(manager).setEnabled(true);
        shadowOf(manager).setEnabledAccessibilityServiceList(Collections.singletonList(info));
    }

    /** A user past the first-start prompts: accessibility on, the upgrade offer and the recommendation seen. */
    public void pastFirstPrompts() {
        enableAccessibility();
        AppPrefs.setUpgradeScreenShown(true);
        app.appLockDialogEnabled = false;
    }

    /** Installs a package with a launcher activity, as the store would. */
    public void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, new android.content.IntentFilter(Intent.ACTION_MAIN) {{
            addCategory(Intent.CATEGORY_LAUNCHER);
        }});
    }

    /** Stores chats as the app stores them. */
    public void storeChats(ChatEntry... chats) {
        AppExecutors.getInstance().backgroundExecutor().execute(() -> {
            for (ChatEntry chat : chats) {
                AppDatabase.getInstance(app).chatDao().insert(chat);
            }
        });
        settle();
    }

    public List<ChatEntry> storedChats() {
        List<ChatEntry>[] chats = new List[1];
        AppExecutors.getInstance().backgroundExecutor().execute(() -> chats[0] = AppDatabase.getInstance(app).chatDao().getAll());
        settle();
        return chats[0];
    }

    /** Lets queued work finish: the app's background executor, then the main looper, a few rounds. */
    public void settle() {
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            AppExecutors.getInstance().backgroundExecutor().execute(done::countDown);
            try {
                done.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Idles the main looper until the condition holds (work on other threads, such as HTTP calls, ends). */
    public void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The activity the given one started last, started as the system would. */
    public Activity next(Activity from) throws Exception {
        return AppLauncher.start(shadowOf(from).getNextStartedActivity());
    }
}
