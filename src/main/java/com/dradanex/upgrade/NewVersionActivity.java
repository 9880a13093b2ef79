/*
 * Shows an available update (its version and message) and lets the user download the APK through
 * DownloadManager, install a finished download, open the store, or skip the version. The
 * UpdateResult arrives in the launching intent, and an optional download id lets the screen pick
 * up a download that is already in progress. Tapping update either installs the file of a
 * successful download, or enqueues a new one, records its id in UpdatePreferences and registers
 * DownloadObserver. Each provider change then runs a ProgressUpdater that moves the bar and
 * re-enables the button at 100 percent. For forced updates, the cancel button, back and
 * outside-touch dismissal are all disabled.
 */
package com.dradanex.upgrade;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dradanex.R;

import java.io.File;

public class NewVersionActivity extends Activity implements View.OnClickListener {
    private static final String EXTRA_APP_VERSION = "intent.extra.app_version";
    /**
     * Package-private because ProgressUpdater re-enables it and resets its label when progress
     * reaches 100.
     */
    Button updateButton;
    private Button cancelButton;
    /**
     * -1 means no download is known. The value comes from the intent or from enqueue, and both
     * queryDownloadUri and DownloadObserver read it.
     */
    private long downloadId = -1;
    private UpdateResult updateResult;
    /**
     * Package-private so ProgressUpdater can set the percentage from outside this class.
     */
    ProgressBar progressBar;
    private TextView storeLinkView;
    /**
     * Non-null only after an observer has been registered, and onDestroy uses that to decide
     * whether to unregister.
     */
    private DownloadObserver downloadObserver;

    /**
     * Entry with no existing download: downloadId stays -1, so onCreate skips the progress query
     * and the first update tap enqueues a fresh download.
     */
    public static Intent createIntent(Context ctx, UpdateResult updateResult) {
        Intent intent = new Intent(ctx, NewVersionActivity.class);
        intent.putExtra(EXTRA_APP_VERSION, updateResult);

        return intent;
    }

    private static final String EXTRA_APK_DOWNLOAD_ID = "intent.extra.apk_download_id";

    /**
     * Used when a download for this exact version is running or has finished, so onCreate can show
     * its progress and a tap can install it.
     */
    public static Intent createIntentWithDownload(Context ctx, UpdateResult updateResult, long downloadId) {
        Intent intent = new Intent(ctx, NewVersionActivity.class);
        intent.putExtra(EXTRA_APP_VERSION, updateResult);
        intent.putExtra(EXTRA_APK_DOWNLOAD_ID, downloadId);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Every later use dereferences updateResult without a check, so the launching intent must
        // carry this extra; both factory methods put it.
        updateResult = intent.getParcelableExtra(EXTRA_APP_VERSION);
        if (intent.hasExtra(EXTRA_APK_DOWNLOAD_ID)) {
            downloadId = intent.getLongExtra(EXTRA_APK_DOWNLOAD_ID, -1);
        }

        setContentView(R.layout.activity_update_new_version);

        TextView versionTextView = (TextView) findViewById(R.id.tv_new_version_version);
        findViewById(R.id.tv_new_version_size);
        TextView descTextView = (TextView) findViewById(R.id.tv_new_version_desc);
        storeLinkView = (TextView) findViewById(R.id.tv_download_from_store);
        updateButton = (Button) findViewById(R.id.btn_update);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // setFlags replaces all of the paint's flags, which is why anti-aliasing is set again next
        // to the underline that marks the link.
        storeLinkView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        versionTextView.setText(updateResult.getVersion());
        descTextView.setText(updateResult.getMsg());
        updateButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        cancelButton.setVisibility(View.VISIBLE);

        // Forced updates hide cancel and ignore outside touches; onBackPressed ignores back as
        // well, so none of these paths dismisses the screen.
        if (updateResult.isForce()) {
            findViewById(R.id.btn_cancel).setVisibility(View.GONE);
            setFinishOnTouchOutside(false);
        } else {
            setFinishOnTouchOutside(true);
        }
        // Only positive ids are looked up, so both the -1 default and a 0 skip the query.
        if (downloadId > 0) {
            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(downloadId);
            DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

            Cursor c = dm.query(q);
            try {
                if (c.moveToFirst()) {
                    long downloadedBytes = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    long totalBytes = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    // Multiplying before dividing keeps precision in long arithmetic, and the
                    // integer division truncates. For example, 3,500,000 of 7,000,000 bytes gives
                    // 350,000,000 / 7,000,000 = 50.
                    final int progress = (int) (downloadedBytes * 100 / totalBytes);
                    progressBar.setProgress(progress);
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // Only a running download disables the button and gets the observer. A
                    // successful one leaves the button enabled so a tap installs it, and a
                    // pending, paused or failed one leaves a tap to enqueue a new download.
                    if (status == DownloadManager.STATUS_RUNNING) {
                        updateButton.setEnabled(false);
                        updateButton.setText(R.string.new_version_updating);
                        // The observer is registered on the my_downloads tree with descendants, so
                        // any change to this app's downloads triggers onChange, which then
                        // re-queries downloadId.
                        Uri DOWNLOAD_HISTORY_URI = Uri.parse("content://downloads/my_downloads");
                        downloadObserver = new DownloadObserver(new Handler());
                        getContentResolver().registerContentObserver(DOWNLOAD_HISTORY_URI, true, downloadObserver);
                    }

                }
            } finally {
                c.close();
            }
        }

        storeLinkView.setOnClickListener(new MarketClickListener(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregistering releases the resolver's reference to the observer, which, as an inner
        // class, holds this activity.
        if (downloadObserver != null) {
            getContentResolver().unregisterContentObserver(downloadObserver);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // For forced updates back does nothing, matching the hidden cancel button.
        if (!updateResult.isForce()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_update) {

            // With downloadId -1, an unknown id, or any status other than successful, this returns
            // null and the else branch starts a new download.
            Uri downloadUri = queryDownloadUri(getApplicationContext(), downloadId);
            File file = null;
            if (downloadUri != null) {
                String uriPath = downloadUri.getPath();
                file = new File(uriPath);
                // The provider row can outlive its file, so a missing file is treated like no
                // download at all and falls through to a fresh one.
                if (!file.exists()) {
                    downloadUri = null;
                }
            }
            if (downloadUri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(downloadUri, "application/vnd.android.package-archive");
                // The installer is started as a new task, the same way UpdateCompleteReceiver
                // starts it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, R.string.str_activity_not_found_toast, Toast.LENGTH_SHORT).show();
                }
            } else {
                Uri uri = Uri.parse(updateResult.getUrl());
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                request.setMimeType("application/vnd.android.package-archive");
                request.setShowRunningNotification(true);


                // Destination order: external cache, then the external Downloads files directory
                // if there is no cache, then internal cache when external storage is not mounted
                // or both are null.
                File cacheDir = null;
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    cacheDir = getExternalCacheDir();
                    if (null == cacheDir) {
                        cacheDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    }
                }
                if (cacheDir == null) {
                    cacheDir = getCacheDir();
                }
                file = new File(cacheDir, "dradanex.apk");
                // Removes an earlier APK at the fixed name before the new request targets the same
                // path.
                if (file.exists()) {
                    file.delete();
                }
                request.setDestinationUri(Uri.fromFile(file));
                request.setVisibleInDownloadsUi(false);
                request.setTitle(getApplicationInfo().name);

                DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                // KEY_VERSION_DOWNLOAD_ID is the same string that saveUpdateResult writes. This
                // removes the download recorded with the last saved result before a new one is
                // enqueued.
                final long pDownloadId = UpdatePreferences.getInstance(getApplicationContext()).getLong2(UpdatePreferences.KEY_VERSION_DOWNLOAD_ID, -1l);
                if (pDownloadId > 0) {
                    dm.remove(pDownloadId);
                }
                downloadId = dm.enqueue(request);
                // Two records are kept. The saved result plus id is what UpdateChecker reconciles
                // on the next check, and KEY_APK_DOWNLOAD_ID is what UpdateCompleteReceiver
                // matches against the completion broadcast.
                UpdatePreferences.getInstance(getApplicationContext()).saveUpdateResult(updateResult, downloadId);
                UpdatePreferences.getInstance(getApplicationContext()).putLong2(UpdatePreferences.KEY_APK_DOWNLOAD_ID, downloadId);
                // The button stays disabled until ProgressUpdater sees 100 percent.
                updateButton.setEnabled(false);
                updateButton.setText(R.string.new_version_updating);
                Uri DOWNLOAD_HISTORY_URI = Uri.parse("content://downloads/my_downloads");
                downloadObserver = new DownloadObserver(new Handler());
                getContentResolver().registerContentObserver(DOWNLOAD_HISTORY_URI, true, downloadObserver);
            }

        } else if (v.getId() == R.id.btn_cancel) {
            // Stores the skip time and the skipped version. shouldPromptUpdate then prompts for a
            // silent check only if a newer version than this one is saved, or three days have
            // passed since the last reminder.
            UpdateReminder reminder = UpdateReminder.getInstance(getApplicationContext());
            String version = updateResult.getVersion();
            long currentTimeMillis = System.currentTimeMillis();
            UpdatePreferences.getInstance(reminder.context).putLong2(UpdatePreferences.KEY_LAST_USER_REMIND_DATE, currentTimeMillis);
            UpdatePreferences.getInstance(reminder.context).putString2(UpdatePreferences.KEY_LAST_USER_SKIPED_VERSION, version);
            finish();
        }
    }

    /**
     * Returns the local file URI only when the download's status is successful. An unknown id, an
     * empty cursor or any other status gives null.
     */
    private static Uri queryDownloadUri(Context context, long downloadId) {
        Uri uri = null;
        DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(downloadId);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = null;
        try {
            c = dm.query(q);
            if (c != null && c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    uri = Uri.parse(localUri);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return uri;
    }

    /**
     * As an inner class it reads the activity's current downloadId on every change, so one created
     * before enqueue still tracks the new id.
     */
    public final class DownloadObserver extends ContentObserver {

        public DownloadObserver(Handler handler) {
            super(handler);
        }

        @Override
        public final void onChange(boolean selfChange, Uri uri) {
            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(downloadId);
            DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // The Handler is created on the main thread, so onChange runs there and runOnUiThread
            // executes the ProgressUpdater at once.
            Cursor c = dm.query(q);
            if (c.moveToFirst()) {
                long downloadedBytes = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long totalBytes = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                c.close();
                // Same truncating percentage as in onCreate: 7,000,000 of 7,000,000 bytes gives
                // 100, which re-enables the button.
                final int percent = (int) (downloadedBytes * 100 / totalBytes);
                runOnUiThread(new ProgressUpdater(NewVersionActivity.this, percent));
            }
        }
    }


}
