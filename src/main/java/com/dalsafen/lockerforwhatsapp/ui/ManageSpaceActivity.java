/*
 * Shows how much space the app's data directory and its cache directory use, and lets the user
 * wipe either one. onCreate starts two threads that measure each directory off the main thread and
 * post the formatted size back to the UI, enabling a row only when its directory is non-empty.
 * Tapping a row runs ClearStorageTask on the chosen directory behind a progress dialog. The task
 * clears both preference stores, deletes the files, and then finishes the activity. Setup runs
 * inside one try, so a failure there is only printed.
 */
package com.dalsafen.lockerforwhatsapp.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dalsafen.lockerforwhatsapp.R;
import com.dalsafen.lockerforwhatsapp.UILApplication;

import app.locker.StorageUtils;

import java.io.File;

public class ManageSpaceActivity extends AppCompatActivity {
    private LinearLayout clearDataLayout, clearCacheLayout;
    private TextView clearDataText, clearCacheText;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_space);
        try {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.app_name));
            // A single progress dialog serves both clear actions; its message is set just before
            // each task starts, and it can't be cancelled, so the user waits for the task to end.
            progressDialog = new ProgressDialog(ManageSpaceActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            clearDataLayout = findViewById(R.id.ll_clear_data);
            clearCacheLayout = findViewById(R.id.ll_clear_cache);
            clearDataText = findViewById(R.id.clear_data);
            clearCacheText = findViewById(R.id.clear_cache);

            new AppDataSizeThread().start();
            new CacheSizeThread().start();

            clearDataLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("click", " cardview_clear_data clicked");
                    progressDialog.setMessage("Clearing data...");
                    // Clearing data targets the parent of the files directory, which is the app's
                    // whole data directory; clearing the cache targets only the cache directory.
                    new ClearStorageTask().execute(getFilesDir().getParentFile());
                }
            });

            clearCacheLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("click", " clear_cache clicked");
                    progressDialog.setMessage("Clearing cache...");
                    new ClearStorageTask().execute(getCacheDir());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ClearStorageTask extends AsyncTask<File, Void, Void> {

        @Override
        protected Void doInBackground(File... params) {
            // Both preference stores are cleared whichever directory was passed, so clearing only
            // the cache also wipes the settings; apply() writes them without blocking.
            UILApplication.getInstance().getDefaultPreferences().edit().clear().apply();
            UILApplication.getInstance().getAppPreferences().edit().clear().apply();
            // deleteContents walks the directory first, and then deleteRecursively walks the same
            // directory again and removes the directory itself.
            deleteContents(params[0]);
            deleteRecursively(params[0]);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Once the files are gone the screen closes with a fade instead of showing the new
            // sizes.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            ManageSpaceActivity.this.finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ManageSpaceActivity.this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns with no effect when the directory is missing. At the top level it skips any child
     * named "lib"; all other children are passed to deleteRecursively.
     */
    public void deleteContents(File dir) {

        if (dir.exists()) {
            String[] children = dir.list();
            for (String child : children) {
                if (!child.equals("lib")) {
                    deleteRecursively(new File(dir, child));
                }
            }
        }
    }

    /**
     * Works depth first: a directory's children are deleted before the directory, and the first
     * failure returns false at once, leaving the remaining siblings in place. Plain files fall
     * straight through to delete().
     */
    public static boolean deleteRecursively(File file) {
        if (file != null && file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(file, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            // Home sends the whole task to the background instead of finishing this screen.
            ManageSpaceActivity.this.moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class AppDataSizeThread extends Thread {
        @Override
        public void run() {
            final long appDataInBytes = StorageUtils.getDirectorySize(getFilesDir().getParentFile());
            final String appDataAsString = Formatter.formatFileSize(ManageSpaceActivity.this, appDataInBytes);
            Log.e("app data", "app data " + appDataInBytes);
            runOnUiThread(() -> {
                // A directory measuring 0 bytes leaves its row disabled, so there is nothing to
                // clear.
                clearDataLayout.setEnabled(appDataInBytes > 0);
                clearDataText.setText(getString(R.string.data_size_label) + " " + appDataAsString);
            });
        }
    }

    // Calculate cache storage
    public class CacheSizeThread extends Thread {
        @Override
        public void run() {

            final long cacheInBytes = StorageUtils.getDirectorySize(getCacheDir());
            final String cacheAsString = Formatter.formatFileSize(ManageSpaceActivity.this, cacheInBytes);
            Log.e("cache data", "cache data " + cacheInBytes);
            runOnUiThread(() -> {
                clearCacheLayout.setEnabled(cacheInBytes > 0);
                clearCacheText.setText(getString(R.string.cache_size_label) + " " + cacheAsString);
            });
        }
    }
}
