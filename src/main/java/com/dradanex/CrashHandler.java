/*
 * Handles uncaught exceptions by turning the stack trace into text, storing it with device and app
 * details as an analytics crash event, and writing it to crash.log in the app's files directory.
 * It then passes the exception to whichever default handler was installed when this object was
 * created, so it must be constructed before it is registered as the default.
 */
package com.dradanex;

import android.content.Context;
import android.os.Build;

import com.dradanex.analytics.EventStore;
import com.dradanex.analytics.event.AnalyticsCrash;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private File crashFile;

    public String crashLogPath;

    public CrashHandler(Context context) {
        this.context = context;
        // Captured at construction; the check at the end of uncaughtException keeps this instance
        // from calling itself if it ends up here.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        crashLogPath = getCrashLogPath(context);
        crashFile = new File(crashLogPath);
    }

    public static String getCrashLogPath(Context context) {
        return context.getFilesDir() + File.separator + "crash.log";
    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        String stack = null;

        ByteArrayOutputStream baos = null;
        PrintStream ps = null;

        try {
            // printStackTrace writes into an in-memory buffer, which gives the full trace, causes
            // included, as one string.
            baos = new ByteArrayOutputStream();
            ps = new PrintStream(baos);
            e.printStackTrace(ps);
            byte[] data = baos.toByteArray();
            stack = new String(data);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        AnalyticsCrash c = new AnalyticsCrash();
        c.timezone = AppInfo.timeZone;
        c.country = AppInfo.country;
        c.language = AppInfo.language;
        c.version = AppInfo.version;
        c.manufacturer = Build.MANUFACTURER;
        c.model = Build.MODEL;
        c.osVersion = Build.VERSION.SDK_INT;
        c.osRelease = Build.VERSION.RELEASE;
        c.stackTrace = stack;
        EventStore.getInstance(context).save(c);

        FileOutputStream fos = null;
        try {
            // An existing log is deleted and recreated, so only the latest crash is kept. The
            // first line is the crash time and the trace follows it.
            if (crashFile.exists()) {
                crashFile.delete();
            } else {
                crashFile.getParentFile().mkdirs();
            }
            crashFile.createNewFile();
            fos = new FileOutputStream(crashFile);
            fos.write((new Date().toString() + "\n").getBytes());
            fos.write(stack.getBytes());
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Called last, so both records are written before the previous handler runs, since that
        // handler may end the process.
        if (defaultHandler != null && defaultHandler != this) {
            defaultHandler.uncaughtException(t, e);
        }
    }

}
