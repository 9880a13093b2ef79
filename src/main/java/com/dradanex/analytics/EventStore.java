/*
 * Writes analytics records as one-line JSON objects appended to store.txt in an "Analytics" cache
 * folder, and rolls that file into numbered upload_N.txt archives once it passes 5 MiB.
 * getInstance creates the one shared instance, and its constructor fixes the folder. save turns an
 * event into JSON and hands it to writeRecord, which calls archive before appending whenever the
 * size limit has been passed. compress gzips a byte array in memory and does not touch the folder.
 */
package com.dradanex.analytics;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dradanex.AppInfo;
import com.dradanex.analytics.event.AnalyticsEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

public final class EventStore {
    /**
     * Absolute path of the folder that holds store.txt and the upload archives, set once by the
     * constructor.
     */
    public String directory;

    private EventStore(Context context) {
        // The internal cache is tried first, and a newly made folder is marked readable and
        // traversable by all users, since ownerOnly is false.
        File file = new File(context.getCacheDir() + File.separator + "Analytics");
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
            file.setReadable(true, false);
            file.setExecutable(true, false);
        }
        // The external cache is used only when the internal folder still does not exist after
        // mkdirs.
        if (!file.exists()) {
            file = new File(context.getExternalCacheDir() + File.separator + "Analytics");
            if (!file.exists() || !file.isDirectory()) {
                file.mkdirs();
                file.setReadable(true, false);
                file.setExecutable(true, false);
            }
        }
        this.directory = file.getAbsolutePath();
    }

    /**
     * Moves store.txt into the first free slot from upload_0.txt to upload_19.txt, and does
     * nothing when store.txt is absent.
     */
    public final void archive() {
        File file = null;
        File file2 = new File(this.directory + File.separator + "store.txt");
        if (file2.exists()) {
            int i = 0;
            File file3;
            while (true) {
                // Once all 20 slots have been checked and found to exist, file3 is left null,
                // which selects the rotation branch below.
                if (i >= 20) {
                    file3 = null;
                    break;
                }
                String name = String.format("%s_%d.txt", new Object[]{"upload", Integer.valueOf(i)});
                file3 = new File(this.directory + File.separator + name);
                if (!file3.exists()) {
                    break;
                }
                i++;
            }
            if (file3 == null) {
                // All upload slots are taken: drop the oldest and shift the rest down by one.
                String name = String.format("%s_%d.txt", new Object[]{"upload", Integer.valueOf(0)});
                new File(this.directory + File.separator + name).delete();
                // With all 20 slots present, upload_0 has just been deleted, upload_1 to upload_19
                // become upload_0 to upload_18, and upload_19 is freed for store.txt, so at most
                // 20 archives are kept.
                for (int i2 = 1; i2 < 20; i2++) {
                    String fromName = String.format("%s_%d.txt", new Object[]{"upload", Integer.valueOf(i2)});
                    File file4 = new File(this.directory + File.separator + fromName);
                    String toName = String.format("%s_%d.txt", new Object[]{"upload", Integer.valueOf(i2 - 1)});
                    file3 = new File(this.directory + File.separator + toName);
                    if (file4.exists()) {
                        if (file4.renameTo(file3)) {
                            new StringBuilder("rename: ").append(fromName).append(" to: ").append(toName);
                        } else {
                            new StringBuilder("rename: ").append(fromName).append(" failed.");
                        }
                    }
                }
                String lastName = String.format("%s_%d.txt", new Object[]{"upload", Integer.valueOf(19)});
                file = new File(this.directory + File.separator + lastName);
            } else {
                file = file3;
            }
            if (file2.renameTo(file)) {
                new File(this.directory + File.separator + "store.txt").delete();
            }
        }
    }

    /**
     * Appends one record: an envelope with date, app id, device id, installation id and the given
     * type, with the event itself under "log".
     */
    public final void writeRecord(int eventType, String event) {
        String json_log = null;
        String logFolder = this.directory + File.separator + "store.txt";
        File logFile = new File(logFolder);
        // 5242880 bytes is 5 MiB. The check runs before appending, so store.txt can pass the limit
        // by one record before it is rolled. After archive, logFile no longer exists, and the next
        // block starts a fresh store.txt.
        if (logFile.exists() && logFile.length() > 5242880) {
            archive();
        }
        if (!logFile.exists() || logFile.isDirectory()) {
            // Create file
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String formattedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z", Locale.getDefault())
                .format(new Date());

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("date", formattedDate);
        jsonObject.addProperty("app_id", "com.dradanex");
        jsonObject.addProperty("did", AppInfo.deviceId);
        jsonObject.addProperty("uuid", AppInfo.installationUuid);
        jsonObject.addProperty("type", eventType);

        try {
            // Event text that parses as a JSON object is nested as an object. Anything else, such
            // as malformed text, an array or a primitive, makes parse or getAsJsonObject throw,
            // and is then stored as a plain string.
            jsonObject.add("log", new JsonParser().parse(event).getAsJsonObject());
        } catch (Exception e) {
            jsonObject.addProperty("log", event);
        }
        json_log = jsonObject.toString();

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(logFile, true);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            // The newline is written before every record except the first, so records are
            // separated by newlines with no trailing newline.
            if (logFile.length() != 0) {
                outputStreamWriter.write("\n");
            }
            outputStreamWriter.write(json_log);
            outputStreamWriter.flush();
            outputStreamWriter.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the gzip bytes of data, or null if any exception is raised along the way.
     */
    public static byte[] compress(byte[] data) {
        byte[] compressed_data = null;
        GZIPOutputStream gzip = null;
        ByteArrayOutputStream bs = null;
        try {
            bs = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(bs);
            gzip.write(data);
            gzip.flush();
            // close must run before toByteArray because it writes the gzip trailer; reading
            // earlier would give incomplete output.
            gzip.close();
            compressed_data = bs.toByteArray();
        } catch (Exception e) {
        } finally {
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (Exception e2) {
                }
            }
        }
        return compressed_data;
    }

    private static EventStore instance;

    /**
     * Creates the shared instance lazily; the context of the first call decides the folder, and
     * contexts from later calls are ignored.
     */
    public static EventStore getInstance(Context context) {
        if (instance == null) {
            instance = new EventStore(context);
        }
        return instance;
    }

    /**
     * Stores the event with type 0; an event whose toJson returns null is dropped.
     */
    public final void save(AnalyticsEvent event) {
        String str = event.toJson();
        if (str != null) {
            writeRecord(0, str);
        }
    }

    /**
     * Uses the same pattern as the record's date field: millisecond precision and a numeric zone
     * offset, formatted in the default locale.
     */
    public static String currentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z", Locale.getDefault()).format(new Date());
    }
}
