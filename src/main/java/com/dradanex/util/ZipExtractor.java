/*
 * Unpacks a zip file into a destination directory and reports bytes written to a listener as it
 * goes. Each file entry is first written to a temporary file inside the destination and renamed to
 * its real path only once complete, so a partly written entry never appears under its final name.
 * Entries whose names resolve outside the destination are skipped. Failures are rethrown unchanged
 * after cleanup, and the cancelled flag stops reading between buffers and entries.
 */
package com.dradanex.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipExtractor {
    private String destDir, zipPath;
    private byte[] buffer;
    /**
     * Running count of uncompressed bytes written across all entries, reset at the start of each
     * extract.
     */
    int progress = 0;
    /**
     * Checked before each entry and each buffer read; when set, the current entry is not moved
     * into place and the destination is deleted at the end.
     */
    boolean cancelled = false;

    public ZipExtractor(String zipFilePath, String destinDir) {
        zipPath = zipFilePath;
        destDir = destinDir;
        buffer = new byte[8192];
        // An empty name creates destDir itself, so createTempFile has a directory to write into.
        createDirectory("");
    }

    public interface ProgressListener {
        public void onProgress(int current, int total);
    }

    /**
     * Extract zip file and save to destination
     */
    @SuppressWarnings("resource")
    public final void extract(ProgressListener listener) {
        File destDirFile = new File(destDir);
        progress = 0;

        ZipInputStream zis = null;
        BufferedOutputStream bos = null;
        FileInputStream fileInputStream = null;
        int availableLength;

        try {
            fileInputStream = new FileInputStream(zipPath);
            // available() on a file stream gives the remaining bytes of the compressed file; it is
            // taken once here and passed as the total with every progress call.
            availableLength = fileInputStream.available();
            zis = new ZipInputStream(fileInputStream);
            ZipEntry ze;
            while (!cancelled && (ze = zis.getNextEntry()) != null) {
                String fileName = ze.getName();
                //p 跳过会写到目标目录之外的条目
                if (!isInsideDestDir(fileName)) {
                    continue;
                }
                if (ze.isDirectory()) {
                    createDirectory(fileName);
                    continue;
                }

                // The temp file lives in destDir itself, so the later rename stays on the same
                // filesystem.
                File outputFile = File.createTempFile("decomp", ".tmp", destDirFile);
                try {
                    bos = new BufferedOutputStream(new FileOutputStream(outputFile));

                    int len;
                    while (!cancelled && (len = zis.read(buffer, 0, buffer.length)) != -1) {
                        bos.write(buffer, 0, len);
                        progress += len;
                        // listener must be non-null, since it is called after every buffer
                        // written.
                        listener.onProgress(progress, availableLength);
                    }

                    zis.closeEntry();
                    bos.close();

                    if (!cancelled) {
                        // The entry name may contain folders, which are created here because a zip
                        // does not have to list directory entries before their files.
                        File newOutputFile = new File(destDir + File.separator + fileName);
                        File parentDir = newOutputFile.getParentFile();
                        if (parentDir != null && !parentDir.isDirectory()) {
                            parentDir.mkdirs();
                        }
                        if (!outputFile.renameTo(newOutputFile)) {
                            throw new IOException("Could not rename temp file to " + newOutputFile);
                        }
                    }
                } catch (Throwable ex) {
                    // On any failure the partial temp file is removed and the output stream closed
                    // before the error goes on to the outer handler.
                    try {
                        outputFile.delete();
                    } catch (Exception ignore) {
                    }
                    try {
                        if (bos != null) {
                            bos.close();
                        }
                    } catch (Exception ignore) {
                    }
                    throw ex;
                }
            }
            zis.close();
        } catch (Throwable e) {
            try {
                if (zis != null) {
                    zis.closeEntry();
                }
            } catch (Exception ignore) {
            }
            // sneakyThrow throws the original Throwable itself; the throw keyword only lets the
            // compiler see that this branch ends.
            throw sneakyThrow(e);
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (Exception ignore) {
            }
            if (cancelled) {
                try {
                    // File.delete removes only an empty directory, so a destination that already
                    // holds extracted files stays in place.
                    destDirFile.delete();
                } catch (Exception ignore) {
                }
            }
        }
    }

    private void createDirectory(String dir) {
        File f = new File(destDir + File.separator + dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    private boolean isInsideDestDir(String name) {
        try {
            String base = new File(destDir).getCanonicalPath() + File.separator;
            // The separator on base stops a sibling such as "/out2" from matching the prefix
            // "/out"; a name such as "." resolves to destDir itself and also fails the test.
            return new File(destDir, name).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    //p 原样抛出异常，无需声明受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so a checked exception leaves without being declared
        // or wrapped.
        throw (T) thrown;
    }
}
