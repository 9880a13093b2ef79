/*
 * Lists every activity that accepts a text/plain ACTION_SEND and shows their labels in a dialog.
 * The list is kept in targets so the item listener can map a tapped position back to its app.
 * createShareIntent builds the same message for both the query and the final send.
 */
package com.dradanex.views.other;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.dradanex.R;

import java.util.List;

/**
 * Offers the apps that can send text; the chosen one gets a message with the app's store link.
 * Cancelling the list leaves the screen.
 */
public class ShareAppActivity extends AppCompatActivity {

    List<ResolveInfo> targets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Flags 0 returns every match, not only default ones. An empty list gives a dialog with no
        // items.
        targets = getPackageManager().queryIntentActivities(createShareIntent(), 0);
        CharSequence[] labels = new CharSequence[targets.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = targets.get(i).loadLabel(getPackageManager());
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.menu_share_app)
                .setItems(labels, new ShareAppTargetListener(this))
                .setOnCancelListener(new ShareAppCancelListener(this))
                .show();
    }

    final Intent createShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The store page link is built from this app's package name and formatted into
        // share_app_text_format.
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text_format,
                "https://play.google.com/store/apps/details?id=" + getPackageName()));
        return intent;
    }
}
