/*
 * Walks the update screen for an optional apk update under Robolectric. The Update button enqueues
 * the APK with DownloadManager and stores the download id in UpdatePreferences. A faked completed
 * download then lets the screen show 100 % and re-enable the button. The DOWNLOAD_COMPLETE
 * broadcast and a second tap both launch the installer on the downloaded file. Last, the test
 * checks the store link, the three-day reminder rule for a skipped version through UpdateReminder,
 * and that a non-forced screen shows Cancel and closes on back.
 */
package com.dradanex.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.dradanex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;

/** The update screen as UpdateChecker opens it for a newer, not forced version. */
@RunWith(RobolectricTestRunner.class)
public class UpdateOfferTest {

    /**
     * The MIME type of Android package archives; the request and both install intents must carry
     * it.
     */
    private static final String APK = "application/vnd.android.package-archive";

    @Test
    public void updateDownloadsTheApkTheReceiverInstallsItTheStoreLinkOpensAndTheSkipIsRemindedAfterThreeDays()
            throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Version 9.9 of type apk. ShadowDownloadManager never fetches the URL, so the file's
        // bytes come only from the fake completion below.
        UpdateResult offer = new UpdateResult();
        offer.setAppType("apk");
        offer.setVersion("9.9");
        offer.setUrl("http://127.0.0.1:9/app.apk");
        offer.setMsg("Nine");
        // createIntent packs the offer into the screen's intent; setup runs create, start and
        // resume.
        NewVersionActivity update = Robolectric.buildActivity(NewVersionActivity.class,
                NewVersionActivity.createIntent(app, offer)).setup().get();

        // Update hands the APK to the DownloadManager and waits.
        Button button = (Button) update.findViewById(R.id.btn_update);
        button.performClick();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The click saved the enqueued id under this key, and the test reads it back to find the
        // request.
        long id = UpdatePreferences.getInstance(app).getLong2(UpdatePreferences.KEY_APK_DOWNLOAD_ID, 0L);
        // The first shadowOf reaches the shadow manager and the second the shadow of its request,
        // which exposes the uri, MIME type, destination and progress setters.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
        assertEquals(offer.getUrl(), request.getUri().toString());
        assertEquals(APK, request.getMimeType().toString());
        // The button stays disabled while the download is pending.
        assertFalse(button.isEnabled());

        // The download finishes: the progress reaches 100 % and the button comes back.
        Uri apk = request.getDestination();
        // Writes a 4-byte file at the request's destination, since the shadow never downloads
        // anything.
        Files.write(new File(apk.getPath()).toPath(), new byte[]{1, 2, 3, 4});
        // A total of 4 with 4 bytes so far gives 4/4 = 100 %, and status SUCCESSFUL marks the
        // download finished for the screen's next query.
        request.setTotalSize(4);
        request.setBytesSoFar(4);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Notifies this download's content URI, then idles the looper, so the change is handled
        // before the asserts.
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + id), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, update.progressBar.getProgress());
        assertTrue(button.isEnabled());

        // DOWNLOAD_COMPLETE: the receiver hands the file to the installer; so does Update now.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver starts an ACTION_VIEW on the destination URI with the APK type.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apk, install.getData());
        assertEquals(APK, install.getType());
        // With the download done, tapping Update again opens the installer on the same file.
        button.performClick();
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(apk, again.getData());
        assertEquals(APK, again.getType());

        // The store link.
        update.findViewById(R.id.tv_download_from_store).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        // The store link targets the market details URI for this app's package.
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());

        // A skipped 9.9 is not offered again until three days after the last reminder.
        UpdatePreferences prefs = UpdatePreferences.getInstance(app);
        UpdateReminder reminder = UpdateReminder.getInstance(app);
        // Nothing is skipped yet, so a prompt is due.
        assertTrue(reminder.shouldPromptUpdate());
        prefs.putString2(UpdatePreferences.KEY_LAST_USER_SKIPED_VERSION, "9.9");
        // Skipping 9.9 with the reminder stamped now means no prompt within three days.
        prefs.putLong2(UpdatePreferences.KEY_LAST_UPDATE_REMIND_DATE, System.currentTimeMillis());
        assertFalse(reminder.shouldPromptUpdate());
        prefs.putLong2(UpdatePreferences.KEY_LAST_UPDATE_REMIND_DATE,
                System.currentTimeMillis() - 3 * 24 * 3600 * 1000L - 60000L);
        assertTrue(reminder.shouldPromptUpdate());

        // Not forced: Cancel is offered, and back closes the screen.
        assertEquals(View.VISIBLE, update.findViewById(R.id.btn_cancel).getVisibility());
        update.onBackPressed();
        // Back finishes the activity because the update is not forced.
        assertTrue(update.isFinishing());
    }
}
