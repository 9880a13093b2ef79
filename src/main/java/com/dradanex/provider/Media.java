/*
 * Holds one row of the medias table as filled by MediaProvider.getMedias, with Lombok-generated
 * equals, hashCode and toString.
 */
package com.dradanex.provider;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public final class Media {

    public String path;
    public String parent;
    public String name;
    long createTime;
    public long length;
    boolean hidden;
    public long duration;
    int width;
    int height;
    public String thumbnail;

}
