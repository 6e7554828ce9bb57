package com.belberen.videovaiokplayer.config;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.Jalvotec.Playersuper.YoutubeUtils;
import com.android.volley.Request;
import com.android.volley.RequestTickle;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belberen.videovaiokplayer.model.VideoItem;
import com.belberen.videovaiokplayer.callback.SearchCallback;
import com.belberen.videovaiokplayer.callback.VideoAction;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs paged Vimeo searches through Volley and hands each page's VideoItem list to the
 * SearchCallback through a Handler message.
 */
public class VimeoSearcher {
    public static String searchTag = "SearchVimeo";
    protected Context context;
    SearchCallback listener;
    Calendar calendar = Calendar.getInstance();

    /**
     * One list is reused for every page. searchPage clears it before each request and the error
     * path clears it, so each delivery holds at most one page of results.
     */
    ArrayList<VideoItem> videos = new ArrayList();
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * onVideosLoaded runs on that thread. A callback must be set before any result arrives.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            List loadedVideos = (List) message.getData().getSerializable("data");
            if (VimeoSearcher.this.listener == null)
                throw new ArithmeticException("sdddd");
            VimeoSearcher.this.listener.onVideosLoaded(loadedVideos);
        }
    };

    /**
     * This is the 1-based page number sent to the API. startSearch resets it to 1 and loadNextPage
     * increments it; LocalVideoLoader reuses it as a cursor position.
     */
    public int page = 1;

    /**
     * Maps each entry of the response's "data" array to a VideoItem, then posts the whole list,
     * even when it is empty.
     */
    private Response.Listener<JSONObject> successListener() {
        return new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject result)
            {
                JSONArray res = null;
                try {
                    res = result.getJSONArray("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                for (int i = 0; i < res.length(); i++) {
                    JSONObject VideoItem =null;
                    try {
                        VideoItem = res.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    VideoItem video = new VideoItem();
                    try {
                        // The videoId keeps the raw uri. The sourceId adds a "V:" prefix, which
                        // sets these items apart from the "LO:" items built by LocalVideoLoader.
                        video.videoId = VideoItem.getString("uri");
                        video.sourceId = new StringBuilder("V:").append(VideoItem.getString("uri")).toString();

                        video.title = VideoItem.getString("name");
                        video.description = (VideoItem.getString("description"));
                        video.width = (VideoItem.getString("width"));
                        video.height = (VideoItem.getString("height"));
                        // The "&" is appended so there is always an end marker after the id. For
                        // uri "/videos/12345", the string passed in is "/videos/12345&".
                        video.url = new StringBuilder("vimeo.com/")
                                .append(YoutubeUtils.substringBetween(new StringBuilder()
                                        .append(VideoItem.getString("uri"))
                                        .append("&")
                                        .toString(), "videos/", "&"))
                                .toString();
                        video.duration = YoutubeUtils.formatDuration(Long.parseLong(VideoItem.getString("duration")));
                        // This needs at least four entries in "sizes". With fewer, a JSONException
                        // is thrown and the whole item is skipped.
                        video.thumbnail = (VideoItem.getJSONObject("pictures").getJSONArray("sizes").getJSONObject(3).getString("link"));
                        video.views = VideoItem.getJSONObject("stats").getString("plays");
                        video.author = VideoItem.getJSONObject("user").getString("name");
                        // The item's age is measured against the time the calendar held when this
                        // object was constructed, not the current time.
                        video.uploadDate = YoutubeUtils.formatRelativeDateOffset(VideoItem.getString("created_time"), VimeoSearcher.this.calendar.getTime());
                        VimeoSearcher.this.videos.add(video);
                    } catch (JSONException parseException) {
                        Log.d(SearchLog.TAG, "Parse error");
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", VimeoSearcher.this.videos);
                Message message = Message.obtain();
                message.setData(bundle);
                VimeoSearcher.this.handler.sendMessage(message);
            }
        };
    }

    /**
     * Any Volley error is reported as an empty result list, not through onError.
     */
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                VimeoSearcher.this.videos.clear();
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", VimeoSearcher.this.videos);
                Message message = Message.obtain();
                message.setData(bundle);
                VimeoSearcher.this.handler.sendMessage(message);
            }
        };
    }

    /**
     * Posts the given list through the same delivery path as network results and returns the
     * handler.
     */
    public Handler sendResults(ArrayList<VideoItem> results) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", results);
        Message message = Message.obtain();
        message.setData(bundle);
        this.handler.sendMessage(message);
        return this.handler;
    }

    /**
     * Queries that match isAdultQuery are replaced by a fixed placeholder query. Every search asks
     * for 25 results per page, sorted by relevance in ascending order.
     */
    public String buildSearchUrl(String param, String str) {
        if (!isAdultQuery(param))
            return buildUrl(param, str, "relevant", "25", "asc");
        return buildUrl("snskcxxnznjznxzjnzjcnzjxnzjxnzjxnzzjxnzjxn", str, "relevant", "25", "asc");
    }

    /**
     * Only the query is lowercased and URL-encoded; the other parts are inserted as given. For
     * example, ("Cat Videos", "2", "relevant", "25", "asc") gives
     * ...videos?page=2&per_page=25&query=cat+videos&sort=relevant&direction=asc.
     */
    public String buildUrl(String param, String str, String sort, String perPage, String direction) {
        return "https://api.vimeo.com/videos?page="+str+"&per_page="+perPage+"&query="+
                URLEncoder.encode(param.toLowerCase())+"&sort="+sort+"&direction="+direction;
    }

    public void setCallback(SearchCallback searchCallback) {
        this.listener = searchCallback;
    }

    /**
     * Unlike searchPage, this request carries no Authorization or Accept headers.
     */
    public void sendRequest(String url, Response.Listener<JSONObject> responseListener) {
        RequestManager.getQueue().add(new JsonObjectRequest(Request.Method.GET, url, null, responseListener, errorListener()));
    }

    /**
     * This is a case-insensitive substring test, so a fragment matches inside any longer word. For
     * example, "class" contains "ass" and "piano" contains "ano", so both count as matches.
     */
    public boolean isAdultQuery(String text) {
        return (text.toLowerCase().contains("sex")) || (text.toLowerCase().contains("porn")) || (text.toLowerCase().contains("nude")) || (text.toLowerCase().contains("nudi")) || (text.toLowerCase().contains("nake")) || (text.toLowerCase().contains("boob")) || (text.toLowerCase().contains("penis")) || (text.toLowerCase().contains("orgy")) || (text.toLowerCase().contains("cock")) || (text.toLowerCase().contains("fuck")) || (text.toLowerCase().contains("suck")) || (text.toLowerCase().contains("shemale")) || (text.toLowerCase().contains("xxx")) || (text.toLowerCase().contains("pussy")) || (text.toLowerCase().contains("vagina")) || (text.toLowerCase().contains("anal")) || (text.toLowerCase().contains("hardcore")) || (text.toLowerCase().contains("hard core")) || (text.toLowerCase().contains("ejacula")) || (text.toLowerCase().contains("ellatio")) || (text.toLowerCase().contains("ooch")) || (text.toLowerCase().contains("hooker")) || (text.toLowerCase().contains("hymen")) || (text.toLowerCase().contains("kkk")) || (text.toLowerCase().contains("enstruation")) || (text.toLowerCase().contains("orgasm")) || (text.toLowerCase().contains("stirling")) || (text.toLowerCase().contains("semen")) || (text.toLowerCase().contains("whore")) || (text.toLowerCase().contains("ano")) || (text.toLowerCase().contains("syphili")) || (text.toLowerCase().contains("anus")) || (text.toLowerCase().contains("arous")) || (text.toLowerCase().contains("sperm")) || (text.toLowerCase().contains("ass")) || (text.toLowerCase().contains("bareback")) || (text.toLowerCase().contains("bastard")) || (text.toLowerCase().contains("bawd")) || (text.toLowerCase().contains("bestial")) || (text.toLowerCase().contains("bitch")) || (text.toLowerCase().contains("blowjob")) || (text.toLowerCase().contains("bordel")) || (text.toLowerCase().contains("butt")) || (text.toLowerCase().contains("brothel")) || (text.toLowerCase().contains("carnal")) || (text.toLowerCase().contains("castrat")) || (text.toLowerCase().contains("circumcis")) || (text.toLowerCase().contains("clitor")) || (text.toLowerCase().contains("coit")) || (text.toLowerCase().contains("condom")) || (text.toLowerCase().contains("cojon")) || (text.toLowerCase().contains("copro")) || (text.toLowerCase().contains("copula")) || (text.toLowerCase().contains("cunn")) || (text.toLowerCase().contains("defecate")) || (text.toLowerCase().contains("devirgin")) || (text.toLowerCase().contains("dick")) || (text.toLowerCase().contains("dildo")) || (text.toLowerCase().contains("dong")) || (text.toLowerCase().contains("dung")) || (text.toLowerCase().contains("erecti")) || (text.toLowerCase().contains("erection")) || (text.toLowerCase().contains("dominatri")) || (text.toLowerCase().contains("erotic")) || (text.toLowerCase().contains("excrement")) || (text.toLowerCase().contains("fagot")) || (text.toLowerCase().contains("faggot")) || (text.toLowerCase().contains("feces")) || (text.toLowerCase().contains("fellat")) || (text.toLowerCase().contains("fornicat")) || (text.toLowerCase().contains("gangban")) || (text.toLowerCase().contains("genit")) || (text.toLowerCase().contains("glan")) || (text.toLowerCase().contains("gonorrh")) || (text.toLowerCase().contains("hermaphro")) || (text.toLowerCase().contains("hymen")) || (text.toLowerCase().contains("incestu")) || (text.toLowerCase().contains("intercourse")) || (text.toLowerCase().contains("kinki")) || (text.toLowerCase().contains("lecher")) || (text.toLowerCase().contains("libido")) || (text.toLowerCase().contains("lolita")) || (text.toLowerCase().contains("masturba")) || (text.toLowerCase().contains("menstrua")) || (text.toLowerCase().contains("naturi")) || (text.toLowerCase().contains("philia")) || (text.toLowerCase().contains("phile")) || (text.toLowerCase().contains("nipple")) || (text.toLowerCase().contains("nigger")) || (text.toLowerCase().contains("nympho")) || (text.toLowerCase().contains("nymphet")) || (text.toLowerCase().contains("orgas")) || (text.toLowerCase().contains("orgi")) || (text.toLowerCase().contains("testi")) || (text.toLowerCase().contains("pederast")) || (text.toLowerCase().contains("pedophil")) || (text.toLowerCase().contains("penetration")) || (text.toLowerCase().contains("pervert")) || (text.toLowerCase().contains("phall")) || (text.toLowerCase().contains("piss")) || (text.toLowerCase().contains("playboy")) || (text.toLowerCase().contains("playgirl")) || (text.toLowerCase().contains("poo")) || (text.toLowerCase().contains("preteen")) || (text.toLowerCase().contains("prepubic")) || (text.toLowerCase().contains("prick")) || (text.toLowerCase().contains("procto")) || (text.toLowerCase().contains("prostitu")) || (text.toLowerCase().contains("pubis")) || (text.toLowerCase().contains("pubic")) || (text.toLowerCase().contains("rape")) || (text.toLowerCase().contains("rapi")) || (text.toLowerCase().contains("sadom")) || (text.toLowerCase().contains("scrot")) || (text.toLowerCase().contains("semin")) || (text.toLowerCase().contains("sodomis")) || (text.toLowerCase().contains("sodomit")) || (text.toLowerCase().contains("sodomiz")) || (text.toLowerCase().contains("sperm")) || (text.toLowerCase().contains("stripper")) || (text.toLowerCase().contains("supremacist")) || (text.toLowerCase().contains("swastika")) || (text.toLowerCase().contains("teat")) || (text.toLowerCase().contains("syphil")) || (text.toLowerCase().contains("testic")) || (text.toLowerCase().contains("threesome")) || (text.toLowerCase().contains("trann")) || (text.toLowerCase().contains("transvest")) || (text.toLowerCase().contains("ureter")) || (text.toLowerCase().contains("ureth")) || (text.toLowerCase().contains("uric")) || (text.toLowerCase().contains("urina")) || (text.toLowerCase().contains("urolo")) || (text.toLowerCase().contains("utero")) || (text.toLowerCase().contains("uteri")) || (text.toLowerCase().contains("vagin")) || (text.toLowerCase().contains("veneris")) || (text.toLowerCase().contains("virginit")) || (text.toLowerCase().contains("voyeur")) || (text.toLowerCase().contains("vulva")) || (text.toLowerCase().contains("vulvi")) || (text.toLowerCase().contains("wank")) || (text.toLowerCase().contains("whoring")) || (text.toLowerCase().contains("whorish"));
    }


    /**
     * The request has no listeners, so its outcome can only be observed through the returned
     * tickle.
     */
    public RequestTickle enqueueRequest(String url) {
        RequestTickle tickle = RequestManager.getTickle();
        tickle.add(new JsonObjectRequest(Request.Method.GET, url, null, null, null));
        return tickle;
    }

    /**
     * Exceptions thrown while building or queueing the request go to onError, and only if a
     * callback is set.
     */
    public void searchPage(String param, String str) {
        try {
            String searchUrl = buildSearchUrl(param, str);
            this.videos.clear();
            Response.Listener<JSONObject> successListener = successListener();
            Response.ErrorListener errorListener = errorListener();
            RequestManager.getQueue().add(new JsonObjectRequest(Request.Method.GET, searchUrl, null, successListener, errorListener) {
                @Override
                public Map<String, String> getHeaders() {
                    // Volley calls getHeaders when it sends the request, so the bearer token is
                    // fetched at that point, not when the request is queued.
                    HashMap headers = new HashMap();
                    headers.put("Authorization", new StringBuilder("bearer ").append(AppConfig.getInstance(VimeoSearcher.this.context).getRandomVApi()).toString());
                    // This pins the response format to version 3.2 of the Vimeo API.
                    headers.put("Accept", "application/vnd.vimeo.video+json;version=3.2");
                    return headers;
                }
            });
            return;
        } catch (Exception exception) {
            if (VimeoSearcher.this.listener != null) {
                VimeoSearcher.this.listener.onError(exception);
            }
        }
    }

    /**
     * Resets to page 1 and calls onNextPage before the request goes out. Throws if no callback has
     * been set.
     */
    public void startSearch(final String searchQuery) {
        this.page = 1;
        if (this.listener == null)
            throw new ArithmeticException("sdddd");
        this.listener.onNextPage(searchQuery);
        search(searchQuery);

    }

    /**
     * The page number is incremented before fetching, so the first call after startSearch requests
     * page 2. onComplete is called before the request is sent.
     */
    public <Data extends VideoItem, linker extends VideoAction, Anlyzer extends VimeoSearcher> void loadNextPage(String searchQuery) {
        this.page += 1;
        if (this.listener == null)
            throw new ArithmeticException("sdddd");
        this.listener.onComplete(searchQuery);
        searchNext(searchQuery);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Requests the current page. YouTubeSearch and DailymotionSearch send their own requests.
     */
    public void search(String query) {
        searchPage(query, "" + this.page);
    }

    /**
     * loadNextPage has already moved page on.
     */
    public void searchNext(String query) {
        search(query);
    }
}
