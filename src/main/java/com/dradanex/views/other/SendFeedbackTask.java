/*
 * Sends the user's feedback text and email to a server in the background while a cancelable
 * progress dialog is shown, then reports the outcome. onPreExecute builds the dialog on the
 * activity and attaches CancelFeedbackListener; doInBackground runs sendFeedback, which walks
 * through the DomainManager domains; onPostExecute dismisses the dialog and shows either a
 * non-cancelable success dialog whose button runs RetryFeedbackListener or a short failure toast.
 * The task shares the activity's progressDialog and submitTask fields with those listeners.
 */
package com.dradanex.views.other;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.dradanex.AppInfo;
import com.dradanex.R;
import com.dradanex.XApplication;
import com.dradanex.http.HttpClient;
import com.dradanex.util.DomainManager;

import java.util.HashMap;
import java.util.Map;

final class SendFeedbackTask extends AsyncTask<Void, Integer, Boolean> {
    final FeedbackActivity activity;
    final String content;
    final String email;

    SendFeedbackTask(FeedbackActivity feedbackActivity, String content, String email) {
        this.activity = feedbackActivity;
        this.content = content;
        this.email = email;
    }

    @Override
    protected final Boolean doInBackground(Void[] params) {
        return sendFeedback();
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // The dialog is stored on the activity so onPostExecute later dismisses this same
        // instance.
        this.activity.progressDialog = new ProgressDialog(this.activity);
        this.activity.progressDialog.setCancelable(true);
        this.activity.progressDialog.setIndeterminate(true);
        this.activity.progressDialog.setMessage(this.activity.getString(R.string.feedback_progress));
        this.activity.progressDialog.setOnCancelListener(new CancelFeedbackListener(this));
        this.activity.progressDialog.show();
    }

    /**
     * If the cancel listener cancels the task, AsyncTask skips this method in favour of
     * onCancelled, so neither the success dialog nor the toast appears.
     */
    @Override
    protected final void onPostExecute(Boolean success) {
        this.activity.progressDialog.dismiss();
        if (success.booleanValue()) {
            new AlertDialog.Builder(this.activity).setCancelable(false).setMessage(R.string.feedback_success).setPositiveButton(R.string.sure, new RetryFeedbackListener(this)).show();
        } else {
            Toast.makeText(this.activity, R.string.feedback_failed, Toast.LENGTH_SHORT).show();
        }
    }

    // Tries the feedback servers one after another until one answers with HTTP 200.
    private Boolean sendFeedback() {
        DomainManager domainManager = DomainManager.getInstance(XApplication.getInstance().getApplicationContext());
        // One try is counted per domain, so the loop makes at most getDomainCount() requests, and
        // with zero domains it returns false at once. Example: with three domains where the first
        // answers 500 and the second 200, two requests are made, the second domain is saved as
        // available, and true is returned.
        int tries = 0;
        while (tries < domainManager.getDomainCount()) {
            String feedbackServerUrl = domainManager.currentDomain + "/xplayer/fb";
            try {
                Map<String, String> params = new HashMap<>();
                params.put("app_id", "YOUR_APP_ID");
                params.put("device_id", AppInfo.deviceId);
                params.put("device_uuid", AppInfo.installationUuid);
                params.put("content", this.content);
                params.put("email", this.email);
                params.put("flavor", "googleplay");
                params.put("version", AppInfo.version);
                // Any status other than 200, such as a redirect or 500, moves on to the next
                // domain and counts as a failed try.
                if (new HttpClient.HttpRequest(feedbackServerUrl).params(params).execute().statusCode != 200) {
                    domainManager.switchToNextDomain();
                } else {
                    domainManager.saveAvailableUrl();
                    return Boolean.valueOf(true);
                }
            } catch (Exception e) {
                // An exception uses up one try and moves on to the next domain.
                e.printStackTrace();
                domainManager.switchToNextDomain();
            }
            tries++;
        }
        return Boolean.valueOf(false);
    }
}
