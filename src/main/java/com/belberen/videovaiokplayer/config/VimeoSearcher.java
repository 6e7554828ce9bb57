/*
 * Searches the Vimeo video API page by page and hands each page of parsed VideoItems to a
 * SearchCallback. startSearch and loadNextPage set page, notify the callback and call search,
 * which builds the URL with buildSearchUrl and queues an authorized Volley GET in searchPage. The
 * success listener turns the response's data array into items in the shared videos list, and the
 * error listener empties that list. Both listeners, like sendResults, wrap the list in a Bundle
 * under "data" and post it to the handler, which calls onVideosLoaded. setCallback must be called
 * before any search or result is delivered.
 */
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
 * Also serves as a base: LocalVideoLoader overrides startSearch and loadNextPage but reuses page,
 * videos, sendResults and the handler.
 */
public class VimeoSearcher {
    public static String searchTag = "SearchVimeo";
    protected Context context;
    SearchCallback listener;
    /**
     * Read once when the searcher is created, so upload dates are shown relative to that time, not
     * to when a response arrives.
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * Shared between requests: searchPage clears it before each request, the success listener
     * appends to it and the error listener clears it again.
     */
    ArrayList<VideoItem> videos = new ArrayList();
    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * the searcher. Callbacks run on that thread, not on Volley's thread or a load thread, and
     * construction throws on a thread that has no Looper.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            List loadedVideos = (List) message.getData().getSerializable("data");
            // With no callback set, this throws on the handler's thread instead of dropping the
            // result.
            if (VimeoSearcher.this.listener == null)
                throw new ArithmeticException("sdddd");
            VimeoSearcher.this.listener.onVideosLoaded(loadedVideos);
        }
    };

    /**
     * Vimeo page numbers start at 1, and search sends the page as text in the URL.
     */
    public int page = 1;

    /**
     * Each element of the data array becomes one item. An element that lacks any field read here
     * is logged and left out, and the other items are kept.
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
                    JSONObject item =null;
                    try {
                        item = res.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    VideoItem video = new VideoItem();
                    try {
                        video.videoId = item.getString("uri");
                        video.sourceId = new StringBuilder("V:").append(item.getString("uri")).toString();

                        video.title = item.getString("name");
                        video.description = (item.getString("description"));
                        video.width = (item.getString("width"));
                        video.height = (item.getString("height"));
                        // A trailing "&" is added to the uri so that it has a closing bound to
                        // pass with "videos/" to substringBetween; the result is appended to
                        // "vimeo.com/".
                        video.url = new StringBuilder("vimeo.com/")
                                .append(YoutubeUtils.substringBetween(new StringBuilder()
                                        .append(item.getString("uri"))
                                        .append("&")
                                        .toString(), "videos/", "&"))
                                .toString();
                        video.duration = YoutubeUtils.formatDuration(Long.parseLong(item.getString("duration")));
                        // Index 3 takes the fourth entry of sizes. A shorter array throws
                        // JSONException, and the item is skipped.
                        video.thumbnail = (item.getJSONObject("pictures").getJSONArray("sizes").getJSONObject(3).getString("link"));
                        video.views = item.getJSONObject("stats").getString("plays");
                        video.author = item.getJSONObject("user").getString("name");
                        video.uploadDate = YoutubeUtils.formatRelativeDateOffset(item.getString("created_time"), VimeoSearcher.this.calendar.getTime());
                        VimeoSearcher.this.videos.add(video);
                    } catch (JSONException parseException) {
                        Log.d(SearchLog.TAG, "Parse error");
                    }
                }
                // The whole shared list is posted, so it carries every item added since the last
                // clear in searchPage.
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", VimeoSearcher.this.videos);
                Message message = Message.obtain();
                message.setData(bundle);
                VimeoSearcher.this.handler.sendMessage(message);
            }
        };
    }

    /**
     * On any Volley failure the callback still gets a result: an empty list, posted the same way
     * as a success.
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
     * Puts the list under the "data" key that handleMessage reads and queues it for the handler's
     * thread; the handler itself is returned.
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
     * A query that isAdultQuery flags is replaced by a fixed string, so a request is still made.
     * Every search asks for 25 results, sorted by relevance in ascending direction.
     */
    public String buildSearchUrl(String query, String pageNumber) {
        if (!isAdultQuery(query))
            return buildUrl(query, pageNumber, "relevant", "25", "asc");
        return buildUrl("snskcxxnznjznxzjnzjcnzjxnzjxnzjxnzzjxnzjxn", pageNumber, "relevant", "25", "asc");
    }

    /**
     * Only the query is lowercased and form-encoded, so spaces become "+". For example, query "Cat
     * Videos" with page "2" yields page=2 and query=cat+videos in the query string; the other
     * values are inserted as given.
     */
    public String buildUrl(String query, String pageNumber, String sort, String perPage, String direction) {
        return "https://api.vimeo.com/videos?page="+pageNumber+"&per_page="+perPage+"&query="+
                URLEncoder.encode(query.toLowerCase())+"&sort="+sort+"&direction="+direction;
    }

    public void setCallback(SearchCallback searchCallback) {
        this.listener = searchCallback;
    }

    /**
     * Queues a plain GET with the given success listener and this class's error listener. Unlike
     * searchPage, it adds no Authorization or Accept header.
     */
    public void sendRequest(String url, Response.Listener<JSONObject> responseListener) {
        RequestManager.getQueue().add(new JsonObjectRequest(Request.Method.GET, url, null, responseListener, errorListener()));
    }

    /**
     * This is a case-insensitive test on whole words, so a fragment inside a longer word does not
     * count. For example, "class" and "piano" do not match "ass" and "ano".
     */
    public boolean isAdultQuery(String text) {
        // Lowercases the text, turns every run of characters that are not letters or digits into
        // one space, and pads both ends, so each word sits between single spaces. For example,
        // "Hard-Core!!" becomes " hard core ", which lets the two-word entry match.
        String words = " " + text.toLowerCase().replaceAll("[^\\p{L}\\p{N}]+", " ") + " ";
        return (words.contains(" sex ")) || (words.contains(" porn ")) || (words.contains(" nude ")) || (words.contains(" nudi ")) || (words.contains(" nake ")) || (words.contains(" boob ")) || (words.contains(" penis ")) || (words.contains(" orgy ")) || (words.contains(" cock ")) || (words.contains(" fuck ")) || (words.contains(" suck ")) || (words.contains(" shemale ")) || (words.contains(" xxx ")) || (words.contains(" pussy ")) || (words.contains(" vagina ")) || (words.contains(" anal ")) || (words.contains(" hardcore ")) || (words.contains(" hard core ")) || (words.contains(" ejacula ")) || (words.contains(" ellatio ")) || (words.contains(" ooch ")) || (words.contains(" hooker ")) || (words.contains(" hymen ")) || (words.contains(" kkk ")) || (words.contains(" enstruation ")) || (words.contains(" orgasm ")) || (words.contains(" stirling ")) || (words.contains(" semen ")) || (words.contains(" whore ")) || (words.contains(" ano ")) || (words.contains(" syphili ")) || (words.contains(" anus ")) || (words.contains(" arous ")) || (words.contains(" sperm ")) || (words.contains(" ass ")) || (words.contains(" bareback ")) || (words.contains(" bastard ")) || (words.contains(" bawd ")) || (words.contains(" bestial ")) || (words.contains(" bitch ")) || (words.contains(" blowjob ")) || (words.contains(" bordel ")) || (words.contains(" butt ")) || (words.contains(" brothel ")) || (words.contains(" carnal ")) || (words.contains(" castrat ")) || (words.contains(" circumcis ")) || (words.contains(" clitor ")) || (words.contains(" coit ")) || (words.contains(" condom ")) || (words.contains(" cojon ")) || (words.contains(" copro ")) || (words.contains(" copula ")) || (words.contains(" cunn ")) || (words.contains(" defecate ")) || (words.contains(" devirgin ")) || (words.contains(" dick ")) || (words.contains(" dildo ")) || (words.contains(" dong ")) || (words.contains(" dung ")) || (words.contains(" erecti ")) || (words.contains(" erection ")) || (words.contains(" dominatri ")) || (words.contains(" erotic ")) || (words.contains(" excrement ")) || (words.contains(" fagot ")) || (words.contains(" faggot ")) || (words.contains(" feces ")) || (words.contains(" fellat ")) || (words.contains(" fornicat ")) || (words.contains(" gangban ")) || (words.contains(" genit ")) || (words.contains(" glan ")) || (words.contains(" gonorrh ")) || (words.contains(" hermaphro ")) || (words.contains(" hymen ")) || (words.contains(" incestu ")) || (words.contains(" intercourse ")) || (words.contains(" kinki ")) || (words.contains(" lecher ")) || (words.contains(" libido ")) || (words.contains(" lolita ")) || (words.contains(" masturba ")) || (words.contains(" menstrua ")) || (words.contains(" naturi ")) || (words.contains(" philia ")) || (words.contains(" phile ")) || (words.contains(" nipple ")) || (words.contains(" nigger ")) || (words.contains(" nympho ")) || (words.contains(" nymphet ")) || (words.contains(" orgas ")) || (words.contains(" orgi ")) || (words.contains(" testi ")) || (words.contains(" pederast ")) || (words.contains(" pedophil ")) || (words.contains(" penetration ")) || (words.contains(" pervert ")) || (words.contains(" phall ")) || (words.contains(" piss ")) || (words.contains(" playboy ")) || (words.contains(" playgirl ")) || (words.contains(" poo ")) || (words.contains(" preteen ")) || (words.contains(" prepubic ")) || (words.contains(" prick ")) || (words.contains(" procto ")) || (words.contains(" prostitu ")) || (words.contains(" pubis ")) || (words.contains(" pubic ")) || (words.contains(" rape ")) || (words.contains(" rapi ")) || (words.contains(" sadom ")) || (words.contains(" scrot ")) || (words.contains(" semin ")) || (words.contains(" sodomis ")) || (words.contains(" sodomit ")) || (words.contains(" sodomiz ")) || (words.contains(" sperm ")) || (words.contains(" stripper ")) || (words.contains(" supremacist ")) || (words.contains(" swastika ")) || (words.contains(" teat ")) || (words.contains(" syphil ")) || (words.contains(" testic ")) || (words.contains(" threesome ")) || (words.contains(" trann ")) || (words.contains(" transvest ")) || (words.contains(" ureter ")) || (words.contains(" ureth ")) || (words.contains(" uric ")) || (words.contains(" urina ")) || (words.contains(" urolo ")) || (words.contains(" utero ")) || (words.contains(" uteri ")) || (words.contains(" vagin ")) || (words.contains(" veneris ")) || (words.contains(" virginit ")) || (words.contains(" voyeur ")) || (words.contains(" vulva ")) || (words.contains(" vulvi ")) || (words.contains(" wank ")) || (words.contains(" whoring ")) || (words.contains(" whorish "));
    }


    /**
     * Adds a GET with no listeners to the RequestTickle from RequestManager and returns that
     * tickle to the caller.
     */
    public RequestTickle enqueueRequest(String url) {
        RequestTickle tickle = RequestManager.getTickle();
        tickle.add(new JsonObjectRequest(Request.Method.GET, url, null, null, null));
        return tickle;
    }

    /**
     * Clears videos before queuing, so the coming response delivers only this page. Only
     * exceptions raised while building or queuing the request reach onError; failures after that
     * go to the error listener.
     */
    public void searchPage(String query, String pageNumber) {
        try {
            String searchUrl = buildSearchUrl(query, pageNumber);
            this.videos.clear();
            Response.Listener<JSONObject> successListener = successListener();
            Response.ErrorListener errorListener = errorListener();
            RequestManager.getQueue().add(new JsonObjectRequest(Request.Method.GET, searchUrl, null, successListener, errorListener) {
                // Volley calls getHeaders when it sends the request, so a random token is picked
                // per request through the context set by setContext. The Accept header asks for
                // version 3.2 of the API's video JSON.
                @Override
                public Map<String, String> getHeaders() {
                    HashMap headers = new HashMap();
                    headers.put("Authorization", new StringBuilder("bearer ").append(AppConfig.getInstance(VimeoSearcher.this.context).getRandomVimeoToken()).toString());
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
     * Resets to page 1, tells the callback through onNextPage and then requests. It throws before
     * any request if no callback is set.
     */
    public void startSearch(final String searchQuery) {
        this.page = 1;
        if (this.listener == null)
            throw new ArithmeticException("sdddd");
        this.listener.onNextPage(searchQuery);
        search(searchQuery);

    }

    /**
     * Advances page before searchNext, so the request is for the following page; the callback
     * hears onComplete before the request is queued.
     */
    public void loadNextPage(String searchQuery) {
        this.page += 1;
        if (this.listener == null)
            throw new ArithmeticException("sdddd");
        this.listener.onComplete(searchQuery);
        searchNext(searchQuery);
    }

    /**
     * searchPage needs this context, because its headers look up the Vimeo token through it.
     */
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
