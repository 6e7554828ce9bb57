/*
 * Searches YouTube in two stages and delivers one merged page of VideoItem objects through the
 * inherited sendResults. startSearch sends a search request, and its response is handled on a
 * YouTubeResultThread. That thread stores the next-page token, collects video and playlist ids,
 * fetches their details with synchronous tickle requests and merges them back into the search
 * order. The nextPageToken, videoIds and playlistIds fields are shared between that thread and
 * later calls, so searchNext relies on the token stored by the last parsed page. Channel results
 * are built straight from the search item.
 */
package com.belberen.videovaiokplayer.config;

import com.Jalvotec.Playersuper.YoutubeUtils;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.VolleyTickle;
import com.belberen.videovaiokplayer.model.VideoItem;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouTubeSearch extends VimeoSearcher {

    /**
     * Holds the last page handed to sendResults; each parsed response replaces it with a new list.
     */
    ArrayList<VideoItem> results = new ArrayList<VideoItem>();

    /**
     * Reset to null at the start of each parse and set again only when the response carries a
     * token.
     */
    private String nextPageToken;
    private String videoIds;
    private String playlistIds;

    /**
     * Runs apart from the response callback because it waits on detail requests; its outputs go to
     * the shared outer fields and to sendResults.
     */
    class YouTubeResultThread extends Thread {
        private JSONObject response;

        /**
         * Each stays null unless its detail request returns status 200 and its JSON parses.
         */
        public ArrayList<VideoItem> videos;
        public ArrayList<VideoItem> playlists;

        YouTubeResultThread(JSONObject response) {
            this.response = response;
        }

        @Override
        public void run() {
            JSONArray feed = null;
            try {
                feed = response.getJSONArray("items");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                // Stored on the outer object so a later searchNext call sends it as pageToken, and
                // every parsed item copies it. If it is missing, there is no next page.
                nextPageToken = null;
                nextPageToken = response.getString("nextPageToken");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Collect comma-separated ids for the detail lookups below
            videoIds = playlistIds = null;
            // Ids are joined with %2C, the URL-encoded comma, so videos a, b and c give a%2Cb%2Cc;
            // items of any other kind, such as channels, add no id.
            for (int i = 0; i < feed.length(); i++) {
                JSONObject x = null;
                try {
                    x = feed.getJSONObject(i);
                } catch (JSONException e4) {
                    e4.printStackTrace();
                }
                HashMap<String, String> song = new HashMap<String, String>();
                try {
                    if (x.getJSONObject("id").getString("kind").equals("youtube#video")) {
                        if (videoIds == null) videoIds = x.getJSONObject("id").getString("videoId");
                        else videoIds += "%2C" + x.getJSONObject("id").getString("videoId");
                    }
                    else if (x.getJSONObject("id").getString("kind").equals("youtube#playlist")) {
                        if (playlistIds == null) playlistIds = x.getJSONObject("id").getString("playlistId");
                        else playlistIds += "%2C" + x.getJSONObject("id").getString("playlistId");
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            String rurl;
            if (videoIds != null && videoIds != "") {
                // The parts requested, snippet, contentDetails and statistics, are the ones
                // parseVideos reads, and each request asks AppConfig for a random key.
                rurl = "https://www.googleapis.com/youtube/v3/videos?part=id%2C+snippet%2C+contentDetails%2Cstatistics&id=" + videoIds + "&key=" + AppConfig.getInstance(context).getRandomYoutubeApiKey();
                // start returns the NetworkResponse directly, so this thread waits and the details
                // exist before the merge below; any status other than 200 leaves videos null.
                NetworkResponse j = enqueueRequest(rurl).start();
                if (j.statusCode == 200) {
                    try {
                        // Only the response field is replaced; feed still points at the search
                        // items, which mergeResults needs for ordering.
                        response = new JSONObject(VolleyTickle.parseResponse(j));
                        videos = parseVideos(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (playlistIds != null && playlistIds != "") {
                rurl = "https://www.googleapis.com/youtube/v3/playlists?part=snippet%2C+contentDetails&id=" + playlistIds + "&key=" + AppConfig.getInstance(context).getRandomYoutubeApiKey();
                sendRequest(rurl, playlistListener());
                // Same synchronous pattern as the video lookup; a status other than 200 leaves
                // playlists null.
                NetworkResponse j = enqueueRequest(rurl).start();
                if (j.statusCode == 200) {
                    try {
                        response = new JSONObject(VolleyTickle.parseResponse(j));
                        playlists = parsePlaylists(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The merge takes videos and playlists by position, so each detail list must line up,
            // in order, with the ids that were sent. A failed detail request leaves its list null,
            // and the page is then delivered empty, as VimeoSearcher reports its errors.
            if ((videoIds != null && videos == null) || (playlistIds != null && playlists == null)) {
                results = new ArrayList<VideoItem>();
            } else {
                // feed supplies the order and the kinds, while videos and playlists supply the
                // filled items.
                results = mergeResults(feed, videos, playlists);
            }

            sendResults(results);
        }

    }

    /**
     * Parsing starts a new thread so the callback returns at once and the thread is free to wait
     * on its own requests.
     */
    private Response.Listener<JSONObject> successListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                new YouTubeResultThread(response).start();
            }
        };
    }

    private Response.Listener<JSONObject> playlistListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                parsePlaylists(response);
            }
        };
    }

    /**
     * Builds one item per returned playlist, in response order. A missing field stops filling that
     * item, but the item is still added, which keeps positions aligned for mergeResults.
     */
    private ArrayList<VideoItem> parsePlaylists(final JSONObject response) {
        ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
        JSONArray feed = null;
        try {
            feed = response.getJSONArray("items");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        for (int i = 0; i < feed.length(); i++) {
            JSONObject x = null;
            try {
                x = feed.getJSONObject(i);
            } catch (JSONException e4) {
                e4.printStackTrace();
            }
            VideoItem item = new VideoItem();
            try {
                item.playlistId = x.getString("id");
                item.title = x.getJSONObject("snippet").getString("title");
                item.description = x.getJSONObject("snippet").getString("description");
                item.type = "playlist";
                // Copies the token stored by the current parse, so every item on a page carries
                // the same value.
                item.pageToken = nextPageToken;
                item.author = x.getJSONObject("snippet").getString("channelTitle");
                item.channelId = x.getJSONObject("snippet").getString("channelId");
                item.itemCount = x.getJSONObject("contentDetails").getString("itemCount");
                // Takes the medium thumbnail from the snippet's thumbnails object.
                item.thumbnail = x.getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("medium").getString("url");
                item.date = YoutubeUtils.formatRelativeDate(x.getJSONObject("snippet").getString("publishedAt"), calendar.getTime());
            } catch (JSONException e1) {
            }
            videos.add(item);
        }
        return videos;
    }

    /**
     * Puts the video id into the hqdefault.jpg path on the image host; an id abc fills the %s
     * placeholder as abc.
     */
    public static String thumbnailUrl(String videoId) {
        return String.format("http://i3.ytimg.com/vi/%s/hqdefault.jpg", videoId);
    }

    /**
     * Walks the search items in order and takes the next entry from videos for each video and the
     * next from playlists for each playlist. Kinds video, playlist, video yield videos[0],
     * playlists[0] and videos[1]. Each list must hold at least as many entries as its kind
     * appears. Unknown kinds or failed parses add a blank VideoItem, so merged always matches
     * searchItems in length.
     */
    ArrayList<VideoItem> mergeResults(JSONArray searchItems, ArrayList<VideoItem> videos, ArrayList<VideoItem> playlists) {
        ArrayList<VideoItem> merged = new ArrayList<VideoItem>();

        int video = 0;
        int playlist = 0;

        for (int i = 0; i < searchItems.length(); i++) {
            JSONObject x = null;
            try {
                x = searchItems.getJSONObject(i);
            } catch (JSONException e4) {
                e4.printStackTrace();
            }
            VideoItem item = new VideoItem();
            try {
                if (x.getJSONObject("id").getString("kind").equals("youtube#video")) {
                    // Position, not id, decides the match, so this relies on the details coming
                    // back in the order the ids were sent.
                    item = videos.get(video);
                    video++;
                }
                else if (x.getJSONObject("id").getString("kind").equals("youtube#playlist")) {
                    item = playlists.get(playlist);
                    playlist++;
                }
                else if (x.getJSONObject("id").getString("kind").equals("youtube#channel")) {
                    // Channels get no detail request, so their fields come from the search item's
                    // own snippet.
                    item.channelItemId = x.getString("id");
                    item.title = x.getJSONObject("snippet").getString("title");
                    item.description = x.getJSONObject("snippet").getString("description");
                    item.type = "channel";
                    item.pageToken = nextPageToken;
                    // Channels have no item count in the search data, so a fixed 0 is stored.
                    item.itemCount = "0";
                    item.author = x.getJSONObject("snippet").getString("channelTitle");
                    item.channelId = x.getJSONObject("snippet").getString("channelId");
                    item.thumbnail = x.getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("medium").getString("url");
                    item.date = YoutubeUtils.formatRelativeDate(x.getJSONObject("snippet").getString("publishedAt"), calendar.getTime());
                }
            } catch (JSONException e1) {
            }
            merged.add(item);
        }
        return merged;
    }

    /**
     * Builds one item per entry in the videos detail response, in response order; as in
     * parsePlaylists, an item is added even when a field fails, keeping positions aligned.
     */
    ArrayList<VideoItem> parseVideos(final JSONObject response) {
        ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
        JSONArray feed = null;
        try {
            feed = response.getJSONArray("items");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        for (int i = 0; i < feed.length(); i++) {
            JSONObject x = null;
            try {
                x = feed.getJSONObject(i);
            } catch (JSONException e4) {
                e4.printStackTrace();
            }
            VideoItem item = new VideoItem();
            try {
                item.videoId = x.getString("id");
                item.likes = x.getJSONObject("statistics").getString("likeCount");
                item.dislikes = x.getJSONObject("statistics").getString("dislikeCount");
                item.viewCount = x.getJSONObject("statistics").getString("viewCount");
                // views mirrors viewCount so this item has views set, as Dailymotion items do.
                item.views = item.viewCount;
                item.title = x.getJSONObject("snippet").getString("title");
                item.type = "video";
                item.pageToken = nextPageToken;
                item.author = x.getJSONObject("snippet").getString("channelTitle");
                item.channelId = x.getJSONObject("snippet").getString("channelId");
                // contentDetails holds an ISO 8601 duration such as PT4M13S, which
                // parseIsoDuration converts.
                item.duration = YoutubeUtils.parseIsoDuration(x.getJSONObject("contentDetails").getString("duration"));
                item.description = x.getJSONObject("snippet").getString("description");
                item.thumbnail = YoutubeUtils.getThumbnailUrl("http://www.youtube.com/watch?v=" + x.getString("id"));
                item.thumbnail = thumbnailUrl(x.getString("id"));
                item.date = YoutubeUtils.formatRelativeDate(x.getJSONObject("snippet").getString("publishedAt"), calendar.getTime());
            } catch (JSONException e1) {
            }
            videos.add(item);
        }
        return videos;
    }

    /**
     * type 0 asks for videos and playlists together, 1 for videos only, and any other value for
     * playlists; startSearch always passes 1. With next set, the stored token is added as
     * pageToken.
     */
    String buildSearchUrl(String query, int type, boolean next) {
        String rtype;
        if (type == 0) {
            rtype = "video%2Cplaylist";
        }
        else if (type == 1) {
            rtype = "video";
        } else rtype = "playlist";

        String result;

        if (next) {
            StringBuilder sb = new StringBuilder();
            sb.append("https://www.googleapis.com/youtube/v3/search?part=snippet&type=");
            sb.append(rtype);
            sb.append("&q=");
            // Spaces become plus signs, so lo fi is sent as q=lo+fi.
            sb.append(URLEncoder.encode(query));
            sb.append("&pageToken=");
            sb.append(this.nextPageToken);
            result = sb.toString();
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("https://www.googleapis.com/youtube/v3/search?part=snippet&type=");
            sb.append(rtype);
            sb.append("&q=");
            sb.append(URLEncoder.encode(query));
            result = sb.toString();
        }

        // A fresh random key is picked each time the URL is built.
        return result + "&maxResults=25&key=" + AppConfig.getInstance(context).getRandomYoutubeApiKey();
    }

    public void startSearch(String query, boolean next) {
        try {
            String url = buildSearchUrl(query, 1, next);
            // Any exception while building or sending goes to the listener when one is set.
            videos.clear();
            sendRequest(url, successListener());
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    @Override
    public void search(String query) {
        startSearch(query, false);
    }

    @Override
    public void searchNext(String query) {
        // The token comes from the last parsed response, so null means that response had no
        // nextPageToken or no response has been parsed yet.
        if (nextPageToken == null) {
            // Past the last page: an empty page ends paging.
            sendResults(new ArrayList<VideoItem>());
            return;
        }
        startSearch(query, true);
    }

}
