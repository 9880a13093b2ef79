/*
 * Models one entry of a torrent's file tree as an IFile, so torrent contents can be browsed like
 * local directories. Directories hold their children in files, and each entry tracks its index,
 * total length and downloaded length. Paths are strings stored through setters and are not derived
 * from the name or parent.
 */
package com.dradanex.model;

import com.dradanex.views.explore.FileFilter;

import java.util.ArrayList;
import java.util.List;

import lombok.ToString;

@ToString
public class TorrentFile implements IFile {
    private int index;
    private long doneLength;
    private long length;
    private String name;
    private boolean directory;
    private String savePath;
    private String absolutePath;
    /**
     * Must be set to a mutable list through setFiles before addFile or either listFiles is used.
     */
    private List<TorrentFile> files;

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public boolean isDirectory() {
        return this.directory;
    }

    @Override
    public boolean isFile() {
        return !directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getSavePath() {
        return this.savePath;
    }

    public void setAbsolutePath(String absolutePath) { this.absolutePath = absolutePath; }

    @Override
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean isHidden() {
        // Torrent entries are never reported as hidden.
        return false;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setDoneLength(long length) {
        this.doneLength = length;
    }

    public void setFiles(List<TorrentFile> files) {
        this.files = files;
    }

    public void addFile(TorrentFile file) {
        this.files.add(file);
    }

    @Override
    public TorrentFile[] listFiles() {
        return this.files.toArray(new TorrentFile[this.files.size()]);
    }

    @Override
    public IFile[] listFiles(FileFilter filter) {
        List<TorrentFile> accepted = new ArrayList<>();
        for (TorrentFile file : this.files) {
            // A null filter keeps every child. The result is a new array, so later changes to
            // files do not alter it.
            if (filter == null || filter.accept(file)) {
                accepted.add(file);
            }
        }
        return accepted.toArray(new TorrentFile[accepted.size()]);
    }

    @Override
    public String getAbsolutePath() {
        return this.absolutePath;
    }

    @Override
    public long length() {
        return this.length;
    }

    public long doneLength() {
        return this.doneLength;
    }

    public boolean isDownloaded() {
        // Compares downloaded bytes to total length: 500 of 1000 is false and 1000 of 1000 is
        // true, and a zero length counts as downloaded.
        return this.doneLength >= this.length;
    }
}
