/*
 * Drives MainActivity under Robolectric through one long scenario against a local ConfigServer
 * whose address is saved before the activity exists. The scenario checks the pager's three tabs
 * and add menu, the drawer header, the network button with its traffic-stats popup, a deep link,
 * the nickname round trip, and the two ways out. Every step reuses the same controller, activity
 * and header view, so later checks depend on the state earlier steps leave behind. The main looper
 * is idled after each action whose effect may be posted rather than run at once.
 */
package com.dradanex.views.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradanex.R;
import com.dradanex.XApplication;
import com.dradanex.model.TaskTrafficStats;
import com.dradanex.provider.TaskProvider;
import com.dradanex.util.ObjectStore;
import com.dradanex.views.AddUrlActivity;
import com.dradanex.views.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.server.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheTaskTabWithThreeTabsAndTheDrawer() throws Exception {
        // the config server stand-in, where the app's saved domain list points
        ConfigServer server = new ConfigServer();
        // Both files are written before buildActivity, so they are already in place when setup()
        // runs the activity's lifecycle.
        ObjectStore.writeFile(RuntimeEnvironment.getApplication(), "save.domain_urls", new String[]{server.base()});
        ObjectStore.writeFile(RuntimeEnvironment.getApplication(), "save.available_url", server.base());
        // setup() takes the activity through create, start, resume and visible; the controller is
        // kept for the later newIntent, pause and resume calls.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Drains work posted during startup so the pager and the add menu are settled before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.tab_search), pager.getAdapter().getPageTitle(0));
        assertEquals(activity.getString(R.string.tab_online), pager.getAdapter().getPageTitle(1));
        assertEquals(activity.getString(R.string.tab_local), pager.getAdapter().getPageTitle(2));
        // Compared with the TASK constant's ordinal, so the expected page follows the enum's order
        // rather than a fixed index.
        assertEquals(MainActivity.HomeTab.TASK.ordinal(), pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.addMenu.getVisibility());

        // The tab bar is hidden: the pager still reaches the other tabs, and the add menu only
        // shows on the task tab.
        assertEquals(View.GONE, activity.findViewById(R.id.tab_bar).getVisibility());
        pager.setCurrentItem(MainActivity.HomeTab.LOCAL.ordinal());
        // Lets any work posted by the page change run before the add menu's visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Off the task tab the menu is INVISIBLE, not GONE, and the assert holds to that exact
        // value.
        assertEquals(View.INVISIBLE, activity.addMenu.getVisibility());

        // Fetched once and reused by the nickname and exit steps below.
        View header = ((android.support.design.widget.NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        for (int id : new int[]{R.id.feedback, R.id.share_app, R.id.settings, R.id.rate, R.id.exit}) {
            assertEquals(View.VISIBLE, header.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, header.findViewById(R.id.crash_log).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.group_config).getVisibility());
        // The system hands a registered receiver the sticky connectivity broadcast: the toolbar
        // button shows the network type.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set before the broadcast is sent, so anything the receiver queries on delivery reports a
        // connected TYPE_WIFI network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.network_WIFI), activity.titleButton.getText().toString());

        // The network button opens the traffic stats; their clear button asks, then clears them.
        TaskTrafficStats stats = new TaskTrafficStats();
        // One row is stored first, so the isEmpty check after clearing shows that rows were
        // removed rather than never present.
        stats.setTaskHash("hash");
        stats.setMyBytes(4096);
        TaskProvider.insertTrafficStats(activity, stats);
        activity.titleButton.performClick();
        // The popup is read from the application shadow as the most recent PopupWindow shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btn_clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button confirms the clear; idling lets any posted removal finish before the
        // provider is queried.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TaskProvider.getAllTrafficStats(activity).isEmpty());

        // A dradanex:// link opens the add-link screen with the decoded URL.
        String url = "http://127.0.0.1/movie1.mp4";
        // The URL is Base64-encoded with NO_WRAP so that no line break enters the URI; the started
        // intent must carry the decoded string unchanged.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dradanex://"
                + Base64.encodeToString(url.getBytes(), Base64.NO_WRAP)));
        // newIntent hands the link to the running activity instead of building a second one.
        controller.newIntent(link);
        // getNextStartedActivity removes the intent from the shadow's queue, so each call consumes
        // exactly one started activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddUrlActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(url, started.getDataString());

        // The header's nickname opens the user-info screen; a new nickname shows there after back
        // and is the one the app gives group peers.
        header.findViewById(R.id.tv_nickname).performClick();
        Intent userInfo = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), userInfo.getComponent().getClassName());
        // Built from the captured intent inside the same application, so whatever it saves is
        // visible to MainActivity.
        UserInfoActivity edit = Robolectric.buildActivity(UserInfoActivity.class, userInfo).setup().get();
        // The nickname field is reached by position, as the second child of the content root's
        // first view; reordering that layout breaks this step.
        ViewGroup content = (ViewGroup) ((ViewGroup) edit.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) content.getChildAt(1)).setText("Robin");
        // Pausing before back and resuming after mirrors a return from the other screen, which is
        // when MainActivity is expected to show the new nickname.
        controller.pause();
        edit.onBackPressed();
        controller.resume();
        assertEquals("Robin", ((TextView) header.findViewById(R.id.tv_nickname)).getText().toString());
        // Checks the stored settings as well as the header, since the header text alone would not
        // show what peers are given.
        assertEquals("Robin", XApplication.getInstance().settings.getUserInfo().getNickname());

        // The drawer's exit asks first.
        header.findViewById(R.id.exit).performClick();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The negative button dismisses the dialog without exiting.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());

        // Back twice within two seconds leaves the app.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Reached only if every assert passes.
        server.stop();
    }
}
