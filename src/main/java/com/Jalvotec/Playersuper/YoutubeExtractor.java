package com.Jalvotec.Playersuper;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds playable stream entries for one video from the player config embedded in its watch page.
 */
public class YoutubeExtractor {

	private static int playerVersion = 81;
	private static String rateBypassKey = "ratebypass";
	private static String signatureKey = "signature";

	/**
	 * Rebuilds the query keeping parameter order and replacing only the value of key. A repeated
	 * name keeps just its first value, because the names come back as a set.
	 */
	private static Uri replaceQueryParameter(Uri u, String key, String newValue) {
        Set<String> params = u.getQueryParameterNames();
        Uri.Builder b = u.buildUpon()
                .clearQuery();
        for (String p : params) {
            b.appendQueryParameter(p, p.equals(key) ? newValue : u.getQueryParameter(p));
        }
        return b.build();
    }
	
	/**
	 * Reads the whole stream as UTF-8 and joins the lines with no separator, so line breaks are
	 * dropped. A read error returns what was read up to that point.
	 */
	public static String readStream(InputStream is) {
		StringBuffer b = new StringBuffer();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			for(String line = ""; (line = in.readLine()) != null; b.append(line));
		} catch (IOException e) {
		}
		return b.toString();
	}
	public static String extractVideoParam(String videoPath){
		// 10 is the length of "?video_id=". The id runs to the next "&" or to the end, so
		// "/v?video_id=abc&t=1" gives "abc".
		String videoId = videoPath.substring(videoPath.indexOf("?video_id=") + 10);
		videoId = YoutubeUtils.substringBetween(videoId, "", "&");
	return videoId ;
	}
	private static String decipherSignature(String playerId,String signature) {
        signature.length();

        int version = playerVersion;


        return SignatureDecipher.decryptSignature(signature, playerId);
    }
	public static List<MediaItem> fetchStreams(String videoInfoUrl,String title,String length){		
		String videoId = extractVideoParam(videoInfoUrl);
		return getStreams(videoId, true);
	}

	/**
	 * Returns null if any step throws. Otherwise there is one item per stream, carrying the title,
	 * player id and thumbnail.
	 */
	public static List<MediaItem> getStreams(String videoId, boolean decipherSigs) {
		List<MediaItem> mediaItems=null;
    	try {
    		JSONObject playerConfig = fetchPlayerConfig(videoId);
    		String title = getTitle(playerConfig);
    		String videoThumbnailUrl = String.format("http://i3.ytimg.com/vi/%s/hqdefault.jpg", videoId);
    		mediaItems = copyStreamsWithTitle(parseStreamMap(playerConfig), title);
    		String playerId = getPlayerId(playerConfig);
    		for (MediaItem mediaItem : mediaItems) {
    			mediaItem.playerId = playerId;
    			mediaItem.thumbnailUrl = videoThumbnailUrl;
    			// This must come after playerId is set, because deciphering reads it from the
    			// item.
    			if (decipherSigs && mediaItem.needsDecipher) decryptStream(mediaItem);
    		}
    	
		}catch (Exception e) {
            e.printStackTrace();
            return null;
        }
		return mediaItems;
	}

    /**
     * Copies a list of MediaItems, adding a title to each copy.
     * 
     * @param mediaItems A list of streams to copy.
     * @param title The stream title.
     * @return A new list of MediaItems, including the title.
     */
    private static List<MediaItem> copyStreamsWithTitle(List<MediaItem> mediaItems, String title) {
    	List<MediaItem> copied = new ArrayList<MediaItem>();
    	for (MediaItem mediaItem : mediaItems) {
    		// A stream url with no itag value throws here, and getStreams then returns null.
    		int itagId = Integer.parseInt(parseQueryString(mediaItem.url).get("itag"));
    		
    		MediaItem copy = new MediaItem();
    		copy.url = mediaItem.url;
    		copy.needsDecipher = mediaItem.needsDecipher;
    		copy.setItag(itagId);
			copy.title = title;
    		copied.add(copy);
    	}
    	return copied;
    }
	/**
	 * Merges the comma-separated muxed and adaptive format lists. Each entry is itself a query
	 * string.
	 */
	private static List<MediaItem> parseStreamMap(JSONObject playerConfig) {
    	String streamMap = getStreamMap(playerConfig);
    	String adaptiveFormats = getAdaptiveFormats(playerConfig);

    	String[] streamMapArray = streamMap.split(",");
        String[] adaptiveFormatsArray = adaptiveFormats.split(",");

        List<String> splittedStreams = new ArrayList<String>();
        Collections.addAll(splittedStreams, streamMapArray);
        Collections.addAll(splittedStreams, adaptiveFormatsArray);
         
        List<MediaItem> mediaItems = new ArrayList<MediaItem>();
        for (String splittedStream : splittedStreams.toArray(new String[splittedStreams.size()])) {
        	// A missing or empty list splits into one empty piece, which holds no stream.
        	if (splittedStream.isEmpty()) continue;
        	Map<String, String> streamQueries = parseQueryString(splittedStream);
                  
            boolean needSignatureDecode = false;
            
            String urlBuilder;
        	// "s" holds an enciphered signature and is the only case flagged for deciphering. A
        	// "sig" value is copied as is. Both end up under signatureKey.
        	if (streamQueries.containsKey("s") || streamQueries.containsKey("sig")) { // ~ needs signature
        		needSignatureDecode = streamQueries.containsKey("s");
        		String key = streamQueries.containsKey("s") ? "s" : "sig";
        		urlBuilder = String.format("%s&%s=%s", 
        				streamQueries.get("url"), signatureKey, 
        				streamQueries.get(key)) +
        				(streamQueries.containsKey("fallback_host") ?
        						"&fallback_host=" + streamQueries.get("fallback_host") : "");
        		
        		
        	} else { // ! doesn't need signature
        		urlBuilder = streamQueries.get("url");
        	}
        	
        	// The whole string is decoded twice, including the signature and fallback_host
        	// appended above.
        	urlBuilder = URLDecoder.decode(URLDecoder.decode(urlBuilder));
        	Map<String, String> queries = parseQueryString(urlBuilder);
            // ratebypass=yes is appended only when the key is absent, so an existing value is
            // never duplicated.
            if (!queries.containsKey(rateBypassKey)) {
        		 urlBuilder += String.format("&%s=%s", rateBypassKey, "yes");
        	}
        	
        	MediaItem mediaItem = new MediaItem();
        	mediaItem.url = urlBuilder;
        	mediaItem.needsDecipher = needSignatureDecode;

        	mediaItems.add(mediaItem);
        }
        
        return mediaItems;
    }

	/**
	 * Only urls that carry the signature parameter are changed. A failed decipher is swallowed,
	 * and needsDecipher is cleared either way.
	 */
	public static void decryptStream(MediaItem item) {
		Map<String, String> queries = parseQueryString(item.url);
		if (queries.containsKey(signatureKey)) {
			// ~ signature key found & needs decryption 
    		String cipheredSignature = queries.get(signatureKey);
    		String decryptedSignature = null;
			try {
				decryptedSignature = decipherSignature(item.playerId, cipheredSignature);
			} catch (Exception e) {
			}
    	    String decryptedUrl = replaceQueryParameter(Uri.parse(item.url), signatureKey, decryptedSignature).toString(); 
    		item.url = decryptedUrl;
    		item.needsDecipher = false;
    	}
	}
    
    /**
     * Returns the body only for status 200. Any other status, or any exception, returns "".
     */
    public static String fetchPage(String url) {
    	String result = ""; // default empty string
    	org.apache.http.client.methods.HttpGet request = new org.apache.http.client.methods.HttpGet(url);
    	request.setHeader("User-Agent", ".NET Framework/2.0");
        InputStream pageStream = null;
        org.apache.http.impl.client.DefaultHttpClient client = new org.apache.http.impl.client.DefaultHttpClient();

        try {
            org.apache.http.HttpResponse response = client.execute(request);
            Log.d("Name", url);
            Log.d("Name", String.valueOf(response.getStatusLine().getStatusCode()));
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    pageStream = entity.getContent();
                    result = readStream(pageStream);
                }
            }
        } catch (Exception exc) {
            // retrieving the web page failed
            return result;
        } finally {
            client.getConnectionManager().shutdown();
        }
        try {
            if (pageStream != null) {
            	pageStream.close();
            }
        } catch (Exception ex) {
            // a failed close does not affect the result
        }
        return result;
    }

    private static String getAdaptiveFormats(JSONObject playerConfig) {
        String adaptiveFormats = "";
		try {
			adaptiveFormats = playerConfig.getJSONObject("args").getString("adaptive_fmts");
		} catch (JSONException e) {
			e.printStackTrace();
		}
   	
		return adaptiveFormats;
	}
    
    private static String getPlayerId(JSONObject playerConfig) {
        String assets = "";
		try {
			assets = playerConfig.getJSONObject("assets").getString("js");
		} catch (JSONException e) {
			e.printStackTrace();
		}
        // The lazy group stops at the first ".js" after "player-", so "x/player-abc.js" gives
        // "abc".
        com.google.code.regexp.Matcher matcher = com.google.code.regexp.Pattern.compile("player-(.+?)\\.js").matcher(assets);
        // the find result is not checked; group(1) throws when nothing matched
        matcher.find();
        return matcher.group(1);
	}
    
    /**
     * Splits on "&" and "=" without decoding anything. Pieces without exactly one "=" (such as
     * "flag" or "a=b=c") are dropped, and a repeated key keeps its last value.
     */
    public static Map<String, String> parseQueryString(String query) {
    	Map<String, String> queryMap = new HashMap<String, String>();
    	String[] splittedQuery = query.split("&");
    	for (int i = 0; i < splittedQuery.length; i++) {
			String[] splittedQueryParam = splittedQuery[i].split("=");
			if (splittedQueryParam.length == 2) 
				queryMap.put(splittedQueryParam[0], splittedQueryParam[1]);
		}
    	return queryMap;
    }
  
	private static String getStreamMap(JSONObject playerConfig) {
        String streamMap = "";
		try {
			streamMap = playerConfig.getJSONObject("args").getString("url_encoded_fmt_stream_map");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return streamMap;
	}

	private static JSONObject fetchPlayerConfig(String videoId) {
	        String page = fetchPage("http://youtube.com/watch?v=" + videoId);
	        // The non-greedy match ends the captured object at the first "};" after the
	        // assignment.
	        com.google.code.regexp.Matcher matcher = com.google.code.regexp.Pattern.compile("ytplayer\\.config\\s*=\\s*(\\{.+?\\});").matcher(page);
	        // the find result is not checked; group(1) throws when nothing matched
	        matcher.find();
	        String playerConfigSrc = matcher.group(1);
	     
	        // Stays null on a JSON error, and the caller's catch handles the failure that follows.
	        JSONObject json = null;
			try {
				json = new JSONObject(playerConfigSrc);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        return json;
	        }
	
	private static String getTitle(JSONObject playerConfig) {
	        String title = "";
			try {
				title = playerConfig.getJSONObject("args").getString("title");
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        return title;
	    }

}
