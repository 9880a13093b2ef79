/*
 * Lombok data holder for a media item's bit rate and duration.
 */
package com.dradanex.model;

import lombok.Data;

@Data
public class MetadataInfo {
    private long bitRate;
    private float duration;
}
