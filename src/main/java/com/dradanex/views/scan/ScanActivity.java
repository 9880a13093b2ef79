/*
 * Hosts the scan screen, where two radio buttons swap one container between a QR-code scan
 * fragment and the member-discovery fragment; the member button is checked on create. The activity
 * also handles the result of request 100 as a picked file. It resolves the file's Uri to a
 * filesystem path according to the document provider or scheme, then starts a FileSendTask on that
 * path after cancelling any earlier send that has not finished.
 */
package com.dradanex.views.scan;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.dradanex.R;
import com.dradanex.group.NetUtils;
import com.dradanex.group.test.FileSendTask;
import com.dradanex.views.ToolbarActivity;

public class ScanActivity extends ToolbarActivity {
    @BindView(R.id.cb_member)
    RadioButton rbMember;

    /**
     * Passed with the path to each new FileSendTask.
     */
    private String deviceId;

    /**
     * Latest send task, kept so that a newer pick can cancel it while it is still pending or
     * running.
     */
    private FileSendTask scanTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Binding must follow setContentView so that cb_member and cb_qrcode can be found; it also
        // installs the check listeners from ScanActivity_ViewBinding.
        ButterKnife.bind(this);

        // If the button was not already checked, this fires onMemberCheckedChanged through the
        // listener just installed, which puts the member-discovery fragment into the container.
        rbMember.setChecked(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnCheckedChanged(R.id.cb_qrcode)
    void onQrcodeCheckedChanged(boolean isChecked) {
        if (isChecked) {
            // replace() removes whatever fragment the container holds, so only one scan mode is
            // shown; the unchecked callback is ignored because the other button's checked callback
            // does the swap.
            ScanFragment fragment = new ScanFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }

    @OnCheckedChanged(R.id.cb_member)
    void onMemberCheckedChanged(boolean isChecked) {
        if (isChecked) {
            // Each check creates a fresh fragment instead of reusing the previous one.
            ScanMemberFragment fragment = new ScanMemberFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // path stays null when the Uri matches none of the branches below, and that null is what
        // the new task receives.
        String path = null;
        super.onActivityResult(requestCode, resultCode, data);
        // 判断是否成功返回
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Context context = getApplicationContext();

            // 获得返回文件的Uri
            Uri uri = data.getData();

            // 4.4以后的uri需要解析
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && DocumentsContract.isDocumentUri(context, uri)) {
                // External-storage document ids have the form "volume:relative/path". For example,
                // "primary:DCIM/a.jpg" splits into "primary" and "DCIM/a.jpg", giving the external
                // storage directory plus "/DCIM/a.jpg"; ids of other volumes leave path null.
                if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    // ExternalStorageProvider
                    String docId = DocumentsContract.getDocumentId(uri);
                    String[] split = docId.split(":");
                    String type = split[0];
                    if ("primary".equalsIgnoreCase(type)) {
                        path = Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    // DownloadsProvider
                    String id = DocumentsContract.getDocumentId(uri);
                    // A "raw:" id carries the file path itself. A numeric id is looked up in
                    // public_downloads; any other id is resolved through the document Uri.
                    if (id.startsWith("raw:")) {
                        // Strips the four-character "raw:" prefix, so
                        // "raw:/storage/emulated/0/Download/x.pdf" becomes
                        // "/storage/emulated/0/Download/x.pdf".
                        path = id.substring(4);
                    } else {
                        try {
                            // Long.valueOf throws NumberFormatException for a non-numeric id,
                            // which routes control to the catch and the lookup by the original
                            // Uri.
                            Uri contentUri = ContentUris.withAppendedId(
                                    Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                            path = NetUtils.getFilePathFromUri(context, contentUri, null, null);
                        } catch (NumberFormatException e) {
                            path = NetUtils.getFilePathFromUri(context, uri, null, null);
                        }
                    }
                } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // MediaProvider
                    Uri contentUri = null;
                    String docId = DocumentsContract.getDocumentId(uri);
                    String[] split = docId.split(":");
                    // Media document ids look like "image:42": the part before the colon picks the
                    // MediaStore table and the part after it is the _id row.
                    String type = split[0];

                    if ("image".equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }

                    String selection = "_id=?";
                    String[] selectionArgs = new String[] { split[1] };
                    // The query matches one row by _id, so "video:7" reads row 7 of the external
                    // video table.
                    path = NetUtils.getFilePathFromUri(context, contentUri, selection, selectionArgs);
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                // MediaStore (and general)
                path = NetUtils.getFilePathFromUri(context, uri, null, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                // File
                path = uri.getPath();
            }

            // 如果上一次的任务没有结束则取消
            if (scanTask != null && scanTask.getStatus() != AsyncTask.Status.FINISHED) {
                // cancel(true) allows the running worker thread to be interrupted; a task that has
                // already finished is left alone.
                scanTask.cancel(true);
            }

            // 开始新的任务
            scanTask = new FileSendTask(this, deviceId);
            // An AsyncTask instance can execute only once, so each pick builds a new one; the
            // resolved path is its single argument.
            scanTask.execute(path);
        }
    }
}
