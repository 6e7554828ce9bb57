/*
 * A plain, mutable record of a title, a subtitle, a thumbnail URL and the VideoAction that owns
 * them. The constructor copies the four values in as given.
 */
package com.belberen.videovaiokplayer.model;

import com.belberen.videovaiokplayer.callback.VideoAction;

public class ItemInfo {

    public String title;
    public String subtitle;
    public String thumbnailUrl;

    public VideoAction owner;

    public ItemInfo(String title, String subtitle, String thumbnailUrl, VideoAction owner) {
        super();
        this.title = title;
        this.subtitle = subtitle;
        this.thumbnailUrl = thumbnailUrl;
        this.owner = owner;
    }

}
