package com.Jalvotec.Playersuper;

import java.io.Serializable;

/**
 * One stream of a video: where it plays from and in which format and size. It travels in Bundles
 * and Intent extras, so its serialVersionUID is fixed.
 */
public class MediaItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * YouTube streams that hold picture and sound in one file, by itag: format, height.
     */
    private static final String[] ITAG_FORMATS = {"3gp", "3gp", "mp4", "mp4"};
    private static final int[][] ITAGS = {{17, 144}, {36, 240}, {18, 360}, {22, 720}};

    public String url, title, thumbnailUrl, format, extension, type, duration, videoId, playerId;
    public int height;
    public long size;
    public boolean needsDecipher;
    private String label;

    /**
     * A stream MediaPlayer can play whole: one with a format. A YouTube stream also needs its
     * signature in the URL.
     */
    public boolean isPlayable(boolean notYoutube) {
        return url != null && format != null && (notYoutube || url.contains("signature="));
    }

    /**
     * Sets the format; the label names it and the given height. Nothing reads the width.
     */
    public void setResolution(String format, int width, int height) {
        this.format = format;
        label = height + "p " + format;
    }

    /**
     * Takes format and size from a YouTube itag. Streams without both picture and sound keep no
     * format, so they are not playable.
     */
    public void setItag(int itag) {
        for (int i = 0; i < ITAGS.length; i++) {
            if (ITAGS[i][0] == itag) {
                height = ITAGS[i][1];
                setResolution(ITAG_FORMATS[i], 0, height);
            }
        }
    }

    public CharSequence getLabel() {
        return label;
    }
}
