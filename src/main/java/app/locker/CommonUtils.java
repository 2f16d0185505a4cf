/*
 * Static helpers for the locker app that check device state (usage access, network, screen,
 * running services, Play services), open settings screens and links, show custom dialogs that each
 * hand a frame to AdHelper.loadBanner, and run three background flows. A recovery email goes from
 * sendEmail or sendEmailOverlay to buildEmailUrl to SendEmailTask, which ends in a message dialog.
 * The install referrer goes from fetchInstallReferrer to handleInstallReferrer to processReferrer
 * to trackInstall, and an update check goes from checkForUpdate to VersionCheckTask to
 * isNewerVersion to showUpdateDialog. Dialogs live in static fields that each show call
 * overwrites, and their buttons read those fields at click time, so they dismiss the latest dialog
 * of that kind. The list builders pair fixed package arrays with string-array resources to make
 * SliderItem lists.
 */
package app.locker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.common.GoogleApiAvailability;

import org.jsoup.Jsoup;

import app.callback.ActionCallback;

import app.model.ChatEntry;
import app.locker.VirusNagDialog.SliderItem;

import app.callback.UpdateCallback;

import com.lib.managers.AppLockActivityOverLay;
import com.dalsafen.lockerforwhatsapp.R;
import com.dalsafen.lockerforwhatsapp.UILApplication;
import com.dalsafen.lockerforwhatsapp.receiver.NotificationReceiver;
import com.dalsafen.lockerforwhatsapp.service.AccessibilityServiceHandler1;
import com.dalsafen.lockerforwhatsapp.ui.HomeActivity;
import com.dalsafen.lockerforwhatsapp.ui.PasscodeLockActivityWithBiomatric;
import com.dalsafen.lockerforwhatsapp.ui.ShowViewTransparent;
import com.dalsafen.lockerforwhatsapp.utils.AppDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * Declared abstract so it cannot be instantiated directly; every field, method and nested class is
 * static, and the dialog fields are process-wide state shared by all callers.
 */
public abstract class CommonUtils {

    /**
     * Only dismissDialog reads this field here, and it closes the dialog only when one is set and
     * currently showing.
     */
    public static Dialog dialog;

    /**
     * Asks AppOpsManager about the usage-stats operation for this app's own uid and package;
     * checkOpNoThrow reports a denied or unknown state as a mode instead of throwing.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow("android:get_usage_stats", Process.myUid(), context.getPackageName());
        // Only MODE_ALLOWED counts; MODE_IGNORED, MODE_ERRORED and MODE_DEFAULT all give false,
        // which needsUsageAccess turns into true.
        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Hides the soft keyboard using the window token of the currently focused view.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = activity.getCurrentFocus();
        // With nothing focused, a new unattached view is used so the call still has a view to take
        // a token from; such a view has no window token yet.
        if (v == null) {
            v = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * A network that is still connecting counts as connected, and no active network gives false;
     * both email senders check this before starting SendEmailTask.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * Returns false for input that starts with a dot or fails the pattern, and also for null,
     * because the null dereference throws inside the try and the exception is swallowed.
     */
    public static final boolean isValidEmail(String inputEmail) {
        boolean valid = false;
        try {
            //check if email address starts with a period
            if (inputEmail.startsWith(".")) {
                valid = false;
            }
            //Validate and check if email matches the pattern
            else {
                Pattern pattern =
                        Pattern.compile("^(?!.*\\.{2})(?!.*\\.@)[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$",
                                Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(inputEmail);
                valid = matcher.matches();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valid;

    }

    /**
     * Returns true only when the availability check gives 0; for any other code it returns false,
     * first showing the library's resolution dialog when the user can fix the problem.
     */
    public static boolean checkPlayServices(Activity mHostActivity) {
        GoogleApiAvailability gm = GoogleApiAvailability.getInstance();
        final int errorCode = gm.isGooglePlayServicesAvailable(mHostActivity);

        if (errorCode != 0) {
            if (gm.isUserResolvableError(errorCode)) {
                // 2404 is the request code of the resolution dialog
                gm.getErrorDialog(mHostActivity, errorCode, 2404).show();
            }
            return false;
        }
        return true;
    }

    /**
     * MATCH_DEFAULT_ONLY limits the query to activities that startActivity could reach with this
     * intent; openAutoStartSettings uses this to pick the first candidate component that exists on
     * the device.
     */
    public static boolean isIntentResolvable(Context context, Intent intent) {
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * Lowercases the manufacturer string and matches it against four fixed name fragments by
     * substring, so any manufacturer name containing one of them counts.
     */
    public static boolean isAggressiveOem() {
        String manufacturer = Build.MANUFACTURER.toLowerCase();

        if (manufacturer.contains("oppo") || manufacturer.contains("vivo") || manufacturer.contains("xiaomi") || manufacturer.contains("letv")) {
            return true;
        }

        return false;
    }

    /**
     * Reports whether the device is in an interactive state and logs the result at error level on
     * every call.
     */
    public static boolean isScreenInteractive(Context context) {
        PowerManager pm = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
        boolean interactive = pm.isInteractive();
        Log.e("isPowerOn()", "isPowerOn()  " + interactive);
        return interactive;
    }

    /**
     * Compares class names of running services with the given class. On Android 8 and later
     * getRunningServices only reports the caller's own services, so this suits checks of this
     * app's services.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(serviceClass.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always true, so needsUsageAccess reduces to the inverse of hasUsageStatsPermission.
     */
    public static boolean isSupported() {
        return true;
    }

    public static boolean needsUsageAccess(Context context) {
        return isSupported() && !hasUsageStatsPermission(context);
    }

    /**
     * nextDouble lies in [0, 1), so multiplying by 1234567 and truncating gives a value from 0 to
     * 1234566; for instance 0.5 gives 617283. trackInstall sends this as random_number.
     */
    public static long randomNumber() {
        Random rand = new Random();
        double range = 1234567L;
        double fraction = range * rand.nextDouble();
        long randomLong = (long) (fraction);
        return randomLong;
    }

    /**
     * When openHome is false, the ShowViewTransparent activity is started 700 ms after the
     * accessibility settings request, so it starts after the settings screen; in both cases the
     * static flag on AccessibilityServiceHandler1 is set at the end.
     */
    public static void openAccessibilitySettings(final Context context, boolean openHome) {
        if (!openHome) {
            // new Handler() binds to the calling thread's looper, so this must be called from a
            // thread that has one, such as the main thread.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(new Intent(context, ShowViewTransparent.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }, 700L);
        }

        // CLEAR_TASK together with NEW_TASK starts the settings screen in a fresh task, and
        // EXCLUDE_FROM_RECENTS keeps that task out of the recents list.
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        context.startActivity(intent);
        // Set whatever openHome is, after the settings screen has been requested.
        AccessibilityServiceHandler1.openHomeOnConnect = true;
    }

    /**
     * There is no resolvability check or catch here: if no app handles the URI, startActivity
     * throws ActivityNotFoundException to the caller.
     */
    public static final void openUrl(Context context, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        context.startActivity(i);
    }

    /**
     * The number is URL-encoded into a chat link with a fixed greeting text; any failure to start
     * the view, such as no handler, is caught and only printed.
     */
    public static void openWhatsAppChat(Context context, String phoneNumber) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://api.whatsapp.com/send?phone=" + Uri.encode(phoneNumber) + "&text=Hello"));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Divides by the scaled density, which includes the user's font scale; with a scaledDensity of
     * 3.0, 30 px gives 10 sp.
     */
    public static float pxToSp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Reads the whole stream with the platform default charset, appending lines without their line
     * breaks, so multi-line bodies come back joined into one line. An IOException mid-read returns
     * what was read so far, and the reader, and with it the stream, is closed in finally.
     */
    public static String readStream(InputStream inputStream) {
        BufferedReader reader = null;
        StringBuffer response = new StringBuffer();
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return response.toString();
    }

    // Send email ...........................................................

    public static void sendEmail(Context context) {
        // Checks the network before the stored recovery email, each failure showing its own
        // message dialog; otherwise the stored passcode goes into the request URL and
        // SendEmailTask runs without an overlay, so its result appears through showMessageDialog.
        Log.e("sendEmail", "sendEmail");
        if (!isNetworkConnected(context)) {
            showMessageDialog(context, context.getResources().getString(R.string.internet_error));
            return;
        }
        String recoveryEmail = AppPrefs.getRecoveryEmail();
        if (TextUtils.isEmpty(recoveryEmail)) {
            showMessageDialog(context, context.getResources().getString(R.string.unable_to_send));
            return;
        }
        // An empty stored passcode makes buildEmailUrl toast and return null; the task then cannot
        // build a URL, gets an empty response and reports the generic error message.
        new CommonUtils.SendEmailTask(context, recoveryEmail, null).execute(buildEmailUrl(context, recoveryEmail, UILApplication.getInstance().getDefaultPreferences().getString("passCode", "")));

    }

    /**
     * Same flow as sendEmail, but the email check comes before the network check, and every
     * message, including the task's result, goes through the overlay's own showMessageDialog.
     */
    public static void sendEmailOverlay(Context context, AppLockActivityOverLay appLockActivityOverLay) {
        Log.e("sendEmailOverlay", "sendEmailOverlay");

        String recoveryEmail = AppPrefs.getRecoveryEmail();
        if (TextUtils.isEmpty(recoveryEmail)) {
            appLockActivityOverLay.showMessageDialog(context, context.getResources().getString(R.string.unable_to_send));
            return;
        }

        if (!isNetworkConnected(context)) {
            appLockActivityOverLay.showMessageDialog(context, context.getResources().getString(R.string.internet_error));
            return;
        }

        new CommonUtils.SendEmailTask(context, recoveryEmail, appLockActivityOverLay).execute(buildEmailUrl(context, recoveryEmail, UILApplication.getInstance().getDefaultPreferences().getString("passCode", "")));
    }


    /**
     * Returns null, after a toast, when either value is empty; otherwise the address and passcode
     * are each URL-encoded into the query string of ServerUrls.mailSender. Both arguments must be
     * non-null, since equals is called on them.
     */
    public static String buildEmailUrl(Context context, String email, String pwd) {
        String url = null;
        if (email.equals("") || pwd.equals("")) {
            Toast.makeText(context, context.getResources().getString(R.string.send_email), Toast.LENGTH_SHORT).show();
        } else {
            url = ServerUrls.mailSender + "?email=" + Uri.encode(email) + "&passowrd=" + Uri.encode(pwd);
        }
        return url;
    }

    /**
     * Maps a list position to a language code; 0, negatives and anything above 9 fall back to en.
     * For example, position 5 gives zh.
     */
    public static String getLanguageCode(int position) {
        String languageCode = "en";
        switch (position) {
            case 1:
                languageCode = "ar";
                break;

            case 2:
                languageCode = "pt";
                break;

            case 3:
                languageCode = "de";
                break;
            case 4:
                languageCode = "ru";
                break;
            case 5:
                languageCode = "zh";
                break;
            case 6:
                languageCode = "fr";
                break;
            case 7:
                languageCode = "es";
                break;
            case 8:
                languageCode = "el";
                break;
            case 9:
                languageCode = "hi";
                break;
        }
        return languageCode;
    }

    /**
     * Opens a chooser for a plain-text share whose subject is the app name and whose text is the
     * sharing string followed by this package's store listing link.
     */
    public static void shareApp(Context context) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareSub = context.getResources().getString(R.string.app_name);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, context.getString(R.string.sharing_content)
                + " http://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(sharingIntent, "Share"));
    }

    /**
     * Builds a custom dialog from send_email_dialog and stores it in thankYouDialog before showing
     * it. texts[0] is the title (hidden when null), texts[1] the message and texts[4] the neutral
     * label, read only when onNeutral is set; the array must reach at least index 1. onPositive
     * and onNegative are only tested for null: their presence wires the custom OK and Cancel views
     * to fixed actions. Always returns true.
     */
    public static boolean showFeedbackDialog(final ActionCallback callback, final Context context, int icon, boolean canceledOnTouchOutside, DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative, DialogInterface.OnClickListener onNeutral, DialogInterface.OnDismissListener onDismiss, String... texts) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);


        View view = LayoutInflater.from(context).inflate(R.layout.send_email_dialog, null);
        alertDialog.setView(view);
        alertDialog.setCancelable(false);

        FrameLayout mFrameLayout = view.findViewById(R.id.id_FrameLayout_adp);

        AdHelper.loadBanner(mFrameLayout, context, Gravity.BOTTOM);

        TextView messageTV = (TextView) view.findViewById(R.id.titleMessage);
        TextView mTitleTV = (TextView) view.findViewById(R.id.title);
        TextView mOk = (TextView) view.findViewById(R.id.txtOk);
        TextView mCancel = (TextView) view.findViewById(R.id.txtCancel);
        if (texts[0] != null) {
            mTitleTV.setText(texts[0]);
        } else {
            mTitleTV.setVisibility(View.GONE);
        }

        if (texts[1] != null) {
            messageTV.setText(texts[1]);
        }

        // An icon of -1 means no icon; showAppLockDialog passes -1.
        if (icon != -1) {
            alertDialog.setIcon(icon);
        }

        // OK enables the main lock and calls callback.onAccept itself before dismissing;
        // onPositive is never invoked, so callback must be non-null whenever onPositive is.
        if (onPositive != null) {
            mOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppPrefs.setMainLockEnabled(true);
                    callback.onAccept();
                    if (getThankYouDialog() != null)
                        getThankYouDialog().dismiss();
                }
            });
        }

        // Cancel only dismisses; without onNegative the Cancel view gets no listener and does
        // nothing.
        if (onNegative != null) {
            mCancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    if (getThankYouDialog() != null)
                        getThankYouDialog().dismiss();
                }
            });
        }
        // This second setCancelable replaces the false set above, so the dialog's cancelability
        // follows canceledOnTouchOutside.
        alertDialog.setCancelable(canceledOnTouchOutside);

        if (onNeutral != null) alertDialog.setNeutralButton(texts[4], onNeutral);

        // The dismiss listener runs the caller's onDismiss first and then dismisses the stored
        // dialog, so onDismiss must be non-null.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                onDismiss.onDismiss(dialog);
                getThankYouDialog().dismiss();
            }
        });

        // The field is assigned before show so the click listeners above, which read it through
        // getThankYouDialog at click time, find this dialog.
        thankYouDialog = alertDialog.create();

        thankYouDialog.show();

        return true;
    }

    /**
     * Holds the latest dialog from showFeedbackDialog; its buttons and dismiss listener dismiss
     * whatever this field holds when they run.
     */
    public static AlertDialog thankYouDialog;



    /**
     * Shared by showInstallDialog and showNotUpdatedDialog: each assigns it, so if both were open,
     * the buttons of the earlier dialog would dismiss the newer one.
     */
    public static AlertDialog forceUpdateDialog;

    /**
     * Shows a non-cancelable informational dialog from force_update_dialog with a single OK button
     * that only dismisses it.
     */
    public static void showInstallDialog(Context context, String titile, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.force_update_dialog, null);
        alertDialog.setView(view);
        alertDialog.setCancelable(false);

        FrameLayout mFrameLayout = view.findViewById(R.id.id_FrameLayout_adp);

        AdHelper.loadBanner(mFrameLayout, context, Gravity.BOTTOM);

        TextView mMessage = (TextView) view.findViewById(R.id.titleMessage);
        TextView mTitle = (TextView) view.findViewById(R.id.title);
        TextView mOk = (TextView) view.findViewById(R.id.txtOk);
        TextView mCancel = (TextView) view.findViewById(R.id.txtCancel);

        // Cancel is hidden, so its listener below cannot fire from this dialog.
        mCancel.setVisibility(View.GONE);

        mTitle.setText(titile);
        mMessage.setText(message);

        // When the title matches the not_installed_title string, ignoring case, the OK label is
        // replaced with a literal OK.
        if (titile.equalsIgnoreCase(context.getString(R.string.not_installed_title))) {
            mOk.setText("OK");
        }


        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getForceUpdateDialog() != null) {
                    getForceUpdateDialog().dismiss();
                }
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getForceUpdateDialog() != null) {
                    getForceUpdateDialog().dismiss();
                }
            }
        });

        forceUpdateDialog = alertDialog.create();
        forceUpdateDialog.show();
    }

    /**
     * Does nothing and returns false when the main lock is already on; otherwise it shows the
     * dialog through showFeedbackDialog, with a title only when showThanks is set, and returns its
     * result. Either way appLockDialogEnabled on the application is cleared.
     */
    public static boolean showAppLockDialog(final Context context, boolean showThanks, final ActionCallback callback) {
        if (AppPrefs.isMainLockEnabled()) {
            UILApplication.getInstance().appLockDialogEnabled = false;
            return false;
        }

        // The positive listener and the empty negative listener matter only by being non-null,
        // which turns on the OK and Cancel views. Only four texts are passed, so texts[4] does not
        // exist, and passing null for the neutral listener keeps showFeedbackDialog from reading
        // it.
        boolean show = CommonUtils.showFeedbackDialog(callback, context, -1, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppPrefs.setMainLockEnabled(true);
                callback.onAccept();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, null, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.onDismiss();
            }
        }, showThanks ? context.getString(R.string.thankyou_title) : null, context.getString(R.string.recommend_thankyou), context.getString(R.string.yes), context.getString(R.string.not_now));
        UILApplication.getInstance().appLockDialogEnabled = false;
        return show;
    }

    /**
     * For a forced check the context must be an AppCompatActivity, which is cast so the dialog can
     * be skipped while the activity finishes. OK dismisses, then either opens the store listing
     * through the market scheme (when forced or with no callback) or calls callback.onComplete;
     * Cancel only dismisses.
     */
    public static void showNotUpdatedDialog(final boolean forced, final Context context, final UpdateCallback callback) {
        boolean show = true;
        if (forced) {
            AppCompatActivity activity = (AppCompatActivity) context;
            if (activity.isFinishing()) {
                show = false;
            }
        }

        if (!show) {
            return;
        }

        Resources resources = context.getResources();


        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.force_update_dialog, null);
        alertDialog.setView(view);
        alertDialog.setCancelable(false);
        FrameLayout mFrameLayout = view.findViewById(R.id.id_FrameLayout_adp);

        AdHelper.loadBanner(mFrameLayout, context, Gravity.BOTTOM);

        TextView mMessage = (TextView) view.findViewById(R.id.titleMessage);
        TextView mTitle = (TextView) view.findViewById(R.id.title);
        TextView mOk = (TextView) view.findViewById(R.id.txtOk);
        TextView mCancel = (TextView) view.findViewById(R.id.txtCancel);

        mTitle.setText(resources.getString(R.string.youAreNotUpdatedTitle));
        mMessage.setText(resources.getString(R.string.youAreNotUpdatedMessage));

        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getForceUpdateDialog() != null) {
                    getForceUpdateDialog().dismiss();
                }
                if (forced || callback == null) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                } else {
                    callback.onComplete();
                }
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getForceUpdateDialog() != null) {
                    getForceUpdateDialog().dismiss();
                }
            }
        });

        forceUpdateDialog = alertDialog.create();
        // Only non-forced dialogs get the overlay window type; forced ones stay in the activity's
        // own window.
        if (!forced) {
            forceUpdateDialog.getWindow().setType(getOverlayWindowType());
        }
        forceUpdateDialog.show();
        // The show time is recorded only after show returns, so a dialog that throws while showing
        // leaves the previous time.
        AppPrefs.setLastDialogShownTime(System.currentTimeMillis());
    }

    /**
     * Shared by showActivityDialog and showMessageDialog; each call overwrites it, and their
     * buttons dismiss whatever it holds at click time.
     */
    public static AlertDialog messageDialog;

    /**
     * Asks whether to send the recovery email; OK sends it through sendEmailOverlay when an
     * overlay is given, else through sendEmail.
     */
    public static void showActivityDialog(Context context, final AppLockActivityOverLay appLockActivityOverLay) {
        Resources resources = context.getResources();


        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.send_email_dialog, null);
        alertDialog.setView(view);
        alertDialog.setCancelable(false);
        FrameLayout mFrameLayout = view.findViewById(R.id.id_FrameLayout_adp);

        AdHelper.loadBanner(mFrameLayout, context, Gravity.BOTTOM);

        TextView mMessage = (TextView) view.findViewById(R.id.titleMessage);
        TextView mTitle = (TextView) view.findViewById(R.id.title);
        TextView mOk = (TextView) view.findViewById(R.id.txtOk);
        TextView mCancel = (TextView) view.findViewById(R.id.txtCancel);

        mTitle.setText(resources.getString(R.string.activity_dialog_title));
        mMessage.setText(resources.getString(R.string.activity_dialog_content));

        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes first because sendEmail can call showMessageDialog, which
                // replaces messageDialog; dismissing afterwards would close the new message
                // instead.
                if (messageDialog != null)
                    messageDialog.dismiss();
                if (appLockActivityOverLay != null)
                    sendEmailOverlay(context, appLockActivityOverLay);
                else
                    sendEmail(context);

            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageDialog != null)
                    messageDialog.dismiss();
            }
        });

        messageDialog = alertDialog.create();
        // Only the overlay path gets the overlay window type.
        if (appLockActivityOverLay != null)
            messageDialog.getWindow().setType(getOverlayWindowType());
        messageDialog.show();
    }

    /**
     * Sends the recovery request in the background and reports the outcome: a progress dialog
     * shows first, the URL in params[0] is fetched, and the response picks a success or error
     * message shown through the overlay when one was given, else through showMessageDialog.
     */
    public static class SendEmailTask extends AsyncTask<String, Void, String> {
        public ProgressDialog progressDialog;
        public Context context;
        public String email;
        public AppLockActivityOverLay appLockActivityOverLay;

        public SendEmailTask(Context context, String email, AppLockActivityOverLay appLockActivityOverLay) {
            super();
            this.context = context;
            this.email = email;
            this.appLockActivityOverLay = appLockActivityOverLay;
            this.progressDialog = new ProgressDialog(context, R.style.StyledDialog);

            // Except when started from PasscodeLockActivityWithBiomatric, the progress dialog uses
            // the overlay window type, set here in the constructor before the dialog is first
            // shown.
            if (!(context instanceof PasscodeLockActivityWithBiomatric)) {
                this.progressDialog.getWindow().setType(getOverlayWindowType());
            }
            this.progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            this.progressDialog.setMessage(context.getString(R.string.please_wait));
            this.progressDialog.setCancelable(false);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }

        }

        /**
         * Returns the raw response body, whatever was read before an error, or an empty string
         * when the connection fails; exceptions never reach onPostExecute.
         */
        @Override
        public String doInBackground(String... params) {
            URL url = null;
            StringBuilder stringBuilder = new StringBuilder();

            HttpURLConnection connection = null;
            try {
                // params[0] comes from buildEmailUrl; a null there makes the URL constructor
                // throw, which the catch below absorbs.
                url = new URL(params[0]);
                Log.e("url", "url " + url.getHost());
                connection = (HttpURLConnection) url.openConnection();

                InputStream inputStream = connection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                // Reads one char at a time with the default charset, echoing each to standard
                // output as it is appended; -1 marks the end of the stream.
                int data = inputStreamReader.read();
                while (data != -1) {
                    char current = (char) data;
                    data = inputStreamReader.read();
                    System.out.print(current);
                    stringBuilder.append(current);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return stringBuilder.toString();
        }

        /**
         * The progress dialog is dismissed before the finishing check below, so it does not stay
         * on screen even when no message follows.
         */
        @Override
        public void onPostExecute(String finalResult) {
            super.onPostExecute(finalResult);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If the passcode activity is finishing, no message is shown at all.
            try {
                if (context instanceof PasscodeLockActivityWithBiomatric) {
                    PasscodeLockActivityWithBiomatric activity = (PasscodeLockActivityWithBiomatric) context;
                    if (activity.isFinishing())
                        return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String msgToDisplay = null;

                // Success is judged only by the body containing the text success; an empty body
                // from a failed request shows the generic error text. The success message appends
                // the email address after a space.
                if (finalResult.toString().contains("success")) {
                    msgToDisplay = context.getResources().getString(R.string.email_txt_sucess) + " " + email;

                } else {
                    msgToDisplay = context.getResources().getString(R.string.went_univer);
                }

                if (appLockActivityOverLay != null) {
                    appLockActivityOverLay.showMessageDialog(context, msgToDisplay);
                } else {
                    showMessageDialog(context, msgToDisplay);
                }

            } catch (Exception e) {
                // If building or showing the message fails, the generic error message is tried
                // once more through the same route; only a missing resource is caught there.
                try {
                    if (appLockActivityOverLay != null) {
                        appLockActivityOverLay.showMessageDialog(context, context.getResources().getString(R.string.went_univer));
                    } else {
                        showMessageDialog(context, context.getResources().getString(R.string.went_univer));
                    }
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }

        }

    }

    /**
     * Yields only the first ASCII letter or digit of str, uppercased, and an empty string when
     * there is none. For example, "  hello" gives H, "#9x" gives 9 and "--" gives an empty string.
     */
    public static String capitalizeFirst(String str) {

        String value = "";
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) >= '0' && str.charAt(i) <= '9' || str.charAt(i) >= 'A' && str.charAt(i) <= 'Z' || str.charAt(i) >= 'a' && str.charAt(i) <= 'z') {
                value = str.charAt(i) + "";
                value = value.toUpperCase();

                break;
            }
        }

        return value;
    }

    /**
     * Shows a non-cancelable single-message dialog whose OK dismisses whatever messageDialog holds
     * at click time; both email senders use it for failures, and SendEmailTask uses it for the
     * result when no overlay is given.
     */
    public static void showMessageDialog(final Context context, String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.show_message_dialog, null);
        alertDialog.setView(view);
        alertDialog.setCancelable(false);

        FrameLayout mFrameLayout = view.findViewById(R.id.id_FrameLayout_adp);

        AdHelper.loadBanner(mFrameLayout, context, Gravity.BOTTOM);

        TextView mMessage = (TextView) view.findViewById(R.id.titleMessage);
        TextView mOk = (TextView) view.findViewById(R.id.txtOk);

        mMessage.setText(msg);

        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageDialog != null)
                    messageDialog.dismiss();
            }
        });


        messageDialog = alertDialog.create();

        messageDialog.show();
    }

    /**
     * Makes the request on the calling thread, so it must run off the main thread; processReferrer
     * calls it from the background executor.
     */
    public static void trackInstall(Context context, String referrer) {

        HttpURLConnection con = null;

        try {
            String deviceType = Build.MANUFACTURER;

            // The referrer string is appended raw after the fixed productId parameter, so it must
            // already be in query form; model, OS release, manufacturer and randomNumber are added
            // as further parameters, with an empty ad_id.
            String baseUrl = ServerUrls.installTracking + "?productId=39&" + referrer + "&device_name=" + Build.MODEL + "&os_version=" + Build.VERSION.RELEASE + "&random_number=" + randomNumber() + "&ad_id=&device_type=" + deviceType;
            // Only spaces are escaped, to %20, since model and manufacturer names can contain
            // them; every other character passes as it is.
            baseUrl = baseUrl.replaceAll(" ", "%20");
            URL url = new URL(baseUrl);
            con = (HttpURLConnection) url.openConnection();
            // Redirects are not followed, so only a direct 200 response is read and logged; any
            // other code is ignored.
            con.setInstanceFollowRedirects(false);
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String response = readStream(con.getInputStream());
                Log.e("response", response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (con != null) {
                    con.disconnect();
                }
                // The tracked flag is set in finally, so a failed or non-200 request still marks
                // the referrer as tracked.
                AppPrefs.setInstallReferrerTracked(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a non-cancelable alert whose OK dismisses it and opens battery optimization settings;
     * any exception from building or showing the alert, such as a context without a window, is
     * caught and printed.
     */
    public static void showBatteryDialog(Context context, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    CommonUtils.openBatterySettings(context);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes o with Java serialization into a private app file, replacing any earlier content;
     * o and everything it references must be Serializable, or writeObject throws
     * NotSerializableException to the caller.
     */
    public static void saveObject(Context context, String filename, Object o) throws IOException {
        FileOutputStream outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
        ObjectOutputStream objectOut = new ObjectOutputStream(outputStream);
        objectOut.writeObject(o);
        objectOut.close();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

    }

    /**
     * Reads back an object written by saveObject under the same filename; a missing file, corrupt
     * data or an unknown class gives null, so callers must check for null before casting.
     */
    public static Object loadObject(String filename, Context ctx) {
        Object object = null;
        try {
            FileInputStream fin = ctx.openFileInput(filename);
            File file = new File(filename);
            ObjectInputStream ois = new ObjectInputStream(fin);
            object = ois.readObject();
            ois.close();

        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Submits one background task per element, each casting its element to ChatEntry and passing
     * it to the DAO's update. Tasks call chats.get(index) when they run, so the list must not
     * shrink or reorder until they finish; a non-ChatEntry element throws inside its own task.
     */
    public static void updateChats(final ArrayList chats, final Context context) {
        if (AppConstants.debugEnabled)
            System.out.println("Alex Inside updateDB()");
        final AppDatabase database = AppDatabase.getInstance(context);
        for (int i = 0; i < chats.size(); i++) {
            final int index = i;
            AppExecutors.getInstance().backgroundExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (AppConstants.debugEnabled)
                        System.out.println("Alex Inside updateDB() update person ");
                    database.chatDao().update((ChatEntry) chats.get(index));
                }
            });
        }
    }

    /**
     * Prints to standard output only when AppConstants.debugEnabled is set.
     */
    public static void logDebug(String message) {
        if (AppConstants.debugEnabled) {
            try {
                System.out.println(message);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Entry point used by VersionCheckTask; it passes all arguments to showNotUpdatedDialog
     * unchanged.
     */
    public static void showUpdateDialog(boolean forced, Context context, UpdateCallback callback) {
        showNotUpdatedDialog(forced, context, callback);
    }

    /**
     * Read by the dialog buttons at click time, so they act on the dialog stored now rather than
     * the one they were created with.
     */
    public static AlertDialog getForceUpdateDialog() {
        return forceUpdateDialog;
    }

    public static AlertDialog getThankYouDialog() {
        return thankYouDialog;
    }

    /**
     * Called from the referrer connection listener; processReferrer then reads and tracks the
     * referrer and closes the client on the executor thread.
     */
    public static void handleInstallReferrer(Context context, InstallReferrerClient referrerClient) {
        // The referrer service calls back on the main thread, where the tracking request may not run.
        AppExecutors.getInstance().backgroundExecutor().execute(() -> processReferrer(context, referrerClient));
    }

    /**
     * An empty code returns without change; null is not accepted, since equalsIgnoreCase is called
     * on it before the try.
     */
    public static void changeLanguage(String language, Context context) {
        if (language.equalsIgnoreCase(""))
            return;
        Locale myLocale = new Locale(language);//Set Selected Locale
        try {
            Resources res = context.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();//DisplayMetrics has all the information related to display screen
            Configuration conf = res.getConfiguration();//Get the configuration of the screen
            conf.setLocale(new Locale(language));
            // Updates this Resources object's configuration in place; views already showing text
            // keep it until they reload their resources.
            res.updateConfiguration(conf, dm);
        } catch (Exception e) {
            if (AppConstants.debugEnabled)
                System.out.println("Util.class changeLang fun :in try catch");
            e.printStackTrace();
        }

    }

    /**
     * As an AsyncTask, VersionCheckTask has to be executed from the main thread, and its result
     * arrives there in onPostExecute.
     */
    public static void checkForUpdate(final boolean forced, final Context context, UpdateCallback callback) {
        final VersionCheckTask versionCheckTask = new VersionCheckTask(forced, context, callback);
        versionCheckTask.execute();
    }

    /**
     * There is no resolvability check; if no activity handles the action, startActivity throws to
     * the caller.
     */
    public static void openBatterySettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        context.startActivity(intent);
    }

    /**
     * Tries manufacturer-specific auto-start screens in a fixed order and opens the first one the
     * package manager resolves; if none resolves, it returns quietly. Matching is by substring of
     * the lowercased manufacturer, and only the first three branches catch exceptions.
     */
    public static void openAutoStartSettings(Context context) {

        String manufacturer = Build.MANUFACTURER.toLowerCase();

        if (manufacturer.contains("oppo")) {
            try {
                Intent intent = new Intent();
                intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");

                // Each fallback is tried only when the previous candidate does not resolve;
                // returning when all three fail means no intent without a target is started.
                if (!isIntentResolvable(context, intent)) {
                    intent = new Intent();
                    intent.setClassName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity");
                    if (!isIntentResolvable(context, intent)) {
                        intent = new Intent();
                        intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity");
                        if (!isIntentResolvable(context, intent)) {
                            return;
                        }
                    }
                }

                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (manufacturer.contains("vivo")) {
            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));

                if (!isIntentResolvable(context, intent)) {
                    intent = new Intent();
                    intent.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"));

                    if (!isIntentResolvable(context, intent)) {
                        intent = new Intent();
                        intent.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager");
                        if (!isIntentResolvable(context, intent)) {
                            return;
                        }
                    }
                }

                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (manufacturer.contains("xiaomi")) {
            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));

                if (isIntentResolvable(context, intent)) {
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Covers two more manufacturers; for any other, the intent keeps no component and no
            // action and is started only if the resolvability check accepts it.
            Intent intent = new Intent();
            if (manufacturer.contains("letv")) {
                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
            } else if (manufacturer.contains("honor")) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            }

            if (isIntentResolvable(context, intent)) {
                context.startActivity(intent);
            }
        }

    }

    /**
     * Cancels by the same id showPersistentNotification posts with, so only that notification is
     * removed.
     */
    public static void cancelNotification(Context context) {
        NotificationManagerCompat.from(context.getApplicationContext()).cancel(android.R.attr.id);
    }

    /**
     * Posts an ongoing, not auto-cancelled notification whose two actions send broadcasts to
     * NotificationReceiver with the allow and deny action keys; it stays until cancelNotification
     * removes it.
     */
    public static void showPersistentNotification(Context context) {

        NotificationManagerCompat notifyMgr = NotificationManagerCompat.from(context);
        Intent ni = new Intent(context, HomeActivity.class);
        ni.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);


        //create intent for the notification allow button
        Intent retryIntent = new Intent();
        retryIntent.setAction(AppConstants.actionAllowKey);
        retryIntent.setClass(context, NotificationReceiver.class);
        // Both broadcasts use request code 0, but their actions differ, so the system keeps them
        // as two distinct PendingIntents; FLAG_IMMUTABLE keeps them from being altered by whoever
        // fires them.
        PendingIntent retryPendingIntent = PendingIntent.getBroadcast(context, 0, retryIntent, PendingIntent.FLAG_IMMUTABLE);

        //create intent for the notification deny button
        Intent closeIntent = new Intent();
        closeIntent.setAction(AppConstants.actionDenyKey);
        closeIntent.setClass(context, NotificationReceiver.class);
        PendingIntent closePendingIntent = PendingIntent.getBroadcast(context, 0, closeIntent, PendingIntent.FLAG_IMMUTABLE);

        // On Android 8 and later a notification is shown only if a channel with this id has been
        // created.
        String CHANNEL_ID = "my_channel_01";// The id of the channel.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Accessibility servie is off!")
                .setContentText(context.getResources().getString(R.string.accessibility_service_des))
                .addAction(android.R.drawable.ic_menu_always_landscape_portrait, "" + context.getResources().getString(R.string.allow), retryPendingIntent)
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "" + context.getResources().getString(R.string.deny), closePendingIntent).setChannelId(CHANNEL_ID).setAutoCancel(false).setOngoing(true);
        Notification notification = mBuilder.build();

        // cancelNotification uses the same id, and posting again replaces this notification
        // instead of adding a second one.
        notifyMgr.notify(android.R.attr.id, notification);

    }

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    /**
     * Builds one SliderItem per entry of the app_name string array, taking entry i from each fixed
     * array below and from three more string arrays. The fixed arrays each hold 14 entries in
     * matching order, so app_name must have at most 14 entries, and app_des and both heading
     * arrays at least as many as app_name, or an index goes out of bounds.
     */
    public static List getAppList(Context context) {
        String[] appName = {"com.duplicatefilefixer",  "com.dalsafen.cleaner", "com.dalsafen.lockerforinstagram", "com.dalsafen.photosrecovery", "com.dalsafen.lockerforsnapappchat", "com.dalsafen.duplicatephotosfixer", "com.dalsafen.applocker", "com.dalsafen.kidsnumbergame", "com.dalsafen.abcddrawing", "com.dalsafen.social_fever", "com.dalsafen.privatebrowsercare", "com.dalsafen.photoscleaner", "com.dalsafen.checkdatausage", "com.dalsafen.duplicatecontactfixer"};
        int[] appIcon = {R.drawable.dff_icon,  R.drawable.sac_icon, R.drawable.insta_locker_icon, R.drawable.pr_icon, R.drawable.scl_icon, R.drawable.dpf_icon, R.drawable.app_locker_icon, R.drawable.kidsmaths_icon, R.drawable.abc_icon, R.drawable.sf_icon, R.drawable.pbc_icon, R.drawable.pc_icon, R.drawable.cdu_icon, R.drawable.dcf_icon};
        int[] appImage = {R.drawable.dff_img,  R.drawable.sac_img, R.drawable.lfi_img, R.drawable.pr_img, R.drawable.lfsc_img, R.drawable.dpf_img, R.drawable.app_locker_img, R.drawable.kidsmaths_img, R.drawable.abc_img, R.drawable.sf_img, R.drawable.pbc_img, R.drawable.pc_img, R.drawable.cdu_img, R.drawable.dcf_img};
        // Only the last two entries are enabled and only the first six are visible; an entry is
        // tied to its flags by position alone.
        boolean[] enable = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, true, true};
        boolean[] visible = new boolean[]{true, true, true, true, true, true, false, false, false, false, false, false, false, false};

        int[] buttonName = {R.string.find_duplicate_file, R.string.start_Scan, R.string.lock_chat, R.string.recover_photos_now, R.string.lock_chat, R.string.remove_duplicates_now, R.string.lock_apps_now, R.string.learn_math, R.string.learn_abcd, R.string.track_now, R.string.browse_privately, R.string.recover_space, R.string.checkdatausage, R.string.find_duplicate_contact};

        String[] appDes = context.getResources().getStringArray(R.array.app_des);
        String[] appNameDes = context.getResources().getStringArray(R.array.app_name);
        String[] appMainHead = context.getResources().getStringArray(R.array.top_main_heading);
        String[] appSubHead = context.getResources().getStringArray(R.array.top_main_subheading);
        List<SliderItem> sliderItemList = new ArrayList<>(appNameDes.length);

        for (int i = 0; i < appNameDes.length; i++) {
            SliderItem item = new SliderItem();
            item.setIconResId(appIcon[i]);
            item.setAppName(appNameDes[i]);
            item.setLabel(appDes[i]);
            // The large image id is stored through setPosition, and the button label resource
            // through setTitleResId.
            item.setPosition(appImage[i]);
            item.setDescription(appMainHead[i]);
            item.setSummary(appSubHead[i]);
            item.setPackageName(appName[i]);
            item.setTitleResId(buttonName[i]);
            item.setVisible(visible[i]);
            item.setEnabled(enable[i]);
            sliderItemList.add(item);
        }
        return sliderItemList;
    }

    /**
     * Matches only the exact standard densities of 640, 480, 320, 240, 213, 160 and 120 dpi;
     * in-between values such as 420 or 560 dpi give Unknown.
     */
    public static String getDensityBucket(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_XXXHIGH:
                return "XXXHDPI";
            case DisplayMetrics.DENSITY_XXHIGH:
                return "XXHDPI";
            case DisplayMetrics.DENSITY_XHIGH:
                return "XHDPI";
            case DisplayMetrics.DENSITY_HIGH:
                return "HDPI";
            case DisplayMetrics.DENSITY_TV:
                return "TV";
            case DisplayMetrics.DENSITY_MEDIUM:
                return "MDPI";
            case DisplayMetrics.DENSITY_LOW:
                return "LDPI";
            default:
                return "Unknown";
        }
    }

    /**
     * Connects to the install referrer service from an AsyncTask; the result arrives in the
     * listener, and on success handleInstallReferrer moves reading and tracking onto the
     * background executor. Other result codes and a lost connection are ignored, so nothing is
     * tracked then.
     */
    public static void fetchInstallReferrer(final Context context) {
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Failures while building the client or starting the connection are caught and
                    // printed, leaving the referrer untracked.
                    final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
                    referrerClient.startConnection(new InstallReferrerStateListener() {
                        @Override
                        public void onInstallReferrerSetupFinished(int responseCode) {
                            // 0 means the referrer service connected successfully
                            if (responseCode == 0) {
                                handleInstallReferrer(context, referrerClient);
                            }
                        }

                        @Override
                        public void onInstallReferrerServiceDisconnected() {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;

            }
        };
        task.execute();
    }

    /** Marks the first launch done and asks the store for the install referrer. */
    public static void initFirstLaunch(Context context) {
        // The opened-before flag is set before the fetch starts, so it stays set even if the
        // referrer request later fails.
        AppPrefs.setAppOpenedBefore(true);
        fetchInstallReferrer(context);
    }

    /**
     * Language settings live in their own private preferences file, separate from the default
     * preferences that hold the passcode.
     */
    public static android.content.SharedPreferences getLanguagePrefs(Context context) {
        return context.getSharedPreferences("multilangcode", Context.MODE_PRIVATE);
    }

    /**
     * Like getAppList, but with ten fixed entries and only icon, name, label, package and flags
     * set; app_name_lock_screen must have at most ten entries, and app_des_lock_screen at least as
     * many as it.
     */
    public static List getLockScreenApps(Context context) {
        String[] appName = {"com.dalsafen.kidsnumbergame", "com.dalsafen.abcddrawing", "com.dalsafen.social_fever", "com.dalsafen.cleaner", "com.duplicatefilefixer", "com.dalsafen.duplicatecontactfixer", "com.dalsafen.photosrecovery", "com.dalsafen.duplicatephotosfixer", "com.dalsafen.checkdatausage", "com.dalsafen.privatebrowsercare"};
        int[] appIcon = {R.drawable.kidsmaths_icon, R.drawable.abc_icon, R.drawable.sf_icon, R.drawable.sac_icon, R.drawable.dff_icon, R.drawable.dcf_icon, R.drawable.pr_icon, R.drawable.dpf_icon, R.drawable.cdu_icon, R.drawable.pbc_icon};
        boolean[] enable = new boolean[]{false, false, false, false, false, false, false, false, false, false};
        // No entry is enabled; six are visible, tied to their entries by position.
        boolean[] visible = new boolean[]{true, true, true, false, false, false, true, false, true, true};
        String[] appDes = context.getResources().getStringArray(R.array.app_des_lock_screen);
        String[] appNameDes = context.getResources().getStringArray(R.array.app_name_lock_screen);
        List<SliderItem> sliderItemList = new ArrayList<>(appNameDes.length);

        for (int i = 0; i < appNameDes.length; i++) {
            SliderItem item = new SliderItem();
            item.setIconResId(appIcon[i]);
            item.setAppName(appNameDes[i]);
            item.setLabel(appDes[i]);
            item.setPackageName(appName[i]);
            item.setVisible(visible[i]);
            item.setEnabled(enable[i]);
            sliderItemList.add(item);
        }
        return sliderItemList;
    }

    /**
     * Returns 0 to 5 inclusive, since nextInt excludes its bound.
     */
    public static int randomIndex() {
        Random rand = new Random();
        return rand.nextInt(6);
    }

    /**
     * Runs on the background executor: reads the referrer details, logs them, passes a non-empty
     * referrer to trackInstall and then ends the connection. A null client is ignored.
     */
    public static void processReferrer(Context context, InstallReferrerClient referrerClient) {

        if (referrerClient == null)
            return;

        try {
            ReferrerDetails response = referrerClient.getInstallReferrer();
            Log.e("referrer", "referrer  " + response.getInstallReferrer() + " play store params " + response.getGooglePlayInstantParam());
            String referrerUrl = response.getInstallReferrer();


            if (referrerUrl != null && !TextUtils.isEmpty(referrerUrl)) {
                CommonUtils.trackInstall(context, referrerUrl);
            }

            // Reached only when getInstallReferrer succeeds; trackInstall, including its own
            // network request, finishes before the connection ends.
            referrerClient.endConnection();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Counts whole days from now until the time from AppPrefs.getAdShownTime, rounding any partial
     * day up for future times. For example, 36 hours ahead is 1.5 days and gives 2, and exactly 48
     * hours gives 2; 30 hours past is -1.25, plus 1 gives -0.25, truncated to 0, and 60 hours past
     * gives -1.
     */
    public static long daysUntilDeadline() {
        String countOfRemaining = "" + AppPrefs.getAdShownTime();
        String currentTime = "" + System.currentTimeMillis();
        // Both times pass through their decimal strings into doubles, so the difference keeps its
        // sign; a stored time in the past gives a negative value.
        double mls = Double.parseDouble(countOfRemaining) - Double.parseDouble(currentTime);
        String oneDayMils = "86400000";
        double days = 0;
        days = mls / Double.parseDouble(oneDayMils);
        // The remainder carries the sign of days, so any non-zero fraction, positive or negative,
        // adds one day before the cast truncates toward zero.
        double left = days % 1;

        if (left != 0) {
            days = days + 1;
        }
        return (int) days;
    }

    // Window type used for dialogs shown above other apps
    public static int getOverlayWindowType() {
        // The platform lets only an accessibility service add windows of this type, so dialogs
        // using it need a context from such a service.
        return WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
    }

    /**
     * Whether the store's version is later than the installed one, compared part by part as
     * numbers, a missing part counting as 0: "2.10" is later than "2.9.5". Store text that is no
     * dotted number, such as "Varies with device", gives false.
     */
    public static boolean isNewerVersion(String installed, String online) {
        // split takes a regex, so the dot is escaped; trailing empty parts are dropped, so "2."
        // compares like "2".
        String[] mine = installed.trim().split("\\.");
        String[] theirs = online.trim().split("\\.");
        try {
            // The first differing part decides; for installed 3.1 and online 3.1.0 every part is
            // equal, the missing third counting as 0, so the result is false.
            for (int i = 0; i < Math.max(mine.length, theirs.length); i++) {
                int a = i < mine.length ? Integer.parseInt(mine[i]) : 0;
                int b = i < theirs.length ? Integer.parseInt(theirs[i]) : 0;
                if (a != b) {
                    return a < b;
                }
            }
        } catch (NumberFormatException e) {
            // Any part that is not an int, including one too large for int or an empty part from
            // two dots in a row, ends the comparison with false.
            return false;
        }
        return false;
    }

    /**
     * Scrapes the version shown on the store page in the background and, back on the main thread,
     * shows the update dialog when that version is newer than the installed one.
     */
    public static class VersionCheckTask extends AsyncTask<Void, Void, String> {


        public boolean forceCheck;
        public Context context;
        public UpdateCallback listener;

        public VersionCheckTask(boolean forceCheck, Context context, UpdateCallback listener) {
            this.forceCheck = forceCheck;
            this.context = context;
            this.listener = listener;
        }

        @Override
        public String doInBackground(Void... voids) {
            String newVersion = null;
            try {
                // The page is fetched with a 30-second timeout and a fixed desktop browser user
                // agent, and the version is the own text of the first element matching a fixed CSS
                // path; if nothing matches, first() returns null, and the resulting exception,
                // like any network error, leaves the result null.
                newVersion = Jsoup.connect(ServerUrls.storePage + context.getPackageName() + "&hl=en")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com").get()
                        .select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)").first().ownText();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return newVersion;
        }

        @Override
        public void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);

            boolean show = true;
            {

                // For a forced check the context must be an AppCompatActivity; a finishing
                // activity gets no dialog.
                if (forceCheck) {
                    AppCompatActivity activity = (AppCompatActivity) context;
                    if (activity.isFinishing()) {
                        show = false;
                    }
                }

                if (show) {
                    // A null or empty result from a failed fetch skips the comparison, so no
                    // dialog appears.
                    if (onlineVersion != null && !onlineVersion.isEmpty()) {
                        PackageManager packageManager = context.getPackageManager();
                        PackageInfo pInfo = null;
                        try {
                            pInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        String version = pInfo.versionName;

                        // Only a strictly newer store version shows the dialog; equal versions
                        // give false and do nothing.
                        if (isNewerVersion(version, onlineVersion)) {
                            CommonUtils.showUpdateDialog(forceCheck, context, listener);
                        }
                    }
                }

            }
        }
    }
}
