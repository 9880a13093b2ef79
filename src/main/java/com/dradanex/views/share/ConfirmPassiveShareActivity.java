/*
 * Shows a dialog, which cannot be cancelled, asking the user to confirm an incoming share; a JSON
 * extra gives the sender's name and the file details, which are read into fields before the dialog
 * is built. The positive, negative and dismiss handlers each receive this activity, and finish is
 * overridden so that closing plays no exit animation.
 */
package com.dradanex.views.share;

import android.support.v7.app.AlertDialog;
import android.app.Activity;
import android.os.Bundle;

import com.dradanex.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmPassiveShareActivity extends Activity {
    String fileUrl;
    long fileLength;
    String fileName;
    String removeDid;
    String ownerName;

    /**
     * The empty defaults keep the title and message formattable when the JSON code is not 12 and
     * no fields are read.
     */
    public ConfirmPassiveShareActivity() {
        super();
        fileUrl = "";
        fileName = "";
        ownerName = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        removeDid = getIntent().getStringExtra("extra.remove_did");

        String infoJson = getIntent().getStringExtra("extra.passive_task_info");
        try {
            JSONObject jsonObject = new JSONObject(infoJson);
            // Only code 12 fills the fields; any other code still shows the dialog, with empty
            // names and a length of zero.
            if(jsonObject.getInt("code") == 12) {
                fileUrl = jsonObject.getString("url");
                fileLength = jsonObject.getLong("length");
                fileName = jsonObject.getString("name");
                ownerName = jsonObject.getString("owner_name");
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing key closes the activity before any dialog is built.
            finish();
            return;
        }


        String title = getResources().getString(R.string.passive_share_confirm_title_format, ownerName);
        String message = getResources().getString(R.string.passive_share_confirm_message_format, ownerName, fileName);

        // Build the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.sure, new ConfirmShareListener(this))
                .setNegativeButton(R.string.cancel, new ConfirmNicknameListener(this))
                .setOnDismissListener(new ConfirmDismissListener(this))
                .show();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_exit_no_anim, R.anim.activity_exit_no_anim);
    }
}
