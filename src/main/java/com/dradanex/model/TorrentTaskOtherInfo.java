/*
 * Gson-mapped holder for a torrent task's info hash, read from the "infohash" key.
 */
package com.dradanex.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class TorrentTaskOtherInfo {
    @SerializedName("infohash")
    private String infoHash;
}
