/*
 * Runs the app's first screen under Robolectric and prints what a user would see. It takes
 * Podcast3405 through its full start and waits through AndroidHost until the list adapter holds
 * rows. It then prints the title, each row's AudioItem title and description, and the visible
 * options-menu entries. optionsMenu reads that menu by reflection from the window's options panel,
 * so the activity must already be set up.
 */
package com.mivorio.dev86290.app230516;

import android.view.Menu;
import android.view.Window;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The app's start under Robolectric: launches Podcast3405 as the launcher does, through
 * AndroidHost, and prints the screen's title, its rows and its menu. Run it with
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        AndroidHost host = new AndroidHost();
        Podcast3405 screen = Robolectric.buildActivity(Podcast3405.class).setup().get();
        // Rows may be filled in after setup returns, so this waits until the adapter exists and
        // holds at least one row.
        host.waitFor(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() > 0);
        System.out.println("Screen: " + screen.getTitle());
        ListAdapter rows = screen.getListAdapter();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            // Every row is cast to AudioItem, so an adapter holding another type fails here with a
            // ClassCastException.
            AudioItem item = (AudioItem) rows.getItem(i);
            System.out.println("  " + (i + 1) + ". " + item.getTitle() + " - " + item.getDescription());
        }
        Menu menu = optionsMenu(screen);
        System.out.println("Menu:");
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).isVisible()) System.out.println("  " + menu.getItem(i).getTitle());
    }

    /**
     * The options menu an ActionBarSherlock screen shows, from its window's panel.
     */
    static Menu optionsMenu(android.app.Activity activity) {
        // Asks the window to rebuild the menu before it is read, so the panel reflects the
        // screen's current items.
        activity.invalidateOptionsMenu();
        // Passing true asks for the panel to be created if it is missing; this private window
        // method and the panel's menu field are reached by reflection.
        Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
                ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, true));
        return (Menu) ReflectionHelpers.getField(panel, "menu");
    }
}
