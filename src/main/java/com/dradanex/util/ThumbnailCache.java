/*
 * Caches thumbnail bitmaps in memory and in a "thumbnail" folder under the app's external cache
 * directory, or the internal one when there is no external one. Saved images get a file named from
 * the current time in hex. getThumbnail looks in memory first, then decodes the file and remembers
 * the result. Memory entries are soft references, so the runtime may drop them under memory
 * pressure and they are rebuilt from disk on the next lookup. When free external storage is under
 * 100 MB, saves skip the disk and keep only the in-memory entry under the returned path.
 */
package com.dradanex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ThumbnailCache {
    private static final String TAG = ThumbnailCache.class.getSimpleName();
    /**
     * Static but set by the constructor, so it holds the directory chosen when the single instance
     * was built.
     */
    private static String cacheDir;
    private static int capacity = 50;
    private static ThumbnailCache instance = null;
    private HashMap<String, SoftReference<Bitmap>> memoryCache = null;

    private ThumbnailCache(Context context) {
        if (context.getExternalCacheDir() != null) {
            cacheDir = context.getExternalCacheDir() + File.separator + "thumbnail";
        } else {
            cacheDir = context.getCacheDir() + File.separator + "thumbnail";
        }
        File cacheDirFile = new File(cacheDir);
        if (!cacheDirFile.exists()) {
            // mkdir creates only the last level; the parent cache directory already exists when
            // getExternalCacheDir or getCacheDir returns it.
            cacheDirFile.mkdir();
        }
        memoryCache = new HashMap<String, SoftReference<Bitmap>>();
    }

    public static synchronized ThumbnailCache getInstance(Context context) {
        if (instance == null) {
            instance = new ThumbnailCache(context);
        }
        return instance;
    }

    //p 如果没有找到就返回null
    public final Bitmap getThumbnail(String thumbPath) {
        if (thumbPath == null) {
            return null;
        }
        // Is the bitmap in our memory cache?
        Bitmap bitmap = null;
        // The memory lookup is keyed by the full path that saveBitmap or saveBytes returned.
        bitmap = getFromMemory(thumbPath);
        if (bitmap == null) {
            File file = new File(thumbPath);
            if (file.exists()) {
                // Updates the modification time of the file with the same name in the cache
                // folder.
                touchFile(cacheDir, file.getName());
                // decodeFile returns null for data it cannot decode, and that null is wrapped in
                // the soft reference; getFromMemory then treats it as a miss and removes it.
                bitmap = BitmapFactory.decodeFile(thumbPath);
                //noinspection ConstantConditions
                synchronized (this) {
                    memoryCache.put(thumbPath, new SoftReference<Bitmap>(bitmap));
                }
            }
        }
        return bitmap;
    }

    //p 从内存中查找图片
    private synchronized Bitmap getFromMemory(String filename) {
        if (memoryCache.containsKey(filename)) {
            SoftReference<Bitmap> bitmapRef = memoryCache.get(filename);
            Bitmap cachedBitmap = bitmapRef.get();
            if (cachedBitmap != null) {
                return cachedBitmap;
            }

            // A cleared reference is removed so the key does not linger, and the caller falls back
            // to disk.
            memoryCache.remove(filename);
        }

        return null;
    }

    //p 保存此图片到缓存，并返回保存后的路径
    public final synchronized String saveBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        // Names come from the millisecond clock in hex, so two saves within the same millisecond
        // share one path.
        String filename = Long.toHexString(System.currentTimeMillis());
        File file = new File(cacheDir + File.separator + filename);

        // Under 100 MB free on external storage nothing is written, yet the path is still returned
        // and the bitmap is cached under it, so getThumbnail finds it only while the soft
        // reference survives.
        if (availableMegabytes() < 100) {
            //p 手机可用空间不足，只保存在内存中
        } else {
            try {
                file.createNewFile();
                FileOutputStream ostream = new FileOutputStream(file);
                BufferedOutputStream buffer = new BufferedOutputStream(ostream, 1024 * 8);
                // JPEG at quality 100, so any transparency in the source is not kept in the file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, buffer);
                buffer.flush();
                buffer.close();
                ostream.close();

            } catch (FileNotFoundException e) {
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        memoryCache.put(file.getAbsolutePath(), new SoftReference<Bitmap>(bitmap));
        return file.getAbsolutePath();
    }

    public final synchronized String saveBytes(byte[] bytes) {
        if (bytes == null)
            return null;
        String filename = Long.toHexString(System.currentTimeMillis());
        File file = new File(cacheDir + File.separator + filename);
        if (availableMegabytes() < 100) {
            //p 手机可用空间不足，只保存在内存中
        } else {
            try {
                file.createNewFile();
                FileOutputStream ostream = new FileOutputStream(file);
                ostream.write(bytes);
                ostream.close();
                // After a successful write the bytes are not decoded or put in memory; the first
                // getThumbnail for this path decodes them from disk.
                return file.getAbsolutePath();
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }
        }

        // Reached on low space or a failed write: the bytes are decoded only into memory, under a
        // path with no file behind it.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        memoryCache.put(file.getAbsolutePath(), new SoftReference<Bitmap>(bitmap));
        return file.getAbsolutePath();

    }

    //p 返回可用的空间大小(MB)
    private synchronized int availableMegabytes() {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        try {
            StatFs checkSD = new StatFs(externalStorageDirectory.getPath());
            // Free bytes are blocks times block size, computed in double so the product cannot
            // overflow an int; for example 2,000,000 blocks of 4096 bytes come to 7812 MB.
            double sdAvailSize = (double) checkSD.getAvailableBlocks() * (double) checkSD.getBlockSize();
            long availableMb = (int) (sdAvailSize / 1048576);
            return (int) availableMb;
        } catch (IllegalArgumentException e) {
            // A path StatFs cannot read counts as no space, which forces the memory-only branch in
            // both save methods.
            return 0;
        }
    }

    //p 刷新文件的修改时间
    private synchronized void touchFile(String fileDirectory, String filename) {
        File file = new File(fileDirectory, filename);
        file.setLastModified(System.currentTimeMillis());
    }
}
