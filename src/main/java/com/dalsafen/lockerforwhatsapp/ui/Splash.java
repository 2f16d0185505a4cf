/*
 * Prepares app state at start-up and opens HomeActivity once the screen has stayed resumed for two
 * seconds. onCreate applies the chosen language, starts LogService and records version data in
 * AppPrefs. It then compares stored and current version numbers to reset rate timing and lift the
 * passcode requirement for bundle users, and reschedules the reminder alarm when none is pending.
 * OpenHomeTask is posted in onResume and removed in onPause, so the delay restarts from zero on
 * every return.
 */
package com.dalsafen.lockerforwhatsapp.ui;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dalsafen.lockerforwhatsapp.R;
import com.dalsafen.lockerforwhatsapp.UILApplication;
import com.dalsafen.lockerforwhatsapp.receiver.WaterReminderReceiver;
import com.dalsafen.lockerforwhatsapp.service.LogService;

import app.locker.AppConstants;
import app.locker.AppPrefs;
import app.locker.BillingHandler;
import app.locker.CommonUtils;
import app.promo.PromoHelper;

import java.util.Locale;

public class Splash extends AppCompatActivity
{
	/**
	 * The delay in milliseconds, counted from each onResume.
	 */
	public final int splashDelayMillis = 2000;

	public boolean launchPending = false;

	public Handler uiHandler;
	public Runnable openHomeTask;

	public class OpenHomeTask implements Runnable
	{
		@Override
		public void run()
		{
			// When the lock is enabled, the lock time is set 500 ms in the past before
			// HomeActivity opens.
			if ( !AppPrefs.isLockDisabled() )
				AppPrefs.setLockTime(System.currentTimeMillis() - 500);

			Intent homeIntent = new Intent( Splash.this, HomeActivity.class );

			startActivity(homeIntent);
			overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
			finish();
		}
	}

	public boolean created = false;


	/**
	 * Runs on launches after the first and compares the saved version name with the installed one.
	 */
	public final void checkVersionUpdate()
	{
		// Both values come from the same preference, read before anything overwrites it, so the
		// threshold check below sees the previous version name.
		String lastAppVersionCode = AppPrefs.getSavedVersionName();
		String currentAppVersionCode = AppPrefs.getSavedVersionName();

		// An empty saved name is treated as an update: the installed name is stored, and both the
		// weekly prompt and appUpdated are set.
		if (lastAppVersionCode.equals(""))
		{
			try
			{
				String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				AppPrefs.setSavedVersionName(version);
				AppPrefs.setWeeklyPromptDue(true);
				UILApplication.getInstance().appUpdated = true;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			try
			{
				String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

				if (!lastAppVersionCode.equalsIgnoreCase(versionName))
				{
					AppPrefs.setSavedVersionName( versionName );
					UILApplication.getInstance().appUpdated = true;

					AppPrefs.setWeeklyPromptDue( true );

					try
					{
						// The dots are stripped and the rest is read as a number. For example, a
						// previous "3.1.0" becomes 310, which is below 30109, so a user with no
						// linked email and no ad-shown time gets an ad-shown time set 14 days
						// ahead.
						if ( Float.valueOf(currentAppVersionCode.replace(".", "")) < (float)30109 )
						{
							if ( !AppPrefs.hasLinkedEmail() )
							{
								if ( AppPrefs.getAdShownTime() == 0L )
								{
									AppPrefs.setAdShownFlag( true);
									// 24*60*60*1000*14 is 1,209,600,000 ms, which stays within int
									// range.
									long expMilis = System.currentTimeMillis() + ( 24 * 60 * 60 * 1000 * 14 );
									AppPrefs.setAdShownTime( expMilis );
								}
							}
						}
					}
					catch(NumberFormatException e){
						e.printStackTrace();
					}
				}
				else
				{
					// When the version is unchanged, the prompt is due only if more than
					// 604,800,000 ms (7 days) have passed since the last recorded check. The check
					// time is renewed on each launch, so the gap measured is the one between two
					// consecutive launches.
					long timeDiff = System.currentTimeMillis() - AppPrefs.getWeeklyCheckTime();
					boolean promptDue = timeDiff > 7 * 24 * 60 * 60 * 1000;

					AppPrefs.setWeeklyPromptDue( promptDue );
					AppPrefs.setWeeklyCheckTime( System.currentTimeMillis() );
				}

			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Uses the device language unless the user picked a language, in which case the stored
		// index is mapped to its code.
		String lng = Locale.getDefault().getLanguage();
		if (AppPrefs.isLanguageChanged())
		{
			lng = CommonUtils.getLanguageCode(CommonUtils.getLanguagePrefs(this).getInt("multilangcode", 0));
			CommonUtils.logDebug("lngg = " + lng);
		}

		CommonUtils.changeLanguage(lng, this);
		setContentView(R.layout.activity_splash);
		created = true;
		// Keeps the app's log from its start, for the feedback form's "attach log".
		startService(new Intent(this, LogService.class));

		// Portrait is forced on every API level except 26.
		if (Build.VERSION.SDK_INT != 26)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// change the status bar color
		{
			Window window = getWindow();
			window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor( ContextCompat.getColor(this, R.color.colorPrimaryDark ) );
		}


		uiHandler = new Handler();
		BillingHandler.getInstance(this).startConnection();
		// Cleared before the version checks, which set it again when the version has changed.
		UILApplication.getInstance().appUpdated = false;


		// if app first open
		if (!AppPrefs.isAppOpenedBefore())
		{
			// On the first launch, the version is stored. The weekly prompt is due only if a check
			// time was already recorded and is more than 7 days old, so with no check time it is
			// false.
			CommonUtils.initFirstLaunch(this);

			String version;
			try
			{
				version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				AppPrefs.setSavedVersionName( version );
				AppPrefs.setWeeklyPromptDue( AppPrefs.getWeeklyCheckTime() == 0 ? false : (AppPrefs.getWeeklyCheckTime() + ( 24 * 60 * 60 * 1000 * 7) < System.currentTimeMillis()) );
				AppPrefs.setWeeklyCheckTime( System.currentTimeMillis() );
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			checkVersionUpdate();
		}

		PackageManager manager = getPackageManager();
		PackageInfo info = null;
		try
		{
			info = manager.getPackageInfo(
					getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		// The version name with its dots removed, for example "3.2.0" becomes "320"; a null name
		// becomes "".
		String version = info.versionName;

		if ( version != null )
		{
			version = version.replace(".", "");
			version = version.trim() ;
		}else {
			version = "";
		}

		// With no stored version, the app version and the old version are set to the same value,
		// so the comparison below is false.
		if ( TextUtils.isEmpty( AppPrefs.getAppVersion() ) )
		{

			AppPrefs.setAppVersion( version );
			AppPrefs.setOldVersion( version );
		}
		else
		{
			// For example, with 319 stored and 320 installed, the old version becomes 319, the app
			// version becomes 320 and the rate time is reset to 0. An equal or lower version
			// changes nothing.
			if(Float.valueOf(version) >  Integer.parseInt(AppPrefs.getAppVersion()) )
			{
				AppPrefs.setOldVersion( AppPrefs.getAppVersion() );
				AppPrefs.setAppVersion( version );

				AppPrefs.setRateAppTime( 0 );
			}
		}
		Log.e( "TAG", "onCreate getAppVersion : " + AppPrefs.getAppVersion() );
		Log.e( "TAG", "onCreate getOldVersion : " + AppPrefs.getOldVersion() );

		// The app version and old version change only together, on an increase, so after an update
		// this block runs on every launch until the next update.
		if ( Integer.parseInt(AppPrefs.getAppVersion()) > Integer.parseInt(AppPrefs.getOldVersion()) )
		{
			// With either bundle installed, the passcode requirement is cleared and the purchase
			// lock time is set to now.
			if (PromoHelper.isFixerBundleInstalled(this)|| PromoHelper.isKidsBundleInstalled(this)) {
				AppPrefs.setPurchaseLockTime(System.currentTimeMillis());
				AppPrefs.setPasscodeNeeded(false);
			}
			if (AppPrefs.isShowPromotion())
			{
				if (PromoHelper.isFixerBundleInstalled(this))
				{
					AppPrefs.setPurchaseLockTime(System.currentTimeMillis());
					AppPrefs.setPasscodeNeeded(false);
				}
			}
		}

		openHomeTask = new OpenHomeTask();
		getSupportActionBar().hide();


		Intent serviceIntent = new Intent(this, WaterReminderReceiver.class);
		serviceIntent.setAction("sytweak.accessbility");
		PendingIntent checkService;

		// FLAG_NO_CREATE returns null when no matching broadcast PendingIntent exists, and only then
		// is the reminder cancelled and rescheduled. Android 12 and later also need a mutability flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			checkService = PendingIntent.getBroadcast(this, AppConstants.requestCode, serviceIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		} else {
			checkService = PendingIntent.getBroadcast(this, AppConstants.requestCode, serviceIntent, PendingIntent.FLAG_NO_CREATE);
		}

		// Only the cancel step is inside the try, so scheduleNextReminder runs even if initAlarm
		// or cancel threw.
		if (checkService == null)
		{
			try {
				if (PromoHelper.reminderIntent == null) {
					PromoHelper.initAlarm(this);
				}
				PromoHelper.alarmManager.cancel(PromoHelper.reminderIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			PromoHelper.scheduleNextReminder(this);
		}
	}




	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ( keyCode == KeyEvent.KEYCODE_HOME )
		{
			moveTaskToBack( true );
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Removing the pending task on pause keeps HomeActivity from opening while the splash is
		// not in front.
		if ( uiHandler != null && openHomeTask != null )
		{
			uiHandler.removeCallbacks( openHomeTask );
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if ( uiHandler != null && openHomeTask != null )
		{
			uiHandler.postDelayed( openHomeTask, splashDelayMillis);
		}

		UILApplication.getInstance().setCurrentActivity(this);
	}
}
