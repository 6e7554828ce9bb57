package com.belberen.videovaiokplayer.config;

/**
 * The YouTube player key, taken from the settings AppConfig has loaded.
 */
public class Keys {
    public static String getDeveloperKey() {
        return AppConfig.getInstance(null).getDeveloperKey();
    }
}
