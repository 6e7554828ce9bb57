package com.belberen.videovaiokplayer.model;

import java.io.Serializable;

/**
 * One search or media result. The searchers fill the fields their source has and the feed adapters
 * read them; the lists travel in a Bundle, hence Serializable.
 */
public class VideoItem implements Serializable {
    public String id;
    public String videoId;
    public String sourceId;
    public String playlistId;
    public String channelItemId;
    public String channelId;
    public String itemCount;
    public String pageToken;
    public String type;

    public String title;
    public String subtitle;
    public String description;
    public String author;
    public String thumbnail;
    public String url;
    public String duration;
    public String date;
    public String uploadDate;
    public String width;
    public String height;

    public String stats;
    public String views;
    public String viewCount;
    public String likes;
    public String dislikes;
}
