/*
 * Fetches a URL-encoded video info response over HTTP, splits it into key/value pairs and turns it
 * into a list of MediaItem entries. fetchPage and readStream produce the text and parseQuery
 * splits it. getVideoList then builds items from the muxed stream map, or one HLS item, followed
 * by the adaptive formats and one final DASH manifest item. A reason field sends it instead to a
 * retry or to a keyword search through YoutubeExtractor.
 */
package com.Jalvotec.Playersuper;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class VideoUrlExtractor {
    /**
     * Decodes as UTF-8 and joins lines with their breaks removed, so "a\nb" comes back as "ab"; a
     * read error returns the text read so far.
     */
    public static String readStream(InputStream stream) {
        StringBuffer sb = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        try {
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
        }

        return sb.toString();
    }

    /**
     * Returns the body only for status 200 with an entity; any other status or any exception gives
     * "", which parseQuery turns into an empty map.
     */
    public static String fetchPage(String url) {
        String streamData = "";
        HttpGet httpget = new HttpGet(url);
        httpget.setHeader("User-Agent", ".NET Framework/2.0");
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            HttpResponse response = httpclient.execute(httpget);
            Log.d("Name", url );
            Log.d("Name", String.valueOf(response.getStatusLine().getStatusCode()));
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity ent = response.getEntity();
                if (ent != null) {
                    InputStream instream = ent.getContent();
                    streamData = readStream(instream);
                    try {
                        instream.close();
                    } catch (Exception ex) {
                    }
                }
            }
        } catch (Exception e2) {
        }
        // Reached on every path, since all exceptions from the request are caught above.
        httpclient.getConnectionManager().shutdown();
        return streamData;
    }

    /**
     * getVideoList returns this list in place of its own when the info response can't be used.
     */
    public static List<MediaItem> searchVideos(String url, String keywords, String length) {
        return YoutubeExtractor.fetchStreams(url, keywords, length);
    }

    /**
     * Splits on & and then =, keeping only pairs with exactly one key and one value; values stay
     * encoded and a repeated key keeps its last value. Example: "a=1&b&c=x=y&d=" gives {a=1},
     * since "d=" loses its empty value to split.
     */
    public static Map<String, String> parseQuery(String query) {
        Map<String, String> res = new HashMap<String, String>();
        String[] pairs = query.split("&");
        for (int i = 0; i < pairs.length; i++) {
            String pair = pairs[i];
            String[] p = pair.split("=");
            if (p.length == 2) {
                res.put(p[0], p[1]);
            }
        }
        return res;
    }

    public static List<MediaItem> getVideoList(String videoInfoUrl) {


        List<MediaItem> videos = new ArrayList();
        MediaItem video;

        try {
            // All parsing below shares one try, so any exception ends it and the method returns
            // the items added up to that point.
            Map<String, String> qs = parseQuery(fetchPage(videoInfoUrl));
            if (qs.get("reason") != null) {
                // Retries once with extra query parameters appended to the same URL, when the
                // reason lacks "restricted".
                if (!qs.get("reason").contains("restricted") && !videoInfoUrl.contains("&el=detailpage")) {
                    // The retried URL contains "&el=detailpage", which is what keeps this from
                    // retrying a second time.
                    return getVideoList(videoInfoUrl
                            + "&el=detailpage&ps=default&eurl=&gl=US&hl=en");
                }
                // A restricted answer, or a refusal of the retry, falls back to a keyword search by
                // title and length, using "" and "0" when there is no title.
                String title = "";
                String length = "0";
                if (qs.get("title") != null) {
                    title = URLDecoder.decode(qs.get("title"));
                    length = qs.get("length_seconds");
                }
                return searchVideos(videoInfoUrl, title, length);
            }
            String sURI = qs.get("url_encoded_fmt_stream_map");

            // With no muxed stream map, the single item takes the decoded hlsvp value as its url.
            if (sURI == null) {

                sURI = URLDecoder.decode(qs.get("hlsvp")) ;
                String title = URLDecoder.decode(qs.get("title")) ;
                video = new MediaItem();
                video.title = title;
                video.url = sURI;

                videos.add(video);
            } else {
                // The map is decoded as a whole and split on commas into one query per stream;
                // each query is parsed again and its values decoded one by one.
                String[] streamQueries = URLDecoder.decode(sURI).split(",");
                String signature = "";
                String url = "";
                for (String streamQuery : streamQueries) {
                    Map<String, String> stream = parseQuery(streamQuery);
                    String type = URLDecoder.decode(stream.get("type"));
                    url = URLDecoder.decode(stream.get("url"));
                    if (signature.equals("")) {
                        signature = YoutubeUtils.substringBetween(url, "", "?");
                    }
                    // A URL with no signature gets one from sig; if sig is missing too, the whole
                    // list is dropped for a title and length search, discarding items already
                    // added.
                    if (!url.contains("signature")) {
                        if (stream.get("sig") == null) {
                            return searchVideos(videoInfoUrl, URLDecoder.decode(qs.get("title")),
                                    qs.get("length_seconds"));
                        }
                        url = url + "&signature=" + URLDecoder.decode(stream.get("sig"));
                    }
                    String title = URLDecoder.decode(qs.get("title"));
                    video = new MediaItem();
                    video.title = title;
                    video.url = url;
                    // For type "video/mp4; codecs=x" the suffix is "mp4"; a type without "/"
                    // throws and ends parsing.
                    String quality = stream.get("quality") + " - "
                            + type.split(";")[0].split("/")[1];
                    video.setItag(Integer.parseInt(stream.get("itag")));
                    // Caught here, so a missing or non-numeric length_seconds leaves duration
                    // unset without dropping the item.
                    try {
                        video.duration = YoutubeUtils.formatDuration(Long.parseLong(qs
                                .get("length_seconds")));
                    } catch (Exception err) {
                        err.printStackTrace();
                    }

                    videos.add(video);
                }
            }
            // Runs after either branch above; here a missing sig is not an error, and the url is
            // kept unchanged.
            String adaptiveFmts = URLDecoder.decode(qs.get("adaptive_fmts"));
            String[] streamQueries = adaptiveFmts.split(",");

            for (String streamQuery : streamQueries) {
                Map<String, String> stream = parseQuery(streamQuery);
                String type = URLDecoder.decode(stream.get("type"));
                String url = URLDecoder.decode(stream.get("url"));
                if (stream.get("sig") != null) {
                    url = url + "&signature=" + URLDecoder.decode(stream.get("sig"));
                }
                String title = URLDecoder.decode(qs.get("title"));
                video = new MediaItem();
                video.title = title;
                video.url = url;
                String quality = stream.get("quality") + " - "
                        + type.split(";")[0].split("/")[1];
                video.setItag(Integer.parseInt(stream.get("itag")));
                if ((!url.contains("itag=137"))
                        && (!url.contains("itag=135"))) {
                }
                videos.add(video);
            }


            String dashUrl = "";


            String dashMpdUrl =   URLDecoder.decode(qs.get("dashmpd"));
            String dashPath = dashMpdUrl.replace("http://manifest.googlevideo.com/api/manifest/dash/source/youtube/","");
            // Decodes the remainder a second time and strips the shorter prefix as well, so either
            // prefix form leaves only key/value path segments.
            String decodedDashPath = URLDecoder.decode(dashPath).replace("http://manifest.googlevideo.com/api/manifest/dash/","");
            String[] extractedValues = decodedDashPath.split("/");
            // i switches between 0 (next segment is a key) and 1 (a value). Example:
            // "id/abc/expire/99" becomes "id=abc&expire=99&", trailing & included.
            int i = 0;

            // Path segments alternate between key and value; join them as a query string
            for(String value:extractedValues){
                if( i== 0){
                    dashUrl = dashUrl + value + "=";
                    i = +1;
                }else{
                    dashUrl = dashUrl + value + "&";
                    i = 0;
                }
            }
            dashUrl =  "http://manifest.googlevideo.com/api/manifest/dash?" + dashUrl ;

            String title = URLDecoder.decode(qs.get("title"));
            video = new MediaItem();
            video.title = title;
            // Only this final item gets a type, "manifest", which sets the DASH entry apart from
            // the stream items.
            video.type = "manifest";
            video.url = dashUrl;
            try {
                video.duration = YoutubeUtils.formatDuration(Long.parseLong(qs
                        .get("length_seconds")));
            } catch (Exception err) {
                err.printStackTrace();
            }
            videos.add(video);
            try {
                video.duration = YoutubeUtils.formatDuration(Long.parseLong(qs
                        .get("length_seconds")));
            } catch (Exception err) {
                err.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return videos;
    }
}
