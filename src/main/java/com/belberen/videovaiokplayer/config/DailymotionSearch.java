/*
 * Searches Dailymotion and delivers each page of results as VideoItem objects through the
 * inherited sendResults. startSearch clears the inherited videos list, builds the URL from the
 * query and the inherited page number, and sends it. The JSON response is parsed on a
 * DailymotionResultThread, which appends items to that same list before sending it.
 */
package com.belberen.videovaiokplayer.config;

import android.util.Log;

import com.Jalvotec.Playersuper.YoutubeUtils;
import com.android.volley.Response;
import com.belberen.videovaiokplayer.model.VideoItem;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailymotionSearch extends VimeoSearcher {

    class DailymotionResultThread extends Thread {
        private JSONObject json;

        DailymotionResultThread(JSONObject json) {
            this.json = json;
        }

        @Override public void run() {
            // Stays empty when the response has no list, so an empty page is sent.
            JSONArray feed = new JSONArray();
            try {
                feed = json.getJSONArray("list");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            for(int i=0;i<feed.length();i++){
                JSONObject x = null;
                try {
                    x = feed.getJSONObject(i);
                } catch (JSONException e4) {
                    e4.printStackTrace();
                }

                VideoItem item = new VideoItem();
                try {
                    // Both id and videoId get the D: prefix, so a Dailymotion id x7abc is stored
                    // as D:x7abc.
                    item.id = "D:" + x.getString("id");
                    item.videoId = "D:" + x.getString("id");
                    item.title = x.getString("title");
                    item.description = x.getString("description");
                    item.url = x.getString("url");
                    item.duration = YoutubeUtils.formatDuration(Long.parseLong(x.getString("duration")));
                    item.thumbnail = x.getString("thumbnail_url");
                    item.views = x.getString("views_total");
                    // org.json reads owner.screenname as one literal key, the same dotted name
                    // that the fields list requests.
                    item.author = x.getString("owner.screenname");
                    // Appending three zeros multiplies created_time by 1000, so 1234 becomes
                    // 1234000 and formatRelativeMillis receives milliseconds.
                    item.date = YoutubeUtils.formatRelativeMillis(x.getString("created_time") + "000", calendar.getTime());
                    // Reached only when every field above parsed, so an item missing any field is
                    // dropped instead of being sent half filled.
                    videos.add(item);
                }
                catch(JSONException e){
                    Log.d(ApiConfig.defaultQuery,"Parse error");
                }
            }
            sendResults(videos);
        }

    }

    private Response.Listener<JSONObject> successListener() {
        return new Response.Listener<JSONObject>() {
            @Override public void onResponse(JSONObject response) {
                // Parsing runs on its own thread, so the Volley callback returns at once.
                new DailymotionResultThread(response).start();
            }
        };
    }

    /**
     * Both branches build the same URL because the page number comes from the inherited page
     * field; with query cats and page 2 the result ends in
     * search=cats&page=2&limit=25&sort=relevance.
     */
    String buildSearchUrl(String query, int type, boolean next) {
        String rurl;

        if (next) {
            StringBuilder sb = new StringBuilder();
            sb.append("https://api.dailymotion.com/videos/?fields=id,owner.screenname,duration,url,description,title,views_total,created_time,thumbnail_url,channel.created_time,user.username,user.created_time&search=");
            // URLEncoder.encode turns spaces into plus signs, so funny cats is sent as funny+cats.
            sb.append(URLEncoder.encode(query));
            sb.append("&page=");
            // loadNextPage has already moved page on.
            sb.append(page);
            rurl = sb.toString();
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("https://api.dailymotion.com/videos/?fields=id,owner.screenname,duration,url,description,title,views_total,created_time,thumbnail_url,channel.created_time,user.username,user.created_time&search=");
            sb.append(URLEncoder.encode(query));
            sb.append("&page=");
            sb.append(page);
            rurl = sb.toString();
        }

        return rurl + "&limit=25&sort=relevance";
    }

    public void startSearch(String query, boolean next) {
        try {
            String url = buildSearchUrl(query, 1, next);
            // Cleared before the request so the page holds only this response's items; any
            // exception from building or sending goes to the listener, if one is set.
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
        startSearch(query, true);
    }

}
