/*
 * A PIN screen built on AppLockActivity. A correct PIN opens Appbackup and closes this screen,
 * while a failure does nothing here. Any pause finishes the activity, so the PIN must be entered
 * again after leaving.
 */
package com.dalsafen.lockerforwhatsapp.ui;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.lib.managers.AppLockActivity;
import com.dalsafen.lockerforwhatsapp.UILApplication;

import app.locker.AppPrefs;
import app.locker.Utils;

public class SpaceProtect extends AppLockActivity
{

	@Override
	public void onPinSuccess( int attempts )
	{
		Intent intent = new Intent( SpaceProtect.this, Appbackup.class );
		startActivity(intent);
		overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
		finish();
	}

	@Override
	public void showForgotDialog() {
		Utils.showActivityDialog(this, null);
	}

	@Override
	public void onPinFailure( int attempts )
	{
	}


	@Override
	public int getPinLength( )
	{
		return super.getPinLength( );
	}

	public boolean passwordChecked = false;

	@Override
	public void onBackPressed()
	{
		Log.e("onback", "onback "+getIntent().getBooleanExtra("flag", false));
		// With flag false, as SpaceManager sends it, back stores the last lock time and moves the
		// task behind others. With flag true, it just finishes.
		if(!getIntent().getBooleanExtra("flag", false)) {
			AppPrefs.setLastLockTime(System.currentTimeMillis());
			moveTaskToBack( true );
		}
		else
			finish();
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
		finish();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		UILApplication.getInstance().setCurrentActivity(this);
	}
}
