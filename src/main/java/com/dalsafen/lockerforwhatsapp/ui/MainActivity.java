/*
 * Lets the user type a phone number, or receive one shared as text, and open a WhatsApp chat with
 * it. It also checks the app's store listing for a newer version and shows an update prompt.
 * onCreate sets the layout, configures the action bar, binds the views, fills the number field
 * from a share intent, and then starts LatestVersionChecker. The checker fetches the store version
 * off the main thread, compares it with the installed versionName in onPostExecute, and calls
 * showForceUpdateDialog when the store one is newer. The built dialog is kept in the dialog field,
 * so its buttons and onDestroy can dismiss it.
 */
package com.dalsafen.lockerforwhatsapp.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dalsafen.lockerforwhatsapp.R;

import app.locker.AdHelper;
import app.locker.AppConstants;
import app.locker.AppPrefs;
import app.locker.CommonUtils;
import app.promo.PromoHelper;

import org.jsoup.Jsoup;

import app.locker.ServerUrls;

public class MainActivity extends AppCompatActivity {

    private EditText phoneInput;
    private TextView howToUseText;

    private FrameLayout frameLayout,frameLayout2;
    private Button sendButton;
    /**
     * Null until showForceUpdateDialog first runs; after that it holds the most recently created
     * update dialog.
     */
    private AlertDialog dialog;

    public void initViews(){
        phoneInput = findViewById(R.id.phonenumber);

        sendButton = findViewById(R.id.sendmsg1);
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // A field holding only spaces counts as empty and gets the toast; only the trimmed
                // text is passed on.
                if(!phoneInput.getText().toString().trim().equals("") ) {

                    String number = phoneInput.getText().toString().trim();

                    CommonUtils.openWhatsAppChat(MainActivity.this, number);

                }else {
                    Toast.makeText(MainActivity.this, "please enter phone number", Toast.LENGTH_SHORT).show();
                }
            }
        });
        howToUseText = findViewById(R.id.howtouse);
        SpannableString content = new SpannableString(getResources().getString(R.string.howtouse));
        // The span runs from 0 to the full length, so the whole help label is underlined.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        howToUseText.setText(content);

        frameLayout = findViewById(R.id.frame1);
        frameLayout2= findViewById(R.id.frame2);

    }
    public void configureActionBar(){


        setTitle(getResources().getString(R.string.send_to_unsaved));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }
    /**
     * Only a text share fills the field; an ACTION_MAIN launch only shows a debug toast. onCreate
     * wraps this call in a try, so an exception here is printed and the screen still opens.
     */
    public final void handleSendIntent(){
        String number="";

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action)) {
            if (type.startsWith("text/")) {

                String sharedText=intent.getStringExtra(Intent.EXTRA_TEXT);
                // The number is taken as whatever follows the last plus sign. For example, "Call
                // me +15551234" reverses to "43215551+ em llaC", and indexOf finds the plus at 8.
                // The first 8 characters, "43215551", reverse back to "15551234".
                if(sharedText.contains("+")){

                    StringBuffer reversed=new StringBuffer(sharedText);
                    reversed=reversed.reverse();
                    String reversedText=reversed.toString();

                    int plusIndex=reversedText.indexOf("+");
                    String reversedNumber = reversedText.substring(0, plusIndex);

                    StringBuffer numberBuffer = new StringBuffer(reversedNumber);

                    numberBuffer=numberBuffer.reverse();

                    number=numberBuffer.toString();



                    Intent chatIntent = new Intent(Intent.ACTION_VIEW);

                    // The number is URI-encoded into the phone parameter with a fixed "Hello"
                    // message, and the chat opens at once.
                    chatIntent.setData(Uri.parse("http://api.whatsapp.com/send?phone=" +Uri.encode(number.trim()) +
                            "&text=Hello"));

                    startActivity(chatIntent);

                }else if(sharedText.trim().startsWith("0") && sharedText.length()==11){

                    // replace the leading 0 with the country code
                    number=sharedText.replaceFirst("0","91");


                    // This branch is reached when there is no plus, the trimmed text starts with 0
                    // and the untrimmed text is exactly 11 characters long. For example,
                    // "09876543210" becomes "919876543210".
                    Intent chatIntent = new Intent(Intent.ACTION_VIEW);

                    chatIntent.setData(Uri.parse("http://api.whatsapp.com/send?phone=" +Uri.encode(number.trim()) +
                            "&text=Hello"));

                    startActivity(chatIntent);

                }else {
                    // Any other shared text goes into the field unchanged, and no chat is opened.
                    number=sharedText;

                }



                // Every text-share branch ends here, so the field shows the number even after a
                // chat has been launched.
                phoneInput.setText(number);
            }
        }
         else if (Intent.ACTION_MAIN.equals(action)) {
            if(AppConstants.debugEnabled) Toast.makeText(this,"Intent.ACTION_MAIN", Toast.LENGTH_SHORT).show();
            }


    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_direct_msg);

        try {
            // The failure is only surfaced as a toast when AppConstants.debugEnabled is set;
            // otherwise the screen simply goes on without the action bar setup.
            configureActionBar();
        }catch (Exception e){
            if(AppConstants.debugEnabled) Toast.makeText(this,"Exception = " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }



        // This call must come before handleSendIntent, which writes into phoneInput.
        initViews();
        try {
            handleSendIntent();
        }catch (Exception e){
            e.printStackTrace();
        }

        // The version check runs on each creation of the activity, including recreations.
        new LatestVersionChecker().execute();

    }

    @Override
    public void onDestroy() {
        // The update prompt closes with the screen, so its window doesn't outlive it.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home)
        {
            // The up arrow behaves exactly like the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    private AlertDialog getUpdateDialog() {
        return dialog;
    }

    public void showForceUpdateDialog(){

        // This stops the prompt from being attached to a screen that is already closing.
        if (isFinishing())
            return;

        final AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
        final LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        final View dialogView = inflater.inflate(R.layout.force_update_dialog, null);
        dialog.setView(dialogView);
        // Because the dialog can't be cancelled, only the two buttons close it.
        dialog.setCancelable(false);
        //Add banner in the dialog
        FrameLayout adContainer = dialogView.findViewById(R.id.id_FrameLayout_adp);
        // Both preferences are parsed as integers. Because && binds tighter than ||, the banner
        // loads in three cases: an old user without the kids bundle, a new user with it, or a new
        // user without the fixer bundle.
        if(Integer.parseInt( AppPrefs.getAppVersion()) >= Integer.parseInt( AppPrefs.getOldVersion())){
            if(!AppPrefs.isNewUser() && !PromoHelper.isKidsBundleInstalled(MainActivity.this) ||
                    (AppPrefs.isNewUser() && PromoHelper.isKidsBundleInstalled(MainActivity.this)) ||
                    (AppPrefs.isNewUser() && !PromoHelper.isFixerBundleInstalled(MainActivity.this)))
                //load a banner view
                AdHelper.loadBanner(adContainer, MainActivity.this,80);
        }
        TextView message = dialogView.findViewById(R.id.titleMessage);
        TextView title = dialogView.findViewById(R.id.title);

        TextView ok = dialogView.findViewById(R.id.txtOk);

        TextView cancel = dialogView.findViewById(R.id.txtCancel);

        title.setText(getResources().getString(R.string.youAreNotUpdatedTitle));
        message.setText(getResources().getString(R.string.youAreNotUpdatedMessage));
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //go to play store
                if(getUpdateDialog()!=null){
                    // The prompt is dismissed before the store's details page for this package is
                    // opened through a market URI.
                    getUpdateDialog().dismiss();
                }
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getPackageName())));


            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(getUpdateDialog()!=null){
                    getUpdateDialog().dismiss();
                }

            }
        });
        // The local builder shadows the field, so this.dialog is needed to store the created
        // dialog where the listeners and onDestroy can reach it.
        this.dialog = dialog.create();
        getUpdateDialog().show();

    }
    public class LatestVersionChecker extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {

            String store_version = null;
            try {

                // The listing page is fetched with a 30000 ms timeout, and the version is taken as
                // the own text of the first element matching the selector. Any failure, including
                // the selector matching nothing, is caught and leaves null.
                store_version =
                        Jsoup.connect(
                                ServerUrls.storePage + getPackageName() + "&hl=en")
                                .timeout(30000)
                                .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                                .referrer("http://www.google.com")
                                .get()
                                .select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)")
                                .first().ownText();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return store_version;
        }

        @Override
        protected void onPostExecute(String store_version) {
            super.onPostExecute(store_version);

            // The result can arrive after the user has left, and a finishing screen gets no
            // dialog.
            if (isFinishing())
                return;

            // A null or empty result, from a failed fetch, ends the check silently.
            if (store_version != null && !store_version.isEmpty()) {

                PackageManager pm = getPackageManager();
                PackageInfo pInfo = null;
                try {
                    pInfo = pm.getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The versions are compared part by part, so an installed 2.1.4 against a store
                // 2.1.5 shows the prompt, and store text that is no version shows nothing.
                String installed_version = pInfo.versionName;
                if (CommonUtils.isNewerVersion(installed_version, store_version)) {

                    showForceUpdateDialog();

                }
            }

        }
    }
}
