/*
 * Fetches a JSON update description over HTTP in CheckUpdateTask, parses it into an UpdateResult,
 * and decides on the main thread whether to open NewVersionActivity. handleResult reconciles the
 * fetched result with the one stored in UpdatePreferences and its download id. A stale or failed
 * download is removed, a finished one is offered for install, and a running one is resumed.
 * silentCheck suppresses the network-error toast and lets UpdateReminder gate the prompt. The
 * optional progressDialog is dismissed on each outcome if it is showing.
 */
package com.dradanex.upgrade;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.dradanex.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {
	private static final String LOG_TAG = UpdateChecker.class.getSimpleName();

	private Activity activity;
	public ProgressDialog progressDialog;
	public boolean dialogAllowed = true;
	public UpdateChecker.CheckUpdateTask checkTask;
	public boolean cancelled = false;
	public Context appContext;
	public boolean silentCheck = false;

	public final void handleResult(final UpdateResult result) {
		// A result without an app type or url counts as no new version. The message dialog appears
		// only when a progress dialog was showing.
		if (TextUtils.isEmpty(result.getAppType()) || TextUtils.isEmpty(result.getUrl())) {
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
				new AlertDialog.Builder(activity).setMessage(R.string.str_check_new_version_no).show();
			}
		} else {
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			boolean needInstall = false;
			boolean downloading = false;
			// Nothing is prompted unless the fetched version is newer than the installed
			// versionName.
			if (VersionUtils.isNewerThanInstalled(appContext, result.getVersion())) {
				final UpdatePreferences prefs = UpdatePreferences.getInstance(appContext);
				final UpdateResult downloadResult = prefs.loadUpdateResult();
				// Before anything has been saved, the stored version is null, and compareVersions
				// returns 1 for a null second argument.
				final int newerRes = VersionUtils.compareVersions(result.getVersion(), downloadResult.getVersion());
				final long pDownloadId = prefs.getDownloadId();
				if (pDownloadId > 0) {
					// Any difference in version or force flag makes the stored download unusable.
					// The string check also catches versions that compare equal, such as "1.2" and
					// "1_2".
					if (newerRes > 0 || result.isForce() !=  downloadResult.isForce() || !TextUtils.equals(result.getVersion(), downloadResult.getVersion())) {
						DownloadManager dm = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
						dm.remove(pDownloadId);
					} else if (newerRes == 0) {
						// Reached only for an identical version and force flag. A status of -1,
						// for an id the manager no longer knows, takes the default branch.
						int pStatus = queryDownloadStatus(appContext, pDownloadId);
						switch (pStatus) {
							case DownloadManager.STATUS_SUCCESSFUL:
								needInstall = true;
								break;
							case DownloadManager.STATUS_RUNNING:
								// Already downloading; reuse the download.
								downloading = true;
								break;
							default:
								DownloadManager dm = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
								dm.remove(pDownloadId);
						}
					}
				}
				if (needInstall == false && downloading == false) {//newVersion
					// Storing the fetched result with id -1 drops the stale id. It has to happen
					// before shouldPromptUpdate, which reads the saved version.
					prefs.saveUpdateResult(result, -1);
				}
				final UpdateReminder updateReminder = UpdateReminder.getInstance(appContext);
				final boolean needUpdate1 = updateReminder.shouldPromptUpdate();
				// Non-silent checks always prompt, and silent ones only when shouldPromptUpdate
				// agrees. The reminder time stamped here feeds its three-day rule.
				if (!silentCheck || needUpdate1) {
					long currentTimeMillis = System.currentTimeMillis();
					UpdatePreferences.getInstance(updateReminder.context).putLong2(UpdatePreferences.KEY_LAST_UPDATE_REMIND_DATE, currentTimeMillis);
					Intent intent = null;
					if (needInstall == false && downloading == false) {
						intent = NewVersionActivity.createIntent(appContext, result);
					} else {
						// Passes the stored result and its id so the activity can show progress or
						// install the finished file.
						intent = NewVersionActivity.createIntentWithDownload(activity, downloadResult, pDownloadId);
					}
					// NEW_TASK is needed because the start goes through the application context.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					appContext.startActivity(intent);
				}

			}

		}
	}

	public UpdateChecker(Activity activity) {
		this.activity = activity;
		dialogAllowed = false;
		appContext = activity.getApplicationContext();
	}

	/**
	 * params[0] is the update URL, and a null result means a network or parse failure.
	 */
	public final class CheckUpdateTask extends AsyncTask<String, Void, UpdateResult> {
		@Override
		protected final UpdateResult doInBackground(String... params) {
			return fetchUpdateResult(params);
		}

		@Override
		protected final void onPostExecute(UpdateResult result) {
			super.onPostExecute(result);
			if (result != null) {
				handleResult(result);
			} else {
				if (null != progressDialog && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (!silentCheck) {
					Toast.makeText(activity, R.string.str_net_error_text, Toast.LENGTH_SHORT).show();
				}
			}
		}

		/**
		 * The "\A" delimiter matches only at the start of input, so next() returns the whole body.
		 * app_type, version and url are required, because getString throws and yields null. force
		 * and msg default to false and "". The connection is always disconnected.
		 */
		private UpdateResult fetchUpdateResult(String... urls) {
			HttpURLConnection urlConnection = null;
			try {
				URL url = new URL(urls[0]);
				urlConnection = (HttpURLConnection) url.openConnection();
				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				Scanner s = new Scanner(in).useDelimiter("\\A");
				String string = s.hasNext() ? s.next() : "";

				try {
					JSONObject json = new JSONObject(string);
					UpdateResult result = new UpdateResult();
					result.setAppType(json.getString("app_type"));
					result.setForce(json.optBoolean("force"));
					result.setVersion(json.getString("version"));
					result.setUrl(json.getString("url"));
					result.setMsg(json.optString("msg"));
					return result;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (null != urlConnection) {
					urlConnection.disconnect();
				}
			}
			return null;
		}

	}

	/**
	 * Returns the DownloadManager status column, or -1 when the id is unknown or the cursor is
	 * null or empty.
	 */
	public static int queryDownloadStatus(Context context, long downloadId) {
		DownloadManager.Query q = new DownloadManager.Query();
		q.setFilterById(downloadId);
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor c = null;
		try {
			c = dm.query(q);

			if (c != null && c.moveToFirst()) {
				return c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return -1;
	}
}
