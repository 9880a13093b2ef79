/*
 * Progress of one torrent file: its index, its total size and the bytes done so far.
 */
package com.dradanex.model;

import lombok.Data;

@Data
public class BtFileInfo {

    private long donesize;

    private int fileindex;

    private long filesize;

    public void setDonesize(long donesize) {
        this.donesize = donesize;
    }

}
