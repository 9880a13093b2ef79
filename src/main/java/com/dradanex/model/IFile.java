/*
 * A file abstraction that mirrors the java.io.File query methods, so callers can list, filter and
 * inspect entries without depending on one concrete file type.
 */
package com.dradanex.model;

import com.dradanex.views.explore.FileFilter;

public interface IFile {
    boolean isDirectory();
    boolean isFile();
    long length();
    String getName();
    boolean isHidden();
    IFile[] listFiles();
    IFile[] listFiles(FileFilter filter);
    String getAbsolutePath();
}
