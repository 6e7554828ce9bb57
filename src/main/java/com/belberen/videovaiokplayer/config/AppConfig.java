/*
 * Loads a Properties file from a raw resource into a lazily created singleton and answers every
 * getter from it. Strings default to empty, while flags and numbers fall back to a per-getter
 * default when the key is missing. pick chooses a random entry of a comma list, and every turns a
 * count setting into a cadence for the ad checks. getInstance must first be called with a Context;
 * a null Context before that throws.
 */
package com.belberen.videovaiokplayer.config;

import android.content.Context;

import com.belberen.videovaiokplayer.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Random;

/**
 * The app's switches, limits, ad units and API keys, read once from the settings file that ships
 * with the app (res/raw/app_config.properties). The first getInstance with a Context loads it;
 * later calls, with any Context or null, return the loaded instance.
 */
public class AppConfig {
    /**
     * Written only inside the synchronized getInstance.
     */
    private static AppConfig instance;

    /**
     * False once the settings file has been read.
     */
    public volatile boolean loading = true;
    private final Properties values = new Properties();
    private final Random random = new Random();

    private AppConfig(Context context) {
        // try-with-resources closes the stream on both paths. An unreadable file throws from the
        // constructor, so instance stays null and the next getInstance tries again.
        try (InputStream in = context.getResources().openRawResource(R.raw.app_config)) {
            values.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Settings file unreadable", e);
        }
        loading = false;
    }

    public static synchronized AppConfig getInstance(Context context) {
        if (instance == null) {
            // Before loading there is nothing to return and no way to read the file.
            if (context == null) {
                throw new IllegalStateException("AppConfig not loaded");
            }
            instance = new AppConfig(context);
        }
        return instance;
    }

    private String get(String key) {
        return values.getProperty(key, "");
    }

    private boolean flag(String key, boolean byDefault) {
        // Boolean.parseBoolean is true only for "true" in any letter case, so a value such as
        // "yes" reads false even where the default is true.
        return Boolean.parseBoolean(values.getProperty(key, "" + byDefault));
    }

    private long number(String key, long byDefault) {
        // Spaces around the number are trimmed, and text that is not a number throws
        // NumberFormatException to the caller.
        return Long.parseLong(values.getProperty(key, "" + byDefault).trim());
    }

    /**
     * One entry, chosen at random, of a comma-separated list.
     */
    private String pick(String key) {
        String[] list = get(key).split(",");
        // Entries are trimmed, so "a, b" yields "a" or "b" with equal chance.
        return list[random.nextInt(list.length)].trim();
    }

    /**
     * True on the n-th count when the setting is k > 0 and n is a multiple of k; 0 means never.
     */
    private boolean every(String key, long n) {
        long k = number(key, 0);
        // With ad_every = 3, counts 3, 6 and 9 give true and 4 gives false. A missing, zero or
        // negative setting gives false for every count, and the k > 0 test comes first so n % 0 is
        // never computed.
        return k > 0 && n % k == 0;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isStateBlocked() {
        return flag("state_blocked", true);
    }

    public boolean isStateCheck() {
        return flag("state_check", false);
    }

    public String getCountryCode() {
        return get("country_code");
    }

    public int getVersionNumber() {
        return (int) number("version_number", 1);
    }

    public boolean isUpdateAvailable() {
        return flag("update_available", false);
    }

    public boolean isDontShowAgain() {
        return flag("dont_show_again", false);
    }

    public long getFirstLaunchDate() {
        return number("first_launch_date", 0);
    }

    public long getLaunchUntilPrompt() {
        return number("launches_until_prompt", 5);
    }

    /**
     * The wait, in milliseconds, from the first launch to the rate prompt.
     */
    public long getPromptWaitMillis() {
        // The default, 259200000 ms, is 72 hours.
        return number("prompt_wait_millis", 259200000L);
    }

    public int getResultLimit() {
        return (int) number("result_limit", 10);
    }

    public int getCacheLimit() {
        return (int) number("cache_limit", 6);
    }

    public String getRandomYoutubeApiKey() {
        return pick("youtube_api_keys");
    }

    public String getRandomVimeoToken() {
        return pick("vimeo_tokens");
    }

    public String getDeveloperKey() {
        return get("youtube_player_key");
    }

    public boolean isAdsDisabled() {
        return flag("ads_disabled", false);
    }

    public boolean isNativeAdsStopped() {
        return flag("native_ads_stopped", false);
    }

    public String getRewardedAdUnitId() {
        return get("ad_rewarded");
    }

    public String getBannerAdUnitId() {
        return get("ad_banner");
    }

    public String getListBannerAdUnitId() {
        return get("ad_list_banner");
    }

    public String getInterstitialAdUnitId() {
        return get("ad_interstitial");
    }

    public String getNativeAdUnitId(String sourceTag) {
        // The key is built from the tag, so tag "feed" reads ad_native_feed.
        return get("ad_native_" + sourceTag);
    }

    public String getDownloadsNativeAdUnitId() {
        return get("ad_native_downloads");
    }

    public boolean shouldShowAd(long count) {
        return every("ad_every", count);
    }

    public boolean shouldShowAdOnPlay(long count) {
        return every("ad_every_play", count);
    }

    public boolean shouldShowVideoAd(long count) {
        return every("video_ad_every", count);
    }

    public boolean isFullAdAllowed(long count) {
        return every("full_ad_every", count);
    }

    public String getFacebookUrl() {
        return get("facebook_url");
    }

    public String getFacebookPageId() {
        return get("facebook_page_id");
    }

    public String getFeedbackEmail() {
        return get("feedback_email");
    }
}
