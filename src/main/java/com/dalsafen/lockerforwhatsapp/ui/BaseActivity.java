package com.dalsafen.lockerforwhatsapp.ui;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the app's screens that have an action bar. */
public abstract class BaseActivity extends AppCompatActivity {
}
