/*
 * Describes a torrent's contents from JSON: whether it has several files, its name, and one entry
 * per file with index, name, size, path and a pad-file flag.
 */
package com.dradanex.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class BtFiles {

    @SerializedName("is_multifile")
    private boolean isMultifile;

    @SerializedName("torrent_name")
    private String torrentName;

    /**
     * Unlike the other fields this one is public, so callers can read it directly as well as
     * through the getter.
     */
    @SerializedName("file_info")
    public BtFile[] files;

    @Data
    public static class BtFile {

        private int fileindex;

        private String filename;

        private long filesize;

        private String filepath;

        @SerializedName("is_pad_file")
        private boolean isPadFile;

    }
}
