/*
 * Wraps the per-file progress array that JSON delivers under the file_info key.
 */
package com.dradanex.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class BtFileInfos {

    @SerializedName("file_info")
    private BtFileInfo[] fileInfo;
}
