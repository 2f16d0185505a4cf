/*
 * Checks that a plain launch reaches HomeActivity with HomeFragment in the content frame and the
 * app name as the action bar title.
 */
package com.dalsafen.lockerforwhatsapp;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.dalsafen.lockerforwhatsapp.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.settings.HomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startingTheAppReachesTheHomeScreen() throws Exception {
        // No AppRule is used here, so the launch runs on Robolectric's default state.
        Activity home = AppLauncher.launch();

        assertEquals(HomeActivity.class, home.getClass());
        assertTrue(((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
        assertEquals(home.getString(R.string.app_name), ((HomeActivity) home).getSupportActionBar().getTitle().toString());
    }
}
