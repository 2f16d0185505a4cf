/*
 * Shows a transparent screen that closes when its root layout is tapped, and registers itself as
 * the application's current activity when resumed.
 */
package com.dalsafen.lockerforwhatsapp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dalsafen.lockerforwhatsapp.R;
import com.dalsafen.lockerforwhatsapp.UILApplication;

public class ShowViewTransparent extends Activity
{

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_view_transparent);

		findViewById( R.id.layout ).setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// HOME is consumed and the task is moved to the back instead of going to default handling.
		if ( keyCode == KeyEvent.KEYCODE_HOME )
		{
			moveTaskToBack( true );
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onResume()
	{
		super.onResume();
		UILApplication.getInstance().setCurrentActivity(this);
	}
}
