/*
 * Holds process-wide mutable flags and the string keys used for stored preferences, plus lists of
 * package and activity name fragments. It also has two helpers: console logging gated by a debug
 * flag, and a check for whether a service is running. Every field is public static and non-final,
 * so any class can change them. For example, debugEnabled gates the output of log here as well as
 * the debug toasts and logs in AdHelper and BillingHandler.
 */
package app.locker;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Arrays;
import java.util.List;

public abstract class AppConstants {
    /**
     * A static boolean that starts as false. While it stays false, log prints nothing and the
     * debug-only branches in AdHelper and BillingHandler are skipped.
     */
    public static boolean debugEnabled;


    public static String logFileName = "";


    /**
     * Keys for stored settings and state. Their string values are what is actually written, so
     * renaming a field is harmless, but changing a value loses data saved under the old key.
     */
    public static String usageAccessSettingKey = "settingUsagePermission";
    public static String overlaySettingKey = "settingOverlayPermission";

    public static String versionCodeKey = "VersionCode";
    public static String showNagKey = "ShowNag";
    public static String appLockKey = "app_lock";
    public static String showPromotionKey = "show_promotion";
    public static String isUpdatedAppKey = "IsUpdatedApp";
    public static String trialListUpdatedKey = "TrialListUpdated";
    public static String purchaseTokenKey = "PurchaseToken";
    public static String isPasswordSetKey = "isPasswordSet";
    public static String lockTimeKey = "LockTime";
    public static String lastAccessPackageKey = "LastAccessPackage";
    public static String lastAccessClassKey = "LastAccessClass";

    public static String secondLastAccessPackageKey = "SecondLastAccessPackage";

    public static String isChatAccessKey = "ischatAccess";
    public static String whatsAppPackage = "com.whatsapp";
    public static String isChatLockedKey = "isChatLocked";
    public static String lockedPackageNameKey = "LockedPackageName";
    public static String actionAllowKey = "Action_Allow";
    public static String lastLockedTimeFor10Key = "LastLockedTimeFor10";

    public static String isPurchaseScreenShownKey = "isPurchaseScreenShown";
    public static String sysAppTimeIntervalKey = "SysAppTimeInterval";






    public static String isPermissionKey = "isPermission";
    public static String actionDenyKey = "Action_Deny";
    public static String rateAppIntervalKey = "setRateAppMiliSec";
    public static String lastTextKey = "LastText";
    public static String oldVersionKey = "OldVersion";
    public static String isFirstKey = "isFirst";
    public static String appVersionKey = "AppVersion";
    public static String installReferrerKey = "InstallReferrer";
    public static String accessibilityButtonOffKey = "AccessbilitybuttonOff";
    public static String lastAdShownTimeKey = "LastAdShownTime";
    public static String lastLockedTimeKey = "LastLockedTime";


    public static String screenOpenTagKey = "ScreenOpenTag";

    public static String pageOpenAction = "ACTION_APP_PAGE_OPEN";

    /**
     * BillingHandler.queryPurchases sets this to true when it finds an acknowledged purchase, and
     * startConnection reads it to decide whether to query subscriptions. The shown code only ever
     * sets it to true.
     */
    public static boolean isPurchased = false;
    public static boolean isBlocked = false;
    public static boolean isRestricted = false;


    public static int requestCode = 785;
    public static boolean featureEnabled = true;

    /**
     * A raw, fixed-size list from Arrays.asList. Calling add or remove throws
     * UnsupportedOperationException, and elements come back typed as Object. Some entries are
     * whole package names and others are short fragments such as "home".
     */
    public static List excludedPackageNames = Arrays.asList(
            "com.android.systemui",
            "com.google.android.apps.nexuslauncher",
            "com.oppo.launcher",
            "com.sec.android.app.",
            "com.gionee.amisystem",
            "com.vivo",
            "net.oneplus.launcher",
            "recents",
            "launcher",
            "googlequicksearchbox",
            "home"
    );

    /**
     * Contains both capitalised and lower-case spellings, such as "Launcher" and "launcher", as
     * separate entries. Like the list above, it is fixed-size and raw.
     */
    public static List launcherActivityNames = Arrays.asList(
            "net.oneplus.launcher.Launcher",
            "Launcher",
            "launcher",
            "launcher3",
            "com.google.android.apps",
            "Recent",
            "recent",
            "recents",
            "RecentsActivity"
    );

    /**
     * Starting values for the last recorded foreground package and class, used until a real one is
     * stored.
     */
    public static String lastForegroundPackage = "com.dalsafen.lockerforwhatsapp";
    public static String lastForegroundClass = "android.widget.FrameLayout";


    public static String showingKey = "Showing";
    public static String shownKey = "Shown";
    public static String upComingKey = "UpComing";


    /**
     * Prints only while debugEnabled is true. The catch keeps a failure while printing from
     * reaching the caller.
     */
    public static void log(String msg) {
        if (debugEnabled) {
            try {
                System.out.println(msg);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }


    /**
     * Scans the running services with no practical limit (Integer.MAX_VALUE) and matches the exact
     * class name. The loop does not stop at the first match, but the result is the same. Since
     * Android 8.0, getRunningServices reports only the caller's own services.
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isRunning = false;
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

            if (className.equals(service.service.getClassName())) {
                isRunning = true;
            }
        }
        return isRunning;
    }


}
