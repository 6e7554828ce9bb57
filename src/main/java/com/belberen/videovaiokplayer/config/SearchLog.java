package com.belberen.videovaiokplayer.config;

/**
 * Log tag of the searchers.
 */
public class SearchLog {
    public static final String TAG = "SearchLog";
}
