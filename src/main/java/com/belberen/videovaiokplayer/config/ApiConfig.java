/*
 * Holds the default search query and returns the API key as a fixed literal.
 */
package com.belberen.videovaiokplayer.config;

public class ApiConfig {
    public static String defaultQuery = "viral";

    public static String getApiKey() {
        return "YOUR_API_KEY";
    }
}
