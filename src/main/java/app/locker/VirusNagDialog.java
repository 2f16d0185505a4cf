/*
 * Shows a paged promotion dialog over an Activity, built from the slider items UILApplication
 * supplies, and keeps the nag flag in AppPrefs up to date. checkAndShow loads those items into the
 * shared items field. Unless forced, it shows nothing while isProtectionMissing is true, and
 * otherwise shows the dialog only when AppPrefs.isVirusNagDismissed is true. showDialog inflates
 * the layout, attaches an IntroPagerAdapter to a HeightWrappingViewPager, and keeps currentPage
 * and the page dots in step with the selected page. It also wires the two buttons to the stored
 * flag and to openStoreListing.
 */
package app.locker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalsafen.lockerforwhatsapp.R;
import com.dalsafen.lockerforwhatsapp.UILApplication;
import com.dalsafen.lockerforwhatsapp.service.AccessibilityServiceHandler1;
import com.dalsafen.lockerforwhatsapp.utils.HeightWrappingViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VirusNagDialog {
   /**
    * Raw list refilled from UILApplication by hasItems and checkAndShow; showDialog, selectDot and
    * the page listener cast its elements to SliderItem.
    */
   public List items = new ArrayList<>();

   /**
    * Set from the inflated layout on each showDialog; selectDot fills it, so selectDot must not
    * run before a dialog has been built.
    */
   public LinearLayout dotLayout;

   /**
    * The dialog last built, kept so that a new showDialog can first dismiss one that is still
    * showing.
    */
   public AlertDialog dialog;

   /**
    * Index of the page in view; the page listener updates it and the know-more button uses it to
    * choose the package.
    */
   public int currentPage = 0;

   public Activity activity;

   /**
    * Serializable record of one package's tracking state; showStatus starts as
    * AppConstants.upComingKey, and toString prints every field.
    */
   public static class AppLockTracker implements Serializable {

      public String showStatus = AppConstants.upComingKey, packageName;

      public boolean isInstalled;

      public long time;

      public int index;

      public String getShowStatus() {
         return showStatus;
      }

      public long getTime() {
         return time;
      }

      public void setIndex(int index) {
         this.index = index;
      }

      public void setShowStatus(String showStatus) {
         this.showStatus = showStatus;
      }

      public void setTime(long time) {
         this.time = time;
      }

      @Override
      public String toString() {
         return "AppsLocksTracker{" +
            "PackageName='" + packageName + '\'' +
            ", time=" + time +
            ", index=" + index +
            ", ShowStatus='" + showStatus + '\'' +
            ", isInstalled=" + isInstalled +
            '}';
      }
   }

   /**
    * Data for one pager page; getAppName and setAppName use the label2 field, and getTitleResId
    * gives the string resource shown on the know-more button.
    */
   public static class SliderItem {
      public String packageName, description, summary, label, label2;
      public int position, iconResId, titleResId;
      public boolean enabled, visible;
      public String getAppName() {
         return label2;
      }

      public String getPackageName() {
         return packageName;
      }

      public String getLabel() {
         return label;
      }

      public int getIconResId() {
         return iconResId;
      }

      public int getTitleResId() {
         return titleResId;
      }

      public String getDescription() {
         return description;
      }

      public int getPosition() {
         return position;
      }

      public String getSummary() {
         return summary;
      }

      public boolean isEnabled() {
         return enabled;
      }

      public void setPackageName(String packageName) {
         this.packageName = packageName;
      }

      public void setLabel(String label) {
         this.label = label;
      }

      public void setIconResId(int iconResId) {
         this.iconResId = iconResId;
      }

      public void setTitleResId(int titleResId) {
         this.titleResId = titleResId;
      }

      public void setDescription(String description) {
         this.description = description;
      }

      public void setPosition(int position) {
         this.position = position;
      }

      public void setAppName(String appName) {
         this.label2 = appName;
      }

      public void setEnabled(boolean b) {
         this.enabled = b;
      }

      public void setVisible(boolean b) {
         this.visible = b;
      }

      public void setSummary(String summary) {
         this.summary = summary;
      }
   }

   public VirusNagDialog(Activity activity) {
      this.activity = activity;
   }

   /**
    * Refreshes items as a side effect, so a later showDialog sees the same list; returns false for
    * a null or empty list.
    */
   public boolean hasItems() {
      items = UILApplication.getInstance().getSliderItems();
      return items != null && items.size() > 0;
   }

   public final boolean isProtectionMissing() {
      // Because && binds tighter than ||, this is true when either AccessibilityServiceHandler1
      // check fails, when permission help is due on a device that CommonUtils.isAggressiveOem
      // flags, or when isPermissionGrantedAlt is false while isPermissionGranted is true.
      return !AccessibilityServiceHandler1.isAccessibilityEnabled(activity) || !AccessibilityServiceHandler1.isAccessibilityEnabledForPackage(activity) || AppPrefs.isPermissionHelpDue() && CommonUtils.isAggressiveOem() || !AppPrefs.isPermissionGrantedAlt() && AppPrefs.isPermissionGranted();
   }

   public void checkAndShow(boolean forceShow) {
      items = UILApplication.getInstance().getSliderItems();
      // On the unforced path, a missing protection blocks the dialog; otherwise it shows only when
      // the stored nag flag is true and there is at least one item, and with the flag false
      // nothing happens.
      if (!forceShow){
         if (isProtectionMissing()) {
            return;
         }
         if (AppPrefs.isVirusNagDismissed()) {
            if (null == items || items.size() == 0) {
               return;
            }
            showDialog();
            return;
         }
      }else {
         // The forced path skips the protection and flag checks but still needs at least one item,
         // because showDialog reads the first item at once.
         if (null == items || items.size() == 0) {
            return;
         }
         showDialog();
      }
   }

   public final void showDialog() {
      try {
         //prevent multiple dialog
         if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
         }

         LayoutInflater layoutInflater = activity.getLayoutInflater();
         View view = layoutInflater.inflate(R.layout.virus_nag_layout, null);

         final Button btnKnowMore = view.findViewById(R.id.btn_know_more);
         // A new showing starts on the first page, where the pager starts.
         currentPage = 0;
         final HeightWrappingViewPager viewPager = view.findViewById(R.id.viewpager);
         final TextView btnSkip = view.findViewById(R.id.tv_skip);
         dotLayout = view.findViewById(R.id.layout_dot);

         // Precondition: items is non-empty, which both checkAndShow paths ensure; only
         // Resources.NotFoundException is caught below.
         btnKnowMore.setText(activity.getResources().getString(((SliderItem) items.get(currentPage)).getTitleResId()));
         viewPager.setAdapter(new IntroPagerAdapter(activity, items));
         viewPager.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         dialog = new AlertDialog.Builder(activity).create();
         dialog.setView(view);
         // Not cancelable, so touches outside do not close it; the key listener below handles back
         // instead.
         dialog.setCancelable(false);

         // With a single item no dots are drawn and dotLayout stays empty.
         if (items.size() > 1) {
            selectDot(0);
         }
         viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
               if (items.size() > 1) {
                  selectDot(position);
               }

               btnKnowMore.setText(activity.getResources().getString(((SliderItem) items.get(position)).getTitleResId()));
               // Kept in step with the pager so that a tap on know-more opens the package of the
               // page in view.
               currentPage = position;
            }
         });

         btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Skip stores false, so an unforced checkAndShow will not show the dialog again
               // until the flag becomes true.
               AppPrefs.setVirusNagDismissed(false);
               dialog.dismiss();
            }
         });

         btnKnowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Know-more stores true before leaving, so the next unforced checkAndShow shows the
               // dialog again; if isShowPromotion is false, false is stored instead.
               AppPrefs.setVirusNagDismissed(true);
               openStoreListing(activity, ((SliderItem) items.get(currentPage)).getPackageName(), true);
               dialog.dismiss();
            }
         });

         WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
         // getIdentifier returns 0 when the app package has no style by that name.
         wmlp.windowAnimations = activity.getResources().getIdentifier("Theme_Dialog_Translucent", "style", activity.getPackageName());
         dialog.show();
         // Clears the flag as soon as the dialog is up, so from then on only the know-more button
         // leaves it true.
         AppPrefs.setVirusNagDismissed(false);
         dialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(android.content.DialogInterface dialog, int keyCode, KeyEvent event) {
               if (keyCode == KeyEvent.KEYCODE_BACK) {
                  dialog.dismiss();
               }
               // Returning true consumes every key: back also dismisses the dialog, and any other
               // key does nothing.
               return true;
            }
         });
      } catch (Resources.NotFoundException e) {
         e.printStackTrace();
      }
   }

   public void selectDot(int position) {
      // Rebuilds every dot on each call instead of recolouring them: one gray dot per item, then
      // the dot at position in the primary colour. With 3 items and position 1, the second dot is
      // highlighted; position must be below items.size().
      TextView[] dots = new TextView[items.size()];
      dotLayout.removeAllViews();
      for (int i = 0; i < dots.length; i++) {
         dots[i] = new TextView(activity);
         dots[i].setText(Html.fromHtml("&#9673;"));
         dots[i].setTextSize(15);
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
         // Margins are in pixels, giving a 5 px left gap between dots; the text size of 15 above
         // is in sp.
         params.setMargins(5, 0, 0, 0);
         dots[i].setLayoutParams(params);
         dots[i].setTextColor(activity.getResources().getColor(R.color.darker_gray));
         dotLayout.addView(dots[i]);
      }
      dots[position].setTextColor(activity.getResources().getColor(R.color.colorPrimary));
   }

   public static void openStoreListing(Context context, String packageName, boolean slider) {
      // Builds the store details URL for the given package, with a fixed referrer query that is
      // already percent-encoded.
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + "&referrer=utm_source%3Dandroid_app_locker_for_whatschatapp_slider_ads%26utm_medium%3Dinside_android_app_slider%26utm_term%3Dlfw_slider%26utm_content%3Dlfw_data_slider%26utm_campaign%3Dandroid_app_locker_for_whatschatapp_install_slider_ads%26anid%3Dadmob"));
      //a context outside an activity needs a new task
      if (!(context instanceof Activity)) {
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      context.startActivity(intent);
   }
}
