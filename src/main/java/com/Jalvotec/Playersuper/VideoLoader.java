/*
 * Resolves a source id into a list of playable MediaItem streams on a background thread and hands
 * the result back through a Handler to a LoadListener or a SourceListener. load picks the request
 * URL from the id prefix ('V:' Vimeo, 'D:' Dailymotion, otherwise a YouTube video id).
 * LoadTask.run calls getVideos, which calls resolveUrls to fetch and filter streams, then posts
 * the list and a suggested index in a Message bundle. handleMessage drops the result once cancel
 * has been called.
 */
package com.Jalvotec.Playersuper;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoLoader {
	Context context;
	public List<MediaItem> videos = new ArrayList<MediaItem>();
	public StreamInfo source;
	/**
	 * Only the first pass in resolveUrls reads requiredFormat and requiredHeight.
	 */
	private int requiredHeight;
	private boolean cancelled;
	private String requiredFormat;

	VideoUrlExtractor parser = new VideoUrlExtractor();

	LoadListener listener;
	private SourceListener sourceListener;
	String sourceId;
	private String prefix = "";
    /**
     * Progress text written on the worker thread. resolveUrls sets two messages and getVideos then
     * overwrites them with the waiting message, which is what remains after each load.
     */
    CharSequence statusText;


    /**
     * Used by SourceListener callers: sourceId comes from the stream's signature, and source is
     * passed back with the result.
     */
    public VideoLoader(Context c, StreamInfo source, String requiredFormat,
                       int requiredHeight, SourceListener listener) {
		sourceId = source.getSignature();
		context = c;
		this.requiredHeight = requiredHeight;
		this.requiredFormat = requiredFormat;
		sourceListener = listener;
		this.source = source;
		videos = new ArrayList<MediaItem>();
		parser = new VideoUrlExtractor();
	}

	/**
	 * Used by LoadListener callers; source stays null here, and the listener also receives a
	 * suggested index.
	 */
	public VideoLoader(Context c, String sourceId, String requiredFormat,
                       int requiredHeight, LoadListener listener) {
		this.sourceId = sourceId;
		context = c;
		this.requiredHeight = requiredHeight;
		this.requiredFormat = requiredFormat;
		this.listener = listener;
		videos = new ArrayList<MediaItem>();
		parser = new VideoUrlExtractor();
	}

	/**
	 * Both listeners get null videos when the load failed or found nothing playable.
	 */
	public static interface SourceListener {
		void onSourceLoaded(List<MediaItem> videos, StreamInfo source);
	}

	public static interface LoadListener {
		void onLoaded(List<MediaItem> videos, int index);
	}

	/**
	 * Built with the no-arg constructor, so it binds to the Looper of the thread that creates this
	 * loader, and that thread must have one. Results posted by LoadTask are handled there, and
	 * both listeners, when set, receive the same list.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A load cancelled before its result is handled reaches no listener.
			if (cancelled) {
				return;
			}
			Bundle bundle = msg.getData();
			// May be null when resolution found nothing, as put in by LoadTask.run.
			List<MediaItem> data = (List<MediaItem>) bundle
					.getSerializable("data");
			if (listener != null) {

				listener.onLoaded(data, bundle.getInt("val"));
			}
			if (sourceListener != null) {

				sourceListener.onSourceLoaded(data, source);
			}
		}
	};

    public static String extractVideoId(String videoUrl) {
        final String START = "?video_id=";
        // Keeps everything after the first "?video_id=" and passes it to substringBetween with an
        // empty start and '&' as the end. Without that marker indexOf gives -1, so the cut begins
        // at index 9 of the input.
        videoUrl = videoUrl.substring(videoUrl.indexOf(START) + START.length());
        return YoutubeUtils.substringBetween(videoUrl, "", "&");
    }

	/**
	 * Downloads the Dailymotion embed page for the id, captures the object assigned to config with
	 * a regex, appends a closing brace and parses the text. A JSON parse failure is printed and
	 * gives null.
	 */
	private JSONObject fetchDailymotionConfig(String id) {
		final String iframeUrl = "http://www.dailymotion.com/embed/video/"
				+ id;
		String iframePage = VideoUrlExtractor.fetchPage(iframeUrl);
		com.google.code.regexp.Pattern
				.compile("playerV5\\s*=\\s*dmp\\.create\\([^,]+?,\\s*(\\{.+?\\})\\);").matcher(iframePage);
		com.google.code.regexp.Matcher matcher = com.google.code.regexp.Pattern.compile("config\\s*=\\s*(\\{.+?\\})\\);").matcher(iframePage);
		matcher.find();
		String jsonText = matcher.group(1) + "}";
		try{
			return new JSONObject(jsonText);
		}catch (JSONException exj){
			exj.printStackTrace();
			return null;
		}
	}
	/**
	 * Only suppresses delivery in handleMessage; the worker thread still runs its fetch to the
	 * end.
	 */
	public void cancel(){
		cancelled = true;
	}

	public String thumbnailUrl(String url) {
		// resolveUrls passes the get_video_info request URL here, which carries the id after the
		// video_id marker, so extractVideoId finds it.
		String vid = extractVideoId(url);
		return String.format("http://i3.ytimg.com/vi/%s/default.jpg", vid);
	}

    /**
     * Ids prefixed "V:" or "D:" are passed on unchanged, and resolveUrls strips the two-character
     * prefix. Any other id is wrapped in a YouTube get_video_info request. Each call starts a new
     * thread, and every finished load posts its own message.
     */
    public void load(){
        String webUrl = null;
        try{
            if(sourceId.startsWith("V:") || sourceId.startsWith("D:")){
                webUrl = sourceId;
            }else{
                webUrl = "http://www.youtube.com/get_video_info?video_id=" + sourceId;
            }
        }catch(Exception e){
            Log.d("Error", e.toString());
        }
        Thread asyncThread = new Thread(new LoadTask(context, webUrl));
        asyncThread.start();
    }

    public List<MediaItem> getVideos(String webUrl) {
        // Called from LoadTask.run on the worker thread; returns whatever resolveUrls gives, null
        // included.
        List<MediaItem>items = resolveUrls(webUrl);
        statusText= "Waiting to Show ...";
        return items;
    }

    /**
     * Fetches streams for the source, then filters in three passes. The first looks for a playable
     * stream matching the required format and height. The second runs only if the first found none
     * and looks for any playable stream. The third collects every playable stream. isPlayable gets
     * true for Vimeo and Dailymotion and false for YouTube.
     */
    public List<MediaItem> resolveUrls(String webUrl){
        List<MediaItem> resultVideos = new ArrayList<MediaItem>();
        videos = new ArrayList<MediaItem>();
        String uploader   = "Y";
        try{
            if(sourceId.startsWith("V:")){
                videos = vimeoUrls(webUrl.substring(2,webUrl.length()));
                uploader = "V";
            }else if(sourceId.startsWith("D:")){
                videos = dailymotionUrls(webUrl.substring(2,webUrl.length()));
                uploader = "D";
            }else {
                videos = VideoUrlExtractor.getVideoList(webUrl);
                for(MediaItem video : videos){
                    video.thumbnailUrl = thumbnailUrl(webUrl);
                }
            }

        }catch (Exception e){
            // An exception thrown by the fetch itself is logged and leaves videos as the empty
            // list set above, so the method returns null.
            Log.d("Error", e.toString());
        }

        Log.d("urls", "Load Page Url :"+ webUrl);
        statusText ="Load Information ....";

        boolean hasAvailableFormat = false;
        for (int i = 0; i < videos.size(); i++) {
            MediaItem video = videos.get(i);

            if (video.isPlayable(uploader.equals("Y") == false)
                    && video.format.equals(requiredFormat)
                    && video.height == requiredHeight) {
                hasAvailableFormat = true;
                Log.d("reqq", video.format);
            }
        }

        if (!hasAvailableFormat) {
            for (int i = 0; i < videos.size(); i++) {
                MediaItem video = videos.get(i);
                if (video.isPlayable(uploader.equals("Y") == false)) {
                    if("mp4".equals(video.format)){
                        Log.d("req", "Load Loop Timr");
                    }
                    hasAvailableFormat = true;
                }
            }
        }
        if(hasAvailableFormat){
            boolean hasMedia   = false;
            for (int i = 0; i < videos.size(); i++) {
                MediaItem video = videos.get(i);
                Log.d("Loaded", "Load Loop Timr");
                // Each collected stream has its size reset to 0.
                video.size = 0;
                Log.d("Size", "Load Loop Size");
                if (video.isPlayable(uploader.equals("Y") == false)) {
                    if (video.format == "mp4" || video.format == "3gp" || video.format == "flv")
                        hasMedia = true;
                    resultVideos.add(video);
                }



            }
            // Returns the list only when it is non-empty and hasMedia was set; otherwise null, as
            // when nothing was playable.
            if (resultVideos.size() > 0) {
               if(!hasMedia){
                   return null;
               }else{
            	   statusText ="Load (Size,Quality)" ;
            	   return resultVideos;
               }
            }
        }
        return null;
    }

    /**
     * Builds mp4 entries from the config's metadata.qualities, each taking the url of element 1 of
     * its quality array, in the order 360, 720, 240, 480, 1080, and skips urls equal to the text
     * "null". The 360 and 720 lookups have their own catch. A JSONException for 240, or for the
     * shared title and poster lookups, ends that first block, while 480 and 1080 are tried in
     * separate blocks.
     */
    public List<MediaItem> dailymotionUrls(String webUrl) {
        List<MediaItem> videos = new ArrayList<MediaItem>();
        JSONObject playerConfig = fetchDailymotionConfig(webUrl);
        final String urlKey = "url";

        try {
            MediaItem video360 = new MediaItem();
            video360.title = playerConfig.getJSONObject("metadata").getString("title");
            video360.thumbnailUrl = playerConfig.getJSONObject("metadata").getString("poster_url");
            video360.format = "mp4";
            video360.extension = "mp4";
            try{
                String url = playerConfig.getJSONObject("metadata").getJSONObject("qualities").getJSONArray("380").getJSONObject(1).getString(urlKey);
                video360.height =360;
                video360.setResolution("mp4", 480, 360);
                video360.url = url;
                if (!url.equals("null")) {
                    videos.add(video360);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
            MediaItem video720 = new MediaItem();
            video720.title = playerConfig.getJSONObject("metadata").getString("title");
            video720.thumbnailUrl = playerConfig.getJSONObject("metadata").getString("poster_url");
            video720.format = "mp4";
            video720.extension = "mp4";
            try{
                String url = playerConfig.getJSONObject("metadata").getJSONObject("qualities").getJSONArray("720").getJSONObject(1).getString("url");
                video720.height =720;
                video720.url = url;
                video720.setResolution("mp4",1280,720);
                if (!url.equals("null")) {
                    videos.add(video720);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
            MediaItem video240 = new MediaItem();
            video240.title = playerConfig.getJSONObject("metadata").getString("title");
            video240.thumbnailUrl = playerConfig.getJSONObject("metadata").getString("poster_url");
            video240.format = "mp4";
            video240.extension = "mp4";
            playerConfig.getJSONObject("metadata").getJSONObject("qualities").getJSONArray("240");
            String url2 = playerConfig.getJSONObject("metadata").getJSONObject("qualities").getJSONArray("240").getJSONObject(1).getString("url");
            video240.height =240;
            video240.setResolution("mp4",400,240);
            video240.url = url2;
            if (!url2.equals("null")) {
                videos.add(video240);
            }
        }catch (JSONException ex){
            ex.printStackTrace();
        }
        try{
            MediaItem video480 = new MediaItem();
            video480.title = playerConfig.getJSONObject("metadata").getString("title");
            video480.thumbnailUrl = playerConfig.getJSONObject("metadata").getString("poster_url");
            video480.format = "mp4";
            video480.extension = "mp4";
            String url = playerConfig.getJSONObject("metadata").getJSONObject("qualities")
                    .getJSONArray("480").getJSONObject(1).getString(urlKey);
            video480.height =480;
            video480.setResolution("mp4",800,480);
            video480.url = url;
            if (!url.equals("null")) {
                videos.add(video480);
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
        try{
            MediaItem video1080 = new MediaItem();
            video1080.title = playerConfig.getJSONObject("metadata").getString("title");
            video1080.thumbnailUrl = playerConfig.getJSONObject("metadata").getString("poster_url");
            video1080.format = "mp4";
            String url = playerConfig.getJSONObject("metadata").getJSONObject("qualities").getJSONArray("1080").getJSONObject(1).getString("url");
            video1080.height = 1080;
            video1080.setResolution("mp4",1900,1080);
            video1080.url = url;
            if (!url.equals("null")) {
                videos.add(video1080);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        return videos;
    }

    public List<MediaItem> vimeoUrls(String webUrl) {
        // Takes the id between "videos/" and '&', appending '&' so an id at the end of the text is
        // still closed. It then fetches the player config JSON and reads
        // request.files.progressive, making one mp4 entry per element.
        String videoId = YoutubeUtils.substringBetween(webUrl + "&", "videos/",
                "&");
        List<MediaItem> videos = new ArrayList<MediaItem>();

        String playerConfigUrl = "https://player.vimeo.com/video/" + videoId
                + "/config";
        String playerConfigJs = YoutubeUtils.fetchUrl(playerConfigUrl);
        JSONObject playerConfig = null;
        try {
            playerConfig = new JSONObject(playerConfigJs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray fileInfos = null;
        try {
            fileInfos = playerConfig.getJSONObject("request")
                    .getJSONObject("files").getJSONArray("progressive");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String videoInfoUrl = "http://vimeo.com/api/v2/video/" + videoId
                + ".xml";
        JSONObject fileInfo = null;
        for (int i = 0; i < fileInfos.length(); i++) {
            try {
                fileInfo = fileInfos.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                MediaItem currentVideo = new MediaItem();
                try {
                    currentVideo.thumbnailUrl = playerConfig.getJSONObject("video")
                            .getJSONObject("thumbs").getString("base");
                    currentVideo.title = playerConfig.getJSONObject("video")
                            .getString("title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                currentVideo.format = "mp4";
                currentVideo.extension = "mp4";
                // A missing url or quality throws here and skips only this element; a missing
                // thumbnail or title just leaves those fields unset.
                String url = fileInfo.getString("url");
                if (fileInfo.getString("quality") != null) {
                    // A quality such as "720p" becomes height 720; 270 is then recorded as 240,
                    // and every entry gets width 480.
                    currentVideo.height = Integer.parseInt(fileInfo.getString(
                            "quality").replace("p", ""));
                } else {
                    currentVideo.height = 360;
                }
                if (currentVideo.height == 270) {
                    currentVideo.height = 240;
                }
                currentVideo.setResolution("mp4", 480, currentVideo.height);
                currentVideo.url = url;
                videos.add(currentVideo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return videos;
    }



	/**
	 * Worker that resolves the URL off the calling thread and hands the result to handler.
	 */
	private class LoadTask implements Runnable {
		private String videoUrl;
		Context context = null;

		LoadTask(Context context, String url) {
			this.context = context;
			this.videoUrl = url;
		}

		/**
		 * Returns the last entry matched as mp4, else the last matched as 3gp, else -1.
		 */
		int pickIndex(List<MediaItem> data) {
			int mp4Index = -1;
			int threeGpIndex = -1;
			for (int i = 0; i < data.size(); i++) {

				if (data.get(i).format == "mp4") {
					mp4Index = i;
				}
				if (data.get(i).format == "3gp") {
					threeGpIndex = i;
				}
			}
			if (mp4Index > -1) {

				return mp4Index;
			} else {
				return threeGpIndex;
			}
		}

		@Override
		public void run() {
			List<MediaItem> data = getVideos(videoUrl);
			Bundle bundle = new Bundle();
			// When resolution yields null, the listener is still called, with null and index -1.
			// resolveUrls returns an ArrayList, which is Serializable, so the cast holds.
			bundle.putSerializable("data", (Serializable) data);
			int suggestedIndex = data != null ? pickIndex(data) : -1;
			bundle.putInt("val", suggestedIndex);
			Message msg = Message.obtain();
			msg.setData(bundle);
			// handleMessage runs on the handler's Looper thread, where cancel is checked.
			handler.sendMessage(msg);
		}
	}

}
