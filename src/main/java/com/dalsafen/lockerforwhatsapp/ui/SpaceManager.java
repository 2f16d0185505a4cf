/*
 * Opens SpaceProtect in a new, cleared task and finishes at once, so this screen never stays on
 * display itself.
 */
package com.dalsafen.lockerforwhatsapp.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalsafen.lockerforwhatsapp.R;
import com.dalsafen.lockerforwhatsapp.UILApplication;

public class SpaceManager extends AppCompatActivity
{

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_space_manager );

		setSupportActionBar( findViewById( R.id.toolbar ) );

		Intent launchIntent = new Intent( this, SpaceProtect.class );

		// "type" 0 is sent only when the lock type does not contain PASSCODE. The flag value false
		// makes SpaceProtect's back key move the task to the back instead of finishing.
		if ( !UILApplication.getInstance().getLockType().contains( "PASSCODE" ) )
		{
			launchIntent.putExtra("type", 0);
		}

		launchIntent.putExtra("flag", false);
		launchIntent.putExtra("from_sapce_manage", true);

		launchIntent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK );
		startActivity(launchIntent);

		finish();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		UILApplication.getInstance().setCurrentActivity(this);
	}
}
