/*
 * Builds a padded, selectable text view inside a scroll view in code. It then fills the view with
 * the whole crash log file, read in one pass, or with the empty-log text when the file is missing
 * or cannot be read.
 */
package com.dradanex.views;

import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dradanex.CrashHandler;
import com.dradanex.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Shows the last crash that CrashHandler wrote to its log file, or a note that there is none.
 */
public class CrashLogActivity extends ToolbarActivity {

    TextView logView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logView = new TextView(this);
        // 16 dp converted to pixels for the screen density; at density 2 that is 32 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        logView.setPadding(padding, padding, padding, padding);
        logView.setTextIsSelectable(true);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(logView);
        setContentView(scrollView);
        setTitle(getString(R.string.menu_crash_log));
        logView.setText(readLog(new File(CrashHandler.getCrashLogPath(this))));
    }

    private String readLog(File file) {
        if (!file.exists()) {
            return getString(R.string.crash_log_empty);
        }
        // The buffer is sized to the file length, and the int cast requires a log under 2 GB.
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            int read = 0;
            // read may return fewer bytes than asked, so the loop runs until the buffer is full or
            // the stream ends early.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Only the bytes actually read are decoded, using the platform default charset.
            return new String(data, 0, read);
        } catch (IOException e) {
            e.printStackTrace();
            return getString(R.string.crash_log_empty);
        } finally {
            try {
                // Closing in finally releases the stream on both the normal path and the error
                // path.
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
