/*
 * Schedules a repeating reminder broadcast through AlarmManager and picks which promoted app to
 * suggest. It uses two strategies. One walks a list with a shared static cursor. The other keeps a
 * persisted map of per-app status (upcoming, showing, shown) under "App_Track_Info". In that map,
 * a showing app is kept for 24 hours and the whole cycle resets once every uninstalled app has
 * been shown. It also opens store pages with referrer tags, checks Play Services, and tests
 * bundles of installed packages whose rules depend on a stored old version.
 */
package app.promo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.dalsafen.lockerforwhatsapp.UILApplication;
import com.dalsafen.lockerforwhatsapp.receiver.WaterReminderReceiver;

import com.google.android.gms.common.GoogleApiAvailability;

import app.locker.AppConstants;
import app.locker.AppPrefs;
import app.locker.VirusNagDialog.AppLockTracker;
import app.locker.VirusNagDialog.SliderItem;
import app.locker.CommonUtils;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class PromoHelper {
    /**
     * Shared cursor into the promo list: pickAvailableApp advances it past installed apps and
     * resetAndPickApp sets it back to 0.
     */
    public static int retryCount = 0;
    /**
     * alarmManager and reminderIntent are filled by initAlarm, which the scheduling methods call
     * first whenever reminderIntent is still null.
     */
    public static AlarmManager alarmManager;
    public static PendingIntent reminderIntent;


    /**
     * From API 31 on, a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is used
     * there. Older releases get FLAG_UPDATE_CURRENT, which, unlike a one-shot intent, stays valid
     * for every later alarm. Both use AppConstants.requestCode, so later calls match the same
     * broadcast.
     */
    public static void initAlarm(Context ctx) {
        Intent myIntent = new Intent(ctx, WaterReminderReceiver.class);
        myIntent.setAction("sytweak.accessbility");
        reminderIntent = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ?
                PendingIntent.getBroadcast(ctx, AppConstants.requestCode, myIntent, PendingIntent.FLAG_IMMUTABLE) :
                PendingIntent.getBroadcast(ctx, AppConstants.requestCode, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Any pending alarm for the same PendingIntent is cancelled first. A failure there is only
     * logged, and the new alarm is still scheduled.
     */
    public static void rescheduleAlarm(Context context, long time) {
        try {
            if (reminderIntent == null)
                PromoHelper.initAlarm(context);
            PromoHelper.alarmManager.cancel(reminderIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        scheduleAlarm(context, time);
    }

    /**
     * A NameNotFoundException from the package manager is the only path that reports the package
     * as not installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed;
        PackageManager manager = context.getPackageManager();
        try {
            manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Starts the search from the first promo app again.
     */
    public static SliderItem resetAndPickApp(Context context) {
        retryCount = 0;
        return pickAvailableApp(context);
    }

    /**
     * Example: with apps [A installed, B not installed] and retryCount 0, A is found installed,
     * retryCount becomes 1 and the recursive call returns B. Later calls keep returning B until
     * the cursor is reset.
     */
    public static SliderItem pickAvailableApp(Context context) {
        List<SliderItem> apps = UILApplication.getInstance().getPromoApps();
        if (apps != null && apps.size() == 0) return null;
        // Each call tries the app at retryCount, so the call returns null once every app has been
        // tried and found installed. The size-zero check above also returns null.
        if (retryCount >= apps.size()) {
            return null;
        }
        boolean installed = isPackageInstalled(context, apps.get(retryCount).getPackageName());
        if (installed) {
            retryCount++;
            return pickAvailableApp(context);
        }
        return apps.get(retryCount);
    }

    /**
     * Returns an uninstalled tracked app that is still inside its 24-hour showing window if there
     * is one. Otherwise it marks and returns the next uninstalled app that is not yet shown,
     * saving the map after each status change. It returns null when the synced app is not in the
     * list, the list is empty, or any step throws.
     */
    public static SliderItem pickTrackedApp(Context context) {
        LinkedHashMap<String, AppLockTracker> trackInfo = new LinkedHashMap<>();
        Object obj = null;
        try {
            obj = CommonUtils.loadObject("App_Track_Info", context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // If nothing is stored or loading throws, the walk starts from an empty map.
        if (obj != null)
            trackInfo = (LinkedHashMap<String, AppLockTracker>) obj;
        try {
            // Key of the first uninstalled map entry, in insertion order, that is still showing
            // within its 24-hour window, or null.
            String appSync = findInstalledTrackedApp(context, trackInfo, true);
            List<SliderItem> apps = UILApplication.getInstance().getTrackedPromoApps();
            boolean anyUninstalled = false;
            for (int i = 0; i < apps.size(); i++) {
                if (appSync != null && apps.get(i).getPackageName().equals(appSync)) {
                    return apps.get(i);
                }
                if (appSync == null) {
                    // A tracked promo not in trackInfo yet joins it as upcoming. The day is
                    // 24*60*60*1000 = 86,400,000 ms, which still fits in an int.
                    AppLockTracker appStatus = trackInfo.get(apps.get(i).getPackageName());
                    if (appStatus == null) {
                        appStatus = new AppLockTracker();
                        appStatus.packageName = apps.get(i).getPackageName();
                        appStatus.setIndex(i);
                        trackInfo.put(appStatus.packageName, appStatus);
                    }
                    // An app that has been showing for more than a day counts as shown
                    if (appStatus.getShowStatus().equals(AppConstants.showingKey) && (appStatus.getTime() + 24 * 60 * 60 * 1000) < System.currentTimeMillis()) {
                        appStatus.setShowStatus(AppConstants.shownKey);
                        saveTrackInfo(context, trackInfo);
                    }
                    // An installed app is no promo; it is passed over without a change.
                    boolean installed = isPackageInstalled(context, apps.get(i).getPackageName());
                    // Collects over the entries visited so far. At the last index it covers the
                    // whole list, because any earlier match would have returned.
                    anyUninstalled |= !installed;
                    // Stamps the current time and marks the app as showing. This opens the 24-hour
                    // window that findInstalledTrackedApp checks, so later calls return the same
                    // app until the window ends.
                    if (!appStatus.getShowStatus().equals(AppConstants.shownKey) && !installed) {
                        appStatus.setTime(System.currentTimeMillis());
                        appStatus.setShowStatus(AppConstants.showingKey);
                        saveTrackInfo(context, trackInfo);
                        return apps.get(i);
                    }
                    // The cycle restarts only at the last entry, and only when every uninstalled
                    // tracked app is shown and there is one. It saves before recursing because the
                    // recursive call reloads the map from storage.
                    if (i == apps.size() - 1 && anyUninstalled && isAllTrackedDone(context, trackInfo)) {
                        resetTrackedStatuses(trackInfo);
                        saveTrackInfo(context, trackInfo);
                        return pickTrackedApp(context);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true only when isGooglePlayServicesAvailable reports ConnectionResult.SUCCESS. Otherwise,
     * if the error is user-resolvable, its error dialog is shown with request code 2404, and the method returns false.
     */
    public static boolean checkPlayServices(Activity context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability.getErrorDialog(context, resultCode, 2404).show();
            }
            return false;
        }
        return true;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity context.
     * The slider-dismissed preference is cleared only after startActivity returns.
     */
    public static void openUpgradePage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName
                        + "&referrer=utm_source%3Dlfw_upgradepage_free%26utm_medium%3Dlfw_upgradepage_free%26utm_term%3Dlfw_upgradepage_free%26utm_content%3Dlfw_upgradepage_free%26utm_campaign%3Dlfw_upgradepage_free%26anid%3Dadmob"));
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        AppPrefs.setSliderDismissed(false);
    }

    /**
     * bottomAd selects between two referrer strings for the same listing URL. Any exception while
     * building or starting the intent is logged and swallowed.
     */
    public static void openAppInStore(Context context, String packageName, boolean bottomAd) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName
                            + (bottomAd
                            ? "&referrer=utm_source%3Dlfw_bottom_ads%26utm_medium%3Dlfw_bottom_ads%26utm_term%3Dlfw_bottom_ads%26utm_content%3Dlfw_bottom_ads%26utm_campaign%3Dlfw_bottom_ads%26anid%3Dadmob"
                            : "&referrer=utm_source%3Dlfw_list_ads%26utm_medium%3Dlfw_list_ads%26utm_term%3Dlfw_list_ads%26utm_content%3Dlfw_list_ads%26utm_campaign%3Dlfw_list_ads%26anid%3Dadmob")));
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Compares the stored version string, without dots, against 50730
    public static boolean isLegacyVersion() {
        // A null or empty stored version is not legacy. Example: "5.7.2" becomes 572, which is
        // below 50730, so it is legacy. "5.07.30" becomes 50730, which is not.
        if (TextUtils.isEmpty(AppPrefs.getOldVersion())) return false;
        return Float.parseFloat(AppPrefs.getOldVersion().replace(".", "").trim()) < 50730;
    }

    /**
     * True only when all three checks pass: the first and last named packages are installed and
     * the country bundle is present.
     */
    public static boolean isKidsBundleInstalled(Context context) {
        return PromoHelper.isPackageInstalled(context, "com.dalsafen.kidsnumbergame")
                && (PromoHelper.isCountryBundleInstalled(context) && PromoHelper.isPackageInstalled(context,
                "com.dalsafen.privatebrowsercare"));
    }

    /**
     * Legacy installs accept either of the two packages; newer installs require the second one.
     */
    public static boolean isCountryBundleInstalled(Context context) {
        if (isLegacyVersion()) {
            return PromoHelper.isPackageInstalled(context, "com.dalsafen.abcddrawing")
                    || PromoHelper.isPackageInstalled(context, "com.dalsafen.countryapi");
        } else {
            return PromoHelper.isPackageInstalled(context, "com.dalsafen.countryapi");
        }
    }

    /**
     * Same rule as isCountryBundleInstalled: legacy installs accept either package, newer ones
     * only the second.
     */
    public static boolean isPhotoBundleInstalled(Context context) {
        if (PromoHelper.isLegacyVersion()) {
            return PromoHelper.isPackageInstalled(context, "com.dalsafen.cleaner")
                    || PromoHelper.isPackageInstalled(context, "com.dalsafen.photosrecovery");
        } else {
            return PromoHelper.isPackageInstalled(context, "com.dalsafen.photosrecovery");
        }
    }

    /**
     * In legacy mode the cleaner package alone satisfies the photo bundle, so the middle check
     * adds nothing there.
     */
    public static boolean isFixerBundleInstalled(Context context) {
        return PromoHelper.isPackageInstalled(context, "com.duplicatefilefixer")
                && PromoHelper.isPhotoBundleInstalled(context)
                && PromoHelper.isPackageInstalled(context, "com.dalsafen.cleaner");
    }

    /**
     * Uses the application's AlarmManager rather than the static field. time is wall-clock
     * milliseconds, and RTC_WAKEUP with setExactAndAllowWhileIdle fires even in idle mode.
     */
    public static void scheduleAlarm(Context context, long time) {
        AlarmManager alarmManager = UILApplication.getInstance().getAlarmManager(context);
        if (reminderIntent == null)
            PromoHelper.initAlarm(context);


        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, reminderIntent);
    }

    public static void scheduleNextReminder(Context context) {
        Calendar cal = Calendar.getInstance();
        // The next reminder is set 20 minutes from now, replacing any pending one.
        cal.add(Calendar.MINUTE, 20);
        System.out.println("Time here in update water reboot= " + cal.getTime());
        rescheduleAlarm(context, cal.getTimeInMillis());
    }

    /**
     * Installed entries are skipped. With findSync true it returns the first key still showing
     * inside its window. With findSync false it turns every showing entry into shown, whatever its
     * time, and returns null without saving the map.
     */
    public static String findInstalledTrackedApp(Context context, Map<String, AppLockTracker> trackInfo, boolean findSync) {
        for (Map.Entry<String, AppLockTracker> entry : trackInfo.entrySet()) {
            if (isPackageInstalled(context, entry.getKey())) {
                continue;
            }
            AppLockTracker appStatus = entry.getValue();
            if (findSync) {
                // Example: time 1,000,000 keeps the app in its window until the clock passes
                // 87,400,000.
                if (appStatus.getShowStatus().equals(AppConstants.showingKey) && (appStatus.getTime() + 24 * 60 * 60 * 1000) > System.currentTimeMillis()) {
                    return entry.getKey();
                }
            } else {
                if (appStatus.getShowStatus().equals(AppConstants.showingKey)) {
                    appStatus.setShowStatus(AppConstants.shownKey);
                }
            }
            System.out.println(entry.getKey() + " = " + entry.getValue());
        }
        return null;
    }

    public static void saveTrackInfo(Context context, LinkedHashMap<String, AppLockTracker> trackInfo) {
        try {
            CommonUtils.saveObject(context, "App_Track_Info", trackInfo);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Installed entries are ignored, so an empty map or a map of only installed apps gives true.
     */
    public static boolean isAllTrackedDone(Context context, Map<String, AppLockTracker> trackInfo) {
        boolean isAllTracked = true;
        for (Map.Entry<String, AppLockTracker> trackedApp : trackInfo.entrySet()) {
            AppLockTracker appStatus = trackedApp.getValue();
            if (!isPackageInstalled(context, trackedApp.getKey()) && !appStatus.getShowStatus().equals(AppConstants.shownKey)) {
                isAllTracked = false;
                break;
            }
        }
        return isAllTracked;
    }

    /**
     * Sets every entry to upcoming, installed ones included. It always returns null, and the
     * caller must save the map.
     */
    public static String resetTrackedStatuses(Map<String, AppLockTracker> trackInfo) {
        for (Map.Entry<String, AppLockTracker> entry : trackInfo.entrySet()) {
            AppLockTracker appStatus = entry.getValue();
            appStatus.setShowStatus(AppConstants.upComingKey);
            System.out.println(entry.getKey() + " = " + entry.getValue());
        }
        return null;
    }
}
