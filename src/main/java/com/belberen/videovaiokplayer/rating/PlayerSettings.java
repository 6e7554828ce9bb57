/*
 * Static helpers shared by the player. They extract strings from video URLs and responses, format
 * UTC timestamps as relative time, and read user preferences for resolution, aspect ratio, clean
 * flags, seekbar colours and popup geometry. Several permission-style checks return fixed values
 * without inspecting the context. Popup position and size live in a separate "pop" preferences
 * file, written by savePopupBounds and read back with defaults by getPopupBounds.
 */
package com.belberen.videovaiokplayer.rating;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.AbsListView;

import com.belberen.videovaiokplayer.R;
import com.belberen.videovaiokplayer.adapter.DownloadAdapter;
import com.belberen.videovaiokplayer.popupmanger.PopupState;
import com.belberen.videovaiokplayer.popupmanger.Unvisible;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PlayerSettings {
	public static AbsListView listView;
	public static DownloadAdapter downloadAdapter;
	/**
	 * Returns everything after the first "?v=", so "watch?v=abc&t=5" gives "abc&t=5". If the
	 * marker is absent, indexOf returns -1 and the result starts at index 2.
	 */
	public static String extractVideoId(String text) {
		return text.substring(text.indexOf("?v=") + 3);
	}
	/**
	 * Returns the text between the first start and the next end after it. A missing start gives ""
	 * and a missing end gives everything after start; for example, ("a[b]c", "[", "]") gives "b".
	 */
	public static String substringBetween(String text, String start, String end) {
		long startPos = text.indexOf(start);
		if (startPos == -1)
			return "";
		startPos += start.length();
		long endPos = text.indexOf(end, (int) startPos);
		if (endPos == -1)
			return text.substring((int) startPos);
		return text.substring((int) startPos, (int) endPos);
	}

	/**
	 * Parses a UTC timestamp with milliseconds and formats its distance from now at minute
	 * granularity with abbreviated units. An unparseable string returns "".
	 */
	public static String relativeTime(String time, Date now) {

		long oldTimeMilli = 0;
		long nowTimeMilli = 0;
		SimpleDateFormat utcFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		utcFormat.setTimeZone(TimeZone.getTimeZone("UTC")); // the trailing Z is UTC
		Date old = null;
		try {
			old = utcFormat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		} // from string date
		oldTimeMilli = old.getTime();
		nowTimeMilli = now.getTime();
		Log.d("CaseListAdapter", "Date-Milli:Now:" + now.toString() + ":"
				+ nowTimeMilli + " old:" + old.toString() + ":" + oldTimeMilli);
		return DateUtils.getRelativeTimeSpanString(oldTimeMilli, nowTimeMilli,
				DateUtils.MINUTE_IN_MILLIS,
				DateUtils.FORMAT_ABBREV_RELATIVE).toString();
	}

	/**
	 * These checks ignore their arguments and return constants.
	 */
	public static boolean isOverlayAllowed(Context context) {
		return true;
	}

	public static boolean isPlaybackAllowed(Context context) {
		return true;
	}

	public static boolean isPopupEnabled(Context context) {
		return true;
	}

	public static boolean canShowPopup(Unvisible activity) {
		return true;
	}

	public static boolean isCompactMode(Context context) {
		return false;
	}

	public static boolean isSecondaryCleanup(Context context) {
		return true;
	}

	public static boolean isLimitReached(Context context) {
		return false;
	}

	public static void dismissPopup(Unvisible activity) {

	}

	public static boolean isRetryEnabled(Context context) {
		return true;
	}

	/**
	 * Maps the "listsres" preference, stored as a string with default "2", to a container and
	 * height: 0–1 give 3gp at 144 or 240, 2–5 give mp4 at 360 to 1080, and anything else gives
	 * null and 0. A non-numeric value makes parseInt throw NumberFormatException. Callers must
	 * cast the two Object elements.
	 */
	public static Object[] getResolution(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String format;
		int quality;

		switch (Integer.parseInt(prefs.getString("listsres", "2"))) {
		case 0:
			format = "3gp";
			quality = 144;
			break;
		case 1:
			format = "3gp";
			quality = 240;
			break;
		case 2:
			format = "mp4";
			quality = 360;
			break;
		case 3:
			format = "mp4";
			quality = 480;
			break;
		case 4:
			format = "mp4";
			quality = 720;
			break;
		case 5:
			format = "mp4";
			quality = 1080;
			break;
		default:
			format = null;
			quality = 0;
			break;
		}

		return new Object[] { format, quality };
	}

	/**
	 * Maps "listsaspectp" (default "1") to a type code and a ratio. For example, 3 gives type 2
	 * with 16/9 ≈ 1.778, and unknown values give 0 and 0.
	 */
	public static Object[] getAspectRatio(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		int type;
		double ratio;

		switch (Integer.parseInt(prefs.getString("listsaspectp", "1"))) {
		case 0:
			type = 3;
			ratio = 4.0 / 3.0;
			break;
		case 1:
			type = 1;
			ratio = 4.0 / 3.0;
			break;
		case 2:
			type = 2;
			ratio = 16.0 / 10.0;
			break;
		case 3:
			type = 2;
			ratio = 16.0 / 9.0;
			break;
		case 4:
			type = 2;
			ratio = 4.0 / 3.0;
			break;
		case 5:
			type = 2;
			ratio = 235.0 / 100.0;
			break;
		default:
			type = 0;
			ratio = 0;
			break;
		}

		return new Object[] { type, ratio };
	}

	public static int getCleanFlags(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// With "smoothcleanlimit" on, ORs bit 0x200 into whichever flag set isSecondaryCleanup
		// picks. Since isSecondaryCleanup returns true, the secondary flags are used.
		if(prefs.getBoolean("smoothcleanlimit",false)) return (isSecondaryCleanup(context) ? PopupState.secondaryCleanFlags : PopupState.cleanFlags) | 0x200;
		else{
			if (isSecondaryCleanup(context)) return PopupState.secondaryCleanFlags;
			else return PopupState.cleanFlags;

		}





	}

	/**
	 * Builds the thumbnail URL from the id found after "?v=".
	 */
	public static String thumbnailUrl(String videoUrl) {
		return String.format("http://i3.ytimg.com/vi/%s/hqdefault.jpg", extractVideoId(videoUrl));
	}

	/**
	 * Returns four colours in the order color9, color24, color25, color26, each falling back to
	 * its own resource colour.
	 */
	public static int[] getSeekbarColors(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return new int[] {
				prefs.getInt("color9", context.getResources().getColor(R.color.seekbar)),
				prefs.getInt("color24", context.getResources().getColor(R.color.seekbar1)),
				prefs.getInt("color25", context.getResources().getColor(R.color.seekbar2)),
				prefs.getInt("color26", context.getResources().getColor(R.color.seekbar3))
		};
	}

	/**
	 * The defaults place the popup at 10,10 with width popw and height popw × 0.5625, a 16:9
	 * shape; a popw of 320px gives a height of 180.
	 */
	public static int[] getPopupBounds(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("pop", 0);
		prefs.edit();
		return new int[]{prefs.getInt("x", 10),
				prefs.getInt("y", 10),
				prefs.getInt("w", context.getResources().getDimensionPixelSize(R.dimen.popw)),
				prefs.getInt("h", (int) (context.getResources().getDimensionPixelSize(R.dimen.popw)* 0.5625))};
	}

	/**
	 * commit() writes synchronously, so the bounds are stored before this returns.
	 */
	public static void savePopupBounds(Context context, int x, int y, int w, int h) {
		SharedPreferences prefs = context.getSharedPreferences("pop", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("x", x);
		editor.putInt("y", y);
		editor.putInt("w", w);
		editor.putInt("h", h);
		editor.commit();
	}
}
