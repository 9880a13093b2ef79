/*
 * Hosts the home screen: a tab activity whose tabs come from HomeTab, with a toolbar title button,
 * a group button, a navigation drawer and a floating add-task menu. onCreate builds the views and
 * starts background analytics and config work. onStart and onStop pair the connectivity receiver,
 * the EventBus registration and the update check, and onResume reapplies forced updates and the
 * drawer's user info. Sticky EventBus events deliver update results and the flag that shows or
 * hides the add-torrent button, and each handler removes its event after use.
 */
package com.dradanex.views.home;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.dradanex.AppInfo;
import com.dradanex.ConfigFetcher;
import com.dradanex.R;
import com.dradanex.StatUploader;
import com.dradanex.XApplication;
import com.dradanex.analytics.EventStore;
import com.dradanex.analytics.event.AnalyticsStartup;
import com.dradanex.holder.FlagHolder;
import com.dradanex.holder.UpdateResultHolder;
import com.dradanex.model.TaskInfo;
import com.dradanex.model.UserInfo;
import com.dradanex.provider.TaskProvider;
import com.dradanex.upgrade.UpdateChecker;
import com.dradanex.upgrade.UpdatePreferences;
import com.dradanex.upgrade.UpdateResult;
import com.dradanex.upgrade.VersionUtils;
import com.dradanex.util.AppPreferences;
import com.dradanex.util.AvatarLoader;
import com.dradanex.util.NetworkUtils;
import com.dradanex.util.TorrentTaskUtil;
import com.dradanex.views.AddUrlActivity;
import com.dradanex.views.BaseTabActivity;
import com.dradanex.views.base.BaseTabFragment;
import com.dradanex.views.webview.SearchTabFragment;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class MainActivity extends BaseTabActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Time of the last back press that reached the exit logic. It starts at 0, so the first such
     * press is always outside the 2000 ms window and only shows the hint.
     */
    private long lastBackPressTime = 0L;
    /**
     * Floating add menu, inflated in onCreate before super.onCreate; it is visible only while the
     * TASK tab is current.
     */
    FloatingActionMenu addMenu;
    DrawerLayout drawerLayout;
    /**
     * Added to the toolbar as a centred title; it shows the network type and opens a popup menu
     * when clicked.
     */
    Button titleButton;
    private NavigationView navigationView;
    private View navHeader;
    private ImageView avatarView;
    private TextView nicknameView;

    /**
     * Debug entries in the drawer header; onCreate hides all three but still wires them to
     * navClickListener.
     */
    private View crashLogView;
    private View addTestView;
    private View groupConfigView;

    private ImageButton groupAddButton;
    private UpdateChecker upgradeChecker;
    /**
     * Created with the activity, registered in onStart and unregistered in onStop, so it only runs
     * while the activity is started.
     */
    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
    /**
     * Add-torrent button, where null means it is not in addMenu. The settings check in onStart and
     * the FlagHolder event add or remove it and keep this rule.
     */
    private FloatingActionButton torrentFab;

    // Shows the current network type as the toolbar title.
    static void showNetworkType(MainActivity activity) {
        switch (NetworkUtils.getNetworkType(activity)) {
            case 0:
                activity.titleButton.setText(R.string.network_no);
                break;
            case 1:
                activity.titleButton.setText(R.string.network_WIFI);
                break;
            case 2:
                activity.titleButton.setText(R.string.network_2G);
                break;
            case 3:
                activity.titleButton.setText(R.string.network_3G);
                break;
            case 4:
                activity.titleButton.setText(R.string.network_4G);
                break;
            // Any network code other than 0 to 4 shows the unknown label.
            default:
                activity.titleButton.setText(R.string.network_unknow);
                break;
        }
    }

    /**
     * Confirming runs ExitConfirmListener; cancel has no listener and only closes the dialog.
     */
    static void showExitDialog(MainActivity activity) {
        new AlertDialog.Builder(activity).setMessage(R.string.exit_message)
                .setPositiveButton(R.string.sure, new ExitConfirmListener(activity))
                .setNegativeButton(R.string.cancel, null).show();
    }

    static void showClearTrafficStatsDialog(MainActivity activity) {
        new AlertDialog.Builder(activity).setMessage(R.string.traffic_stats_clear_message)
                .setPositiveButton(R.string.sure, new ClearTasksClickListener(activity))
                .setNegativeButton(R.string.cancel, null).show();
    }

    // Removes every task from the engine and the task list; the downloaded files stay.
    static void deleteAllTasks(MainActivity activity) {
        for (TaskInfo info : TaskProvider.getAllTasks(activity.getApplicationContext())) {
            XApplication.getInstance().taskManager.removeTaskByHash(info.getTaskHash(), false);
        }
    }

    /**
     * Pauses each unfinished task by its hash, asks the task manager for a single refresh after
     * the loop, then finishes the activity; finished tasks are not touched.
     */
    static void exitApp(MainActivity activity) {
        for (TaskInfo info : TaskProvider.getUnfinishedTasks(activity.getApplicationContext())) {
            XApplication.getInstance().taskManager.pauseTaskByHash(info.getTaskHash(), false);
        }
        XApplication.getInstance().taskManager.requestRefresh();
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflated before super.onCreate so addMenu is non-null if the base setup reaches
        // updateAddMenuVisibility, which dereferences it. It is attached to coordinator_layout
        // only after super.onCreate, once findViewById can find that view.
        addMenu = (FloatingActionMenu)getLayoutInflater().inflate(R.layout.layout_add_task, null, false);
        addMenu.setClosedOnTouchOutside(true);
        super.onCreate(savedInstanceState);
        // The toolbar's own title is hidden because titleButton takes its place; the base tab bar
        // is hidden as well.
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.tabBar.setVisibility(View.GONE);
        final CoordinatorLayout content = (CoordinatorLayout)this.findViewById(R.id.coordinator_layout);
        content.addView(addMenu, new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT,
                CoordinatorLayout.LayoutParams.MATCH_PARENT));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleButton = new Button(this);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(-1);
        layoutParams.gravity = Gravity.CENTER;
        titleButton.setBackgroundColor(Color.TRANSPARENT);
        titleButton.setLayoutParams(layoutParams);
        titleButton.setTextSize(18);
        titleButton.setTextColor(this.getResources().getColor(R.color.color_title));
        toolbar.addView(titleButton);
        groupAddButton = new ImageButton(this);
        layoutParams = new Toolbar.LayoutParams(-1);
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        groupAddButton.setImageResource(R.mipmap.btn_group_add);
        groupAddButton.setBackgroundColor(0);
        // 20 dp converted to pixels for the button's side padding; at density 2.0 this is 40 px on
        // each side.
        int padding = (int) TypedValue.applyDimension(1, 20, this.getResources().getDisplayMetrics());
        groupAddButton.setPadding(padding, 0, padding, 0);
        groupAddButton.setLayoutParams(layoutParams);
        toolbar.addView(groupAddButton);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState sets the drawer toggle icon to match whether the drawer is currently open.
        drawerToggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navHeader = navigationView.getHeaderView(0);
        avatarView = (ImageView) navHeader.findViewById(R.id.iv_avatar);
        nicknameView = (TextView) navHeader.findViewById(R.id.tv_nickname);
        crashLogView = navHeader.findViewById(R.id.crash_log);
        addTestView = navHeader.findViewById(R.id.add_test);
        groupConfigView = navHeader.findViewById(R.id.group_config);
        crashLogView.setVisibility(View.GONE);
        addTestView.setVisibility(View.GONE);
        groupConfigView.setVisibility(View.GONE);
        final Context appCtx = getApplicationContext();
        // Archiving runs on every create, before the startup event below can be saved.
        EventStore.getInstance(appCtx).archive();
        final XApplication app = XApplication.getInstance();
        // The upload runs on a plain background thread only when the analytics setting is true; an
        // unset setting counts as true.
        if (app.settings.readBoolean("analytics", Boolean.valueOf(true))) {
            new Thread(new StatUploader(app)).start();
        }
        // Only a fresh launch records a startup event; an activity recreated with saved state, for
        // example after rotation, skips it.
        if (savedInstanceState == null) {
            final AnalyticsStartup as = new AnalyticsStartup();
            as.mac = AppInfo.deviceId;
            as.timezone = AppInfo.timeZone;
            as.country = AppInfo.country;
            as.language = AppInfo.language;
            as.version = AppInfo.version;
            as.manufacturer = Build.MANUFACTURER;
            as.model = Build.MODEL;
            as.osVersion = Build.VERSION.SDK_INT;
            as.osRelease = Build.VERSION.RELEASE;
            as.flavor = "googleplay";
            EventStore.getInstance(this.getApplicationContext()).save(as);
        }

        // The same checker is used later by onStart, onResume, onStop and the UpdateResultHolder
        // handler.
        upgradeChecker = new UpdateChecker(this);
        XApplication app2 = XApplication.getInstance();
        // Remote config is fetched on its own thread on every create, whatever the analytics
        // setting says.
        new Thread(new ConfigFetcher(app2)).start();

        navigationView.setNavigationItemSelectedListener(this);
        navHeader.findViewById(R.id.feedback).setOnClickListener(navClickListener);
        navHeader.findViewById(R.id.share_app).setOnClickListener(navClickListener);
        navHeader.findViewById(R.id.rate).setOnClickListener(navClickListener);
        navHeader.findViewById(R.id.settings).setOnClickListener(navClickListener);
        navHeader.findViewById(R.id.exit).setOnClickListener(navClickListener);
        navHeader.findViewById(R.id.crash_log).setOnClickListener(navClickListener);
        navHeader.findViewById(R.id.add_test).setOnClickListener(navClickListener);
        navHeader.findViewById(R.id.group_config).setOnClickListener(navClickListener);
        avatarView.setOnClickListener(navClickListener);
        nicknameView.setOnClickListener(navClickListener);
        // The title shows the network type but opens a popup menu when tapped; the group button
        // and the add-URL menu entry get their own listener classes.
        titleButton.setOnClickListener(new PopupMenuClickListener(this));
        groupAddButton.setOnClickListener(new GroupEntryClickListener(this));
        addMenu.findViewById(R.id.btn_add_url).setOnClickListener(new AddUrlClickListener(this));
        // The launch intent may already be a view link; links that arrive later come through
        // onNewIntent.
        this.handleViewIntent(this.getIntent());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runtime permission only applies from API 23; the answer comes back in
        // onRequestPermissionsResult with request code 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }
        }
    }

    @Override
    protected final int getDefaultTabIndex() {
        // TASK has ordinal 1, so the task tab is selected first.
        return HomeTab.DEFAULT_HOME_TAB.ordinal();
    }

    @Override
    protected void onStart() {
        super.onStart();
        UpdateChecker update = this.upgradeChecker;
        // The check runs at most once per checker, because cancelled is set to true here and
        // nothing in this class resets it; silentCheck is set before the check starts.
        if (update.dialogAllowed && !update.cancelled) {
            update.cancelled = true;
            update.silentCheck = true;
            UpdatePreferences preferences = UpdatePreferences.getInstance(update.appContext);
            UpdateResult result = preferences.loadUpdateResult();
            // If the stored result still needs an update, the download saved under its id is
            // queried. Status 2 skips a new check, and any other status starts one.
            if (VersionUtils.needsUpdate(update.appContext, result)) {
                long downloadId = preferences.getDownloadId();
                switch (UpdateChecker.queryDownloadStatus(update.appContext, downloadId)) {
                    case 2: {
                        break;
                    }
                    default: {
                        // A check still running is cancelled before a new task replaces it, so
                        // only one check is in flight.
                        if (update.checkTask != null && update.checkTask.getStatus() != AsyncTask.Status.FINISHED) {
                            update.checkTask.cancel(true);
                        }
                        update.checkTask = update.new CheckUpdateTask();
                        update.checkTask.execute(new String[]{"http://192.168.0.3/app.html"});
                        break;
                    }
                }
            } else {
                // If no stored update is pending, a fresh check is always started in the same way.
                if (update.checkTask != null && update.checkTask.getStatus() != AsyncTask.Status.FINISHED) {
                    update.checkTask.cancel(true);
                }
                update.checkTask = update.new CheckUpdateTask();
                update.checkTask.execute("http://192.168.0.3/app.html");
            }
        }

        // While a check is pending the torrent button is removed; otherwise it is added at index
        // 0, and the null test ensures it is added only once.
        if (XApplication.getInstance().settings.isCheckPending()) {
            if (this.torrentFab != null) {
                this.addMenu.removeMenuButton(this.torrentFab);
                this.torrentFab = null;
            }
        } else if (this.torrentFab == null) {
            torrentFab = new FloatingActionButton(this.addMenu.getContext());
            torrentFab.setImageResource(R.mipmap.ic_action_add_torrent);
            torrentFab.setLabelText(this.getString(R.string.add_torrent));
            torrentFab.setButtonSize(1);
            this.addMenu.addMenuButton(this.torrentFab, 0);
            this.setupTorrentFabClick();
        }

        // Registered here and released in onStop. Sticky registration also delivers the latest
        // UpdateResultHolder or FlagHolder posted while the activity was stopped.
        IntentFilter connFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        this.registerReceiver(this.connectivityReceiver, connFilter);
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UpdateChecker update = this.upgradeChecker;
        UpdatePreferences preferences = UpdatePreferences.getInstance(update.appContext);
        UpdateResult result = preferences.loadUpdateResult();
        // handleResult is called again on every resume for as long as a forced update is still
        // needed.
        if (VersionUtils.needsUpdate(update.appContext, result) && result.isForce()) {
            update.handleResult(result);
        }
        // The drawer header is reloaded from stored user info on each resume, so changes made on
        // other screens appear on return.
        final UserInfo userInfo = AppPreferences.getInstance(this.getApplicationContext()).getUserInfo();
        nicknameView.setText(userInfo.getNickname());
        final String avatarUrl = userInfo.getAvatar();
        Bitmap bitmap = AvatarLoader.loadAvatar(this.getApplicationContext(), avatarUrl);
        avatarView.setImageBitmap(bitmap);
    }

    @Override
    protected void onStop() {
        UpdateChecker update = this.upgradeChecker;
        // The progress dialog and the running check started from onStart are ended here, and the
        // receiver and EventBus are released before super.onStop.
        if (update.progressDialog != null && update.progressDialog.isShowing()) {
            update.progressDialog.dismiss();
        }
        if (update.checkTask != null && update.checkTask.getStatus() != AsyncTask.Status.FINISHED) {
            update.checkTask.cancel(true);
        }

        this.unregisterReceiver(this.connectivityReceiver);
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 with RESULT_OK carries a file path in extra.file_path, which is started as a
        // BT task; any other result is ignored.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            String path = data.getStringExtra("extra.file_path");
            TorrentTaskUtil.startBtTask(this.getApplicationContext(), path);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 0 matches the request made in onPostCreate; a denial or an empty result changes
        // nothing.
        if (requestCode == 0) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // If the permission was granted but a test write under savePath still fails,
                    // the launch activity is started again and this process is killed, so the app
                    // restarts in a new process.
                    if (!canWriteStorage()) {
                        Intent intent = this.getBaseContext().getPackageManager().getLaunchIntentForPackage(this.getBaseContext().getPackageName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.startActivity(intent);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            }
        }
    }

    @Override
    public final void updateAddMenuVisibility() {
        super.updateAddMenuVisibility();
        // Only the TASK tab shows the add menu; INVISIBLE rather than GONE keeps the menu in the
        // layout.
        if (this.currentTab == HomeTab.TASK.ordinal()) {
            this.addMenu.setVisibility(View.VISIBLE);
        } else {
            this.addMenu.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Links delivered to an already running activity go through the same handler as the launch
        // intent.
        this.handleViewIntent(intent);
    }

    // The host of a dradanex:// link carries a Base64-encoded URL to add.
    private void handleViewIntent(Intent intent) {
        // Only ACTION_VIEW intents with the app's own scheme are handled; all other intents are
        // ignored.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && TextUtils.equals(intent.getScheme(), "dradanex")) {
            Uri data = intent.getData();
            String host = data.getHost();
            String url = "";
            try {
                if (host != null) {
                    // A host that decodes to a URL starts AddUrlActivity with that URL. A null
                    // host, or invalid Base64 that throws IllegalArgumentException, leaves url
                    // empty, and then nothing starts.
                    url = new String(Base64.decode(host, 0), "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(url)) {
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setClass(this.getApplicationContext(), AddUrlActivity.class);
                intent1.setData(Uri.parse(url));
                this.startActivity(intent1);
            }
        }
    }

    /**
     * Runs on the main thread; removing the sticky event keeps it from being delivered again at
     * the next registerSticky in onStart.
     */
    public void onEventMainThread(UpdateResultHolder holder) {
        upgradeChecker.handleResult(holder.result);
        EventBus.getDefault().removeStickyEvent(holder);
    }

    public void onEventMainThread(FlagHolder flagHolder) {
        // A true flag removes the torrent button and a false flag adds it if it is missing, the
        // same rule onStart applies to isCheckPending.
        if (flagHolder.flag) {
            if (this.torrentFab != null) {
                this.addMenu.removeMenuButton(this.torrentFab);
                this.torrentFab = null;
            }
        } else if (this.torrentFab == null) {
            torrentFab = new FloatingActionButton(this.addMenu.getContext());
            torrentFab.setImageResource(R.mipmap.ic_action_add_torrent);
            torrentFab.setLabelText(this.getString(R.string.add_torrent));
            torrentFab.setButtonSize(1);
            this.addMenu.addMenuButton(this.torrentFab, 0);
            this.setupTorrentFabClick();
        }
        EventBus.getDefault().removeStickyEvent(flagHolder);
    }

    private static boolean canWriteStorage() {
        // A random UUID name keeps the probe from touching an existing file. The result is true
        // unless creating the file throws IOException, for example when savePath does not exist.
        final String testFileName = UUID.randomUUID().toString();
        final String testFilePath = XApplication.getInstance().savePath + File.separator + testFileName;
        boolean isWriteSuccess;
        try {
            final File file = new File(testFilePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            file.delete();
            isWriteSuccess = true;
        } catch (IOException e) {
            e.printStackTrace();
            isWriteSuccess = false;
        }
        return isWriteSuccess;
    }

    /**
     * Called right after each new torrentFab is built, since every new instance needs its own
     * listener.
     */
    private void setupTorrentFabClick() {
        torrentFab.setOnClickListener(new SelectTorrentClickListener(this));
    }

    /**
     * Builds an intent for the given home tab: extra.show_tab holds the tab's ordinal
     * (HomeTab.LOCAL gives 2), and extra.to_top is always true.
     */
    public static Intent createIntent(Context context, HomeTab homeTab) {
        final Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("extra.show_tab", homeTab.ordinal());
        intent.putExtra("extra.to_top", true);
        return intent;
    }

    @Override
    protected final BaseTabFragment[] createTabs() {
        // Builds one fragment per HomeTab in ordinal order, so fragments[i] is the tab with
        // ordinal i. Each tab class needs an accessible no-argument constructor, and a failed
        // reflective call leaves that slot null.
        final HomeTab[] tabs = HomeTab.values();
        final BaseTabFragment[] fragments = new BaseTabFragment[tabs.length];
        for (int i = 0; i < tabs.length; i++) {
            try {
                fragments[i] = tabs[i].tabClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return fragments;
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order: close the drawer, then close the add menu, then go back
        // in the search tab's web history, and only then apply the double-press exit.
        boolean consume = false;
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            consume = true;
        } else if (addMenu.isOpened()) {
            addMenu.close(true);
            consume = true;
        } else {
            if (currentTab == HomeTab.SEARCH.ordinal()) {
                // Looks up the search fragment by SEARCH's ordinal, which matches the order used
                // in createTabs.
                SearchTabFragment fragment = (SearchTabFragment) (tabs.size() > 0 ? tabs.get(HomeTab.SEARCH.ordinal()) : null);
                if (fragment.webView.canGoBack()) {
                    fragment.webView.goBack();
                    consume = true;
                }
            }

            if (!consume) {
                // Example: a press at t=0 shows the hint, another at t=1500 ms exits, and one at
                // t=2500 ms shows the hint again, because every press resets lastBackPressTime.
                if ((System.currentTimeMillis() - lastBackPressTime) < 2000L) {
                    // The task manager is refreshed before finishing only when no task is
                    // unfinished; this path does not pause any running tasks.
                    if (TaskProvider.getUnfinishedTasks(this).size() == 0) {
                        XApplication.getInstance().taskManager.requestRefresh();
                    }
                    this.finish();
                } else {
                    Toast.makeText(this, R.string.str_press_back_exit, Toast.LENGTH_SHORT).show();
                }
                lastBackPressTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        // Every menu item only closes the drawer; returning true marks the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Field initializers run during construction, so this listener already exists when onCreate
     * uses it, even though it is declared at the end.
     */
    private View.OnClickListener navClickListener = new MenuClickListener(this);

    /**
     * Declaration order is the tab order (SEARCH 0, TASK 1, LOCAL 2), and these ordinals serve as
     * tab indices throughout, so reordering changes which fragment each index refers to.
     */
    public enum HomeTab {
        SEARCH(SearchTabFragment.class),
        TASK(OnlineLibraryFragment.class),
        LOCAL(LocalMediaFragment.class);

        /**
         * Instantiated reflectively in createTabs.
         */
        public final Class<? extends BaseTabFragment> tabClass;

        public static final HomeTab DEFAULT_HOME_TAB = HomeTab.TASK;

        HomeTab(Class<? extends BaseTabFragment> tabClass) {
            this.tabClass = tabClass;
        }
    }
}
