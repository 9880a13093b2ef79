/*
 * Adapts java.io.File to the IFile interface, so local directory listings give LocalFile children
 * instead of plain File objects, optionally narrowed by the explorer's FileFilter.
 */
package com.dradanex.model;

import com.dradanex.views.explore.FileFilter;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

public class LocalFile extends File implements IFile {
    public LocalFile(File parent, String child) {
        super(parent, child);
    }

    public LocalFile(String pathname) {
        super(pathname);
    }

    public LocalFile(String parent, String child) {
        super(parent, child);
    }

    public LocalFile(URI uri) {
        super(uri);
    }

    @Override
    public LocalFile[] listFiles() {
        // The cast picks the IFile overload that takes the explorer FileFilter instead of
        // java.io.File's own filter overloads, and a null filter keeps every child.
        return listFiles((FileFilter)null);
    }

    @Override
    public LocalFile[] listFiles(FileFilter filter) {
        ArrayList<LocalFile> files = new ArrayList<>();
        File[] children = super.listFiles();
        // super.listFiles() returns null when this path is not a directory or cannot be read, and
        // callers then get an empty array rather than null.
        if (children == null) {
            return new LocalFile[0];
        } else {
            for (int i = 0; i < children.length; i++) {
                if (filter == null || filter.accept(new LocalFile(children[i].getAbsolutePath()))) {
                    files.add(new LocalFile(children[i].getAbsolutePath()));
                }
            }
            return files.toArray(new LocalFile[files.size()]);
        }
    }
}
