package com.dradanex;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * Creates installation identifiers once and keeps them in files of the app's files directory,
 * so later calls return the stored values.
 */
public final class InstallationId {

    /**
     * Returns a unique ID for this installation of the app
     * @return the Android ID or, if it is unusable, a random UUID identifying this installation
     */
    public synchronized static String getInstallationId(Context context) {
        // Synchronized, so concurrent first calls cannot both create the file. The file is written
        // on the first call and read on later ones, so a later Android ID change does not alter
        // the result.
        File installation = new File(context.getFilesDir(), "INSTALLATION");

        try {
            String id = null;
            if (!installation.exists()) {
                // Try to get a device ID, if that fails make up a random UUID
                final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // An empty Android ID and this one specific value are both replaced by a random
                // UUID.
                if (TextUtils.isEmpty(androidId) || "9774d56d682e549c".equals(androidId)) {
                    id = UUID.randomUUID().toString();
                } else {
                    id = androidId;
                }
                writeFile(installation, id);
            } else {
                id = readFile(installation);
            }
            return id;
        } catch (Exception e) {
            // Any failure, including an unreadable file, is rethrown unchecked to the caller.
            throw new RuntimeException(e);
        }
    }

    public synchronized static String getInstallationUuid(Context context) {
        File installation = new File(context.getFilesDir(), "INSTALLATION_UUID");
        try {
            String id = null;
            if (!installation.exists()) {
                // Make up a random UUID
                id = UUID.randomUUID().toString();
                writeFile(installation, id);
            } else {
                id = readFile(installation);
            }
            return id;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        // Reads the whole file and decodes it with the default charset, the same one writeFile
        // uses to encode.
        byte[] bytes = new byte[(int)f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeFile(File file, String installId) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(installId.getBytes());
        out.close();
    }
}
