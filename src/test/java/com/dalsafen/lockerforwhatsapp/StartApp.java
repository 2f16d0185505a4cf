/*
 * Prints instead of asserting: it launches the app as a launcher would and writes to stdout the
 * first screen's class and title, the fragment in the content frame, the visible drawer rows and
 * the text of any dialog on top. printTexts walks a dialog's view tree depth-first and prints each
 * non-empty text.
 */
package com.dalsafen.lockerforwhatsapp;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app in its host, Robolectric, as a launcher would, and prints what the screen
 * shows. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @org.junit.Rule
    public final AppRule app = new AppRule();

    @Test
    public void start() throws Exception {
        Activity screen = AppLauncher.launch();
        System.out.println("Screen: " + screen.getClass().getSimpleName() + ", title \"" + ((androidx.appcompat.app.AppCompatActivity) screen).getSupportActionBar().getTitle() + "\"");
        System.out.println("Content: " + ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.content_frame));
        ListView drawer = screen.findViewById(R.id.listView_drawer_item);
        ListAdapter rows = drawer.getAdapter();
        System.out.println("Drawer rows:");
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, drawer);
            View rowBody = row.findViewById(R.id.rootView);
            // Rows whose rootView is not visible are left out, so only the drawer entries shown
            // are printed, each with its adapter index.
            if (rowBody.getVisibility() == View.VISIBLE) {
                System.out.println("  " + i + ": " + ((TextView) row.findViewById(R.id.textView_name)).getText());
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was created but dismissed is skipped.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog on top:");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    private static void printTexts(View view) {
        // Returning here also skips every child, since a hidden view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
