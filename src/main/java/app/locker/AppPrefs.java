/*
 * Wraps two shared-preference stores obtained from UILApplication, the default one and the app
 * one, as static getters and setters; most pairs read and write one key with their own default. A
 * getter only sees what was written to the same key in the same store, so the store a key lives in
 * matters as much as its name. Setters write with apply(), so later reads see the new value at
 * once while the disk write runs in the background; setLanguageChanged is the exception and uses
 * commit(). Some methods derive a value from others: the time checks compare a stored long with
 * System.currentTimeMillis(), and setVirusNagDismissed consults isShowPromotion first.
 */
package app.locker;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalsafen.lockerforwhatsapp.UILApplication;

public class AppPrefs {

   /**
    * Reads the default-store key that setMainLockEnabled writes, and is false until that has been
    * called.
    */
   public static boolean isMainLockEnabled() {
      return UILApplication.getInstance().getDefaultPreferences().getBoolean(AppConstants.appLockKey, false);
   }

   /**
    * Goes to the default store, not the app store.
    */
   public static void setPasscodeUsed(boolean value) {
      UILApplication.getInstance().getDefaultPreferences().edit().putBoolean("use_passcode", value).apply();
   }

   /**
    * False until setEmailChanged stores a value under the same "IsEmailChange" key in the default
    * store.
    */
   public static boolean isEmailChanged() {
      return UILApplication.getInstance().getDefaultPreferences().getBoolean("IsEmailChange", false);
   }

   /**
    * Stores the value under AppConstants.versionCodeKey in the app store, and getAccountEmail
    * reads back that same key.
    */
   public static void setAccountEmail(String value) {
      UILApplication.getInstance().getAppPreferences().edit().putString(AppConstants.versionCodeKey, value).apply();
   }

   /**
    * Defaults to true, so the fingerprint option counts as on until false is stored under
    * "fingure_auth".
    */
   public static boolean isFingerprintAuthEnabled() {
      return UILApplication.getInstance().getDefaultPreferences().getBoolean("fingure_auth", true);
   }

   /**
    * isChatLocked reads this app-store key back and returns false until this has run.
    */
   public static void setChatLocked(boolean b) {
      UILApplication.getInstance().getAppPreferences().edit().putBoolean(AppConstants.isChatLockedKey, b).apply();
   }

   /**
    * Reads the key setFirebaseLogWritten writes, spelled the same way; a different spelling in
    * either method would split them into two keys.
    */
   public static boolean isFirebaseLogWritten() {
      return UILApplication.getInstance().getDefaultPreferences().getBoolean("FirebaseLogWrittern", false);
   }

   /**
    * Returns an empty string, not null, until setAppVersion has stored a value.
    */
   public static String getAppVersion() {
      return UILApplication.getInstance().getAppPreferences().getString(AppConstants.appVersionKey, "");
   }

   /**
    * Both RecoveryEmailSkipped methods use the app store, and the flag reads false until set.
    */
   public static void setRecoveryEmailSkipped(boolean b) {
      UILApplication.getInstance().getAppPreferences().edit().putBoolean("RecoveryEmailSkipped", b).apply();
   }

   public static boolean isRecoveryEmailSkipped() {
      return UILApplication.getInstance().getAppPreferences().getBoolean("RecoveryEmailSkipped", false);
   }

   /**
    * isUpgradeScreenShown reads isPurchaseScreenShownKey back from the same app store.
    */
   public static void setUpgradeScreenShown(boolean value) {
      UILApplication.getInstance().getAppPreferences().edit().putBoolean(AppConstants.isPurchaseScreenShownKey, value).apply();
   }

   public static boolean isUpgradeScreenShown() {
      return UILApplication.getInstance().getAppPreferences().getBoolean(AppConstants.isPurchaseScreenShownKey, false);
   }

   /**
    * Returns an empty string until setAccountEmail has run.
    */
   public static String getAccountEmail() {
      return UILApplication.getInstance().getAppPreferences().getString(AppConstants.versionCodeKey, "");
   }

   /**
    * Stored in the default store under purchaseTokenKey; getLinkedEmail and hasLinkedEmail read it
    * back.
    */
   public static void setLinkedEmail(String value) {
      UILApplication.getInstance().getDefaultPreferences().edit().putString(AppConstants.purchaseTokenKey, value).apply();
   }

   /**
    * Writes the key isMainLockEnabled reads; because apply() updates memory first, the new value
    * is visible to later reads before the disk write finishes.
    */
   public static void setMainLockEnabled(boolean value) {
      UILApplication.getInstance().getDefaultPreferences().edit().putBoolean(AppConstants.appLockKey, value).apply();
   }

   public static void setAppVersion(String appVersion) {
      UILApplication.getInstance().getAppPreferences().edit().putString(AppConstants.appVersionKey, appVersion).apply();
   }

   public static void setFirebaseLogWritten(boolean b) {
      UILApplication.getInstance().getDefaultPreferences().edit().putBoolean("FirebaseLogWrittern", b).apply();
   }

   public static void setFirstRunPurchased(boolean value) {
      UILApplication.getInstance().getDefaultPreferences().edit().putBoolean("isFirstTimeRunPurchased", value).apply();
   }

   /**
    * Writes the same app-store key as setPermissionGrantedLegacy, so either setter gives the same
    * result; isPermissionGranted and isPermissionGrantedAlt both read it back.
    */
   public static void setPermissionGranted(boolean value) {
      UILApplication.getInstance().getAppPreferences().edit().putBoolean(AppConstants.accessibilityButtonOffKey, value).apply();
   }

   public static void setPermissionGrantedLegacy(boolean value) {
      UILApplication.getInstance().getAppPreferences().edit().putBoolean(AppConstants.accessibilityButtonOffKey, value).apply();
   }

   /**
    * isAdIntervalPassed compares this value with System.currentTimeMillis(), so it is taken as a
    * moment in epoch milliseconds.
    */
   public static void setInterstitialAdTimeInterval(long value) {
      UILApplication.getInstance().getDefaultPreferences().edit().putLong("InterstitialAdTimeInterval", value).apply();
   }

   public static void setEmailChanged(boolean value) {
      UILApplication.getInstance().getDefaultPreferences().edit().putBoolean("IsEmailChange", value).apply();
   }

   /**
    * Returns 0 until a value is stored, and isAdIntervalPassed treats 0 as already passed.
    */
   public static long getInterstitialAdTimeInterval() {
      return UILApplication.getInstance().getDefaultPreferences().getLong("InterstitialAdTimeInterval", 0);
   }

   /**
    * Only ever stores true under isPasswordSetKey, which isIntroSeen reads; no method here sets it
    * back to false.
    */
   public static void markIntroSeen() {
      UILApplication.getInstance().getAppPreferences().edit().putBoolean(AppConstants.isPasswordSetKey, true).apply();
   }

   public static boolean isChatLocked() {
      return UILApplication.getInstance().getAppPreferences().getBoolean(AppConstants.isChatLockedKey, false);
   }

   /**
    * False until setNewUser stores a value.
    */
   public static boolean isNewUser() {
      return UILApplication.getInstance().getDefaultPreferences().getBoolean("IsNewUser", false);
   }

   public static boolean isIntroSeen() {
      return UILApplication.getInstance().getAppPreferences().getBoolean(AppConstants.isPasswordSetKey, false);
   }

   /**
    * TextUtils.isEmpty is true for null or "", and getLinkedEmail returns "" when nothing is
    * stored, so this stays false until a non-empty value is saved; setLinkedEmail("") also leaves
    * it false.
    */
   public static boolean hasLinkedEmail() {
      return !TextUtils.isEmpty(getLinkedEmail());
   }

   /**
    * Stores a long under isUpdatedAppKey in the default store; getAdShownTime, hasAdShownTime and
    * isAdTimeElapsed all read it.
    */
   public static void setAdShownTime(long time) {
      UILApplication.getInstance().getDefaultPreferences().edit().putLong(AppConstants.isUpdatedAppKey, time).apply();
   }

   /**
    * Writes the flag isPermissionHelpDue reads; storing false is the only way to override its true
    * default.
    */
   public static void setPermissionHelpDue(boolean b) {
      UILApplication.getInstance().getAppPreferences().edit().putBoolean(AppConstants.isFirstKey, b).apply();
   }

   /**
    * isSliderDismissed reads isPermissionKey back from the same app store, false until set.
    */
   public static void setSliderDismissed(boolean b) {
      UILApplication.getInstance().getAppPreferences().edit().putBoolean(AppConstants.isPermissionKey, b).apply();
   }

   public static void setAdShownFlag(boolean b) {
      UILApplication.getInstance().getDefaultPreferences().edit().putBoolean(AppConstants.isUpdatedAppKey, b).apply();
   }

   public static boolean isSliderDismissed() {
      return UILApplication.getInstance().getAppPreferences().getBoolean(AppConstants.isPermissionKey, false);
   }

   /**
    * isInstallReferrerTracked reads installReferrerKey back from the app store, false until set.
    */
   public static void setInstallReferrerTracked(boolean b) {
      UILApplication.getInstance().getAppPreferences().edit().putBoolean(AppConstants.installReferrerKey, b).apply();
   }

   /**
    * Only ever stores true under trialListUpdatedKey in the default store.
    */
   public static void markFirstRunDone() {
      UILApplication.getInstance().getDefaultPreferences().edit().putBoolean(AppConstants.trialListUpdatedKey, true).apply();
   }

   /**
    * Returns 0 when nothing is stored, which hasAdShownTime treats as absent.
    */
   public static long getAdShownTime() {
      return UILApplication.getInstance().getDefaultPreferences().getLong(AppConstants.isUpdatedAppKey, 0);
   }

   /**
    * Uses 0 as the never-stored marker, so explicitly storing 0 also reads as absent.
    */
   public static boolean hasAdShownTime() {
      return getAdShownTime() != 0;
   }

   /**
    * Compares the stored time with the clock. If the stored time is 1000 ms after now, this
    * returns false until that second passes; with the default 0 it returns true at once.
    */
   public static boolean isAdTimeElapsed() {
      return getAdShownTime() < System.currentTimeMillis();
   }

   /**
    * Uses commit() rather than apply(), so the value is written to disk on the calling thread
    * before this returns.
    */
   public static void setLanguageChanged(boolean value) {
      UILApplication.getInstance().getDefaultPreferences().edit().putBoolean("isLanguageChange", value).commit();
   }

   /**
    * False until setWhatsAppOpened stores a value under isChatAccessKey in the app store.
    */
   public static boolean isWhatsAppOpened() {
      return UILApplication.getInstance().getAppPreferences().getBoolean(AppConstants.isChatAccessKey, false);
   }

   public static void setWhatsAppOpened(boolean value) {
      UILApplication.getInstance().getAppPreferences().edit().putBoolean(AppConstants.isChatAccessKey, value).apply();
   }

   /**
    * Opens a separate private store named "PermissionDetection" through the given context instead
    * of UILApplication, so its keys stay apart from the other two stores.
    */
   public static SharedPreferences getPermissionDetectionPrefs(Context context) {
      return context.getSharedPreferences("PermissionDetection", Context.MODE_PRIVATE);
   }

   /**
    * Read back by getLastDialogShownTime, which returns the current time until this has run.
    */
   public static void setLastDialogShownTime(long timeMillis) {
      UILApplication.getInstance().getAppPreferences().edit().putLong("LastDialogShownTime", timeMillis).apply();
   }

   /**
    * setLastAccessPackage and setSecondLastAccessPackage write separate keys, and each key is
    * written only by its own setter.
    */
   public static void setLastAccessPackage(String packageName) {
      UILApplication.getInstance().getAppPreferences().edit().putString(AppConstants.lastAccessPackageKey, packageName).apply();
   }

   /**
    * getRateAppTime reads rateAppIntervalKey back and returns 0 until this has run.
    */
   public static void setRateAppTime(long timeMillis) {
      UILApplication.getInstance().getAppPreferences().edit().putLong(AppConstants.rateAppIntervalKey, timeMillis).apply();
   }

   public static void setLastAccessClass(String className) {
      UILApplication.getInstance().getAppPreferences().edit().putString(AppConstants.lastAccessClassKey, className).apply();
   }

   public static void setSecondLastAccessPackage(String packageName) {
      UILApplication.getInstance().getAppPreferences().edit().putString(AppConstants.secondLastAccessPackageKey, packageName).apply();
   }

   /**
    * Read back by getLockTime.
    */
   public static void setLockTime(long millis) {
      UILApplication.getInstance().getAppPreferences().edit().putLong(AppConstants.lockTimeKey, millis).apply();
   }

   /**
    * Written to the default store; isPasscodeNeeded and isLockDisabled read it.
    */
   public static void setPasscodeNeeded(boolean value) {
      UILApplication.getInstance().getDefaultPreferences().edit().putBoolean("NeedPasscode", value).apply();
   }

   public static void setNewUser(boolean value) {
      UILApplication.getInstance().getDefaultPreferences().edit().putBoolean("IsNewUser", value).apply();
   }

   /**
    * Until this is called, getPurchaseLockTime returns the current time, so any elapsed time
    * measured from it starts at zero.
    */
   public static void setPurchaseLockTime(long lockTime) {
      UILApplication.getInstance().getAppPreferences().edit().putLong("PurchaseLockTime", lockTime).apply();
   }

   /**
    * Kept in the app store under "RecoveryEmail", separate from the linked email, which lives in
    * the default store.
    */
   public static void setRecoveryEmail(String value) {
      UILApplication.getInstance().getAppPreferences().edit().putString("RecoveryEmail", value).apply();
   }

   /**
    * getLastSyncTime reads sysAppTimeIntervalKey back and returns 0 until this has run.
    */
   public static void setLastSyncTime(long timeMillis) {
      UILApplication.getInstance().getAppPreferences().edit().putLong(AppConstants.sysAppTimeIntervalKey, timeMillis).apply();
   }

   /**
    * Stores the tab string under lastTextKey; getCurrentTab returns "" until then.
    */
   public static void setCurrentTab(String tab) {
      UILApplication.getInstance().getAppPreferences().edit().putString(AppConstants.lastTextKey, tab).apply();
   }

   /**
    * getLastPromptTime reads lastLockedTimeKey back and returns 0 until this has run.
    */
   public static void setLastPromptTime(long millis) {
      UILApplication.getInstance().getAppPreferences().edit().putLong(AppConstants.lastLockedTimeKey, millis).apply();
   }

   /**
    * Stores false whenever isShowPromotion() is false, whatever value is passed.
    */
   public static void setVirusNagDismissed(boolean value) {
      // isShowPromotion is read on every call, so the same argument can store different values as
      // the promotion flag changes.
      UILApplication.getInstance().getAppPreferences().edit().putBoolean(AppConstants.showNagKey, isShowPromotion() ? value : false).apply();
   }

   /**
    * getLastBackupTime reads lastLockedTimeFor10Key back and returns 0 until set.
    */
   public static void setLastBackupTime(long timeMillis) {
      UILApplication.getInstance().getAppPreferences().edit().putLong(AppConstants.lastLockedTimeFor10Key, timeMillis).apply();
   }

   /**
    * getLockedChatName reads lockedPackageNameKey back and returns "" until set.
    */
   public static void setLockedChatName(String chatName) {
      UILApplication.getInstance().getAppPreferences().edit().putString(AppConstants.lockedPackageNameKey, chatName).apply();
   }

   public static void setOldVersion(String oldVersion) {
      UILApplication.getInstance().getAppPreferences().edit().putString(AppConstants.oldVersionKey, oldVersion).apply();
   }

   /**
    * Reads the same accessibilityButtonOffKey as isPermissionGranted with the same false default,
    * so the two always return the same value.
    */
   public static boolean isPermissionGrantedAlt() {
      return UILApplication.getInstance().getAppPreferences().getBoolean(AppConstants.accessibilityButtonOffKey, false);
   }

   public static String getLastAccessPackage() {
      return UILApplication.getInstance().getAppPreferences().getString(AppConstants.lastAccessPackageKey, "");
   }

   public static String getLastAccessClass() {
      return UILApplication.getInstance().getAppPreferences().getString(AppConstants.lastAccessClassKey, "");
   }

   public static String getLockedChatName() {
      return UILApplication.getInstance().getAppPreferences().getString(AppConstants.lockedPackageNameKey, "");
   }

   public static String getLinkedEmail() {
      return UILApplication.getInstance().getDefaultPreferences().getString(AppConstants.purchaseTokenKey, "");
   }

   /**
    * Writes lastAdShownTimeKey in the app store, a different key and store from the
    * isUpdatedAppKey that setAdShownTime uses.
    */
   public static void setLastAccessTime(long value) {
      UILApplication.getInstance().getAppPreferences().edit().putLong(AppConstants.lastAdShownTimeKey, value).apply();
   }

   public static String getCurrentTab() {
      return UILApplication.getInstance().getAppPreferences().getString(AppConstants.lastTextKey, "");
   }

   public static String getOldVersion() {
      return UILApplication.getInstance().getAppPreferences().getString(AppConstants.oldVersionKey, "");
   }

   /**
    * Defaults to the current time, so now minus this value is 0 before any purchase lock time is
    * stored.
    */
   public static long getPurchaseLockTime() {
      return UILApplication.getInstance().getAppPreferences().getLong("PurchaseLockTime", System.currentTimeMillis());
   }

   public static long getRateAppTime() {
      return UILApplication.getInstance().getAppPreferences().getLong(AppConstants.rateAppIntervalKey, 0);
   }

   public static long getLastSyncTime() {
      return UILApplication.getInstance().getAppPreferences().getLong(AppConstants.sysAppTimeIntervalKey, 0);
   }

   /**
    * With nothing stored, a call at time T returns T, so a check of time since the last dialog
    * measures 0.
    */
   public static long getLastDialogShownTime() {
      return UILApplication.getInstance().getAppPreferences().getLong("LastDialogShownTime", System.currentTimeMillis());
   }

   public static long getLastPromptTime() {
      return UILApplication.getInstance().getAppPreferences().getLong(AppConstants.lastLockedTimeKey, 0);
   }

   public static String getRecoveryEmail() {
      return UILApplication.getInstance().getAppPreferences().getString("RecoveryEmail", "");
   }

   public static long getLastBackupTime() {
      return UILApplication.getInstance().getAppPreferences().getLong(AppConstants.lastLockedTimeFor10Key, 0);
   }

   public static String getSecondLastAccessPackage() {
      return UILApplication.getInstance().getAppPreferences().getString(AppConstants.secondLastAccessPackageKey, "");
   }

   /**
    * Uses the same current-time default as getPurchaseLockTime, so the lock time reads as "now"
    * until it is stored.
    */
   public static long getLockTime() {
      return UILApplication.getInstance().getAppPreferences().getLong(AppConstants.lockTimeKey, System.currentTimeMillis());
   }

   public static boolean isPermissionGranted() {
      return UILApplication.getInstance().getAppPreferences().getBoolean(AppConstants.accessibilityButtonOffKey, false);
   }

   public static boolean isPasscodeNeeded() {
      return UILApplication.getInstance().getDefaultPreferences().getBoolean("NeedPasscode", false);
   }

   public static boolean isVirusNagDismissed() {
      return UILApplication.getInstance().getAppPreferences().getBoolean(AppConstants.showNagKey, false);
   }

   public static boolean isInstallReferrerTracked() {
      return UILApplication.getInstance().getAppPreferences().getBoolean(AppConstants.installReferrerKey, false);
   }

   /**
    * True until false is stored under showPromotionKey in the default store; setVirusNagDismissed
    * depends on this value.
    */
   public static boolean isShowPromotion() {
      return UILApplication.getInstance().getDefaultPreferences().getBoolean(AppConstants.showPromotionKey, true);
   }

   /**
    * Reads the key that setLanguageChanged writes with commit().
    */
   public static boolean isLanguageChanged() {
      return UILApplication.getInstance().getDefaultPreferences().getBoolean("isLanguageChange", false);
   }

   /**
    * Defaults to true, unlike most flags here, so the help is due before anything is stored.
    */
   public static boolean isPermissionHelpDue() {
      return UILApplication.getInstance().getAppPreferences().getBoolean(AppConstants.isFirstKey, true);
   }

   /**
    * The versionName saved at the last start, with its dots; "" before the first start.
    */
   public static String getSavedVersionName() {
      return UILApplication.getInstance().getAppPreferences().getString("SavedVersionName", "");
   }

   /**
    * Read back by getSavedVersionName.
    */
   public static void setSavedVersionName(String versionName) {
      UILApplication.getInstance().getAppPreferences().edit().putString("SavedVersionName", versionName).apply();
   }

   public static void setWeeklyPromptDue(boolean value) {
      UILApplication.getInstance().getAppPreferences().edit().putBoolean("WeeklyPromptDue", value).apply();
   }

   /**
    * 0 until the first check is stored.
    */
   public static long getWeeklyCheckTime() {
      return UILApplication.getInstance().getAppPreferences().getLong("WeeklyCheckTime", 0);
   }

   /**
    * Read back by getWeeklyCheckTime.
    */
   public static void setWeeklyCheckTime(long timeMillis) {
      UILApplication.getInstance().getAppPreferences().edit().putLong("WeeklyCheckTime", timeMillis).apply();
   }

   /**
    * False until setAppOpenedBefore stores true.
    */
   public static boolean isAppOpenedBefore() {
      return UILApplication.getInstance().getAppPreferences().getBoolean("AppOpenedBefore", false);
   }

   public static void setAppOpenedBefore(boolean value) {
      UILApplication.getInstance().getAppPreferences().edit().putBoolean("AppOpenedBefore", value).apply();
   }

   /**
    * The opposite of isPasscodeNeeded: with no passcode needed on return, the lock time is left alone.
    */
   public static boolean isLockDisabled() {
      return !isPasscodeNeeded();
   }

   /**
    * True once the time stored by setInterstitialAdTimeInterval has passed; a time never stored counts as passed.
    */
   public static boolean isAdIntervalPassed() {
      return getInterstitialAdTimeInterval() < System.currentTimeMillis();
   }
}
