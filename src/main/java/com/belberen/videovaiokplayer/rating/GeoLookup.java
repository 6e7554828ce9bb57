/*
 * Fetches a JSON document from a given URL on a background thread and keeps its country fields.
 * fetch() starts the thread, which reads the whole body with readStream and passes it to
 * parseResponse. Callers poll the volatile loading flag, which becomes false once parsing succeeds
 * or any step fails, and then read getCountryCode.
 */
package com.belberen.videovaiokplayer.rating;

import android.annotation.SuppressLint;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class GeoLookup {

	/**
	 * Holds the literal "country_code" until a successful parse replaces it, so a failed lookup
	 * returns that text rather than a real code.
	 */
	private String countryCode = "country_code";
	private String countryName = "country_name";

	private String latitude = "latitude";
	private String longitude = "longitude";

	private String url = null;



	/**
	 * Volatile so that a polling thread sees the write made on the fetch thread. It starts true
	 * and is cleared on the success path and on every failure path.
	 */
	public volatile boolean loading = true;

	public GeoLookup(String url) {
		super();
		this.url = url;
	}



	static String readStream(InputStream is) {
		// The \A delimiter matches only the start of input, so next() returns the whole stream as
		// one token; an empty stream gives "".
		Scanner s = new Scanner(is).useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	public String getCountryCode() {
		return countryCode;
	}
	
	@SuppressLint("NewApi")
	public void parseResponse(String data) {
		try {
			JSONObject json = new JSONObject(data);
			// If countryCode is missing, getString throws and neither field changes. If only
			// country is missing, the code has already been updated.
			countryCode = json.getString("countryCode");
			countryName = json.getString("country");
			loading = false;
		} catch (Exception e) {
            e.printStackTrace();
        }
		loading = false;
	}



	/**
	 * Downloads the response from the url on a background thread and parses it.
	 */
	public void fetch() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url2 = new URL(url);
					HttpURLConnection urlConnection = (HttpURLConnection) url2
							.openConnection();
					// The read timeout is 10 seconds and the connect timeout is 150 seconds.
					urlConnection.setReadTimeout(10000);
					urlConnection.setConnectTimeout(150000);
					urlConnection.connect();
					InputStream stream = urlConnection.getInputStream();
					String res = readStream(stream);
					parseResponse(res);
					stream.close();
				} catch (Exception e) {
                    e.printStackTrace();
					loading = false;
				}

			}
		}).start();
	}
}
