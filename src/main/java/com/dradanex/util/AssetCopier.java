/*
 * Copies a file or a whole folder from the APK assets into a directory on disk, keeping the
 * asset's relative path under that directory. copyAsset tells files from folders by trying to open
 * the name as a stream. A file goes to copyFile, which streams the bytes; a folder goes to
 * copyDirectory, which lists its children and applies the same open test to each, recursing into
 * subfolders. Copied files get read permission for all users, and created folders get read and
 * execute for all users.
 */
package com.dradanex.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class AssetCopier {

    /**
     * 把assets里的文件复制到指定目录
     *
     * @param context  Context对象
     * @param filename 文件名
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static boolean copyFile(Context context, String filename, String destDir) {
        try {
            InputStream is = context.getAssets().open(filename);

            // Create an empty file to write to
            File outFile = new File(destDir + File.separator + filename);
            File parent = outFile.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            // The false flag means the permission is not limited to the owner; execute on a
            // directory is what lets others open paths inside it.
            parent.setReadable(true, false);
            parent.setExecutable(true, false);
            FileOutputStream os = new FileOutputStream(outFile.getPath());

            // Transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[10240];
            int length;
            // read returns -1 at end of stream; with a non-empty buffer it does not return 0
            // before the end.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            outFile.setReadable(true, false);

            os.close();
            is.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static void copyDirectory(Context context, String filenameWithParent, String destDir) {
        try {
            File folder = new File(destDir + File.separator + filenameWithParent);
            if (!folder.exists() && !folder.isDirectory()) {
                folder.mkdirs();
            }
            folder.setReadable(true, false);
            folder.setExecutable(true, false);
            String[] files = context.getAssets().list(filenameWithParent);
            for (String file : files) {
                String childFilePath = filenameWithParent + File.separator + file;
                InputStream is = null;
                try {
                    is = context.getAssets().open(childFilePath);
                    is.close();
                    copyFile(context, childFilePath, destDir);
                } catch (Exception e) {
                    copyDirectory(context, childFilePath, destDir);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void copyAsset(Context context, String filenameWithPath, String destDir) {
        boolean isFile = false;
        try {
            // Same probe as in copyDirectory: AssetManager.open succeeds only for files, so an
            // IOException here is taken to mean a folder.
            InputStream is = context.getAssets().open(filenameWithPath);
            is.close();
            isFile = true;
        } catch (IOException e) {
            isFile = false;
        }
        if (isFile) {
            copyFile(context, filenameWithPath, destDir);
        } else {
            copyDirectory(context, filenameWithPath, destDir);
        }
    }
}
