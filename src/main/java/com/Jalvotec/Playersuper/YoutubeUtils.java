package com.Jalvotec.Playersuper;

import android.text.format.DateUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeUtils {
	/**
	 * Uses HH:MM:SS from one hour up and MM:SS below that. For example, 3725 gives "01:02:05" and
	 * 125 gives "02:05".
	 */
	public static String formatDuration(long secondsLong)
	{
		long secs = secondsLong;
		long hours = secs / (60L * 60L);
		if(hours > 0L)
			return String.format("%02d:%02d:%02d", new Object[] {
			Long.valueOf((long)Math.ceil(hours)), Long.valueOf((long)Math.ceil(secs % (60L * 60L) / 60L)), Long.valueOf(secs % 60L)
		});
		else
			return String.format("%02d:%02d", new Object[] {
			Long.valueOf((long)Math.ceil(secs / 60L)), Long.valueOf(secs % 60L)
		});
	}
	  public static String readStream(InputStream is) {
		    StringBuffer b = new StringBuffer();

		    BufferedReader in = new BufferedReader(new InputStreamReader(is));

		    try {
		      String line = "";

		      while ((line = in.readLine()) != null) {
		        b.append(line);
		      }
		    } catch (IOException e) {

		    }
		    return b.toString();
		  }
	  
	  /**
	   * Takes the text after the first start up to the next end, or to the end of content if end
	   * is absent. Returns "" when start is absent, and an empty start means index 0.
	   */
	  public static String substringBetween(String content, String start, String end) {
		    long startInd = content.indexOf(start);

		    if (startInd == -1) {
		      return "";
		    }

		    int startOffset = (int) (startInd + start.length());
		    long endInd = content.indexOf(end, startOffset);

		    if (endInd == -1) {
		      return content.substring(startOffset);
		    }

		    return content.substring(startOffset, (int) endInd);
		  }

public static String formatRelativeDate(String dateText, Date now) {
		// The milliseconds may be absent. The trailing 'Z' (or an offset) is read as the time zone,
		// so the time is UTC.
		DateFormat formatter = new SimpleDateFormat(dateText.contains(".") ? "yyyy-MM-dd'T'HH:mm:ss.SSSX"
				: "yyyy-MM-dd'T'HH:mm:ssX", Locale.US);
		Date old = null; 
		try {
			old = formatter.parse(dateText);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		long time = old.getTime();
		long nowMillis = now.getTime();
		Log.d("CaseListAdapter","Date-Milli:Now:"+now.toString()+":"+nowMillis+" old:"+old.toString()+":"+time);
		
		// The span is abbreviated and rounded to whole minutes.
		return DateUtils.getRelativeTimeSpanString(time, nowMillis,
				DateUtils.MINUTE_IN_MILLIS,DateUtils.FORMAT_ABBREV_RELATIVE).toString();
	}
	
/**
 * Makes two requests: one for the playlist page, then one for the details of all its ids. Entry r
 * takes its position from playlist entry r, so it relies on the details coming back in playlist
 * order.
 */
public static ArrayList<HashMap<String, String>> getPlaylistItems(String playlistUrl) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		
		String result = fetchUrl(playlistUrl);
		JSONObject rootjsonObject = null;
		
		// A failed request (an empty body) or a reply without items gives an empty list.
		try {
			rootjsonObject = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
			return list;
		}
		
		JSONArray items = null; 
		
		try {
			items = rootjsonObject.getJSONArray("items");
		} catch (JSONException e) {
			e.printStackTrace();
			return list;
		}
		HashMap<String, String> video;
		list.clear();
		
        Calendar calendar = Calendar.getInstance();
		List<String> positions = new ArrayList<>();
		// Stays null when there is no further page. Each entry stores it under "next".
		String token = null;
		try {
			token = rootjsonObject.getString("nextPageToken");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		String joinedIds = "";
		
		for (int h = 0; h < items.length(); h++) {
			JSONObject item = null;
			try {
				item = items.getJSONObject(h);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			video = new HashMap<String, String>();
				
			try {
				String videoId =  item.getJSONObject("snippet").getJSONObject("resourceId").getString("videoId");
				
				// The ids are joined with an encoded comma, as in "a%2Cb%2Cc".
				if(h == 0 )
					joinedIds= videoId;
				else
					joinedIds +=("%2C"+videoId);
			    positions.add(item.getJSONObject("snippet").getString("position"));
				
			} catch (JSONException e) {
			}

			
		}

		
			String detailsUrl = "https://www.googleapis.com/youtube/v3/videos?part=id%2C+snippet%2C+contentDetails%2Cstatistics&id="+joinedIds+"&key=YOUR_API_KEY";
			String detailsBody = YoutubeUtils.fetchUrl(detailsUrl);
			// Without the details there are no entries either.
			JSONObject detailsJson = null;

			try {
				detailsJson = new JSONObject(detailsBody);
			} catch (JSONException e) {
				e.printStackTrace();
				return list;
			}

			try {
				items = detailsJson.getJSONArray("items");
			} catch (JSONException e) {
				e.printStackTrace();
				return list;
			}


						for(int r=0; r < items.length(); r++) {
							JSONObject item = null;
							try {
								item = items.getJSONObject(r);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							video = new HashMap<String, String>();

						try {
							String videoId =  item.getString("id");
							video.put("IdVedio",videoId);
							video.put("numLikes",item.getJSONObject("statistics").getString("likeCount"));
							video.put("numDislikes",item.getJSONObject("statistics").getString("dislikeCount"));
							video.put("viewCount",item.getJSONObject("statistics").getString("viewCount"));	
							video.put("title",item.getJSONObject("snippet").getString("title"));
							video.put("types","out");
							video.put("next",token);
							video.put("pos",positions.get(r));
							video.put("author",item.getJSONObject("snippet").getString("channelTitle"));

							video.put("userId",item.getJSONObject("snippet").getString("channelId"));				
							String duration = item.getJSONObject("contentDetails").getString("duration");
							String formattedDuration = YoutubeUtils.parseIsoDuration(duration);
							video.put("duration",formattedDuration);
							video.put("img",YoutubeUtils.getThumbnailUrl("http://www.youtube.com/watch?v=" + item.getString("id")));
							try {
								String publishedAt =item.getJSONObject("snippet").getString("publishedAt");
								
								 video.put("published",YoutubeUtils.formatRelativeDate(publishedAt,calendar.getTime()));
							} catch (android.net.ParseException e) {
								e.printStackTrace();
							}
						} catch (JSONException e) {
						}
						// the entry is kept even when some of its fields are missing
						list.add(video);

			
		}

		return list;
	}


public static String getBetween(String content, String start, String end) {
	long startInd = content.indexOf(start);

	if (startInd == -1) {
		return "";
	}

	int startOffset = (int) (startInd + start.length());
	long endInd = content.indexOf(end, startOffset);

	if (endInd == -1) {
		return content.substring(startOffset);
	}

	return content.substring(startOffset, (int) endInd);
}
public static String formatRelativeDateOffset(String dateText, Date now) {
Date old = null; 
// Here Z is a pattern letter, so the input needs a numeric offset such as +0000.
DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
try {
	old = formatter.parse(dateText);
} catch (ParseException e) {
	e.printStackTrace();
}

long time = old.getTime();
long nowMillis = now.getTime();

return DateUtils.getRelativeTimeSpanString(time, nowMillis,DateUtils.MINUTE_IN_MILLIS,DateUtils.FORMAT_ABBREV_RELATIVE).toString();
}

/**
 * Parses the text as epoch milliseconds and throws NumberFormatException on non-digits.
 */
public static Date millisToDate(String millisText) {
	Calendar calendar = Calendar.getInstance();
 final long millis = Long.parseLong(millisText);
	calendar.setTimeInMillis(millis);
	  
	  return calendar.getTime();
	}

/**
 * Turns "PTnHnMnS" into clock text, with each part padded to two digits and hours shown only when
 * present. "PT1H2M3S" gives "01:02:03", "PT1H5S" gives "01:00:05" and "PT45S" gives "00:45". On
 * any error it returns the text built so far.
 */
public static String parseIsoDuration(String isoDate) {
	String duration = "";
	try {
		isoDate = isoDate.replace("PT", "");
		String hours = "";
		if (isoDate.contains("H"))
			hours = YoutubeUtils.getBetween(isoDate, "", "H");

		String seconds = "";
		if (!hours.equals("")) {
			hours = String.format("%02d", Long.valueOf(hours));
			String minutes = "";
			if (isoDate.contains("M"))
				minutes = YoutubeUtils.getBetween(isoDate, "H", "M");

			duration += hours + ":";
			if (!minutes.equals("")) {
				minutes = String.format("%02d", Long.valueOf(minutes));
				if (isoDate.contains("S"))
					seconds = YoutubeUtils.getBetween(isoDate, "M", "S");

				duration += minutes + ":";
			} else {
				duration += "00:";
				if (isoDate.contains("S"))
					seconds = YoutubeUtils.getBetween(isoDate, "H", "S");
			}
		} else {

			String minutes = "";
			if (isoDate.contains("M"))
				minutes = YoutubeUtils.getBetween(isoDate, "", "M");

			if (!minutes.equals("")) {
				minutes = String.format("%02d", Long.valueOf(minutes));
				if (isoDate.contains("S"))
					seconds = YoutubeUtils.getBetween(isoDate, "M", "S");

				duration += minutes + ":";
			} else {
				duration += "00:";

				if (!hours.equals("")) {
					if (isoDate.contains("S"))
						seconds = YoutubeUtils.getBetween(isoDate,
								"H", "S");
				} else {
					if (isoDate.contains("S"))
						seconds = YoutubeUtils.getBetween(isoDate,
								"", "S");
				}
			}

		}
		if (!seconds.equals("")) {
			seconds = String.format("%02d", Long.valueOf(seconds));

			duration += seconds;
		} else {
			duration += "00";
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	return duration;
}
public static String formatRelativeMillis(String millisText, Date now) {
	
	Date old = millisToDate(millisText);
	
	long time = old.getTime();
	long nowMillis = now.getTime();
	
	
	return DateUtils.getRelativeTimeSpanString(time, nowMillis,DateUtils.MINUTE_IN_MILLIS,DateUtils.FORMAT_ABBREV_RELATIVE).toString();
	
}
public static String fetchUrl(String url) {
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
					result = YoutubeUtils.readStream(pageStream);
						try{
							String length_seconds="";
							// The length_seconds slice is only logged. The returned body is
							// unchanged.
							if (result.contains("length_seconds")) {
							int positionOf_length = result.indexOf("length_seconds");
							length_seconds = result
									.substring(positionOf_length);
							Log.d("entinty",""+ length_seconds);

							}		
										
							}catch (Exception e) {
								return result;
							}
					}
			}
		} catch (Exception exc) {
			return result;
			// retrieving the web page failed
		} finally {
			client.getConnectionManager().shutdown();
		}
		
		return result;
				
		
	}
public static String getThumbnailUrl(String videoUrl) {
	return String.format("http://i3.ytimg.com/vi/%s/hqdefault.jpg", YoutubeUtils.getVideoIdFromUrl(videoUrl));
}
public static String getVideoIdFromUrl(String videoUrl) {
    // Takes everything after the first "?v=", so "watch?v=abc&t=5" gives "abc&t=5".
    return   videoUrl.substring(videoUrl.indexOf("?v=") + 3);
}
}
