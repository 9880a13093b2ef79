/*
 * Builds MainActivity against a local ConfigServer exactly as MainActivityTest does, then walks
 * the view tree and prints what it finds instead of asserting anything. start() prints the
 * application and activity classes, the toolbar button, each pager tab with its rows, the add
 * menu's state and the drawer header's visible texts. The three private helpers are recursive
 * walkers over the hierarchy: printRows looks for list-like views, rowText flattens one row into a
 * single line, and printTexts lists header texts.
 */
package com.dradanex.views.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dradanex.R;
import com.dradanex.util.ObjectStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ConfigServer;

/**
 * The README's start command: starts the manifest's Application and MainActivity under
 * Robolectric and prints what the main screen shows. Not part of the test run (pom excludes it);
 * run it with mvn -B -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // the config server stand-in, where the app's saved domain list points
        ConfigServer server = new ConfigServer();
        // Written before the activity is built, so setup() already finds them.
        ObjectStore.writeFile(RuntimeEnvironment.getApplication(), "save.domain_urls", new String[]{server.base()});
        ObjectStore.writeFile(RuntimeEnvironment.getApplication(), "save.available_url", server.base());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the system's sticky connectivity broadcast, which a registered receiver gets at once
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Lets the receiver's posted work land before the toolbar text is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Screen: " + activity.getClass().getName());
        System.out.println("Toolbar: [menu] " + activity.titleButton.getText() + " [group]");
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            System.out.println("Tab " + i + ": " + pager.getAdapter().getPageTitle(i)
                    + (i == pager.getCurrentItem() ? "  (shown)" : ""));
            // Casting assumes a FragmentPagerAdapter; the null check below skips any fragment that
            // has no view.
            Fragment tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            if (tab.getView() != null) {
                printRows(tab.getView());
            }
        }
        System.out.println("Add menu: " + (activity.addMenu.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        System.out.println("Drawer:");
        printTexts(header, "  ");
        server.stop();
    }

    /**
     * Descends through plain ViewGroups until it meets a WebView, RecyclerView or
     * ExpandableListView, and prints that view as a leaf. For lists the count comes from the
     * adapter while only attached children are printed, so a long list shows more rows in its
     * count than in its lines.
     */
    private static void printRows(View view) {
        // WebView, RecyclerView and ExpandableListView are all ViewGroup subclasses, so they must
        // be tested before the generic ViewGroup branch or they would be walked as plain
        // containers.
        if (view instanceof WebView) {
            System.out.println("  page: " + ((WebView) view).getUrl());
        } else if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            System.out.println("  " + list.getAdapter().getItemCount() + " row(s)");
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println("  - " + rowText(list.getChildAt(i)));
            }
        } else if (view instanceof ExpandableListView) {
            ExpandableListView list = (ExpandableListView) view;
            System.out.println("  " + list.getExpandableListAdapter().getGroupCount() + " folder(s)");
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println("  - " + rowText(list.getChildAt(i)));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printRows(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Returns "" for a hidden view, its whole subtree included; each visible TextView adds its
     * text plus a space, so a row with visible "a" and "b" yields "a b ". TextView is tested
     * first, so a text view's children are never visited, and a non-text leaf adds nothing.
     */
    private static String rowText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(rowText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /**
     * Prints one line per visible TextView with non-empty text, using the same prefix at every
     * depth; an empty TextView falls to the ViewGroup test and prints nothing.
     */
    private static void printTexts(View view, String prefix) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(prefix + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), prefix);
            }
        }
    }
}
