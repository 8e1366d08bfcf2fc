/*
 * Static helpers that screens call to style their action bar and to share menu handling. The
 * colour comes from the theme_color resource. setActionBarColor paints the bar, and
 * setActionBarTextColor picks a readable title colour for it; because it recolours whatever title
 * the bar holds, it must run after setTitle. Screen titles come from the manifest label of an
 * activity named in R.array.activity_classes. A screen calls applyMenuTheme when building its menu
 * and handleMenuItem when an item is chosen, going on to its own handling when that returns false.
 */
package com.mivorio.dev86290.app230516;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * One helper for the screens' action bar (theme colour, title, home) and for the menu items
 * every screen shares: "About" opens dialog 0, home goes up to the launcher screen.
 */
final class ThemeHelper {
    private ThemeHelper() {
    }

    static int getThemeColor(Context context) {
        return context.getResources().getColor(R.color.theme_color);
    }

    /**
     * The name shared as what is being listened to when nothing more specific is known.
     */
    static String getThemeName(Context context, int themeColor) {
        return context.getString(R.string.app_name);
    }

    /**
     * The label of the screen at index of R.array.activity_classes, or the app name.
     */
    static String getActivityTitle(Context context, int index) {
        String[] classes = context.getResources().getStringArray(R.array.activity_classes);
        // An index outside the array, negative included, skips the lookup and gives the app name.
        if (index >= 0 && index < classes.length) {
            try {
                PackageManager pm = context.getPackageManager();
                // The class is looked up as package name + "." + the array entry, so entries are
                // simple class names in the app's own package. For example, entry "Main" in
                // package p gives p.Main and its manifest label.
                return pm.getActivityInfo(new ComponentName(context.getPackageName(), context.getPackageName() + "." + classes[index]), 0).loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException e) {
                // fall through to the app name
            }
        }
        return context.getString(R.string.app_name);
    }

    static void setTitleEnabled(ActionBar actionBar, boolean enabled) {
        actionBar.setDisplayShowTitleEnabled(enabled);
    }

    static void setTitle(ActionBar actionBar, String title) {
        actionBar.setTitle(title);
    }

    static void setHomeEnabled(ActionBar actionBar, boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
        // Both calls are needed: the first makes the home icon clickable, the second draws the up
        // affordance beside it.
        actionBar.setDisplayHomeAsUpEnabled(enabled);
    }

    static void setActionBarColor(ActionBar actionBar, int themeColor) {
        // A null bar, as on a screen without an action bar, is left alone.
        if (actionBar != null) actionBar.setBackgroundDrawable(new ColorDrawable(themeColor));
    }

    /**
     * Colours the title white on a dark theme colour and black on a light one, so it stays
     * readable on the bar that setActionBarColor paints.
     */
    static void setActionBarTextColor(ActionBar actionBar, int themeColor) {
        CharSequence title = actionBar.getTitle();
        if (title == null) return;
        // This is a weighted luminance from 0 to 255 using per-thousand weights 299/587/114. Pure
        // blue (0,0,255) gives 255*114/1000 = 29, below 128, so the title turns white; yellow
        // (255,255,0) gives 225930/1000 = 225, so it turns black.
        int luminance = (Color.red(themeColor) * 299 + Color.green(themeColor) * 587 + Color.blue(themeColor) * 114) / 1000;
        // The title is copied as plain text, so any spans the old title had are dropped and the
        // new colour span covers all of it.
        SpannableString text = new SpannableString(title.toString());
        text.setSpan(new ForegroundColorSpan(luminance < 128 ? Color.WHITE : Color.BLACK), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(text);
    }

    /**
     * Adds the shared items after a screen's own.
     */
    static void applyMenuTheme(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.common_options_menu, menu);
    }

    /**
     * Handles the shared items; false for any other item.
     */
    @SuppressWarnings("deprecation")
    static boolean handleMenuItem(Activity activity, MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.about) {
            // Dialog id 0 must be built by the activity's onCreateDialog; showDialog is
            // deprecated, hence the suppression.
            activity.showDialog(0);
            return true;
        }
        if (id == android.R.id.home) {
            // With CLEAR_TOP, the launch intent returns to the launcher screen by clearing what
            // lies above it if it is already in the task, and finish removes this screen as well.
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
            return true;
        }
        return false;
    }
}
