/*
 * A VideoItem with selected and pinned flags, both false when created.
 */
package com.belberen.videovaiokplayer.model;

public class StatusItem extends VideoItem {

    public boolean selected = false;
    public boolean pinned = false;

}
